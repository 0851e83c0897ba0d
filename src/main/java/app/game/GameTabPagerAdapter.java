/*
 * Supplies one page per game tab while the attendee sync manager holds a sync token, and without a
 * token shows a single instructions page.
 */
package app.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.sync.AttendeeSyncManager;

public class GameTabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private ArrayList<GameTab> tabs;

    public GameTabPagerAdapter(FragmentManager fm, ArrayList<GameTab> tabs) {
        super(fm, 1);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        // With a token but an empty list the count is 0, so getItem's fallback only runs when
        // there is no token.
        if (isEnabled()) {
            return tabs.size();
        } else {
            return 1;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (isEnabled() && !tabs.isEmpty()) {
            GameTab tab = tabs.get(position);
            return tab.getLabel();
        } else {
            return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (isEnabled() && !tabs.isEmpty()) {
            GameTab tab = tabs.get(position);
            return tab.createFragment();
        } else {
            return new InstructionsFragment();
        }
    }

    public void setTabs(ArrayList<GameTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    private boolean isEnabled() {
        // Checked on every call, so a token change shows up when the pager next asks for its
        // count.
        return AttendeeSyncManager.getInstance().hasSyncToken();
    }
}
