package app.resources;

/**
 * Constant ids that must keep the values given here.
 */
public final class AttrIds {
  public static final int attrIdA = 0x7f01000d;
  public static final int attrIdB = 0x7f01000e;
}
