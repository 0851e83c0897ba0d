/*
 * A game tab holding the attendee ids from the JSON "attendees" array, which its fragment turns
 * into an attendee query. The list is null when the array is absent. It crosses a Parcel as a
 * serialized ArrayList, after the label and key written by GameTab.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public class NetworkTab extends GameTab {

    private ArrayList<Integer> attendeeIds;

    public static final Parcelable.Creator<NetworkTab> CREATOR = new Parcelable.Creator<NetworkTab>() {
        @Override
        public NetworkTab createFromParcel(Parcel source) {
            return new NetworkTab(source);
        }

        @Override
        public NetworkTab[] newArray(int size) {
            return new NetworkTab[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is also written, and readSerializable returns it as null.
        dest.writeSerializable(attendeeIds);
    }

    public NetworkTab(JSONObject object) {
        super(object);

        JSONArray attendeeIdsArray = object.optJSONArray("attendees");

        if (attendeeIdsArray != null) {
            attendeeIds = AppUtils.toIntegerList(attendeeIdsArray);
        }
    }

    private NetworkTab(Parcel in) {
        super(in);
        // The cast relies on writeToParcel having written an ArrayList of Integer.
        attendeeIds = (ArrayList<Integer>) in.readSerializable();
    }

    @Override
    public Fragment createFragment() {
        return NetworkFragment.newInstance(this);
    }

    public ArrayList<Integer> getAttendeeIds() {
        return attendeeIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
