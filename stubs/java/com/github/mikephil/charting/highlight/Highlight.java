// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting, 2.x API), written from this app's callers.
package com.github.mikephil.charting.highlight;

/** A selected value: its x index. */
public class Highlight {

    private final int xIndex;

    public Highlight(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
