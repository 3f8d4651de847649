// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting, 2.x API), written from this app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** The labels (x values) and the data set of a pie chart. */
public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
