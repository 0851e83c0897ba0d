package backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Part 9's routes of the event backend stand-in: the schedule's sponsorship promos
 * (app.sponsorship3.SponsorshipApi), made from the event database's advertising banners.
 */
public class Part9Endpoints implements EventBackend.Endpoints {

    @Override
    public void register(EventBackend backend) {
        backend.route("GET", "/v1/{cluster}/{appcode}/{event}/schedule/promo", call -> {
            Part2Endpoints.Store store = backend.part(Part2Endpoints.class)
                    .schedule(call.param("event") + "_" + Locale.getDefault().getLanguage());
            JSONArray assets = new JSONArray();
            int interval = 5;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(store.file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor banners = db.rawQuery("SELECT name, picture_url, link FROM advertising_banners ORDER BY sort_order", null);
                 Cursor setting = db.rawQuery("SELECT value FROM settings_kv WHERE key = ?", new String[]{"CONFIG_sponsorship_display_interval"})) {
                while (banners.moveToNext()) {
                    assets.put(new JSONObject()
                            .put("images", new JSONArray().put(new JSONObject().put("url", banners.getString(1)).put("width", 0).put("height", 0)))
                            .put("alt_text", banners.getString(0))
                            .put("alt_text_color", "#FFFFFF")
                            .put("link", banners.isNull(2) ? JSONObject.NULL : banners.getString(2))
                            .put("color", "#000000"));
                }
                if (setting.moveToFirst()) interval = Integer.parseInt(setting.getString(0));
            } finally {
                db.close();
            }
            return EventBackend.Reply.json(200, new JSONObject().put("msg", "ok").put("data", new JSONObject()
                    .put("configuration", new JSONObject().put("display_interval", interval))
                    .put("assets", assets)));
        });
    }
}
