/*
 * Factory contract for the multi-event screens. It extends AppComponent with methods that hand out
 * config, strings, theme, the event repository, use cases, a clock and list helpers. In
 * MultiEventModule, only getEventSource returns a shared instance; every other method declared
 * here builds a new object on each call.
 */
package app.multievent.di;

import app.eventselection.EventGroupFactory;
import app.eventselection.EventSortFactory;
import androidx.fragment.app.Fragment;

import app.component.AppComponent;
import app.eventselection.EventCheck;
import eventselection.EventClock;
import app.eventselection.EventStatusProvider;
import app.analytics.EventTracker;
import app.eventselection.EventUseCase;
import app.eventselection.RecentEventSource;
import app.eventselection.SearchTransformer;
import app.event.EventRepository;
import ui.FilterProvider;
import app.listitem.PresenterFactory;
import app.listitem.EventMapper;

public interface MultiEventComponent extends AppComponent {

    ConfigProvider createTileConfig();

    StringProvider createStrings();

    EventStatusProvider createListPresenter();

    Fragment createListFragment();

    ThemeProvider createThemeProvider();

    PresenterFactory createNavigation();

    EventRepository getEventSource();

    EventCheck createAnalytics();

    FilterProvider createFilter();

    RecentEventSource createCalendarHelper();

    EventTracker createTracker();

    SearchTransformer createViewModel();

    EventMapper createToolbarProvider();

    /**
     * Despite the get prefix, getClock and getRouter still return a new object per call in
     * MultiEventModule.
     */
    EventClock getClock();
    EventUseCase getRouter();

    /** The same as getRouter(), under the name the list pages call. */
    default EventUseCase createRouter() {
        return getRouter();
    }

    EventSortFactory getEventSortFactory();

    EventGroupFactory getEventGroupFactory();
}
