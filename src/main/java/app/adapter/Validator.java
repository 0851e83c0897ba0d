package app.adapter;

import analytics.EventAccessEntry;
import app.model.VisibilityState;

/**
 * Decides whether the attendee may see a restricted entry (app.listing.ViewFactoryProvider makes
 * the one that the config picks).
 */
public interface Validator {
    boolean isAllowed(EventAccessEntry restriction);

    /** The state the entry is shown in (FeatureStateResolver.getState). */
    VisibilityState getState(EventAccessEntry restriction);
}
