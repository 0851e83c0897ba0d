/*
 * Holds one achievement's count, points and unlock time, filled either from a JSON object or from
 * a Parcel written by writeToParcel. Each of the three fields stays null when its JSON key is
 * absent, and the parcel format keeps that null apart from a real value.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import app.util.DateUtil;

public class Achievement implements Parcelable {

    private Integer count;
    private Integer points;
    private Date unlockedAt;

    public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel source) {
            return new Achievement(source);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a null as well as a value, so a missing count or points comes back as
        // null rather than 0; the Parcel constructor must read in this same order: count, points,
        // then the time.
        dest.writeValue(count);
        dest.writeValue(points);
        // -1 marks an absent unlock time, and the Parcel constructor maps it back to null.
        dest.writeLong(unlockedAt != null ? unlockedAt.getTime() : -1);
    }

    public Achievement(JSONObject object) {
        if (object.has("unlocked_timestamp")) {
            unlockedAt = DateUtil.DateValue.parseIso(object.optString("unlocked_timestamp")).getDate();
        }

        // optInt alone would turn a missing key into 0, so has() is checked first to keep the
        // field null.
        count = object.has("count") ? Integer.valueOf(object.optInt("count")) : null;
        points = object.has("points") ? Integer.valueOf(object.optInt("points")) : null;
    }

    private Achievement(Parcel in) {
        count = (Integer) in.readValue(Integer.class.getClassLoader());
        points = (Integer) in.readValue(Integer.class.getClassLoader());
        long timestamp = in.readLong();
        unlockedAt = timestamp == -1 ? null : new Date(timestamp);
    }

    public Integer getCount() {
        return count;
    }
}
