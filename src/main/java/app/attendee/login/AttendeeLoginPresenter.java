/*
 * Decides where the attendee goes after login, and when the login screen should redraw or close.
 * initUser must run first. It sets the routing target from the redirect in the navigation
 * argument, or, for credential logins, from the first navigation menu item while the tokens are
 * stored in the background. login routes to that target on its first call and only asks the view
 * to close on later ones.
 */
package app.attendee.login;

import app.cache.WeakViewHolder;
import app.navigation2.NavMenuItem;
import app.resources.StringIds;
import app.sync.AttendeeSyncManager;
import app.util.ActionRouter;
import app.util.AppUtils;

import analytics.Nav;

import com.pritelor.core.model.ProductCore;

import navigation.NavigationComponent;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;

public class AttendeeLoginPresenter extends WeakViewHolder<app.attendee.login.AttendeeLoginView> {
    private Nav user;
    /**
     * Makes the route happen once per presenter; later login calls go through openMain instead.
     */
    private boolean loginAttempted = false;

    private void onLoginResult(Boolean result) {
        app.attendee.login.AttendeeLoginView view = getView();
        if (view != null) {
            // A null or false result lets refreshState choose again, which shows the login button
            // when no token is stored.
            if (result == null || !result.booleanValue()) {
                view.refreshState();
            } else {
                FeedbackFactory.fromDefaultController().setTextResource(StringIds.loginSuccessMessage).setDuration(MessageBuilder.Duration.LONG).show();
                login();
            }
        }
    }

    public void initUser(Nav mainApplication) {
        if (!mainApplication.isLoginWithCredentials()) {
            this.user = new Nav(mainApplication.getRedirect());
            app.attendee.login.AttendeeLoginView view = getView();
            if (view != null) {
                view.refreshState();
            }
            return;
        }
        // Blocks the calling thread, here the main thread through onActivityCreated, until the
        // navigation state emits; with no menu item the target is Nav("").
        this.user = ProductCore.getInstance().getComponent(NavigationComponent.class).getNavigationState().blockingFirst().observeMenuItems().map(AttendeeLoginPresenter::toUser).blockingGet(new Nav(""));
        fetchAttendee(mainApplication.getToken(), mainApplication.getRefresh());
    }

    public void login() {
        if (this.loginAttempted) {
            app.attendee.login.AttendeeLoginView view = getView();
            if (view != null) {
                view.openMain();
                return;
            }
            return;
        }
        this.loginAttempted = true;
        this.user.setForceLogin(false);
        ActionRouter.routeDefault(this.user);
    }

    private void fetchAttendee(String token, String refresh) {
        AttendeeSyncManager.getInstance().storeTokens(token, refresh, result -> postResult(result));
    }

    private static Nav toUser(NavMenuItem menu) throws Exception {
        return new Nav(menu.getUri());
    }

    // The sync result arrives off the main thread.
    private void postResult(final Boolean result) {
        // Moves to the main thread so that onLoginResult can touch the view.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AttendeeLoginPresenter.this.onLoginResult(result);
            }
        });
    }
}
