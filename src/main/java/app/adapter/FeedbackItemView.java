package app.adapter;

import org.json.JSONArray;

public interface FeedbackItemView {
    boolean isFeedbackEnabled();
    void setFeedbackEnabled(boolean enable);

    boolean isFeedbackVisible();

    FeedbackChangeListener getFeedbackChangeListener();
    void setFeedbackChangeListener(FeedbackChangeListener feedbackChangeListener);

    /**
     * Each vote carries its direction and a JSON array of tags.
     */
    interface FeedbackChangeListener {
        void onFeedback(boolean isUp, JSONArray tags);
    }

}
