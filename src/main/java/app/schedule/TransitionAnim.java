/*
 * Copies TransitionRes's fade-in and fade-out ids; the private constructor blocks instances.
 */
package app.schedule;

/**
 * The same screen transition under the name the discover screen uses.
 */
public final class TransitionAnim {
  public static final int enter = TransitionRes.enter;
  public static final int exit = TransitionRes.exit;

  private TransitionAnim() {}
}
