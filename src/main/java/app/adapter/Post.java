package app.adapter;

import java.util.Date;

/**
 * Read-only view of a post of the social wall (a message or a comment): uuid, text and date.
 */
public interface Post {
    String getUuid();
    String getText();
    Date getDate();
}
