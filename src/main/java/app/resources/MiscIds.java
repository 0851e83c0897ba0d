/*
 * Holds one fixed int literal, which javac inlines into every class that reads it.
 */
package app.resources;

public final class MiscIds {
  public static final int miscIdA = 0x7f04009e;
}
