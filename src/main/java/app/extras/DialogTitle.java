/*
 * Declares no members; the private constructor blocks instantiation.
 */
package app.extras;

/**
 * Key under which a dialog's arguments carry its title resource.
 */
public final class DialogTitle {
  private DialogTitle() {}
}
