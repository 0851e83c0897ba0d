package app.session2;

import app.analytics.AnalyticsGroupUseCase;
import app.analytics.AnalyticsLifecycleUseCase;
import app.analytics.AnalyticsUserUseCase;
import app.analytics.EventTracker;
import app.analytics.ScreenTracker;
import app.analytics.StateTracker;
import app.component.AppComponent;
import app.analytics2.AnalyticsSettings;
import app.tracking.ToolbarState;

/**
 * Analytics component for ScreenPresenter, exposing the toolbar state and the analytics collaborators
 * that the presenter wires together when it binds.
 */
public interface ScreenView extends AppComponent {

    ToolbarState getToolbarState();

    AnalyticsUserUseCase getAnalyticsUserUseCase();

    AnalyticsLifecycleUseCase getAnalyticsLifecycleUseCase();

    AnalyticsGroupUseCase getAnalyticsGroupUseCase();

    AnalyticsSettings getAnalyticsSettings();

    EventTracker getEventTracker();

    ScreenTracker getDetailsScreenTracker();

    StateTracker getStateTracker();

    /**
     * Returns the same ScreenTracker type as getDetailsScreenTracker; callers must choose which of the
     * two accessors they mean.
     */
    ScreenTracker getScreenTracker();
}
