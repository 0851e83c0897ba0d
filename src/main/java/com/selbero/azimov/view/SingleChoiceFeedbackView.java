/*
 * Builds a radio group from the question's choices and checks the one whose key matches the first
 * string of the saved answer. When the user picks another choice, it saves the checked button's
 * key as the new answer. Each button carries its choice key as its tag, which the change listener
 * reads back. hasAnswer is true once any button is checked.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.FeedbackQuestion;
import app.favorites.FeedbackAnswer;
import app.util.JsonArrayUtil;

/**
 * A question answered with one of its choices (options "choices": objects with "key" and "name",
 * or plain strings, as in MultiChoiceView); the answer is the chosen key, e.g. ["b"].
 */
public class SingleChoiceFeedbackView extends FeedbackQuestionView {
    private RadioGroup choiceGroup;

    public SingleChoiceFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer survey, JSONArray answer) {
        super.bindQuestion(question, survey, answer);

        choiceGroup = new RadioGroup(getContext());
        JSONObject options = question.getOptionsJson();
        // With no options or no "choices" array the group stays empty and hasAnswer stays false.
        JSONArray choices = options == null ? null : options.optJSONArray("choices");
        String chosen = JsonArrayUtil.firstString(answer);
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject choice = choices.optJSONObject(i);
            // An object entry gives both a key and a name. A plain string entry is both key and
            // label, so "b" shows as b and saves as ["b"].
            String key = choice != null ? choice.optString("key") : choices.optString(i);
            RadioButton button = new RadioButton(getContext());
            // Button ids are the choice positions plus one, so that -1 stays "nothing checked".
            button.setId(i + 1);
            button.setTag(key);
            button.setText(choice != null ? choice.optString("name") : key);
            choiceGroup.addView(button);
            if (key.equals(chosen)) {
                // The saved choice is checked while the group is built, before the listener is
                // set, so restoring it does not save it again.
                choiceGroup.check(i + 1);
            }
        }
        choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            showError(false);
            this.survey.setAnswer(new JSONArray().put(group.findViewById(checkedId).getTag().toString()));
            this.survey.save();
            notifyListeners(true, this.survey.getAnswer());
        });
        addView(choiceGroup);
    }

    @Override
    public boolean hasAnswer() {
        return choiceGroup != null && choiceGroup.getCheckedRadioButtonId() != -1;
    }
}
