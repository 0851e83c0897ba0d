/*
 * Holds one feedback question, which is filled in lazily from the feedback_question row with its
 * serial. Each getter calls ensureHydrated, which leads to hydrate2, and hydrate2 runs the shared
 * QUERY loader; bindCursor then copies the row's columns into the fields. Questions can be nested:
 * FeedbackSet links them through addChild, using the parent value read here.
 */
package app.content;

import android.database.Cursor;

import app.extensions.StringUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestion extends DataObject{
    
    /**
     * A single static loader is shared by every question, and bindCursor casts the object it is
     * given to FeedbackQuestion.
     */
    private static final CursorLoader QUERY = new CursorLoader("SELECT * FROM feedback_question WHERE serial = ?1") {
        @Override
        protected void bindCursor(DataObject obj, Cursor c) throws net.sqlcipher.SQLException {

            FeedbackQuestion feedbackQuestion = (FeedbackQuestion) obj;

            feedbackQuestion.title = c.getString(c.getColumnIndexOrThrow("title"));
            feedbackQuestion.options = c.getString(c.getColumnIndexOrThrow("options"));
            feedbackQuestion.hint = c.getString(c.getColumnIndexOrThrow("hint"));
            String typeStr = c.getString(c.getColumnIndexOrThrow("type"));

            if (typeStr != null){
                // The type text is upper-cased with the US locale and trimmed before the enum
                // lookup, so "yesno " becomes YESNO. An unknown name makes valueOf throw
                // IllegalArgumentException, which is not caught here. A null type leaves type
                // null.
                feedbackQuestion.type = QuestionType.valueOf(typeStr.toUpperCase(Locale.US).trim());
            }

            // The required and parent columns are optional: a missing column makes
            // getColumnIndexOrThrow throw, and the exception is logged. In that case required
            // stays false and parent stays 0.
            try{
                feedbackQuestion.required = StringUtil.parseBooleanOrDefault(c.getString(c.getColumnIndexOrThrow("required")), false);
            }catch (net.sqlcipher.SQLException | IllegalArgumentException e){
                Logger.logInfo("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", e);
            }

            try{
                feedbackQuestion.parent = c.getInt(c.getColumnIndexOrThrow("parent"));
            }catch (net.sqlcipher.SQLException | IllegalArgumentException e){
                Logger.logInfo("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", e);
            }

        }
    };

    public enum QuestionType {
        NUMBER, DESCRIPTION, YESNO, SLIDER, MULTI, EVENT_TYPE_LINK, SINGLE, BUTTON, DROPDOWN
    }

    private List<FeedbackQuestion> children = new ArrayList<FeedbackQuestion>();
    
    private String title;
    private String options;
    private QuestionType type;
    private String hint;
    private boolean required;
    private int parent;


    public FeedbackQuestion(long serial){
        super(serial);
    }

    /**
     * The check for duplicates uses equals in a linear scan and skips null entries, so adding the
     * same child twice keeps only one entry.
     */
    public void addChild(FeedbackQuestion child) {
        
        for (int i=0; i < children.size(); i++) {
            FeedbackQuestion fq = children.get(i);
            if (fq != null &&  fq.equals(child)) {
                return;
            }
        }
        
        this.children.add(child);
    }

    /**
     * Every getter loads the row on first use, so reading any field can hit the database.
     */
    public String getHint() {
        ensureHydrated();
        return hint;
    }

    /**
     * A null options value is parsed as "{}", and each call returns a newly parsed object.
     */
    public JSONObject getOptionsJson() {
        ensureHydrated();
        try {
            return new JSONObject(this.options == null ? "{}" : this.options);
        }
        catch (JSONException ex) {
            // malformed options fall back to an empty object
            return new JSONObject();
        }
    }

    public int getParent() {
        ensureHydrated();
        return parent;
    }

    public QuestionType getType(){
        ensureHydrated();
        return this.type;
    }

    public String getTitle() {
        ensureHydrated();
        return this.title;
    }

    public boolean isRequired() {
        ensureHydrated();
        return required;
    }


    @Override
    public String getTableName() {
        return "feedback_question";
    }

    @Override
    protected void hydrate2() {
       QUERY.loadObject(this);
    }
}
