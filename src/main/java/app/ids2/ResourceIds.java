package app.ids2;

/**
 * Holds one compiled resource id as a compile-time constant.
 */
public final class ResourceIds {

  /**
   * Compiled resource id.
   */
  public static final int resId = 2131886367;
}
