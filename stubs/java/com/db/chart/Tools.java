/* Stand-in for WilliamChart 2.x (com.db.chart), not served by any registry: only what the app calls. */
package com.db.chart;

import android.content.res.Resources;

/** Unit helpers. */
public class Tools {

    /** Converts density-independent pixels to pixels of the device's display. */
    public static float fromDpToPx(float dp) { return dp * Resources.getSystem().getDisplayMetrics().density; }
}
