/*
 * Handles the actions of a single intro page. The page fragment calls performAction, which picks a
 * step by page type: a sync, a login, a profile opt-in, a social import, a callback or a stored
 * preference. Asynchronous results that signal success, and a user-login event received on the
 * event bus while a view is attached, end the page. Finishing or skipping posts a NavigationEvent,
 * which IntroPresenter handles to move the pager on.
 */
package app.dialog.action;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import app.content.Intro;
import app.content.Intro.IntroType;

import app.cache.WeakViewHolder;

import app.resources.R;

import app.ui.DialogFactory;

import ui.feedback.FeedbackFactory;

import app.sync.AttendeeSyncManager;
import app.sync.SocialProvider;
import app.sync.SyncPrefs;

import app.util.AppUtils;

import app.bus.EventBus;

class IntroPagePresenter extends WeakViewHolder<IntroPageView> {

    private final Intro page;
    private final DialogAction callback;

    IntroPagePresenter(Intro page, DialogAction callback) {
        this.page = page;
        this.callback = callback;
    }

    /**
     * A null success counts as no outcome: the loading dialog is dismissed and nothing else
     * happens. True finishes the page, and false shows the syncFailedMessage feedback.
     */
    private void onOptinResult(DialogFragment dialog, Boolean success) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }

        if (success == null) {
            return;
        }

        if (success) {
            finishPage();
        } else {
            FeedbackFactory.fromDefaultController()
              .setTextResource(R.string.syncFailedMessage)
              .show();
        }
    }

    /**
     * The result goes to the main thread because the handler dismisses a dialog and shows
     * feedback.
     */
    private void postOptinResult(DialogFragment dialog, Boolean success) {
        AppUtils.runOnMainThread(() -> onOptinResult(dialog, success));
    }

    private void onLinkedInResult(Boolean success) {
        if (success != null && success) {
            finishPage();
        }
    }

    private void postLinkedInResult(Boolean success) {
        AppUtils.runOnMainThread(() -> onLinkedInResult(success));
    }

    private void onBadgeResult(Boolean success) {
        if (success != null && success) {
            finishPage();
        }
    }

    @Override
    public void clear() {
        super.clear();

        EventBus.unregister(this);
    }

    /**
     * Registration follows the view: setView registers on the bus and clear unregisters, so login
     * events reach only a presenter that has a view attached.
     */
    @Override
    public void setView(IntroPageView view) {
        super.setView(view);

        EventBus.register(this);
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent ignored) {
        // Advance past the login page once the user is logged in
        if (page != null && page.getType() == IntroType.LOGIN) {
            finishPage();
        } else {
            IntroPageView pageView = getView();

            if (pageView != null) {
                pageView.replaceUserNamePlaceholder();
            }
        }
    }

    /**
     * LOGIN only starts the sync; moving on happens later in onAttendeeLogin. IBEACON and LOCATION
     * run the host's callback, and with no callback the tap does nothing. HYBRID_ATTENDANCE stores
     * pref_hybrid_at_home before finishing, and unlisted types finish at once.
     */
    void performAction(Fragment fragment, Intro page) {
        SocialProvider provider;

        switch (page.getType()) {
            case LOGIN:
                AttendeeSyncManager.getInstance().requireSync(fragment.getActivity(), null, false);
                break;

            case IBEACON:
            case LOCATION:
                if (callback != null) {
                    callback.perform();
                }
                break;

            case ATTENDEES_OPTIN:
                DialogFragment dialog = DialogFactory.newEmptyLoadingDialog();
                AttendeeSyncManager.getInstance().showProfile(success -> postOptinResult(dialog, success));
                break;

            case IMPORT_LINKEDIN:
                provider = null;

                if (page.getType() == IntroType.IMPORT_LINKEDIN) {
                    provider = SocialProvider.LINKEDIN;
                }

                FragmentActivity activity = fragment.getActivity();
                AttendeeSyncManager.getInstance().finishSync(activity, provider, success -> postLinkedInResult(success));
                break;
            case ACTIVATE_BADGE:
                AttendeeSyncManager manager = AttendeeSyncManager.getInstance();
                manager.requestLogin(fragment.getActivity(), success -> onBadgeResult(success));
                break;
            case HYBRID_ATTENDANCE:
                SyncPrefs.putPreference("pref_hybrid_at_home", Boolean.TRUE);
                finishPage();
                break;
            default:
                finishPage();
        }
    }

    public Intro getPage() {
        return page;
    }

    /**
     * IntroPresenter handles false by filtering its pages again and moving past this one;
     * skipIntro's true makes it advance through the current list instead.
     */
    void finishPage() {
        EventBus.post(new NavigationEvent(false));
    }

    void skipIntro() {
        EventBus.post(new NavigationEvent(true));
    }
}
