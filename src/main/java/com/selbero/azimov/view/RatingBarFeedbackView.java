/*
 * Adds a five-star bar row to the bound question and fills the bar from the first string of the
 * saved answer. On each change the user makes, it stores the new rating in the answer record,
 * saves it and tells listeners the question is answered. hasAnswer reports whether the bar shows
 * more than zero stars.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import org.json.JSONArray;

import app.content.FeedbackQuestion;
import app.favorites.FeedbackAnswer;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.JsonArrayUtil;
import app.util.Logger;

/**
 * A number question answered on a rating bar of 5 steps (when scale ratings are off); the answer
 * is the rating as float text, e.g. ["4.0"], as RatingFeedbackView stores bar ratings.
 */
public class RatingBarFeedbackView extends FeedbackQuestionView {
    private RatingBar ratingBar;

    public RatingBarFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer survey, JSONArray answer) {
        super.bindQuestion(question, survey, answer);

        View ratingRow = LayoutInflater.from(getContext()).inflate(ResourceIds.ratingBarRow, this, false);
        ratingBar = (RatingBar) ratingRow.findViewById(ResourceIds2.ratingBar);
        // A maximum of 5 with a step of 1 gives whole stars from 0 to 5, so a tap yields 1.0 to
        // 5.0.
        ratingBar.setMax(5);
        ratingBar.setStepSize(1.0f);
        String rating = JsonArrayUtil.firstString(answer);
        if (!TextUtils.isEmpty(rating)) {
            try {
                ratingBar.setRating(Float.parseFloat(rating));
            } catch (NumberFormatException e) {
                Logger.logError("RatingBarFeedbackView", "Invalid number", e);
            }
        }
        ratingBar.setOnRatingBarChangeListener((bar, value, fromUser) -> {
            // Only changes the user makes are saved; ratings set from code pass through unsaved.
            if (fromUser) {
                showError(false);
                this.survey.setAnswer(new JSONArray().put(Float.toString(value)));
                this.survey.save();
                notifyListeners(true, this.survey.getAnswer());
            }
        });
        addView(ratingRow);
    }

    @Override
    public boolean hasAnswer() {
        return ratingBar != null && ratingBar.getRating() > 0;
    }
}
