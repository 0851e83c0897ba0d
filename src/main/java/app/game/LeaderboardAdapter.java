/*
 * Adapts a list of leaderboard entries for a list view and draws each row with rank, name, points
 * and attendee photo. Ranks one to three get their own background colours and bold italic text.
 * The current user's row below rank three gets its own background and text colour. The list
 * reference is held as given and swapped by setItems, and callers notify the view of changes
 * themselves.
 */
package app.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;

import app.content.Attendee;
import app.content.Theme;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.PluralIds;
import app.resources.ViewIds;
import app.sync.AttendeeSyncManager;
import app.util.ImageUtil;
import app.util.ViewUtil;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {
    /**
     * Held as given; the adapter reads the caller's list directly.
     */
    private ArrayList<LeaderboardEntry> items;

    public LeaderboardAdapter(ArrayList<LeaderboardEntry> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = Controller.getAppContext();
        View itemView = convertView;
        // A recycled row is reused; the code below resets its background, text, styling and image.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(LayoutIds.item_leaderboard, parent, false);
        }
        LeaderboardEntry currItem = (LeaderboardEntry) getItem(position);
        // The current user is found by comparing the sync manager's user id with the entry id.
        boolean isUser = AttendeeSyncManager.getInstance().getUserId() == currItem.getEntryId();
        // Zero means no special colour. The first matching case wins, so a user ranked in the top
        // three gets the rank colour, not the user colour.
        int bgColorId = 0;
        if (currItem.getRank() == 1) {
            bgColorId = ColorIds.leaderboard_first_place;
        } else if (currItem.getRank() == 2) {
            bgColorId = ColorIds.leaderboard_second_place;
        } else if (currItem.getRank() == 3) {
            bgColorId = ColorIds.leaderboard_third_place;
        } else if (isUser) {
            bgColorId = ColorIds.leaderboard_current_user;
        }
        // Rows without a special colour get the default drawable back, which clears any colour
        // left on a recycled row.
        if (bgColorId > 0) {
            itemView.setBackgroundColor(Theme.ColorLookup.of(context).withResId(bgColorId).resolve());
        } else {
            itemView.setBackgroundResource(DrawableIds.leaderboard_item_background);
        }
        // The top three ranks are drawn bold italic.
        int style = 0;
        if (currItem.getRank() < 4) {
            style = 3;
        }
        // For example, a user at rank 2 keeps the normal text colour, while a user at rank 5 gets
        // the user text colour.
        int defaultColorId = isUser && currItem.getRank() > 3 ? ColorIds.leaderboard_current_user_text : ColorIds.leaderboard_text;
        Integer textColor = Theme.ColorLookup.of(context).withResId(defaultColorId).resolve();
        TextView group = (TextView) itemView.findViewById(ViewIds.leaderboard_rank);
        group.setText("#" + currItem.getRank());
        group.setTypeface(group.getTypeface(), style);
        group.setTextColor(textColor.intValue());
        TextView name = (TextView) itemView.findViewById(ViewIds.leaderboard_name);
        name.setText(currItem.getName());
        name.setTypeface(name.getTypeface(), style);
        name.setTextColor(textColor.intValue());
        TextView score = (TextView) itemView.findViewById(ViewIds.leaderboard_points);
        // The points count picks the plural form and is also the formatted number.
        score.setText(context.getResources().getQuantityString(PluralIds.leaderboard_points, currItem.getPoints(), Integer.valueOf(currItem.getPoints())));
        score.setTypeface(score.getTypeface(), style);
        score.setTextColor(textColor.intValue());
        ImageView image = (ImageView) itemView.findViewById(ViewIds.leaderboard_image);
        Attendee attendee = new Attendee(currItem.getEntryId());
        // The photo URL is used only when the attendee has a serial. Otherwise null is passed and
        // the attendee placeholder style applies.
        ImageUtil.ImageViewRequest.forUrl(image, attendee.hasSerial() ? attendee.getLink() : null).setPlaceholderStyle(ViewUtil.PlaceholderType.ATTENDEE).load();
        return itemView;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public ArrayList<LeaderboardEntry> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<LeaderboardEntry> items) {
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's hashCode, widened from int to long.
        return getItem(position).hashCode();
    }
}
