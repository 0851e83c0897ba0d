/*
 * A game tab carrying one code string from the JSON "code" field. It reaches its fragment as a
 * Parcelable, with the code written after GameTab's label and key and read back in the same order.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class CodeTab extends GameTab {

    private String code;

    public static final Parcelable.Creator<CodeTab> CREATOR = new Parcelable.Creator<CodeTab>() {
        @Override
        public CodeTab createFromParcel(Parcel source) {
            return new CodeTab(source);
        }

        @Override
        public CodeTab[] newArray(int size) {
            return new CodeTab[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
    }

    public CodeTab(JSONObject object) {
        super(object);
        // optString gives "" rather than null when "code" is missing.
        code = object.optString("code");
    }

    private CodeTab(Parcel in) {
        super(in);
        // Must come after super(in), because the superclass reads label and key first.
        code = in.readString();
    }

    @Override
    public Fragment createFragment() {
        return GameTabMyCodeFragment.newInstance(this);
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
