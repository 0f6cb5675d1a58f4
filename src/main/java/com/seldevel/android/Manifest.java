/*
 * Constant name of the app's custom C2D_MESSAGE permission.
 */
package com.seldevel.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "de.misatra.permission.C2D_MESSAGE";
  }
}
