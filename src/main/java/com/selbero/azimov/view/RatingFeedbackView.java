/*
 * Feedback question view that lists event types from a supplied cursor, one row each. Under each
 * row it places a five-step radio scale or a five-star rating bar, depending on app configuration.
 * setCursor must be called before bindQuestion. Binding reads the saved answer into a map from
 * event id to rating, builds the rows, wires each control to update that map, and closes the
 * cursor. Every rating change rewrites the whole answer as an array of single-key objects, saves
 * it and notifies listeners. hasAnswer inspects the controls created during binding.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import app.config2.AppConfig;
import app.content.EventType;
import app.content.FeedbackQuestion;
import app.favorites.FeedbackAnswer;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;
import app.util.Logger;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view which contains a rating for each event type.
 * 
 */
public class RatingFeedbackView extends FeedbackQuestionView {

    /**
     * Rating bar views
     */
    private RatingBar ratingBar;
    /**
     * Most recently created controls; the lists below hold all of them so hasAnswer can check
     * every row.
     */
    private RadioRatingView radioRating;
    private final List<RatingBar> ratingBars = new ArrayList<RatingBar>();
    private final List<RadioRatingView> radioRatings = new ArrayList<RadioRatingView>();

    /**
     * The cursor containing the set of event types.
     */
    private Cursor ratingCursor;

    /**
     * Constructor.
     */
    public RatingFeedbackView(final Context context) {
        super(context);
    }

    /**
     * Convert the ratings map into a json array.
     */
    private JSONArray toJsonArray(HashMap<String, String> ratingJson) {
        // Each map entry becomes its own one-key object, so {"12":"4","15":"3"} becomes
        // [{"12":"4"},{"15":"3"}] in HashMap order.
        JSONArray jsonArray = new JSONArray();
        for (String key : ratingJson.keySet()) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put(key, ratingJson.get(key));
                jsonArray.put(jobj);
            } catch (JSONException e) {
                // An entry that fails is logged and left out, and the rest are still converted.
                Logger.debug("AzimovIndexRatingRatingFeedbackView", e.getMessage());
            }
        }

        return jsonArray;
    }

    @Override
    public void bindQuestion(final FeedbackQuestion question, final FeedbackAnswer feedbackAnswer, final JSONArray answer) {

        // Do nothing if the cursor isn't set
        if (this.ratingCursor == null || this.ratingCursor.isClosed() || this.ratingCursor.getCount() == 0) {
            // Returns before the superclass bind, so nothing is added when the cursor is missing,
            // closed or empty. Because the cursor is closed at the end, a second bind also does
            // nothing.
            return;
        }

        super.bindQuestion(question, feedbackAnswer, answer);

        // A null saved answer is treated as empty.
        final JSONArray ans = (answer == null) ? new JSONArray() : answer;
        final LayoutInflater inflater = LayoutInflater.from(this.getContext());

        // Find if should use scale rating
         final boolean useScale = AppConfig.isFeedbackUseScaleRating();

        // Flattens the saved answer, an array of one-key objects as written by toJsonArray, into a
        // map from event id to rating string; a repeated key overwrites the earlier value.
        final HashMap<String, String> ratingsMap = new HashMap<String, String>();
        for (int ri = 0; ri < ans.length(); ri++) {
            try {
                final JSONObject ansJson = ans.getJSONObject(ri);
                for (Iterator<String> iter = ansJson.keys(); iter.hasNext(); ) {
                    final String ansKey = iter.next();
                    ratingsMap.put(ansKey, ansJson.getString(ansKey));
                }
            } catch (JSONException e) {
                // A malformed element is logged and skipped.
                Logger.debug("AzimovIndexRatingRatingFeedbackView", e.getMessage());
            }
        }

        // Iterate the event types
        while (this.ratingCursor.moveToNext()) {
            // Column indexes are looked up by name in the event type projection; the id becomes
            // the map key that links a row to its saved rating.
            final String eventSerial = Long.toString(this.ratingCursor.getLong(EventType.projection.indexOfName("_id")));
            final String eventName = this.ratingCursor.getString(EventType.projection.indexOfName("event_type.name"));
            final String subtitle = this.ratingCursor.getString(EventType.projection.indexOfName("event_type.subtitle"));
            final String pictureUrl = this.ratingCursor.getString(EventType.projection.indexOfName("event_type.picture_url"));


            View rowView = ViewUtil.ListItemBuilder.create(getContext(), eventName)
                        .setSubtitle(subtitle)
                        .setImageUrl(pictureUrl)
                        .setIconRes(ResourceIdsTwo.eventIcon).
                                build();

            // No secondary arrow for rating feedback.
            rowView.findViewById(ResourceIds2.secondaryArrow).setVisibility(GONE);
            addView(rowView);

            // The choice between scale and bar is read once per bind, so every row uses the same
            // kind of control.
            if (useScale) {
                // Five buttons, so ratings run from 1 to 5.
                radioRating = new RadioRatingView(getContext(), 5);
                radioRatings.add(radioRating);

                final String rat = ratingsMap.get(eventSerial);
                if (!TextUtils.isEmpty(rat)) {
                    radioRating.setRating(Integer.parseInt(rat));
                }

                radioRating.setOnRatingChangeListener(new RadioRatingView.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(final int rating) {
                        // Notify the target fragment that a rating has been set
                        showError(false);

                        // Stores the new value under this row's event id, then rewrites the answer
                        // from the whole map so the other rows' ratings are kept.
                        ratingsMap.put(eventSerial, Integer.toString(rating));
                        survey.setAnswer(toJsonArray(ratingsMap));
                        survey.save();

                        // notify listeners
                        notifyListeners(true, survey.getAnswer());
                    }
                });

                addView(radioRating);

            } else {

                final View ratingRow = inflater.inflate(ResourceIds.ratingBarRow, this, false);
                // Each inflated row has its own bar, and the field keeps the latest one.
                ratingBar = (RatingBar) ratingRow.findViewById(ResourceIds2.ratingBar);
                ratingBars.add(ratingBar);
                // Max
                ratingBar.setMax(5);
                // Smallest rating increment
                ratingBar.setStepSize(1.0f);

                // Do we have a rating?
                final String rat = ratingsMap.get(eventSerial);
                // A saved value that is not a number is logged and the bar stays at its default.
                if (!TextUtils.isEmpty(rat)) {
                    try {
                        ratingBar.setRating(Float.parseFloat(rat));
                    } catch (NumberFormatException e) {
                        Logger.logError("AzimovIndexRatingRatingFeedbackView", "Invalid number", e);
                    }
                }

                // Listen for changes
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
                        // Only changes made by the user are saved; programmatic rating changes are
                        // ignored.
                        if (fromUser) {
                            // Notify the target fragment that a rating has been set
                            showError(false);

                            // Stored as a float string; for example, 4 stars gives "4.0".
                            ratingsMap.put(eventSerial, Float.toString(rating));
                            survey.setAnswer(toJsonArray(ratingsMap));
                            survey.save();

                            // notify listeners
                            notifyListeners(true, survey.getAnswer());
                        }
                    }
                });

                addView(ratingRow);
            }
        }

        // Close the cursor once all rows are added
        this.ratingCursor.close();
    }

    @Override
    public boolean hasAnswer() {
        // Every row's control must hold a rating.
        if (radioRatings.isEmpty() && ratingBars.isEmpty()) {
            // With no controls built, for example when bind returned early, there is no answer.
            return false;
        }
        for (RadioRatingView r : radioRatings) {
            // An unchecked scale reports -1 and fails this test, as does a bar left at 0.
            if (r.getRating() <= 0) {
                return false;
            }
        }
        for (RatingBar b : ratingBars) {
            if (b.getRating() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set the cursor used to fill the list
     */
    public void setCursor(Cursor ratingCursor) {
        // Must be set before bindQuestion, which reads the cursor to its end and closes it.
        this.ratingCursor = ratingCursor;
    }
}
