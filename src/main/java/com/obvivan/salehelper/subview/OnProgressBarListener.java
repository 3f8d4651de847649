/*
 * Declares a single callback that receives a current value and its maximum.
 */
package com.obvivan.salehelper.subview;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
