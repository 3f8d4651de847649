package com.obvivan.salehelper.widgets;

/**
 * Position information of a PhotoView image. The screens only declare a field of this type.
 */
public class Info {
}
