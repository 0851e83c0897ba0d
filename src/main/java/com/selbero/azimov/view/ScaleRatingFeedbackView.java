/*
 * Adds a five-step RadioRatingView to the bound question and restores a stored rating when the
 * first answer string is all digits. On each rating change it saves the value as integer text and
 * tells listeners the question is answered. hasAnswer needs a rating above zero.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

import app.content.FeedbackQuestion;
import app.favorites.FeedbackAnswer;
import app.util.JsonArrayUtil;

/**
 * A number question answered on a scale of 5 (RadioRatingView, when scale ratings are on); the
 * answer is the rating as integer text, e.g. ["4"], as RatingFeedbackView stores scale ratings.
 */
public class ScaleRatingFeedbackView extends FeedbackQuestionView {
    private RadioRatingView radioRating;

    public ScaleRatingFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer survey, JSONArray answer) {
        super.bindQuestion(question, survey, answer);

        radioRating = new RadioRatingView(getContext(), 5);
        String rating = JsonArrayUtil.firstString(answer);
        // isDigitsOnly keeps parseInt from seeing text such as "4.0" or "-1"; such values leave
        // the scale unset.
        if (!TextUtils.isEmpty(rating) && TextUtils.isDigitsOnly(rating)) {
            radioRating.setRating(Integer.parseInt(rating));
        }
        radioRating.setOnRatingChangeListener(value -> {
            showError(false);
            this.survey.setAnswer(new JSONArray().put(Integer.toString(value)));
            this.survey.save();
            notifyListeners(true, this.survey.getAnswer());
        });
        addView(radioRating);
    }

    @Override
    public boolean hasAnswer() {
        return radioRating != null && radioRating.getRating() > 0;
    }
}
