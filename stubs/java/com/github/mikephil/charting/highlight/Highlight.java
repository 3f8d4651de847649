// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting, 2.x API), written from this app's callers.
package com.github.mikephil.charting.highlight;

/** A selected value: its x index and data set. */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
