/* Stand-in for WilliamChart 2.x (com.db.chart), not served by any registry: only what the app calls. */
package com.db.chart.model;

/**
 * One set of bars, one label and value per entry. The labels and values are copied when the set
 * is made; values change only through {@link #updateValues(float[])}.
 */
public class BarSet {

    private final String[] labels;
    private final float[] values;
    private int color = 0xFF000000;

    public BarSet(String[] labels, float[] values) {
        this.labels = labels.clone();
        this.values = values.clone();
    }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public int size() { return values.length; }
    public String getLabel(int index) { return labels[index]; }
    public float getValue(int index) { return values[index]; }

    /** Takes the new values entry by entry; the count stays as it was. */
    public void updateValues(float[] newValues) {
        System.arraycopy(newValues, 0, values, 0, Math.min(values.length, newValues.length));
    }
}
