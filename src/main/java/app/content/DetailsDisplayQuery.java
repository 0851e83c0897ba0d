/*
 * Lists details_display rows for a model's display type. The query keeps rows that are not hidden
 * and whose style is in a given or default set, ordered by sort_order. DetailStyle turns a style
 * string into a DetailStyleType and falls back to DEFAULT for empty or unknown text.
 * DetailStyleType holds the known style names, and its CUSTOM constant can carry an extra type
 * string. When the caller passes no styles, the names come from the detail module's presenter.
 */
package app.content;

import android.database.Cursor;
import android.text.TextUtils;

import app.detail.DetailModuleContract;
import app.util.Logger;
import app.util.SqlQuery;

import com.pritelor.core.model.ProductCore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailsDisplayQuery {

    public static class DetailStyle implements Serializable {
        protected DetailStyleType styleType;

        public DetailStyle(String style) {
            if (!TextUtils.isEmpty(style)) {
                try {
                    // Upper-casing makes parsing case-insensitive; for example, "header_wide"
                    // becomes HEADER_WIDE. Locale.US keeps the result free of locale-specific case
                    // rules.
                    styleType = DetailStyleType.valueOf(style.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    Logger.error(DetailStyle.class.getName(), "unknown style: " + style);
                }
            }

            // Null, empty and unknown strings all end here, so styleType is never null once the
            // constructor returns.
            if (styleType == null) {
                styleType = DetailStyleType.DEFAULT;
            }
        }

        public DetailStyleType getStyleType() {
            return styleType;
        }
    }

    public static Cursor queryDetailsDisplay(DataObject model, List<String> styles) {
        SqlQuery queryBuilder = new SqlQuery();
        queryBuilder.appendSql(
                "SELECT dd.sort_order, dd.header_title, dd.style, dd.data_extension_key, dd.options, dd.access_restriction, dd.serial, dd.editable"
                        + " FROM details_display AS dd");
        // Keeps rows whose hidden column is NULL, empty, or any value other than 1.
        queryBuilder.appendSql(" WHERE (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)");

        // With a null model no type filter is added, so rows of every type can match.
        if (model != null) {
            queryBuilder.appendSql(" and  dd.type = ? ");
            queryBuilder.addArg(model.getDetailsDisplayType());
        }

        List<String> lowerCaseStyles = styles;
        if (lowerCaseStyles == null) {
            lowerCaseStyles = ProductCore.getInstance().getModule(DetailModuleContract.class).createPresenter().getStyleNames();
        }

        // Generate a lowercase string as styles will be added as lowercase
        StringBuilder styleString = new StringBuilder();
        for (String style : lowerCaseStyles) {
            if(styleString.length() != 0) {
                styleString.append("','");
            }
            // quotes are doubled so a style cannot end the SQL string literal
            styleString.append(style.toLowerCase(Locale.US).replace("'", "''"));
        }
        queryBuilder.appendSql(" AND dd.style IN ('" + styleString + "')");

        queryBuilder.appendSql(" ORDER BY dd.sort_order");
        // Columns come back in SELECT order: sort_order, header_title, style, data_extension_key,
        // options, access_restriction, serial, editable.
        return ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(queryBuilder);
    }

    /**
     * Empty marker interface, implemented by DetailStyleType.
     */
    public interface StyleMarker {

    }

    public enum DetailStyleType implements StyleMarker {

        HEADER,
        HEADER_WIDE,
        HEADER_CENTERED_TITLE,
        HEADER_LONGBREATHED_TITLE_AND_CATEGORY,
        IBGAME,
        ADD_FAVORITE,
        VENUE_MAP,
        VENUE,
        SCHEDULE,
        DESCRIPTION_SHOW_MORE,
        SUBINDEX_BY_GROUP,
        SUBINDEX_COMBINED,
        SUBVENUES,
        SUBEVENTS,
        PARTICIPANTS,
        PARENT_OBJS,
        RELATED,
        SPONSORS,
        CATEGORIES,
        NOTES,
        MULTILINE_TEXT,
        VIDEO,
        GOOGLE_PLAY,
        ACTION_WEB,
        ACTION_FACEBOOK,
        ACTION_TWITTER,
        ACTION_LINKEDIN,
        ACTION_EMAIL,
        ACTION_LAUNCH_EXTERNAL,
        ACTION_PHONE,
        ACTION_ADDRESS,
        SHARE_EMAIL,
        SHARE_SMS,
        SHARE_LINKEDIN,
        SHARE,
        FEEDBACK,
        SHARE_MY_SCHEDULE,
        REGISTRATION,
        DOCUMENTS,
        ATTENDEE_CATEGORIES,
        ATTENDEE_MESSAGING,
        COUNTDOWN,
        SESSION_LIVE,
        SESSION_LIVE_STREAM,
        SESSION_LIVE_POLLS,
        DEEP_LINK,
        DEEP_LINK_FIX,
        OPEN_EXTERNAL_ANDROID,
        LINK_REPLACE,
        SINGLE_LINE,
        QUESTION,
        PROFILE,
        EMBEDDED_WEBSITE,
        DEFAULT,
        ADD_TAG,
        TAGS,
        FRIEND_COMMON_FAVORITES,
        FRIEND_SCHEDULE,
        SUBVENUES_MAP,
        CUSTOM;

        /**
         * The field lives on the enum constant, so every user of CUSTOM shares one value, and
         * setType on CUSTOM replaces it for all of them.
         */
        private String customType;

        /**
         * Returns the constant names in declaration order and upper case (toString is not
         * overridden), starting with "HEADER".
         */
        public static List<String> getAllStyles() {
            DetailStyleType[] allStyles = DetailStyleType.values();
            List<String> styleList = new ArrayList<>();

            for (DetailStyleType style : allStyles) {
                styleList.add(style.toString());
            }

            return styleList;
        }

        public void setType(String type) {
            // Calls on any constant other than CUSTOM are ignored, and getType returns null for
            // those constants.
            if (this == CUSTOM) {
                this.customType = type;
            }
        }

        public String getType() {
            return this.customType;
        }
    }
}
