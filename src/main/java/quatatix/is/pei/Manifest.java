/*
 * Holds the app's `C2D_MESSAGE` permission name as a string constant.
 */
package quatatix.is.pei;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="quatatix.is.pei.permission.C2D_MESSAGE";
  }
}
