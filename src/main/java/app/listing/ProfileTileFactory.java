/*
 * Builds the tiles of the profile grid from a JSON array in the app config and falls back to a
 * fixed default set. getTiles parses each entry with createTile and keeps only tiles that exist
 * and report themselves available; if any entry is malformed it discards the whole parsed list.
 * createTile resolves a tile type from the type field or, failing that, from the link, builds the
 * matching menu item and then applies optional color, thumbnail, background, login, height and
 * column span settings. Height and column span default to theme values, or to 130 and 1 when the
 * theme has none.
 */
package app.listing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.selbero.azimov.Controller;

import app.adapter.GridItem;

import app.config2.AppConfig;

import app.content.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.zxing.BarcodeFormat;

import app.menu.InboxMenuItem;
import app.menu.NotesMenuItem;
import app.menu.QrCodeMenuItem;
import app.menu.RolesMenuItem;
import app.menu.SettingsMenuItem;
import app.menu.WebLinkMenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.StringIds;

import app.util.ViewUtil;
import app.util.Logger;

public class ProfileTileFactory implements ProfileTileProvider {

    @Nullable
    @Override
    public List<GridItem> getTiles() {
        // Stays null when the config is empty or parsing fails, which selects the default tiles at
        // the end.
        List<GridItem> tiles = null;
        String tilesJson = AppConfig.getMyProfileTile();
        if (!TextUtils.isEmpty(tilesJson)) {
            tiles = new ArrayList<>();
            try {
                JSONArray tile_definitions = new JSONArray(tilesJson);
                for (int i = 0; i < tile_definitions.length(); i++) {
                    // getJSONObject throws for a non-object entry, which aborts the loop; the
                    // catch then drops the tiles already collected so a bad config shows the
                    // defaults.
                    GridItem tile = createTile(tile_definitions.getJSONObject(i));
                    if (tile != null && tile.isAvailable(Controller.getAppContext())) {
                        tiles.add(tile);
                    }
                }
            } catch (JSONException e) {
                Logger.logInfo("ProfileTileFactory", "getMyProfileTiles", e);
                tiles = null;
            }
        }
        return tiles == null ? defaultTiles() : tiles;
    }

    protected List<GridItem> defaultTiles() {
        int defaultTileColSpan = Theme.getInt("my_profile_tile_default_tile_col_span", 1);
        int defaultTileHeight = Theme.getInt("my_profile_tile_default_tile_height", 130);

        List<GridItem> available = new ArrayList<>();
        Context context = Controller.getInstance();
        List<GridItem> all = new ArrayList<>();
        all.add(new NotesMenuItem(context.getString(StringIds.NOTES_TITLE)));
        all.add(new InboxMenuItem(context.getString(StringIds.INBOX_TITLE)));
        // Settings appears as a tile only when it is enabled and not already placed in the top
        // bar.
        boolean isShowSettings = AppConfig.isMyProfileShowSettings();
        boolean isSettingInTopBar = AppConfig.isMyProfileShowSettingsInTopBar();
        if (isShowSettings && !isSettingInTopBar) {
            all.add(new SettingsMenuItem(context.getString(StringIds.SETTINGS_TITLE)));
        }
        for (GridItem tile : all) {
            if (tile.isAvailable(context)) {
                available.add(tile);
            }
            // Size is set on every tile, but only the available ones are returned.
            tile.setHeight(defaultTileHeight);
            tile.setColumnSpan(defaultTileColSpan);
        }
        return available;
    }

    protected GridItem createTile(JSONObject json) throws JSONException {
        int defaultTileColSpan = Theme.getInt("my_profile_tile_default_tile_col_span", 1);
        int defaultTileHeight = Theme.getInt("my_profile_tile_default_tile_height", 130);

        String title = json.optString("title");
        String type = json.optString("type");
        TileType tileType = null;
        // An unknown type name makes valueOf throw; the exception is swallowed and the link
        // decides the type instead. Example: type "Inbox" becomes INBOX through upper-casing with
        // the root locale.
        if (type != null) {
            try {
                tileType = TileType.valueOf(type.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
            }
        }
        // link_url wins; url is read only when link_url is missing or empty.
        String linkUrl = json.optString("link_url");
        if (TextUtils.isEmpty(linkUrl)) {
            linkUrl = json.optString("url");
        }
        // optString returns an empty string rather than null for a missing key, so an entry with
        // neither a valid type nor a link lands in WEBSITE and is dropped below for its empty
        // link. Example: "/barcode_viewer?x=1" matches by prefix and keeps its full url.
        if (tileType == null && linkUrl != null) {
            if (linkUrl.equals("/inbox")) {
                tileType = TileType.INBOX;
            } else if (linkUrl.equals("/notes")) {
                tileType = TileType.NOTES;
            } else if (linkUrl.equals("/qr_viewer")) {
                tileType = TileType.QR_VIEWER;
            } else if (linkUrl.startsWith("/barcode_viewer")) {
                tileType = TileType.BARCODE_VIEWER;
            } else if (linkUrl.equals("/settings")) {
                tileType = TileType.SETTINGS;
            } else {
                tileType = TileType.WEBSITE;
            }
        }

        if (tileType == null) {
            Logger.error("ProfileTileFactory", "Invalid profile tile type: " + type);
            return null;
        }

        GridItem item = null;
        switch (tileType) {
            case WEBSITE:
                // A website tile without a url cannot be built, so null is returned and getTiles
                // skips it.
                if (TextUtils.isEmpty(linkUrl)) {
                    return null;
                }
                item = new WebLinkMenuItem(title, linkUrl);
                item.setBackground("my_profile_website_bg");
                break;
            case BARCODE_CODE_39:
                // Both fixed barcode types build a viewer link with a preset format and size: QR
                // gets a square 512 by 512 image, and Code 39 gets a 512 by 256 one.
                item = createLinkTile(title, "/barcode_viewer?barcode_format=" + BarcodeFormat.CODE_39 + "&width=512&height=256");
                break;
            case QR_VIEWER:
                item = createLinkTile(title, "/barcode_viewer?barcode_format=" + BarcodeFormat.QR_CODE + "&width=512&height=512");
                break;
            case BARCODE_VIEWER:
                item = createLinkTile(title, linkUrl);
                break;
            case ROLES:
                item = new RolesMenuItem(title);
                item.setBackground("my_profile_roles_tile_bg_image");
                break;
            case NOTES:
                item = new NotesMenuItem(title);
                item.setBackground("my_profile_notes_bg");
                break;
            case INBOX:
                item = new InboxMenuItem(title);
                item.setBackground("my_profile_inbox_bg");
                break;
            case SETTINGS:
                item = new SettingsMenuItem(title);
                item.setBackground("my_profile_settings_bg");
                break;
        }

        String titleColorString = json.optString("titleColor");
        if (!TextUtils.isEmpty(titleColorString)) {
            // A null parse result leaves the tile's title color unchanged.
            Integer titleColor = ViewUtil.parseHexColor(titleColorString);
            if (titleColor != null) {
                item.setTitleColor(titleColor);
            }
        }

        String thumbAndroid = json.optString("thumb-android");
        if (!TextUtils.isEmpty(thumbAndroid)) {
            item.setThumbnail(thumbAndroid);
        }

        String bgAndroid = json.optString("bg-android");
        if (!TextUtils.isEmpty(bgAndroid)) {
            // Applied after the type-specific background, so a configured bg-android replaces it.
            item.setBackground(bgAndroid);
        }

        boolean requiresLogin;
        try {
            // Accepts a JSON boolean first and falls back to a 0 or 1 integer. Example:
            // "needs_login": 1 makes getBoolean throw and optInt gives 1, so login is required; a
            // missing key gives false.
            requiresLogin = json.getBoolean("needs_login");
        } catch (JSONException e) {
            requiresLogin = json.optInt("needs_login", 0) == 1;
        }
        item.setNeedsLogin(requiresLogin);

        item.setHeight(json.optInt("height", defaultTileHeight));
        item.setColumnSpan(json.optInt("column_span", defaultTileColSpan));
        return item;
    }

    protected QrCodeMenuItem createLinkTile(String title, String linkUrl) {
        return new QrCodeMenuItem(title, linkUrl);
    }

    public enum TileType {
        NOTES,
        INBOX,
        SETTINGS,
        WEBSITE,
        BARCODE_VIEWER,
        QR_VIEWER,
        BARCODE_CODE_39,
        ROLES
    }
}
