/*
 * Abstract base for list items that copies display fields from a DataObject once, in the
 * constructor, so the getters return stored values. Subclasses supply the item type and weight.
 * Equality and hashing combine that type with a key made from the source's serial. Sources without
 * a serial get empty strings, position -1 and the generic placeholder, and are never valid.
 */
package app.item;

import android.text.TextUtils;

import app.content.DataObject;
import app.content.Event;
import app.content.Venue;
import app.model.ObjectType;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseItem implements Item {
    protected final ArrayList<String> tags = new ArrayList<>();
    protected final DataObject source;
    protected final String key;
    protected final String shortType;
    protected final ObjectType category;
    protected final boolean hasDetails;
    protected final String caption;
    protected final String title;
    protected final String summary;
    protected String label;
    protected String timeText;
    protected int position;
    protected String timeRange;
    protected ViewUtil.PlaceholderType displayType;

    /**
     * The key, short type and category are set for every source; the other fields depend on
     * hasSerial.
     */
    public BaseItem(DataObject source) {
        this.source = source;
        this.key = "" + source.getSerial();
        this.shortType = source.getUrlPrefix();
        this.category = (ObjectType.getFromShortType(shortType));
        this.hasDetails = source.hasSerial();
        if (!hasDetails) {
            this.caption = "";
            this.title = "";
            this.summary = "";
            this.label = "";
            this.timeText = "";
            this.timeRange = "";
            this.position = -1;
            this.displayType = ViewUtil.PlaceholderType.GENERIC;

        } else {
            this.caption = source.getDetailsDisplayType();
            this.title = source.name();
            this.summary = source.getSubtitle();
            this.displayType = source.getObjectKind();
            this.label = source.getPictureUrl();
            // Label is the picture URL, or the source's link when that is null or empty.
            if (TextUtils.isEmpty(label)) {
                this.label = source.getLink();
            }
            this.timeText = "";
            this.timeRange = "";
            this.position = -1;
            // Only events set the time fields: timeText becomes the venue name when the venue id
            // is not -1, timeRange becomes a formatted start-end range, and position becomes the
            // top filter ref id.
            if (source instanceof Event event) {
                if (event.getVenueId() != -1) {
                    Venue venue = new Venue(event.getVenueId());
                    this.timeText = venue.name();
                }
                this.timeRange = Event.formatRange(event.getStartDate(), event.getEndDate(), event.getTimeDisplay());
                this.position = event.getTopFilterRefId();
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        // The runtime classes must match, so a TagItem and a TileItem built from one source are
        // never equal.
        if (o == null || !this.getClass().equals(o.getClass())) return false;
        Item other = (Item) o;

        return this.getItemType().equals(other.getItemType()) &&
                other.getKey().equals(this.getKey());


    }

    @Override
    public int hashCode() {
        // For key "5" (hash 53) this gives (17 + 53) * 31 = 2170, plus the type's hash; it uses
        // the same fields as equals.
        var hash = 17;
        hash = hash + this.getKey().hashCode();
        hash = hash * 31 + this.getItemType().hashCode();
        return hash;
    }

    @Override
    public abstract ItemType getItemType();

    @Override
    public ViewUtil.PlaceholderType getDisplayType() {
        return displayType;
    }

    public ObjectType getCategory() {
        return category;
    }

    public String getCaption() {
        return caption;
    }

    public boolean matchesCategory(ObjectType type) {
        return type == category;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public DataObject getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Requires both a non-INVALID type and a source with a serial.
     */
    public boolean isValid() {
        return ItemType.INVALID != getItemType() && hasDetails;
    }

    public String getTimeText() {
        return timeText;
    }


    public String getShortType() {
        return shortType;
    }

    public String getTimeRange() {
        return timeRange;
    }

    /**
     * Returns the live list, not a copy; TagItem fills it at construction.
     */
    @Override
    public Collection<String> getTags() {
        return tags;
    }
}
