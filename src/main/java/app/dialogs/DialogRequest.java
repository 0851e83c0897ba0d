/*
 * Pairs a dialog fragment with the tag it is shown under; both fields are final, and neither is
 * checked for null.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Event asking the registered dialog factory to show a dialog under a fragment tag.
 */
public class DialogRequest {
  public final DialogFragment dialog;
  public final String tag;

  public DialogRequest(DialogFragment dialog, String tag) {
    this.dialog = dialog;
    this.tag = tag;
  }
}
