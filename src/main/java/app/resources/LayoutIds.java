package app.resources;

/**
 * Layout ids that must keep the values given here.
 */
public final class LayoutIds {
  public static final int layoutIdA = 0x7f030000;
  public static final int layoutIdB = 0x7f030001;
  public static final int layoutIdC = 0x7f030002;
}
