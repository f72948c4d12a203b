/* Stand-in for WilliamChart 2.x (com.db.chart), not served by any registry: only what the app calls. */
package com.db.chart.listener;

import android.graphics.Rect;

/** Told which entry of which set was tapped, with the entry's area in the chart. */
public interface OnEntryClickListener {

    void onClick(int setIndex, int entryIndex, Rect rect);
}
