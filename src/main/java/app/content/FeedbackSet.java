/*
 * Builds an ordered feedback set from the rows of feedback_set that have a matching question,
 * sorted by sort_order. The constructor runs two passes. The first creates lazy FeedbackQuestion
 * objects keyed by serial. The second reads each question's parent, which loads its row, and
 * attaches the question to its parent through addChild.
 */
package app.content;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.SqliteDB;

public class FeedbackSet {

    /**
     * LinkedHashMap keeps the sort_order of the query, so getQuestions returns the questions in
     * that order.
     */
    private Map<Long, FeedbackQuestion> questions = new LinkedHashMap<Long, FeedbackQuestion>();
    private int setId;

    public FeedbackSet(int feedbackSetId) {
        setId = feedbackSetId;

        SqliteDB db = ModelDatabase.getDatabaseWrapper();

        String query =
            "SELECT s.feedback_question_ref as question_serial" +
            " FROM feedback_set as s" +
                " JOIN feedback_question as q" +
                " WHERE s.feedback_question_ref = q.serial AND s.set_id = ?" +
            " ORDER BY s.sort_order";

        Cursor c = db.rawQueryWithArgs(query, new String[]{(String.valueOf(setId))});
        while (c.moveToNext()) {
            int qId = c.getInt(c.getColumnIndexOrThrow("question_serial"));
            // Only the serial is set here; the question's fields load the first time a getter is
            // called.
            FeedbackQuestion fq = new FeedbackQuestion(qId);
            questions.put(fq.getSerial(), fq);
        }

        c.close();

        // The linking waits until every question is in the map, so a child listed before its
        // parent still finds it. A parent outside this set, or a parent of 0 or less, leaves the
        // question unattached.
        for (FeedbackQuestion fq : questions.values()) {
            if (fq.getParent() <= 0) {
                continue;
            }

            FeedbackQuestion parent = questions.get(fq.getParent());
            if (parent != null) {
                parent.addChild(fq);
            }
        }
    }

    public int getSetId() {
        return setId;
    }

    public Collection<FeedbackQuestion> getQuestions() {
        return questions.values();
    }

    public boolean hasDescriptionQuestion() {
        for (FeedbackQuestion question : questions.values()) {
            FeedbackQuestion.QuestionType questionType = question.getType();
            // A question whose type was never set returns null and counts as not being a
            // description.
            if (questionType != null && questionType == FeedbackQuestion.QuestionType.DESCRIPTION) {
                return true;
            }
        }

        return false;
    }
}
