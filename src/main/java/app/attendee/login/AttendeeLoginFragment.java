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
import app.mvp.PresenterFragment;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.sync.AttendeeSyncManager;

import com.squareup.otto.Subscribe;

public class AttendeeLoginFragment extends PresenterFragment<app.attendee.login.AttendeeLoginView, AttendeeLoginPresenter> implements app.attendee.login.AttendeeLoginView {
    private EmptyView emptyView;

    public AttendeeLoginFragment() {
    }

    // Shows the login instructions with a login action while no attendee is signed in.
    private void showEmptyState() {
        String instructionText = AccessibilityStrings.loginInfoInstructions();
        String subtitle = AccessibilityStrings.loginSubtitleInfoInstructions();
        EmptyView.Builder emptyViewBuilder = EmptyView.Builder.from(this.emptyView);
        // Success and failure both return the view to the same state that is set below; loading
        // changes are ignored.
        emptyViewBuilder.setAction(d(), this.o1(StringIds.loginButtonText), new AttendeeSyncManager.SyncResultCallback() {
            @Override
            public void onSuccess() {
                AttendeeLoginFragment.this.emptyView.setState(2);
            }

            @Override
            public void onLoading(boolean loading) {
            }

            @Override
            public void onFailure() {
                AttendeeLoginFragment.this.emptyView.setState(2);
            }
        });
        // The image is applied only when the named drawable is found.
        Drawable login = Theme.DrawableLookup.ofName("login_info_image").build();
        if (login != null) {
            emptyViewBuilder.setImage(login);
        }
        emptyViewBuilder.setTitle(instructionText).setSubtitle(subtitle).apply();
        // The same state the login action's callbacks restore.
        this.emptyView.setState(2);
        this.emptyView.setVisibility(0);
    }

    @Override
    public void K1(Bundle savedInstanceState) {
        super.K1(savedInstanceState);
        // initUser() calls back into refreshState() only when a view is already attached, which
        // attachView() in Q1 does.
        this.getPresenter().initUser(this.getNav());
    }

    @Override
    public void Q1(Bundle savedInstanceState) {
        super.Q1(savedInstanceState);
        this.attachView();
    }

    @Override
    public void refreshState() {
        // Signed in means the sync manager holds a token. Without one, the instructions are shown
        // instead of logging in.
        if (isSignedIn()) {
            this.presenter.login();
        } else {
            showEmptyState();
        }
    }

    @Override
    public CharSequence getTitle() {
        CharSequence title = super.getTitle();
        // TextUtils.isEmpty also covers null, so a missing title falls back to the default string.
        if (TextUtils.isEmpty(title)) {
            return Controller.getAppContext().getString(StringIds.defaultTitle);
        }
        return title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showEmptyState() dereferences this field, so refreshState() must not reach it before
        // this runs.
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
        this.b1().U0();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
        // Each login event re-runs the signed-in check, which by then should see the stored token.
        refreshState();
    }
}
