/*
 * Applies theme colours to a screen. The content background is set on the view with the
 * content-container id, or on the root view when there is none. The primary and secondary theme
 * text colours are set on the given TextViews. applyStyles is the entry point, and it turns null
 * lists into empty ones before anything is applied.
 */
package app.util;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.List;

import app.content.ResourceUtils;
import app.content.Theme;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

public class TextColorUtil {


    /**
     * findContentView falls back to the root view, so the background is set even when the root has
     * no container view.
     */
    protected static void applyViewColors(View root) {
        View contentContainer = findContentView(root);
        if (contentContainer != null) {
            ResourceUtils.setBackground(
                    contentContainer,
                    Theme.getDrawable(Controller.getInstance(), ResourceIdsTwo.content_background)
            );
        }
    }


    private static void applyTextColors(
            List<TextView> primaryTextViews,
            List<TextView> secondaryTextViews
    ) {
        // Primary views receive the primary colour and secondary views the secondary colour.
        setPrimaryTextColors(primaryTextViews);
        setSecondaryTextColors(secondaryTextViews);
    }

    public static void applyStyles(View root, List<TextView> primaryTextViews, List<TextView> secondaryTextViews) {
        if (primaryTextViews == null)
            primaryTextViews = new ArrayList<>();

        if (secondaryTextViews == null)
            secondaryTextViews = new ArrayList<>();

        applyViewColors(root);
        applyTextColors(primaryTextViews, secondaryTextViews);
    }

    /**
     * Null entries are skipped. The colour is resolved again for each view, not once per list.
     */
    public static void setPrimaryTextColors(List<TextView> views) {
        for (TextView view : views) {
            if (view != null) {
                setPrimaryTextColor(view);
            }
        }
    }

    public static void setSecondaryTextColors(List<TextView> views) {
        for (TextView view : views) {
            if (view != null) {
                setSecondaryTextColor(view);
            }
        }
    }


    /**
     * Searches the root's hierarchy for the container id and returns the root itself when the
     * search finds nothing.
     */
    protected static View findContentView(View root) {
        View contentContainer = root.findViewById(ResourceIds2.content_container);
        if(contentContainer != null) {
            return contentContainer;
        }

        return root;
    }

    /**
     * The resolved colour is stored in an int, so the lookup must return a value.
     */
    private static void setPrimaryTextColor(TextView view) {
        int primaryTextColor = Theme
                .ColorLookup
                .of(Controller.getInstance())
                .withResId(ResourceIdsOne.primary_text)
                .resolve();
        view.setTextColor(primaryTextColor);
    }

    public static void setSecondaryTextColor(TextView view) {
        int secondaryTextColor = Theme
                .ColorLookup
                .of(Controller.getInstance())
                .withResId(ResourceIdsOne.secondary_text)
                .resolve();

        view.setTextColor(secondaryTextColor);
    }
}
