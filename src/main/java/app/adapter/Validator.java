package app.adapter;

import analytics.EventAccessEntry;

/**
 * Decides whether the attendee may see a restricted entry (app.listing.ViewFactoryProvider makes
 * the one that the config picks).
 */
public interface Validator {
    boolean isAllowed(EventAccessEntry restriction);
}
