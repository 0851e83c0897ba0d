package app.resources;

/**
 * Constant ids that must keep the values given here.
 */
public final class AttrIds {
  public static final int attrIdA = 0x7f01000d;
  public static final int attrIdB = 0x7f01000e;
  /** The text colour of a snackbar action (the default of ui.feedback.SnackbarMessage). */
  public static final int DEFAULT_ACTION_COLOR = R.color.snackbar_action_color;
}
