package app.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ui.dialog.ConfirmDialogFragment;
import ui.dialog.ProgressDialogFragment;

import app.adapter.Attachable;

import app.dialogs.DialogRequest;

import app.extras.DialogTitle;

import app.util.AppUtils;

import app.bus.EventBus;

import com.squareup.otto.Subscribe;

/**
 * Manages dialog attach and destruction functions.
 */
public class DialogFactory implements Attachable {
  /**
   * A reference to the hosting activity.
   */
  private volatile FragmentActivity fragment;

  /**
   * Initializes the dialog factory with a hosting activity.
   *
   * @param fragment to power dialog lifecycle
   */
  public DialogFactory(final FragmentActivity fragment) {
    this.fragment = fragment;
  }

  /**
   * Creates a new progress dialog with the given message and title.
   */
  public static ProgressDialogFragment newMessageDialog(String messageText, int titleText) {
    final ProgressDialogFragment dialog = new ProgressDialogFragment();
    final Bundle args = new Bundle();

    args.putString("message", messageText);
    // The title is keyed by the DialogTitle class name, so the dialog must read it under the same
    // key.
    args.putInt(DialogTitle.class.getName(), titleText);

    // provide args to dialog
    dialog.setArguments(args);

    return dialog;
  }

  /**
   * Creates a new progress dialog with the given message and title.
   * <p>
   * Immediately requests the dialog to be attached.
   */
  public static ProgressDialogFragment newLoadingDialog(String messageText, int titleText) {
    final ProgressDialogFragment dialog = newMessageDialog(messageText, titleText);

    EventBus.post(new DialogRequest(dialog, "loading"));

    return dialog;
  }

  public static DialogFragment newEmptyLoadingDialog() {
    // A title of 0 is passed here; what it shows depends on how the dialog reads it.
    return newLoadingDialog("", 0);
  }

  public static DialogFragment newLogoutPrompt(final boolean isMultiEvent) {
    return newLogoutDialog(isMultiEvent, null, false);
  }

  public static DialogFragment newLogoutDialog(final boolean isMultiEvent, final String messageText, boolean deferNavigation) {
    final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
    final Bundle bundle = new Bundle();

    if (isMultiEvent) {
      bundle.putBoolean("is_multi_event", true);
    }

    if (messageText != null) {
      bundle.putString("message_text", messageText);
    }

    if (deferNavigation) {
      bundle.putBoolean("defer_navigation", true);
    }

    // Arguments are attached only when at least one option was set; otherwise the dialog has none.
    if (!bundle.isEmpty()) {
      dialog.setArguments(bundle);
    }

    // The request is posted at once, so the dialog is shown by whichever factory is registered on
    // the bus at that time.
    EventBus.post(new DialogRequest(dialog, "logout"));

    return dialog;
  }

  @Subscribe
  public void onAttachDialog(DialogRequest event) {
    event.dialog.show(this.fragment.getSupportFragmentManager(), event.tag);
  }

  @Subscribe
  public void onAttachDialog(ConfirmDialogFragment dialog) {
    // Posting a ConfirmDialogFragment directly always shows it under the "logout" tag.
    dialog.show(this.fragment.getSupportFragmentManager(), "logout");
  }

  private void unregisterBus() {
    EventBus.unregister(this);
  }

  private void registerBus() {
    EventBus.register(this);
  }

  /**
   * Register and unregister are both posted to the main thread, so they run in the order attach
   * and detach are called.
   */
  @Override
  public void onAttach() {
    AppUtils.runOnMainThread(this::registerBus);
  }

  @Override
  public void onDetach() {
    AppUtils.runOnMainThread(this::unregisterBus);
  }

  public enum DialogAction {NO_ACTION, action}
}
