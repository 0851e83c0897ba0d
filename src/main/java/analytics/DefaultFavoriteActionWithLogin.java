/*
 * Treats favoriting as registration. resolveState takes the target from model.getItemCount(),
 * where 0 means register. It completes at once through a completion callback, either when the
 * config skips requests or after ApiRequestSigner.ensureNetworkDefault() returns true; if neither
 * holds, nothing is applied. In every case it returns PENDING. onFavoriteResult then stores the
 * result locally, posts the new state and registration status on the EventBus, tracks the toggle
 * and hands the result to the caller on the main thread. Status and action texts use registration
 * wording and add a PENDING case.
 */
package analytics;

import android.app.Activity;
import android.view.View;

import app.adapter.FavoriteItem;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.DataObject;
import app.content.Event;
import app.bus.EventBus;
import app.favorites.TimedItem;
import app.listeners.DefaultClickListener;
import app.model.FavoriteState;
import app.sync.LegacyBaseSync;
import app.sync.RegistrationStatus;
import app.sync.StatusHolder;
import app.task.TaskRunner;
import app.util.ApiRequestSigner;
import app.util.AppUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Experimental Log in / favoriting in one basket.
 */
public class DefaultFavoriteActionWithLogin extends BaseFavoriteAction {

    public DefaultFavoriteActionWithLogin(DataObject model) {
        super(model);
    }

    /**
     * Stores the new favorite state, posts the change and reports the result on the main thread.
     *
     * @param resultCallback receives the result, may be null
     * @param isFavorite     the new favorite state
     * @param status         the new registration status
     */
    private void onFavoriteResult(final FavoriteItem.BooleanCallback resultCallback, final boolean isFavorite, final RegistrationStatus status) {

        // update local
        if (model instanceof Event) {
            // An Event is stored as a TimedItem holding the current time and code 1 or 0, then
            // handed to a TaskRunner. Other models call onRelease when favorited and onPrepare
            // otherwise.
            TimedItem<Event> favoriteHolder = new TimedItem<>(new Date(), (Event) model, isFavorite ? 1 : 0);

            new TaskRunner().execute(favoriteHolder, 2, null);

        } else {

            if (isFavorite) {
                model.onRelease(Controller.getAppContext());
            } else {
                model.onPrepare(Controller.getAppContext());
            }
        }

        // notify main thread
        final FavoriteState newState = isFavorite ? FavoriteState.FAVORITED : FavoriteState.UNFAVORITED;
        // Unlike updateState, this post passes null as the owner instead of this action.
        EventBus.post(new ObserverGroup(newState, model, null));

        // update registration status so it shows up regardless of logged in status
        EventBus.post(new StatusHolder(status));

        postFavoriteEvents(model, newState);

        if (resultCallback != null) {
            // The result callback is posted through AppUtils.runOnMainThread rather than called on
            // the current thread.
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult(isFavorite);
                }
            });
        }
    }


    @Override
    public String getFavoriteConflictMessage() {
        return AccessibilityStrings.registrationConflictAlertMessageRegister();
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return AccessibilityStrings.registrationConflictAlertMessageUnregister();
    }

    @Override
    public View.OnClickListener createClickListener(final androidx.fragment.app.FragmentActivity delegate,
                                                    final FavoriteView favoriteView) {
        return new DefaultClickListener(this, delegate, favoriteView);
    }

    @Override
    public String getStatusText() {
        // Reads the stored state through loadState, not the cached field. PENDING gets its own
        // text here, where the base class would fall to its default and return an empty string.
        switch (loadState()) {
            case FAVORITED:
                return AccessibilityStrings.registered();
            case UNFAVORITED:
            case UNSET:
                return AccessibilityStrings.notRegistered();
            case PENDING:
                return AccessibilityStrings.registrationPending();
            case UNFAVORITABLE:
                return AccessibilityStrings.registrationClosed();
            default:
                return super.getStatusText();
        }
    }

    @Override
    public String getActionText() {
        // PENDING and UNFAVORITABLE give null, so no action text is offered for either state.
        switch (loadState()) {
            case FAVORITED:
                return AccessibilityStrings.cancelRegistration();
            case UNFAVORITED:
            case UNSET:
                return AccessibilityStrings.register();
            case PENDING:
            case UNFAVORITABLE:
                return null;
            default:
                return super.getActionText();
        }
    }

    /**
     * Toggles the registration of the model.
     *
     * @return always {@link FavoriteState#PENDING}
     */
    @Override
    public FavoriteState resolveState(final FavoriteItem.BooleanCallback resultCallback,
                                      final Activity activity, final int expectedAction) {

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // The completion callback passes its success flag on as the new favorite flag.
        final LegacyBaseSync.CompletionCallback completionCallback = new LegacyBaseSync.CompletionCallback() {
            @Override
            public void onComplete(boolean success, RegistrationStatus status) {
                onFavoriteResult(resultCallback, success, status);
            }
        };

        // For example, a count of 0 gives isFavorite true and REGISTERED. Any other count,
        // including a negative one, gives false and UNREGISTERED.
        final boolean isFavorite = (model.getItemCount() == 0);
        final RegistrationStatus status = isFavorite ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED;

        // In this branch the result is applied without the network check and without calling
        // notifyListener.
        if (AppConfig.isEventRegistrationNoRequest()) {
            completionCallback.onComplete(isFavorite, status);
        } else if (ApiRequestSigner.ensureNetworkDefault()) {
            ProductCore.getInstance().createOptionalFeature();
            completionCallback.onComplete(isFavorite, status);
            // Only this branch also calls the update listener after the result is applied.
            notifyListener();
        }

        // PENDING is returned whatever branch ran; the final state reaches others through the
        // EventBus posts and the result callback.
        return FavoriteState.PENDING;
    }

}
