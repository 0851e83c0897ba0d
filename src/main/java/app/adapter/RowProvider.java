package app.adapter;

import java.util.Collection;

/** The rows a details section shows (the attendee's tags). */
public interface RowProvider {
    Collection<RowItem> getRows();

    boolean hasItems();
}
