/*
 * A read-only holder for one agenda item that also serves as a Post. All fields are set once in
 * the constructor and there are no setters. The serial and title are returned both by their own
 * getters and as the post's uuid and text. Event details are read through the held event object.
 */
package app.content;

import java.util.Date;

import app.adapter.Post;

public class AgendaEntry implements Post {
    private String title;
    private String serial;
    private String pictureUrl;
    private Attendee event;
    private boolean highlighted;
    private Date date;
    private boolean favorite;
    private final String category;
    private final boolean sponsored;

    public AgendaEntry(String title, String serial, String pictureUrl, Attendee event, boolean highlighted, Date date, boolean favorite, String category, boolean sponsored) {
        this.title = title;
        this.serial = serial;
        this.pictureUrl = pictureUrl;
        this.event = event;
        this.highlighted = highlighted;
        this.date = date;
        this.favorite = favorite;
        this.category = category;
        this.sponsored = sponsored;
    }

    public String getSerial() {
        return serial;
    }

    public String getTitle() {
        return title;
    }

    /** As a post (a comment): the serial is its uuid, the title its text. */
    @Override
    public String getUuid() {
        return serial;
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public Date getDate() {
        return date;
    }

    /**
     * These event getters delegate to the held event object, so an entry built with a null event
     * throws NullPointerException from any of them.
     */
    public long getEventId() {
        return event.getSerial();
    }

    public String getEventLink() {
        return event.getLink();
    }

    public String getEventType() {
        return event.name();
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSponsored() {
        return sponsored;
    }
}
