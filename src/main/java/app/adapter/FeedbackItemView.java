/*
 * Feedback input view contract: reports whether it is required and answered, shows or clears an
 * error, and keeps a listener receiving JSONArray answers.
 */
package app.adapter;

import org.json.JSONArray;

public interface FeedbackItemView {
    boolean isRequired();
    void showError(boolean error);

    boolean hasAnswer();

    FeedbackChangeListener getFeedbackChangeListener();
    void setFeedbackChangeListener(FeedbackChangeListener feedbackChangeListener);

    interface FeedbackChangeListener {
        void onFeedbackChanged(boolean fromSelf, JSONArray answer);
    }

}
