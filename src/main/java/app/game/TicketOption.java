/*
 * Models one ticket option parsed from a JSON object, possibly with nested child options and a
 * user Achievement, and passes it between Android components as a Parcelable. The JSON constructor
 * builds children recursively and maps the key to a TrackingEvent name stored in type. It also
 * picks the image URL depending on whether a user block exists. The Parcel constructor restores
 * the same fields in the exact order writeToParcel writes them. equals and hashCode cover all ten
 * fields, including the child list, so comparison is deep over the whole tree.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketOption implements Parcelable {

    private String label;
    private String desc;
    private String imageUrl;
    private Integer value;
    private Integer maxUses;
    private String type;
    private Achievement user;
    private List<TicketOption> children = new ArrayList<>();
    private Boolean visible;
    private String key;

    /**
     * Returns null when there is no user or the option allows exactly one use. Otherwise it
     * returns the user's count, with "/max" appended when maxUses exceeds 1. For a count of 3:
     * maxUses 5 gives "3/5", maxUses null or 0 gives "3", and maxUses 1 gives null.
     */
    public String getLimitText() {
        if (user == null || (maxUses != null && maxUses == 1)) {
            return null;
        }

        String text = user.getCount().toString();
        if (maxUses != null && maxUses > 1)
            text += "/" + maxUses;
        return text;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TicketOption)) return false;
        final TicketOption that = (TicketOption) o;
        // True only when all ten fields match. Objects.equals treats two nulls as equal, and
        // children are compared element by element through this same method.
        return !(!Objects.equals(this.label, that.label)
                || !Objects.equals(this.desc, that.desc)
                || !Objects.equals(this.imageUrl, that.imageUrl)
                || !Objects.equals(this.value, that.value)
                || !Objects.equals(this.maxUses, that.maxUses)
                || !Objects.equals(this.type, that.type)
                || !Objects.equals(this.user, that.user)
                || !Objects.equals(this.children, that.children)
                || !Objects.equals(this.visible, that.visible)
                || !Objects.equals(this.key, that.key));
    }

    /**
     * Returns a new list of the children whose visible flag is true, in their original order;
     * changing it does not change children.
     */
    public ArrayList<TicketOption> getVisibleChildren() {
        if(this.children == null) {
            return null;
        }
        ArrayList<TicketOption> visibleChildren = new ArrayList<>(this.children.size());
        for (TicketOption child : this.children) {
            if (child.isVisible()) {
                visibleChildren.add(child);
            }
        }

        return visibleChildren;
    }

    /**
     * Field order here is a contract with the Parcel constructor: adding, removing or reordering a
     * write without the matching read shifts every later field. writeValue lets null value,
     * maxUses and visible survive the round trip.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(label);
        dest.writeString(desc);
        dest.writeString(imageUrl);
        dest.writeString(type);
        dest.writeValue(value);
        dest.writeValue(maxUses);
        dest.writeParcelable(user, 0);
        dest.writeTypedList(children);
        dest.writeValue(visible);
        dest.writeString(key);

    }

    public TicketOption() {
        super();
    }

    /**
     * imageUrl is the fallback used when the option has no user block. It is passed unchanged to
     * every child, so a child never inherits this option's picture_url.
     */
    public TicketOption(final JSONObject jsonObject, String imageUrl) {
        label = jsonObject.optString("label");
        desc = jsonObject.optString("desc");
        // Options are visible unless the JSON sets "visible" to false.
        visible = jsonObject.optBoolean("visible", true);
        // has() separates absent from present: a missing key leaves null, while a present but
        // non-numeric value becomes 0 through optInt.
        value = jsonObject.has("value")
                ? jsonObject.optInt("value")
                : null;
        maxUses = jsonObject.has("max_uses")
                ? jsonObject.optInt("max_uses")
                : null;

        key = jsonObject.optString("key", "");
        // Keys that match no known event are treated as CODE
        try {
            // toUpperCase lets lowercase keys match the enum constant names; for example, "code"
            // resolves to CODE.
            final TrackingEvent event = TrackingEvent.valueOf(key.toUpperCase());
            type = event.toString();
        } catch (final IllegalArgumentException e) {
            type = TrackingEvent.CODE.toString();
        }

        if (jsonObject.has("user")) {
            user = new Achievement(jsonObject.optJSONObject("user"));
        }

        // With a user the option shows the user's picture_url, otherwise the caller's image URL.
        if (user == null) {
            this.imageUrl = imageUrl;
        } else {
            this.imageUrl = jsonObject.optString("picture_url");
        }

        final JSONArray childrenJson = jsonObject.optJSONArray("children");
        if (childrenJson != null) {
            // Replaces the default empty list. Non-object entries are skipped, so children can be
            // shorter than the JSON array.
            children = new ArrayList<>(childrenJson.length());
            for (int i = 0; i < childrenJson.length(); ++i) {
                final JSONObject child = childrenJson.optJSONObject(i);
                if (child != null) {
                    children.add(new TicketOption(child, imageUrl));
                }
            }
        }
    }

    /**
     * Reads in writeToParcel's order; value, maxUses and visible come back as boxed values that
     * may be null.
     */
    private TicketOption(final Parcel in) {
        label = in.readString();
        desc = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        value = (Integer) in.readValue(Integer.class.getClassLoader());
        maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readParcelable(Achievement.class.getClassLoader());
        // Appends into the list created by the field initializer, which runs before this
        // constructor body.
        in.readTypedList(children, TicketOption.CREATOR);
        visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        key = in.readString();
    }


    public List<TicketOption> getChildren() {
        return children;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getMaxUses() {
        return maxUses;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public Achievement getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal options hash alike.
        return Objects.hash(label, desc, imageUrl, value, maxUses, type, user, children, visible, key);
    }

    public boolean hasUser(){
        return user != null;
    }

    public Boolean isVisible() {
        return visible;
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<TicketOption> CREATOR = new Creator<TicketOption>() {
        public TicketOption createFromParcel(final Parcel in) {
            return new TicketOption(in);
        }
        public TicketOption[] newArray(final int size) {
            return new TicketOption[size];
        }
    };

}
