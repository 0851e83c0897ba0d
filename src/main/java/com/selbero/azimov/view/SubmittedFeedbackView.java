/*
 * Feedback question shown as a single tappable row with the question title and an icon named in
 * the options. Tapping it stores the answer [1], saves it and notifies listeners. When the options
 * hold a submitted message, the tap also swaps the row's text and icon and disables the row. The
 * same swap runs during bind if a saved answer is already present. hasAnswer checks that the
 * stored answer is exactly that single 1.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.FeedbackQuestion;
import app.content.Theme;
import app.favorites.FeedbackAnswer;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;
import app.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feedback view with a single row that is submitted by tapping it.
 */
public class SubmittedFeedbackView extends FeedbackQuestionView {
    public SubmittedFeedbackView(Context context) {
        super(context);
    }

    /**
     * Left empty so no separate label is added; the title appears in the row itself.
     */
    @Override
    protected void addLabel() {
        // Override add label method / do nothing
    }

    @Override
    public void bindQuestion(FeedbackQuestion feedbackQuestion,
                             FeedbackAnswer feedbackAnswer,
                             JSONArray answer) {

        super.bindQuestion(feedbackQuestion, feedbackAnswer, answer);

        final JSONObject optionsJson = question.getOptionsJson();

        // The row icon is looked up by the options' android_icon name, falling back to ic_info,
        // with a fixed drawable resource also passed to the lookup.
        View row = ViewUtil.ListItemBuilder.create(getContext(), question.getTitle())
                .setIcon(Theme.DrawableLookup.of(getContext())
                        .withResId(ResourceIdsTwo.infoIcon)
                        .withName(optionsJson.optString("android_icon", "ic_info"))
                        .build())
                .setLayoutRes(ResourceIds.submittedRow)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONArray ans = new JSONArray();
                        // The answer written is always the one-element array [1], which hasAnswer
                        // compares as the string "1".
                        ans.put(1);
                        survey.setAnswer(ans);
                        survey.save();

                        // notify listeners
                        notifyListeners(true, survey.getAnswer());

                        showSubmitted(view, optionsJson);
                    }
                })
                .build();

        // hide secondary arrow
        row.findViewById(ResourceIds2.rowAccessory).setVisibility(GONE);
        // Hides the accessory and arrow views of the row layout.
        row.findViewById(ResourceIds2.secondaryArrow).setVisibility(GONE);

        // show that we've submitted already
        if (answer != null && answer.length() > 0) {
            showSubmitted(row, optionsJson);
        }

        this.addView(row);
    }

    @Override
    public boolean hasAnswer() {
        JSONArray ans = this.survey.getAnswer();
        // optString turns a stored number 1 into "1", so this matches what the click handler
        // writes.
        return ans != null && ans.length() == 1 && "1".equals(ans.optString(0));
    }

    private void showSubmitted(View view, JSONObject optionsJson) {

        final String submittedMessage = optionsJson.optString("submitted_message");
        // Without a submitted message the row is left unchanged and stays tappable, so each tap
        // saves the answer again.
        if (!TextUtils.isEmpty(submittedMessage)) {
            // update the text and icon
            ((TextView)view.findViewById(ResourceIds2.rowText)).setText(submittedMessage);

            // Falls back to ic_tick when no icon name is given.
            String icon = optionsJson.optString("submitted_android_icon", "ic_tick");

            ((ImageView) view.findViewById(ResourceIds2.rowIcon))
                    .setImageDrawable(Theme.DrawableLookup.of(getContext())
                            .withResId(ResourceIdsTwo.tickIcon)
                            .withName(icon).build());

            // make the view non-interactive
            view.setEnabled(false);
            // The listener is also removed and the view made non-clickable, so further taps do not
            // save the answer again.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }
}
