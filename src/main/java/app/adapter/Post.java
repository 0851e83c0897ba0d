package app.adapter;

import java.util.Date;

/**
 * Read-only view of a post: key, label and date, with no setters.
 */
public interface Post {
    String getKey();
    String getLabel();
    Date getDate();
}
