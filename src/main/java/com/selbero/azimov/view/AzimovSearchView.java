/*
 * Search view that, right after construction, replaces the images of its search button, search
 * icon and clear button with app drawables fetched through MediaCache.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import resources.Drawables;
import resources.Ids;
import app.util.MediaCache;

public class AzimovSearchView extends SearchView {

    /** Creates a new instance. */
    public AzimovSearchView(Context context) {

        super(context);
        init();
    }

    private void init() {

        // setIconIV reports whether an ImageView was found; if the app id finds none, the platform
        // search_button id is looked up by name and tried instead.
        if(!setIconIV(Ids.searchButton, getSearchIcon())) {
            setIconIV(getResources().getIdentifier("android:id/search_button", null, null), getSearchIcon());
        }
        // The search and clear icons have no fallback; a missing view is skipped silently.
        setIconIV(Ids.searchIcon, getSearchIcon());
        setIconIV(Ids.searchClearButton, getClearIcon());

    }

    private boolean setIconIV(int resId, Drawable icon) {

        ImageView iv = (ImageView) findViewById(resId);
        if(iv != null) {
            iv.setImageDrawable(icon);
            return true;
        }
        return false;
    }

    /** Creates a new instance. */
    public AzimovSearchView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    private Drawable getClearIcon() {

        return MediaCache
            .getOrCreateDrawable(
                "abc_ic_clear_mtrl_alpha",
                () -> ContextCompat
                    .getDrawable(getContext(),
                        Drawables.clearIcon));
    }

    private Drawable getSearchIcon() {

        // The search drawable is mutated before caching so changes to it do not reach other
        // drawables loaded from the same resource; the clear icon is cached unmutated.
        return MediaCache
            .getOrCreateDrawable("ic_search",
            () -> ContextCompat
                .getDrawable(getContext(),
                    Drawables.searchIcon)
                .mutate());
    }
}
