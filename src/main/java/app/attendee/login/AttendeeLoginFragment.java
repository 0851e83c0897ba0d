/*
 * Shows the attendee login screen and leaves the choice of where to go next to
 * AttendeeLoginPresenter. onCreate binds the presenter to this fragment, and onViewCreated finds
 * the EmptyView. onActivityCreated then asks the presenter to set its routing target from the
 * screen's navigation argument. refreshState makes the decision: with a stored sync token it lets
 * the presenter log in, and otherwise it shows the empty view with a login button. A posted
 * UserLoggedInEvent runs that decision again, and openMain leaves the screen by popping the back
 * stack.
 */
package app.attendee.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.config2.AccessibilityStrings;
import app.content.Theme;
import mvp.MvpFragment;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.sync.AttendeeSyncManager;

import com.squareup.otto.Subscribe;

public class AttendeeLoginFragment extends MvpFragment<app.attendee.login.AttendeeLoginView, AttendeeLoginPresenter> implements app.attendee.login.AttendeeLoginView, app.adapter.BackHandler {
    /**
     * Null until onViewCreated runs; showEmptyState dereferences it, so refreshState must not be
     * reached before the view exists.
     */
    private EmptyView emptyView;

    public AttendeeLoginFragment() {
    }

    // Shows the login instructions with a login action while no attendee is signed in.
    private void showEmptyState() {
        String instructionText = AccessibilityStrings.loginInfoInstructions();
        String subtitle = AccessibilityStrings.loginSubtitleInfoInstructions();
        EmptyView.Builder emptyViewBuilder = EmptyView.Builder.from(this.emptyView);
        // Success and failure both return the view to the same state that is set below; a declined
        // login is ignored.
        AttendeeSyncManager.SyncResultCallback loginCallback = new AttendeeSyncManager.SyncResultCallback() {
            @Override
            public void onAccepted(boolean wasNewLogin) {
                AttendeeLoginFragment.this.emptyView.setState(2);
            }

            @Override
            public void onDeclined() {
            }

            @Override
            public void onFailure() {
                AttendeeLoginFragment.this.emptyView.setState(2);
            }
        };
        // The button starts the sync manager's login with the host activity; requireActivity
        // throws IllegalStateException if the fragment is no longer attached when the button is
        // tapped.
        emptyViewBuilder.action(v -> AttendeeSyncManager.getInstance().startLogin(requireActivity(), loginCallback), this.getString(StringIds.loginButtonText));
        Drawable login = Theme.DrawableLookup.ofName("login_info_image").build();
        // The image is optional: when the themed lookup finds nothing, the builder is given no
        // image.
        if (login != null) {
            emptyViewBuilder.setImage(login);
        }
        // Content is registered for state 2 and applied before the view is switched to that state
        // and made visible.
        emptyViewBuilder.state(2).setTitle(instructionText).setSubtitle(subtitle).apply();
        this.emptyView.setState(2);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so emptyView is already set if initUser calls refreshState at
        // once; initUser calls methods on the returned Nav without a null check.
        this.getPresenter().initUser(this.getNavigation());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here, before onActivityCreated, lets the presenter reach this fragment when
        // initUser or a login result calls back.
        this.getPresenter().setView(this);
    }

    @Override
    public void refreshState() {
        // A stored sync token counts as signed in; the presenter routes on its first login call
        // and asks this screen to close on later calls.
        if (isSignedIn()) {
            this.getPresenter().login();
        } else {
            showEmptyState();
        }
    }

    /** The route this screen was opened with (its "navigation" argument). */
    @Override
    public analytics.Nav getNavigation() {
        return app.util.NavigationArgs.fromBundle(getArguments());
    }

    @Override
    public CharSequence getTitle() {
        // Falls back to the default title string when there is no navigation argument or its title
        // is null or empty.
        CharSequence title = getNavigation() != null ? getNavigation().getTitle() : null;
        if (TextUtils.isEmpty(title)) {
            return Controller.getAppContext().getString(StringIds.defaultTitle);
        }
        return title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyView = (EmptyView) view.findViewById(ResourceIds2.emptyView);
    }

    private boolean isSignedIn() {
        return AttendeeSyncManager.getInstance().hasSyncToken();
    }

    @Override
    protected AttendeeLoginPresenter createPresenter() {
        return new AttendeeLoginPresenter();
    }

    @Override
    protected app.attendee.login.AttendeeLoginView getMvpView() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.attendeeLoginLayout, container, false);
    }

    @Override
    public void openMain() {
        // Leaving the screen means popping the parent fragment manager's back stack, so this
        // screen is removed from it.
        this.getParentFragmentManager().popBackStack();
    }

    /**
     * Otto delivers each UserLoggedInEvent here while this fragment is registered with the bus;
     * rerunning refreshState lets a finished login move on.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
        refreshState();
    }
}
