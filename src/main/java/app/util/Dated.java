package app.util;

import java.util.Date;

/**
 * An interface that denotes an object that provides a single {@link Date}.
 */
public interface Dated {
    /**
     * @return the {@link Date} associated with this object
     */
    Date getDate();
}
