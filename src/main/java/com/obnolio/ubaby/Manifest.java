/*
 * Exposes permission name strings as compile-time constants in one nested class.
 */
package com.obnolio.ubaby;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Constants are inlined into callers, so edits need recompiling them.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.obnolio.ubaby.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.obnolio.ubaby.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.obnolio.ubaby.permission.MIPUSH_RECEIVE";
  }
}
