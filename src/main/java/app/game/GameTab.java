/*
 * Base for the game tabs: reads label and key from JSON, writes and reads them first in a Parcel,
 * and leaves each subclass to append its own fields and build its fragment.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class GameTab implements Parcelable {

    private String label;
    private String key;

    public GameTab(JSONObject object) {
        label = object.optString("label");
        // optString gives "" for an absent key, so a JSON-built tab never has a null key; the
        // fragments compare tabs by this key.
        key = object.optString("key");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GameTab(Parcel in) {
        label = in.readString();
        key = in.readString();
    }

    public abstract Fragment createFragment();

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
