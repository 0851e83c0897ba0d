/*
 * Holds one auxiliary attendee record (title, subtitle, picture, link, value, grouping, sort
 * order) that belongs to an attendee serial and a key, and stores it in the encrypted
 * aux_attendee_data table. The JSON constructor copies recognised non-empty fields through
 * populateFromJson and setField. save turns the fields into ContentValues and inserts them with
 * replace-on-conflict.
 */
package app.content;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import app.favorites.EncryptedDatabaseManager;
import app.util.Logger;

public class AuxAttendeeData {

    /**
     * Every record stores the fixed value "a" in the table_name column.
     */
    private String tableName = "a";
    private String serial;
    private String serialRef;
    private String key;
    private String title;
    private String subtitle;
    private String pictureUrl;
    private String link;
    private String value;
    private String grouping;
    private int sortOrder;

    public AuxAttendeeData(String attendeeSerial) {
        this.serialRef = attendeeSerial;
    }

    /**
     * The key comes from this parameter rather than from the JSON, because setField has no case
     * for a "key" entry.
     */
    public AuxAttendeeData(String attendeeSerial, String key, JSONObject jo) {
        this(attendeeSerial);


        this.key = key;

        this.populateFromJson(jo);
    }



    private ContentValues toContentValues() {

        ContentValues cv = new ContentValues();

        // No code in this class assigns serial, so the serial column is omitted from the values
        // unless it is set some other way.
        if (!TextUtils.isEmpty(getSerial())) cv.put("serial", getSerial());
        cv.put("table_name", getTableName());
        cv.put("serial_ref", getSerialRef());
        cv.put("key", getKey());
        cv.put("title", getTitle());
        cv.put("subtitle", getSubtitle());
        cv.put("picture_url", getPictureUrl());
        cv.put("link", getLink());
        cv.put("value", getValue());
        cv.put("grouping", getGrouping());
        cv.put("sort_order", getSortOrder());

        return cv;
    }

    /**
     * Each JSON value is read as a string through optString, and empty strings are skipped, so
     * those fields keep their default. For example, {"title":"A","sort_order":"x"} sets title to A
     * and sortOrder to 0.
     */
    private void populateFromJson(JSONObject jo) {

        Iterator<String> keys = jo.keys();

        while (keys.hasNext()) {

            String key = keys.next();
            String val = jo.optString(key);
            if (!TextUtils.isEmpty(val)) {
                setField(key, val);
            }
        }


    }

    private void setField(String key, String val) {
        // Keys that are not listed here are ignored without error.
        switch (key) {
            case "title":
                this.title = val;
                break;
            case "subtitle":
                this.subtitle = val;
                break;
            case "picture_url":
                this.pictureUrl = val;
                break;
            case "link":
                this.link = val;
                break;
            case "value":
                this.value = val;
                break;
            case "grouping":
                this.grouping = val;
                break;
            case "sort_order":
                try{
                    this.sortOrder = Integer.parseInt(val);
                }catch(NumberFormatException e){
                    Logger.logDebug("AuxAttendeeData", "invalid sort order", e);
                    // A sort_order that cannot be parsed falls back to 0 instead of failing the
                    // whole record.
                    this.sortOrder = 0;
                }
                break;
        }
    }

    public void save() {

        // The "-1" serial marks an attendee with no valid serial, so the record is logged and not
        // written.
        if(!serialRef.equals("-1")) {
            SQLiteDatabase db = getDatabase();
            // CONFLICT_REPLACE lets a second save of the same record overwrite the stored row
            // instead of failing on a uniqueness constraint.
            db.insertWithOnConflict("aux_attendee_data", null, toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }else{
            Logger.info("AuxAttendeeData", "Invalid serial for auxiliary attendee data");
        }
    }

    private SQLiteDatabase getDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }


    /**
     * @return grouping
     */
    public String getGrouping() {
        return grouping;
    }

    /**
     * @return serial
     */
    public String getSerial() {
        return serial;
    }

    /**
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return link
     */
    public String getLink() {
        return link;
    }

    /**
     * @return pictureUrl
     */
    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * @return serialRef
     */
    public String getSerialRef() {
        return serialRef;
    }

    /**
     * @return sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @return subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return value
     */
    public String getValue() {
        return value;
    }
}
