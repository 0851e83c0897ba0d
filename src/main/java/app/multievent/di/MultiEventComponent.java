package app.multievent.di;

import androidx.fragment.app.Fragment;

import app.component.AppComponent;
import app.eventselection.EventCheck;
import eventselection.EventClock;
import app.eventselection.EventStatusProvider;
import app.analytics.EventTracker;
import app.eventselection.EventUseCase;
import app.eventselection.RecentEventSource;
import eventselection.SearchViewModel;
import app.event.EventRepository;
import ui.FilterProvider;
import ui.Navigation;
import ui.ToolbarProvider;

/**
 * Factory for the multi-event feature's collaborators. The create methods build a new object per
 * call in MultiEventModule, while getEventSource returns one shared instance.
 */
public interface MultiEventComponent extends AppComponent {

    ConfigProvider createTileConfig();

    StringProvider createStrings();

    EventStatusProvider createListPresenter();

    Fragment createListFragment();

    ThemeProvider createThemeProvider();

    Navigation createNavigation();

    EventRepository getEventSource();

    EventCheck createAnalytics();

    FilterProvider createFilter();

    RecentEventSource createCalendarHelper();

    EventTracker createTracker();

    SearchViewModel createViewModel();

    ToolbarProvider createToolbarProvider();

    EventClock getClock();
    EventUseCase getRouter();
}
