/*
 * Feeds the intro pager with a fresh page fragment per position, built from the current page list
 * and carrying one shared callback. Setting new pages rebuilds every fragment.
 */
package app.dialog.action;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.content.Intro;

import java.util.List;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private List<Intro> pages;
    private DialogAction callback;

    public IntroPagerAdapter(FragmentManager fm) {
        // Behavior 1: only the current fragment is resumed
        super(fm, 1);
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * Each call builds a new IntroPageFragment that carries the stored callback.
     */
    @Override
    public Fragment getItem(int position) {
        return pages != null ? IntroPageFragment.newInstanceWithCallback(pages.get(position), callback) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Position none: pages are recreated whenever the data set changes
        return -2;
    }

    /**
     * A position at or past the end returns null, which IntroFragment treats as a reason to close
     * the intro.
     */
    public Intro getPage(int position) {
        return pages != null && position < pages.size() ? pages.get(position) : null;
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this notify makes the pager rebuild every
     * page fragment with the new list and callback.
     */
    public void setPages(List<Intro> pages, DialogAction callback) {
        this.pages = pages;
        this.callback = callback;
        notifyDataSetChanged();
    }
}
