/*
 * Callback contract reporting a current value against a maximum.
 */
package com.obvivan.salehelper.widgets;

public interface OnProgressBarListener{
    public void onProgressChange(int current, int max);
}
