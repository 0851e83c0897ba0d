/*
 * Reads and writes live polls of a session in the SessionLivePolls table. savePoll upserts poll
 * definitions and results, saveAnswers stores the user's answers, and getUnsentAnswers with
 * markAnswersSent lets a sender pick up answers and flag them sent. Loaders return rows in the
 * fixed projection of getPollColumns, whose column order the cursor constructor depends on. An
 * instance built from such a row can find its partner poll in a two-poll group through those
 * loaders.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

import app.resources.StringIds;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.SqlCursorLoader;

/**
 * Models a poll. It does some simple parsing of the stored details and answers. The access is immutable.
 */
public class LivePoll extends BaseDbModel {

    /**
     * Possible options for charting the poll results
     */
    public enum ChartType {
        HORZ,
        VERT
    }

    /**
     * Possible options for how the poll can be answered
     */
    public enum PollType {
        SINGLE,
        MULTI
    }

    /**
     * Fields are set once from a cursor row and only read afterwards through getters.
     */
    private final int pollId;
    private final String question;
    private final PollType type;
    private final List<String> options;
    private final List<Integer> results;
    private final int numUsers;
    private final List<Integer> answers;
    private final boolean answersSent;
    private final Date timeClose;
    private final Integer groupId;
    private final String pvalue;
    private final Date timeOpen;

    /**
     * Reads by position, so the cursor must follow the getPollColumns order: index 10 (chart_type)
     * and 11 (header) are skipped, 12 is pvalue and 13 is time_open.
     */
    public LivePoll(Cursor source) {
        pollId = source.getInt(0);
        question = source.getString(1);
        // The type is stored in lower case, and upper-casing maps it back to the enum name, e.g.
        // "multi" to MULTI.
        type = PollType.valueOf(source.getString(2).toUpperCase());
        options = AppUtils.parseStringList(source.getString(3));
        results = AppUtils.parseIntegerList(source.getString(4));
        numUsers = source.getInt(5);
        answers = AppUtils.parseIntegerList(source.getString(6));
        answersSent = source.getInt(7) == 1;
        timeClose = DateUtil.parseUtcDateTime(source.getString(8));
        // A NULL group_id means the poll stands alone, which getPairPosition reports as null.
        groupId = source.isNull(9) ? null : source.getInt(9);
        pvalue = source.getString(12);
        timeOpen = DateUtil.parseUtcDateTime(source.getString(13));
    }

    /**
     * Returns _id and answers of this session's polls that hold answers not yet sent; the caller
     * closes the cursor and passes the ids to markAnswersSent.
     */
    public static Cursor getUnsentAnswers(String sessionId) {
        final SQLiteDatabase db = database();
        final Cursor cursor = db.query("SessionLivePolls",
                                       new String[]{"_id", "answers"},
                                       "pid = ? AND session_id = ? AND answers_sent=0 AND answers IS NOT NULL",
                                       new String[]{getCurrentPid(), sessionId},
                                       null, null, null);
        return cursor;
    }

    public static void markAnswersSent(List<Integer> pollIds) {
        final ContentValues cv = new ContentValues();
        cv.put("answers_sent", 1);
        // Same IN-list form as elsewhere: [4, 9] becomes "_id IN (4,9)", limited to the current
        // pid.
        database().update("SessionLivePolls",
                          cv,
                          "_id IN (" + TextUtils.join(",", pollIds) + ") AND pid = ?",
                          new String[]{getCurrentPid()});
    }

    /**
     * Stores the answers to the poll
     */
    public static void saveAnswers(String sessionId, int pollId, JSONArray answers, boolean answersSent) {
        final ContentValues cv = new ContentValues();
        // Answers are stored as the JSON array text, e.g. [0,2].
        cv.put("answers", answers.toString());

        // The flag is only ever set here, so saving again with answersSent false keeps an earlier
        // sent flag.
        if (answersSent) {
            cv.put("answers_sent", 1);
        }

        final String[] args = new String[]{getCurrentPid(), sessionId, Integer.toString(pollId)};
        // Only updates an existing row; answers for a poll that savePoll has not stored are not
        // kept.
        database().update("SessionLivePolls", cv, "pid = ? AND session_id = ? AND _id=?", args);
    }

    public static void savePoll(String sessionId,
                                Integer pollId,
                                String question,
                                PollType pollType,
                                String options,
                                String timestamp,
                                String results,
                                int numUsers,
                                String timeOpen,
                                String timeClose,
                                Boolean active,
                                Integer groupId,
                                ChartType chartType,
                                String pvalue) {

        // Only given values are written, so an update leaves other columns as they are; numUsers
        // of -1 or lower means not given.
        final ContentValues cv = new ContentValues();
        if (question != null) cv.put("question", question);
        if (pollType != null) cv.put("type", pollType.name().toLowerCase());
        if (options != null) cv.put("options", options);
        if (results != null) cv.put("results", results);
        if (numUsers > -1) cv.put("num_users", numUsers);
        if (active != null) cv.put("active", active);
        if (groupId != null) cv.put("group_id", groupId);
        if (pvalue != null) cv.put("pvalue", pvalue);
        if (chartType != null) cv.put("chart_type", chartType.name().toLowerCase());
        if (timestamp != null) cv.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
        // The literal text "null" is treated like a missing time, so it never reaches the ISO
        // parser.
        if (timeOpen != null && !timeOpen.equals("null")) cv.put("time_open", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timeOpen)));
        if (timeClose != null && !timeClose.equals("null")) cv.put("time_close", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timeClose)));

        // test to see if record exists
        final SQLiteDatabase db = database();
        // Existence is checked by _id alone while the update also requires matching pid and
        // session, so a row with this _id under another session is neither updated nor duplicated.
        final Cursor c = db.query("SessionLivePolls",
                                  new String[]{"_id"},
                                  "_id=?",
                                  new String[] {Integer.toString(pollId)},
                                  null, null, null);
        final boolean recordExists = c.getCount() > 0;
        c.close();
        if (recordExists) {
            // update
            database().update("SessionLivePolls", cv, "pid = ? AND session_id = ? AND _id=?", new String[]{getCurrentPid(), sessionId, Integer.toString(pollId)});
        } else {
            // insert
            cv.put("_id", pollId);
            cv.put("session_id", sessionId);
            cv.put("pid", getCurrentPid());
            database().insert("SessionLivePolls", null, cv);
        }
    }

    private static String getCurrentPid() {
        // Every pid-scoped query here uses this default event code, with null or empty normalised
        // to the empty string.
        String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Loader for the other polls of the given group
     */
    public static SqlCursorLoader getGroupLoader(Context context, Integer groupId) {
        // Returns the polls whose group_id is the given id except the poll with that id, i.e. the
        // other members of a group led by that poll; this query has no pid filter.
        final String[] projection = getPollColumns(context, false);
        final String[] args = {groupId.toString(), groupId.toString()};
        return new SqlCursorLoader(context,
                                   database(),
                                   "SessionLivePolls",
                                   projection,
                                   "group_id = ? AND _id != ?",
                                   args,
                                   null);
    }
    public static SqlCursorLoader getPollLoader(Context context, Integer pollId) {
        final String[] projection = getPollColumns(context, false);
        final String[] args = {pollId.toString()};
        return new SqlCursorLoader(context,
                                   database(),
                                   "SessionLivePolls",
                                   projection,
                                   "_id = ?",
                                   args,
                                   null);
    }

    /**
     * Loader for the active, already opened polls of a session
     */
    public static SqlCursorLoader getSessionPollLoader(Context context, String sessionId) {
        // The header column is filled only for this session list, where polls fall into open and
        // closed sections.
        final String[] projection = getPollColumns(context, true);
        final String[] args = {getCurrentPid(), sessionId};
        // Only active polls that have opened, or have no open time, are listed; time_close DESC
        // puts later-closing polls first and _id breaks ties.
        return new SqlCursorLoader(context,
                                   database(),
                                   "SessionLivePolls",
                                   projection,
                                   "pid = ? AND session_id=? AND active=1 AND (time_open <= datetime('now') OR time_open IS NULL)",
                                   args,
                                   "time_close DESC, _id ASC");
    }


    /**
     * Returns the projection to use
     */
    public static String[] getPollColumns(Context context, boolean addHeaders) {
        // Header labels are spliced into the SQL inside single quotes.
        final String isOpenHeader = context.getString(StringIds.poll_header_open);
        final String isClosedHeader = context.getString(StringIds.poll_header_closed);

        // Column order is fixed because the constructor reads by index; inserting or moving a
        // column shifts every later index.
        final String[] projection = new String[]{
                "_id",
                "question",
                "type",
                "options",
                "results",
                "num_users",
                "answers",
                "answers_sent",
                "time_close",
                "group_id",
                "chart_type",
                (addHeaders ?
                            "CASE WHEN time_close <= datetime('now') THEN '" + isClosedHeader + "' ELSE '" + isOpenHeader + "' END" :
                            "''") + " AS " + "header",
                "pvalue",
                "time_open"
        };
        return projection;
    }

    /**
     * Returns this poll together with the other poll of its group, in group order
     */
    public List<LivePoll> getPollPair() {
        // A poll with no group is returned alone.
        final Integer pairPosition = getPairPosition();
        if (pairPosition == null) {
            return Collections.singletonList(this);
        }
        final LivePoll other = getOtherPoll();
        if (other == null) {
            // The other poll is not stored yet, so this poll is returned alone.
            return Collections.singletonList(this);
        }
        final List<LivePoll> pair = new ArrayList<>(2);
        // Position 1 is the group leader and goes first, so leader 5 with member 6 gives [5, 6]
        // whichever of the two calls this.
        if (pairPosition == 1) {
            pair.add(this);
            pair.add(other);

        } else {
            pair.add(other);
            pair.add(this);
        }
        return pair;
    }

    /**
     * Returns the other poll in a poll group
     */
    public LivePoll getOtherPoll() {
        // Uses the application context because the loaders need one and this instance holds none.
        final Context context = Controller.getAppContext();
        final Integer pairPosition = getPairPosition();
        if (pairPosition == null) {
            return null;
        }
        // A leader queries its group for a member other than itself, while a member loads the
        // leader, whose _id equals groupId; loadInBackground runs the query on the calling thread
        // and only the first row is used.
        final SqlCursorLoader loader = pairPosition == 1 ? getGroupLoader(context, groupId) : getPollLoader(context, groupId);
        final Cursor cursor = loader.loadInBackground();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        final LivePoll other = new LivePoll(cursor);
        cursor.close();
        return other;
    }

    /**
     * Returns 1 if this poll leads its group, 2 otherwise, or null when it has no group
     */
    public Integer getPairPosition() {
        if (groupId == null) {
            return null;
        }
        // groupId is unboxed to compare with the int pollId, so poll 5 in group 5 gives 1 and poll
        // 6 in group 5 gives 2.
        return groupId == pollId ? 1 : 2;
    }

    public Date getTimeOpen() {
        return timeOpen;
    }

    public boolean isAnswersSent() {
        return answersSent;
    }

    public boolean isTimeClosed() {
        // True once the stored close time is before the current date.
        return timeClose.before(DateUtil.currentDate());
    }

    public boolean isMulti() {
        return type == PollType.MULTI;
    }

    public List<Integer> getAnswers() {
        return answers;
    }

    public int getPollId() {
        return pollId;
    }

    public int getNumUsers() {
        return numUsers;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getPvalue() {
        return pvalue;
    }

    public String getQuestion() {
        return question;
    }

    public List<Integer> getResults() {
        return results;
    }

    public Date getTimeClose() {
        return timeClose;
    }
}
