/* Stand-in for WilliamChart 2.x (com.db.chart), not served by any registry: only what the app calls. */
package com.db.chart.animation;

/** Show animation of a chart: entries grow from the zero line one after another, overlapping. */
public class Animation {

    private static final long DURATION = 1000;

    private float overlap;
    private int[] order;
    private Runnable endAction;

    /**
     * @param factor share (0..1) of an entry's growth that overlaps the next one's
     * @param order  entry indexes in the order they start growing
     */
    public Animation setOverlap(float factor, int[] order) {
        this.overlap = factor;
        this.order = order;
        return this;
    }

    /** Runs once the animation has finished. */
    public Animation setEndAction(Runnable action) {
        this.endAction = action;
        return this;
    }

    public long getDuration() { return DURATION; }
    public Runnable getEndAction() { return endAction; }

    /** How far (0..1) entry {@code index} of {@code count} has grown when the whole animation is at {@code t}. */
    public float entryFraction(int index, int count, float t) {
        int position = index;
        if (order != null) {
            for (int k = 0; k < order.length; k++) {
                if (order[k] == index) {
                    position = k;
                }
            }
        }
        float step = 1f - overlap;
        float length = 1f / (1f + Math.max(0, count - 1) * step);
        float f = (t - position * length * step) / length;
        return Math.max(0f, Math.min(1f, f));
    }
}
