/*
 * Callback contract carrying a rotation's percentage, angle and start angle.
 */
package com.obvivan.salehelper.widgets;

interface OnRotateListener{
    public void onRotate(float percentage, float angle, float startAngle);
}
