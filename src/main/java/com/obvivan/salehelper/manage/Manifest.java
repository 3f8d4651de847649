/*
 * Holds the package's custom JPush message permission name as a constant.
 */
package com.obvivan.salehelper.manage;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.obvivan.salehelper.manage.permission.JPUSH_MESSAGE";
  }
}
