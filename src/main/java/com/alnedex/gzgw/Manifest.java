/*
 * Defines the custom permission name for JPush messages as a string constant.
 */
package com.alnedex.gzgw;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.alnedex.gzgw.permission.JPUSH_MESSAGE";
  }

}
