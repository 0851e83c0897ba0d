/*
 * Reads multi-event list settings from app resources and Settings on each call, converting day and
 * minute counts to milliseconds.
 */
package app.multievent.di;

import android.content.Context;

import com.selbero.azimov.Controller;

import java.util.concurrent.TimeUnit;

import app.resources.BooleanResources;
import app.resources.IntegerResources;
import app.resources.Settings;
import app.resources.StringIds;

public class ConfigProvider {
    /**
     * Every getter except isControllerFlagEnabled resolves against this context, so values follow
     * its current resources.
     */
    private final Context context;

    public ConfigProvider(Context context) {
        this.context = context;
    }

    public String getViewMode() {
        String viewMode = context.getString(StringIds.viewMode);
        // unknown modes fall back to the list view
        return switch (viewMode) {
            case "list", "tile", "tile_overlay" -> viewMode;
            default -> "list";
        };
    }

    public long getCacheDuration() {
        // The resource holds a day count; for example, 7 becomes 604,800,000 ms.
        int cacheDurationDays = context.getResources().getInteger(IntegerResources.cacheDurationDays);
        return TimeUnit.DAYS.toMillis(cacheDurationDays);
    }

    public long getRefreshInterval() {
        // Falls back to 60 minutes, which is 3,600,000 ms.
        int minutes = Settings.getInteger("CONFIG_multi_event_catalog_refresh_interval_minutes", 60);

        return TimeUnit.MINUTES.toMillis(minutes);
    }

    public boolean isControllerFlagEnabled() {
        // Reads from the global app context via Controller, not from the context passed to this
        // provider.
        return Controller.getAppContext().getResources().getBoolean(BooleanResources.controllerFlagEnabled);
    }

    public boolean isListEnabled() {
        return context.getResources().getBoolean(BooleanResources.listEnabled);
    }

    public boolean isCalendarEnabled() {
        return context.getResources().getBoolean(BooleanResources.calendarEnabled);
    }
}
