/*
 * Adds a discard action and a save action to a details screen's menu and carries out each. Discard
 * asks for confirmation and then finishes the host activity or pops one back stack entry. Save
 * gathers key-value extras from the sections and the header, pushes them as the attendee profile,
 * and leaves the screen on success or when there is nothing to send.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.adapter.BooleanCallback;
import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.detail.DetailModuleContract;
import app.fragments.ExtrasProvider;
import app.listing.CursorRowBuilder;
import app.listing.SessionRowBuilder;
import app.resources.StringIds;
import app.sync.AttendeeSyncManager;
import app.sync.SyncPrefs;
import ui.feedback.FeedbackFactory;
import app.ui2.DetailsViewFragment;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension for main details controller
 */
public class MainMenuController extends DetailsController {

  public MainMenuController(CardHost host, DetailModuleContract details) {
    super(host, details);
  }

  @Override
  protected CursorRowBuilder createSectionBuilder() {
    return new SessionRowBuilder(this.details, this.host, this.sectionFactory);
  }

  @Override
  public void configureMenu(Menu menu) {
    // Clearing first keeps repeated configureMenu calls from stacking duplicate items.
    menu.clear();
    addFirstMenuItem(menu);
    addSecondMenuItem(menu);
  }

  protected void addFirstMenuItem(Menu menu) {
    MenuItem item;

    item = menu.add(StringIds.discard);
    // The discard click only opens the confirmation; the confirm button's onConfirm then calls
    // exit.
    item.setOnMenuItemClickListener(this::showExitConfirm);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
  }

  protected void addSecondMenuItem(Menu menu) {
    MenuItem item;
    item = menu.add(StringIds.save);
    item.setOnMenuItemClickListener(this::onSyncMenuClick);
    item.setContentDescription(context.getString(StringIds.save_description));
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
  }

  private boolean showExitConfirm(final MenuItem item) {
    // Shows user exit dialog
    new AlertDialog.Builder(getFragmentHost())
        .setTitle(StringIds.discard)
        .setMessage(StringIds.discard_confirm)
        .setPositiveButton(android.R.string.yes, this::onConfirm)
        .setNegativeButton(android.R.string.no, null)
        .create().show();
    return true;
  }

  protected void exit() {
    finishOrPop();
  }

  /**
   * With an empty back stack the whole host activity finishes; otherwise only the top entry is
   * popped.
   */
  protected void finishOrPop() {
    FragmentManager manager = getFragmentHost().getSupportFragmentManager();
    if (manager.getBackStackEntryCount() == 0) {
      getFragmentHost().finish();
    } else {
      manager.popBackStack();
    }
  }

  protected void submitMap(final Map<String, String> attendeeProfile) {
    final DialogFragment pd = DialogFactory.newEmptyLoadingDialog();
    pd.setCancelable(false);
    AttendeeSyncManager syncManager = AttendeeSyncManager.getInstance();
    // The callback may arrive off the main thread, so the dialog dismissal and the follow-up run
    // on the main thread. Success leaves the screen; failure shows the save_failed message and
    // stays.
    syncManager.pushAttendeeProfile(attendeeProfile, null, new BooleanCallback() {
      @Override
      public void onResult(Boolean result) {
        AppUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            pd.dismiss();
            if (result) {
              finishOrPop();
            } else {
              FeedbackFactory.fromDefaultController().setTextResource(StringIds.save_failed).show();
            }
          }
        });
      }
    });
  }

  /**
   * Section extras are merged in order, and each pair is also written to SyncPrefs. Header extras
   * are merged last, so they win on duplicate keys, but they are not written to SyncPrefs. An
   * empty map means nothing to push, so the screen closes right away.
   */
  private void syncAndSave() {
    Map<String, String> attendeeProfile = new HashMap<>();
    for (DetailsItem each : sections) {
      if (each instanceof ExtrasProvider) {
        ExtrasProvider provider = (ExtrasProvider) each;
        Map<? extends String, ? extends String> extras = provider.asMap();
        attendeeProfile.putAll(extras);
        for (String key : extras.keySet()) {
          SyncPrefs.setUserData(key, extras.get(key));
        }
      }
    }

    if (header instanceof ExtrasProvider) {
      ExtrasProvider provider = (ExtrasProvider) header;
      attendeeProfile.putAll(provider.asMap());
    }

    if (!attendeeProfile.isEmpty()) {
      submitMap(attendeeProfile);
    } else {
      finishOrPop();
    }
  }

  private boolean onSyncMenuClick(MenuItem item) {
    // Hides the keyboard and marks DetailsViewFragment's sections dirty before saving; returning
    // true consumes the click.
    AppUtils.hideKeyboard(host.getActivity(), host.getWindowToken());
    DetailsViewFragment.sectionsDirty = true;
    syncAndSave();
    return true;
  }

  private void onConfirm(DialogInterface dialogInterface, int i) {
    exit();
  }
}
