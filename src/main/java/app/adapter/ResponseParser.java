package app.adapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.content.Meeting;

/** Reads the meetings of a sync answer, given as an array or as an object. */
public interface ResponseParser {
    List<Meeting> parseArray(JSONArray array);

    List<Meeting> parseObject(JSONObject object);
}
