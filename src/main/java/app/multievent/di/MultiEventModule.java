/*
 * Builds the multi-event objects from one Context and passes itself into the use cases and
 * factories so they can request further dependencies. App-wide parts, namely app info, screen
 * view, user manager and the database, come from the ProductCore singleton. Only the event
 * repository is cached in a field; every other getter builds a fresh object, so callers share no
 * state through this module except that repository.
 */
package app.multievent.di;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.pritelor.multievent.view.list.MEGEventListFragment;

import app.core.AppComponent;
import app.event.DefaultEventApi;
import app.event.DefaultEventRepository;
import app.event.EventRepository;
import app.eventselection.DefaultAppUpgradeUseCase;
import eventselection.DefaultEventClock;
import app.eventselection.DefaultEventSelectionUseCase;
import eventselection.DefaultEventTracker;
import app.eventselection.DefaultEventUseCase;
import app.eventselection.EventCheck;
import app.eventselection.EventGroupFactory;
import app.eventselection.EventSortFactory;
import eventselection.EventClock;
import app.eventselection.EventSearchUseCase;
import app.eventselection.EventStatusProvider;
import app.analytics.EventTracker;
import app.eventselection.EventUseCase;
import app.eventselection.RecentEventSource;
import app.eventselection.DefaultRecentEventUseCase;
import app.eventselection.SearchTransformer;
import app.resources.StringIds;
import app.session2.ScreenView;
import app.util.AppUtils;
import session.UserManager;
import ui.DefaultFilterProvider;
import app.listitem.EventMapper;
import ui.FilterProvider;
import app.listitem.PresenterFactory;
import app.eventlist.ListPageFactory;

import java.time.ZonedDateTime;
import java.util.Calendar;

public class MultiEventModule implements MultiEventComponent {
    /**
     * Set lazily by getEventSource and guarded by this module's monitor.
     */
    private EventRepository eventSource;
    private Context context;

    public MultiEventModule(Context context) {
        this.context = context;
    }

    @Override
    public EventStatusProvider createListPresenter() {
        // The controller flag is read once here, so later resource changes do not reach a
        // presenter that is already built.
        return new DefaultEventSelectionUseCase(this,ProductCore.getInstance().getComponent(AppInfoProvider.class),
                ProductCore.getInstance().getComponent(ScreenView.class),
                ProductCore.getInstance().getComponent(UserManager.class),
                createTileConfig().isControllerFlagEnabled());
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override()
    public EventRepository getEventSource() {
        // Locking on this makes concurrent first calls create a single repository; later calls
        // find it set and reuse it.
        synchronized (this) {
            if (eventSource == null) {
                // The repository gets the source name string, a new ConfigProvider, an API client
                // built from app info, and the app database.
                eventSource = new DefaultEventRepository(context.getString(StringIds.eventSourceName), createTileConfig(),
                        new DefaultEventApi(ProductCore.getInstance().getComponent(AppInfoProvider.class)),
                        ProductCore.getInstance().getComponent(AppComponent.class).getDatabase());
            }
        }
        return eventSource;
    }

    @Override
    public EventClock getClock() {
        // Passing ZonedDateTime::now lets the clock read the current time on each use instead of a
        // fixed instant.
        return new DefaultEventClock(createStrings(), ZonedDateTime::now);
    }

    public void clearCache() {
    }

    @Override
    public EventUseCase getRouter() {
        return new DefaultEventUseCase(this);
    }

    @Override
    public EventSortFactory getEventSortFactory() {
        return new EventSortFactory();
    }

    @Override
    public EventGroupFactory getEventGroupFactory() {
        return new EventGroupFactory();
    }

    @Override
    public ConfigProvider createTileConfig() {
        return new ConfigProvider(context);
    }

    @Override
    public StringProvider createStrings() {
        return new StringProvider(context);
    }

    @Override
    public Fragment createListFragment() {
        return new MEGEventListFragment();
    }

    @Override
    public EventTracker createTracker() {
        return new DefaultEventTracker();
    }

    @Override
    public EventMapper createToolbarProvider() {
        return new EventMapper();
    }

    @Override
    public EventCheck createAnalytics() {
        // The version code is read each time this method runs and is handed to the upgrade use
        // case.
        return new DefaultAppUpgradeUseCase(AppUtils.getVersionCode());
    }

    @Override
    public RecentEventSource createCalendarHelper() {
        // Calendar.getInstance() yields a calendar set to the moment this method runs.
        return new DefaultRecentEventUseCase(this, Calendar.getInstance());
    }

    @Override
    public ThemeProvider createThemeProvider() {
        return new ThemeProvider();
    }

    @Override
    public PresenterFactory createNavigation() {
        return new ListPageFactory(this);
    }

    @Override
    public SearchTransformer createViewModel() {
        return new EventSearchUseCase(this);
    }

    @Override
    public FilterProvider createFilter() {
        // The filter gets its own StringProvider, separate from the one given to the clock.
        return new DefaultFilterProvider(createStrings());
    }


}
