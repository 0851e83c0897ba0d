/*
 * Tracks feedback view groups weakly and combines their answers and validity. register adds each
 * group once, collectAnswers gathers answers from groups still alive, and publishState submits the
 * AND of their validate results to a parent group.
 */
package app.ui;

import app.favorites.FeedbackAnswer;

import com.selbero.azimov.view.FeedbackViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewRegistry {
    /**
     * Weak references let registered groups be collected; cleared references stay in the list and
     * are skipped.
     */
    private List<WeakReference<FeedbackViewGroup>> refs = new ArrayList<>();

    public void register(FeedbackViewGroup viewGroup) {
        for (int i=0; i<refs.size(); i++) {
            WeakReference<FeedbackViewGroup> ref = refs.get(i);
            // Duplicates are detected by equals against live groups only.
            if(viewGroup.equals(ref.get())) return;
        }
        refs.add(new WeakReference<>(viewGroup));
    }

    public ArrayList<FeedbackAnswer> collectAnswers() {
        ArrayList<FeedbackAnswer> answers = new ArrayList<>();
        for (int i=0; i<refs.size(); i++) {
            WeakReference<FeedbackViewGroup> ref = refs.get(i);
            FeedbackViewGroup contents = ref.get();
            if(contents != null)
                answers.addAll(contents.getAnswers());
        }
        return answers;
    }

    public void publishState(FeedbackViewGroup superParent) {
        // Starts true, so with no live groups the parent is told the feedback is valid.
        boolean isvalid = true;
        for (int i=0; i<refs.size(); i++) {
            WeakReference<FeedbackViewGroup> ref = refs.get(i);
            FeedbackViewGroup contents = ref.get();
            if(contents != null)
                isvalid &= contents.validate();
        }
        superParent.submitFeedback(isvalid);
    }
}
