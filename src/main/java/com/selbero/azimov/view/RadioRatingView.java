/*
 * Horizontal rating scale built in code, with one radio button for each value from 1 to maxRating
 * and stretchable divider images between them. Three grey labels sit under it at the left, centre
 * and right. Each button's view id is its rating value, so setRating, getRating and the group's
 * change callback all work directly in rating numbers. A listener registered through
 * setOnRatingChangeListener receives the id of the newly checked button.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.AccessibilityStrings;
import app.content.ResourceUtils;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;
import app.util.AppUtils;

/**
 * View that shows a rating scale as a radio group
 *
 */
public class RadioRatingView extends RelativeLayout {

    /**
     * Group whose checked button id is the current rating.
     */
    private final RadioGroup radioGroup;

    /**
     * Constructor.
     */
    public RadioRatingView(final Context context, final int maxRating) {
        super(context, null);

        radioGroup = new RadioGroup(context);
        // The group needs an id because the label layout rules below refer to it.
        radioGroup.setId(ResourceIds2.ratingGroup);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER_VERTICAL);
        final int horPad = AppUtils.dpToPx(12);
        radioGroup.setPadding(horPad, 0, horPad, 0);

        // Add the radio buttons and icons
        for (int i = 1; i <= maxRating; i++) {
            final RadioButton radio = new RadioButton(context);

            // Each button's background is looked up by name from its value; for example, the third
            // button uses rating_scale_3.
            ResourceUtils.setBackground(radio,
                    ResourceUtils.getDrawableByName(context, "rating_scale_" + i));

            radio.setButtonDrawable(ResourceIdsTwo.radioButtonDrawable);
            // Using the rating as the id lets getRating and setRating hand values straight to the
            // group.
            radio.setId(i);


            radioGroup.addView(radio, new RadioGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Add a line
            if (i != maxRating) {
                final ImageView divider = new ImageView(context);
                divider.setBackgroundResource(ResourceIdsTwo.dividerDrawable);
                radioGroup.addView(divider, new RadioGroup.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            }
        }

        // Add the content
        this.addView(radioGroup, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Low label
        final TextView low = new AzimovTextView(context);
        low.setText(AccessibilityStrings.feedbackDegreeLabelLow());
        low.setTextColor(Color.GRAY);
        low.setGravity(Gravity.CENTER_HORIZONTAL);
        final LayoutParams lowLabelParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each label is placed under the group and pinned to the left, the centre or the right,
        // lining up with the ends and the middle of the scale.
        lowLabelParams.addRule(RelativeLayout.BELOW, radioGroup.getId());
        lowLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.addView(low, lowLabelParams);

        // Medium label
        final TextView mid = new AzimovTextView(context);
        mid.setText(AccessibilityStrings.feedbackDegreeLabelMedium());
        mid.setTextColor(Color.GRAY);
        mid.setGravity(Gravity.CENTER_HORIZONTAL);
        final LayoutParams midLabelParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        midLabelParams.addRule(RelativeLayout.BELOW, radioGroup.getId());
        midLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(mid, midLabelParams);

        // High label
        final TextView high = new AzimovTextView(context);
        high.setText(AccessibilityStrings.feedbackDegreeLabelHigh());
        high.setTextColor(Color.GRAY);
        high.setGravity(Gravity.CENTER_HORIZONTAL);
        final LayoutParams highLabelParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        highLabelParams.addRule(RelativeLayout.BELOW, radioGroup.getId());
        highLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(high, highLabelParams);
    }

    /**
     * Notify the listener for the radio group.
     */
    private static void notifyRating(final OnRatingChangeListener radioListener, final RadioGroup radioGroup, final int rating) {
        // Passes the checked button id on as the rating.
        radioListener.onRatingChanged(rating);
    }

    /**
     * Get the rating
     */
    public int getRating() {
        // Returns the checked button's id, which equals its rating, or -1 when nothing is checked.
        return radioGroup.getCheckedRadioButtonId();
    }

    /**
     * Set the rating change listener.
     */
    public void setOnRatingChangeListener(final OnRatingChangeListener radioListener) {
        // Replaces any earlier listener. The group also reports selection changes made through
        // setRating, not just taps.
        radioGroup.setOnCheckedChangeListener((RadioGroup radioGroup1, int i) -> notifyRating(radioListener, radioGroup1, i));
    }

    /**
     * Set the rating.
     */
    public void setRating(final int rating) {
        // Takes a rating value, which is also the id of the button to check.
        radioGroup.check(rating);
    }

    /**
     * Interface for listening to rating changes
     */
    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }
}
