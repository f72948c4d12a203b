/* Stand-in for WilliamChart 2.x (com.db.chart), not served by any registry: only what the app calls. */
package com.db.chart.renderer;

/** Holds the label positions an axis takes (the stand-in chart draws no Y labels). */
public abstract class AxisRenderer {

    /** NONE draws no labels; OUTSIDE draws them outside the chart area. */
    public enum LabelPosition {
        NONE, OUTSIDE
    }
}
