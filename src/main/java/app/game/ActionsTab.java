/*
 * Parses an "actions" tab: each object in the JSON "actions" array becomes a TicketOption built
 * with the tab's locked picture URL. Only visible entries go into the displayed list, while the
 * key map indexes every parsed entry, hidden ones and their children included, so an action can be
 * found by key even when it is not shown. Only the visible list is written to a Parcel.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionsTab extends GameTab {

    private ArrayList<TicketOption> actions = new ArrayList<>();
    /**
     * Filled only by the JSON constructor; an instance read from a Parcel leaves it null.
     */
    private Map<String, TicketOption> actionsByKey;

    public static final Parcelable.Creator<ActionsTab> CREATOR = new Parcelable.Creator<ActionsTab>() {
        @Override
        public ActionsTab createFromParcel(Parcel source) {
            return new ActionsTab(source);
        }

        @Override
        public ActionsTab[] newArray(int size) {
            return new ActionsTab[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(actions);
    }

    public ActionsTab(JSONObject object) {
        super(object);
        JSONArray actionsArray = object.optJSONArray("actions");
        final String attendeeCodeLockPictureUrl = object.optString("locked_picture_url");

        if (actionsArray != null) {
            // Replaces the empty default list. Example: 4 entries with one hidden give a list of
            // 3, while the map holds all 4 plus any children.
            actions = new ArrayList<>(actionsArray.length());
            actionsByKey = new HashMap<>(actionsArray.length());

            for (int i = 0; i < actionsArray.length(); ++i) {
                JSONObject actionObject = actionsArray.optJSONObject(i);
                if (actionObject != null) {
                    TicketOption action = new TicketOption(actionObject, attendeeCodeLockPictureUrl);

                    if (action.isVisible()) {
                        actions.add(action);
                    }

                    // HashMap.put replaces an earlier entry with the same key, so for duplicate
                    // keys the entry put last wins, a child included.
                    actionsByKey.put(action.getKey(), action);

                    List<TicketOption> children = action.getChildren();
                    if (children != null) {
                        for (TicketOption child : children) {
                            actionsByKey.put(child.getKey(), child);
                        }
                    }
                }
            }
        } else {
            // Without an array the map is empty and the list keeps its empty default.
            actionsByKey = new HashMap<>();
        }
    }

    private ActionsTab(Parcel in) {
        super(in);
        // Reads into the list created by the field initializer, which has already run when this
        // body starts.
        in.readTypedList(actions, TicketOption.CREATOR);
    }

    @Override
    public Fragment createFragment() {
        return ActionsFragment.newInstance(this);
    }

    public Map<String, TicketOption> getActionsByKey() {
        return actionsByKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<TicketOption> getActions() {
        return actions;
    }
}
