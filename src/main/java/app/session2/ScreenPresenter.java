/*
 * Wires analytics for a bound ScreenView. onBind fetches the UserManager and AppInfoProvider from
 * ProductCore and hands them to present. present registers three trackers on the view's
 * ToolbarState, shows or hides that state from the analytics settings, subscribes the lifecycle
 * use case and reports the current session. The Context given at construction is shared by every
 * tracker and by the Firebase wrapper factory.
 */
package app.session2;

import android.content.Context;

import app.airship.AirshipEventListener;
import app.analytics.AnalyticsLifecycleUseCase;
import app.analytics.AnalyticsUserUseCase;
import analytics2.FirebaseAnalyticsService;
import analytics2.FirebaseAnalyticsWrapper;
import analytics2.RemoteAnalyticsConfig;
import app.analytics3.SegmentClient;
import app.analytics3.SegmentTracker;
import app.component.Presenter;
import app.analytics2.AnalyticsSettings;
import app.tracking.ToolbarState;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import session.UserManager;

public class ScreenPresenter extends Presenter<ScreenView> {

    private final Context context;

    /**
     * The Context is kept for the whole presenter lifetime and passed to every tracker built in
     * addServices.
     */
    public ScreenPresenter(Context context) {
        this.context = context;
    }

    /**
     * Only the enabled flag decides, so a disabled setting always hides the toolbar state.
     */
    private void updateVisibility(ToolbarState toolbarState, AnalyticsSettings settings) {
        if (settings.isEnabled()) {
            toolbarState.show();
        } else {
            toolbarState.hide();
        }
    }

    protected void addServices(ScreenView view, ToolbarState toolbarState, AppInfoProvider provider) {
        toolbarState.add(new AirshipEventListener());
        toolbarState.add(new SegmentTracker(context, new SegmentClient(context), provider, view));
        // A method reference is passed instead of a wrapper, so the service decides when
        // createFirebaseWrapper runs and a FirebaseAnalyticsWrapper is built.
        toolbarState.add(new FirebaseAnalyticsService(this::createFirebaseWrapper, new RemoteAnalyticsConfig(), provider, view));
    }

    @Override
    protected final void onBind(ScreenView view) {
        present(view, ProductCore.getInstance().getComponent(UserManager.class), ProductCore.getInstance().getComponent(AppInfoProvider.class));
    }

    /**
     * Package-private and final, so subclasses cannot change the order of these four steps.
     * Because it takes its dependencies as arguments, same-package code can call it without going
     * through ProductCore.
     */
    final void present(ScreenView view, UserManager userModel, AppInfoProvider provider) {
        ToolbarState toolbarState = view.getToolbarState();

        addServices(view, toolbarState, provider);
        updateVisibility(toolbarState, view.getAnalyticsSettings());
        subscribeLifecycle(view.getAnalyticsLifecycleUseCase());
        trackUser(userModel, view.getAnalyticsUserUseCase());
    }

    private void subscribeLifecycle(AnalyticsLifecycleUseCase lifecycleUseCase) {
        lifecycleUseCase.subscribe();
    }

    private void trackUser(UserManager userModel, AnalyticsUserUseCase userUseCase) {
        userUseCase.trackUser(userModel.getSession());
    }

    private FirebaseAnalyticsWrapper createFirebaseWrapper() {
        return new FirebaseAnalyticsWrapper(context);
    }
}
