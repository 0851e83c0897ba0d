/*
 * Feedback question view that builds one checkbox per choice in the question options and tracks
 * the set of checked keys. bindQuestion reads the minimum and maximum limits and the choices,
 * checks the keys found in the saved answer, and registers this view as each box's listener. Each
 * check change updates the key set and enforces the maximum. It then writes the keys to the answer
 * object as a JSON array, saves it and notifies listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.FeedbackQuestion;
import app.favorites.FeedbackAnswer;
import app.util.JsonArrayUtil;

/**
 * A view used to pick multiple choices
 */
public class MultiChoiceView extends FeedbackQuestionView implements CompoundButton.OnCheckedChangeListener {

    /**
     * The current list of choices.
     */
    private JSONArray choices = new JSONArray();

    /**
     * Max and min number of choices
     */
    private int maxChoices;
    /**
     * Both limits read as -1 when missing from the options, which lets any count pass the minimum
     * and removes the upper limit.
     */
    private int minChoices;

    /**
     * The selected answer options
     */
    private Set<String> selected = new HashSet<String>();

    public MultiChoiceView(final Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(final FeedbackQuestion question, final FeedbackAnswer survey,
                             final JSONArray answer) {

        super.bindQuestion(question, survey, answer);
        JSONObject options = question.getOptionsJson();

        maxChoices = options.optInt("max", -1);
        minChoices = options.optInt("min", -1);
        choices = options.optJSONArray("choices");

        // Cleared on each bind so keys from an earlier binding do not carry over.
        selected = new HashSet<String>();

        if (choices != null) {
            for (int i = 0, l = choices.length(); i < l; i++) {

                String key;
                String text;
                JSONObject choice = choices.optJSONObject(i);
                // A choice is either an object with key and name, or a bare string used as both
                // key and label.
                if (null != choice) {
                    key = choice.optString("key");
                    text = choice.optString("name");
                } else {
                    key = choices.optString(i);
                    text = key;
                }

                CheckBox cb = new AzimovCheckBox(getContext());
                // The key is kept in the tag so onCheckedChanged can map a box back to its choice.
                cb.setTag(key);
                cb.setText(text);

                if (JsonArrayUtil.containsString(key, answer)) {
                    // The box is checked before this view becomes its listener, so restoring a
                    // saved answer does not write the answer back.
                    cb.setChecked(true);
                    this.selected.add(key);
                }

                cb.setOnCheckedChangeListener(this);
                addView(cb);
            }
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        showError(false);

        // Removing the key first means the limit check below counts this box only when it is being
        // checked, and it also handles unchecking.
        this.selected.remove(compoundButton.getTag().toString());

        // Example: with max 2 and two other keys selected, checking a third gives 2 + 1 > 2, so
        // the box is unchecked again. That re-enters this method with false, which saves the
        // unchanged selection.
        if (this.maxChoices > 0 && this.selected.size() + (b ? 1 : 0) > this.maxChoices) {
            compoundButton.setChecked(false);
        } else {

            if (b) {
                this.selected.add(compoundButton.getTag().toString());
            }
            // The answer is rebuilt from the set each time, so its order follows HashSet
            // iteration, not the order of the boxes.
            JSONArray jsonArr = new JSONArray();
            if (!this.selected.isEmpty()) {
                for (String entry : this.selected) {
                    jsonArr.put(entry);
                }
            }
            this.survey.setAnswer(jsonArr);
            this.survey.save();

            // notify listeners
            notifyListeners(true, survey.getAnswer());
        }
    }

    @Override
    public boolean hasAnswer() {
        // Example: min 1 and max 3 with two keys selected passes; with min -1 an empty selection
        // also passes.
        return this.selected.size() >= this.minChoices
                && (-1 == this.maxChoices || this.selected.size() <= this.maxChoices);
    }
}
