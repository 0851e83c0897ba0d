/*
 * A tab on a detail screen, made of an id, a name and the DetailStyle entries it shows. loadTabs
 * joins details_display_tabs with details_display for one display type and makes one tab per row.
 * It splits the concatenated styles and builds each one through the detail module's createStyle.
 * findTabIdForStyle loads these tabs and returns the id of the first one that holds a given style
 * type. Tabs are Parcelable, writing id, name and styles in that order, and equality and hash
 * depend on the id alone.
 */
package app.content;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.content.DetailsDisplayQuery.DetailStyle;
import app.detail.DetailModuleContract;
import app.util.SqlQuery;
import app.util.SqliteDB;

import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.List;

public class DetailsTab implements Parcelable {
    private long id;
    private String name;
    private List<DetailStyle> tabStyles;

    public DetailsTab(long id, String name, List<DetailStyle> tabStyles) {
        this.id = id;
        this.name = name;
        this.tabStyles = tabStyles;
    }

    public static long findTabIdForStyle(DataObject detailObject, DetailsDisplayQuery.DetailStyleType targetType) {
        // Stays -1 when no tab holds the style.
        long targetTabId = -1L;
        for (DetailsTab tab : DetailsTab.loadTabs(detailObject.getDetailsDisplayType())) {
            List<DetailStyle> styles = tab.getStyles();
            if (styles != null) {
                for (DetailStyle style : styles) {
                    if (targetType.equals(style.getStyleType())) {
                        targetTabId = tab.getId();
                        break;
                    }
                }
                // The outer loop stops only once the id found is positive. A match in a tab with
                // id 0 or below does not stop the scan, and a later match replaces it.
                if (targetTabId > 0L) {
                    break;
                }
            }
        }
        return targetTabId;
    }

    public static ArrayList<DetailsTab> loadTabs(String displayType) {
        ArrayList<DetailsTab> tabList = new ArrayList<>();
        // When the tabs table does not exist, an empty list is returned and no query runs.
        if (SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "details_display_tabs")) {
            final ProductCore core = ProductCore.getInstance();
            final DetailModuleContract contract = core.getModule(DetailModuleContract.class);
            SqlQuery queryBuilder = new SqlQuery();
            // GROUP_CONCAT joins a tab's styles with commas, for example "header,video". Because
            // the JOIN is inner, tabs with no details_display rows of this type are left out.
            queryBuilder.appendSql("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style) FROM details_display_tabs ddt"
                    + " JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ?"
                    + " GROUP BY ddt.serial ORDER BY ddt.sort_order");
            queryBuilder.addArg(displayType);

            Cursor c = ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(queryBuilder);
            if (c != null) {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    String name = c.getString(1);
                    // Splitting on commas reverses the GROUP_CONCAT, so "header,video" becomes
                    // ["header", "video"].
                    String[] stylesString = c.getString(2).split(",");
                    List<DetailStyle> styles = new ArrayList<>(stylesString.length);
                    for (String styleString : stylesString) {
                        final DetailStyle style = contract.createStyle(styleString);
                        styles.add(style);
                    }
                    tabList.add(new DetailsTab(id, name, styles));
                }
                c.close();
            }
        }
        return tabList;
    }

    public long getId() {
        return id;
    }

    public List<DetailStyle> getStyles() {
        return this.tabStyles;
    }

    // parcelable methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in DetailsTab(Parcel).
        out.writeLong(id);
        out.writeString(name);
        out.writeList(tabStyles);
    }

    public DetailsTab(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // DetailStyle's class loader lets readArrayList rebuild the style objects written by
        // writeList.
        tabStyles = in.readArrayList(DetailStyle.class.getClassLoader());
    }

    public static final Creator<DetailsTab> CREATOR = new Creator<DetailsTab>() {
        public DetailsTab createFromParcel(Parcel in) {
            return new DetailsTab(in);
        }

        public DetailsTab[] newArray(int size) {
            return new DetailsTab[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetailsTab)) {
            return false;
        }

        // Tabs with the same id are equal even when their names or styles differ.
        return ((DetailsTab) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id is truncated to an int. Equal ids still give equal hashes, which keeps hashCode
        // consistent with equals.
        return (int) id;
    }
}
