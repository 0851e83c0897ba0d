/*
 * Edits the free-text answer to a feedback question. bindQuestion inflates an EditText, fills it
 * with the first stored temporary value, and schedules a save on the disk executor two seconds
 * after each edit whose trimmed text differs from the stored answer. Every edit disposes the
 * pending save, so only the last text of a burst is stored as a one-element JSON array, after
 * which listeners are notified.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

import app.content.FeedbackQuestion;
import app.favorites.FeedbackAnswer;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import app.sync.AppExecutors;

import app.util.AppUtils;
import app.util.JsonArrayUtil;

/**
 * Free text answer input for a question
 *
 */
public class TextFilterView extends FeedbackQuestionView {

    private EditText editText;
    private Disposable debounceTask;

    @Override
    public void bindQuestion(FeedbackQuestion question, final FeedbackAnswer newSurvey, JSONArray mTempValues) {
        super.bindQuestion(question, newSurvey, mTempValues);
        // Each call inflates and attaches another copy of the layout to this view.
        LayoutInflater.from(getContext()).inflate(ResourceIds.textFilterView, this);
        editText = (EditText) findViewById(ResourceIds2.editText);
        editText.setHint(this.question.getHint());
        String initialText = JsonArrayUtil.firstString(mTempValues);
        if (AppUtils.isNotEmpty(initialText)) {
            // The text is set before the watcher is added, so prefilling schedules no save.
            editText.setText(initialText);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on the disk executor after the delay; the text, or null, is stored as the
            // answer's only element.
            private void applyText(String text) {
                JSONArray jSONArray = new JSONArray();
                jSONArray.put(text);
                survey.setAnswer(jSONArray);
                survey.save();
                notifyListeners(true, survey.getAnswer());
            }

            @Override
            public void afterTextChanged(Editable s) {
                showError(false);
                String original = survey.loadAnswer();
                // Trimming and mapping empty text to null let whitespace-only input match a null
                // stored answer; for example " a " is compared as "a".
                String replacement = (s == null) ? "" : s.toString().trim();
                if (replacement.length() == 0) {
                    replacement = null;
                }
                // The pending save is dropped on every edit, so typing back to the stored text
                // cancels a save already scheduled.
                if (debounceTask != null) {
                    debounceTask.dispose();
                }
                if (!TextUtils.equals(original, replacement)) {
                    // Copied into a local that is not reassigned so the lambda can capture it.
                    String textToSave = replacement;
                    // save only after two seconds without further edits
                    debounceTask = AppExecutors.getDisk().asDispatcher()
                            .schedule(() -> applyText(textToSave), 2, TimeUnit.SECONDS);
                }
            }
        });
    }

    public TextFilterView(Context context) {
        super(context);
    }

    @Override
    public boolean hasAnswer() {
        // This checks the raw text, not the trimmed value that is saved, so a field of only spaces
        // reports an answer.
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text))
            return true;
        return false;
    }
}
