/*
 * Turns either a JSONArray or a JSONObject into a list of Meeting objects.
 */
package app.adapter;

import app.content.Meeting;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonParser {
    List<Meeting> parseArray(final JSONArray json);

    List<Meeting> parseObject(final JSONObject jsonObject);
}
