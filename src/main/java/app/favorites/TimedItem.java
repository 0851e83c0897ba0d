package app.favorites;

import app.content.DataObject;

import java.util.Date;

/**
 * Wraps a {@link DataObject} with an associated date and count.
 */
public class TimedItem<T extends DataObject> {
    /** Date of the associated object */
    public final Date date;
    /** The associated object */
    public final T item;
    /** The associated count */
    public final int count;

    /**
     * Constructs a TimedItem given some item and data
     * 
     * @param date
     *        of the item (defaults to NOW)
     * @param item
     *        wrapped with the date
     * @param count
     *        the associated count
     */
    public TimedItem(Date date, T item, int count) {
        // A null date is replaced with the creation time, so date is never null.
        this.date = (date != null) ? date : new Date();
        this.item = item;
        this.count = count;
    }
}
