/*
 * Shows category rows with an optional icon, a section header and a name with an optional record
 * count. The convenience constructor installs a click listener that reads the category id from the
 * row tag, checks whether the category has children, maps the category type to a navigation path
 * and posts a navigation command on the event bus. Cursor columns are read by index: 0 is the id,
 * 1 the record count, 2 the name and 3 the image URL.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.Nav;
import app.config2.AppConfig;
import app.content.Category;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.ImageUtil;
import app.util.ViewUtil;
import app.bus.EventBus;
import app.nav.NavCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for category lists; a click opens the subcategories or the items of a category.
 */
public class CategoryRowAdapter extends RowAdapter2 {

    private String categoryType;
    private String sectionKey;
    private String sectionSuffix;

    public CategoryRowAdapter(Context context, Cursor cursor, String categoryType) {
        this(context, cursor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the id stored from cursor column 0 by bindRow.
                    Long categoryId = (Long) v.getTag();
                    boolean hasSubcats = new Category(
                            categoryType,
                            categoryId).hasChildren(context);
                    // A category type not listed below keeps the empty path, so the click does
                    // nothing.
                    String navPath = "";
                    // For example, "venue_category" with no children leads to "/venues", and with
                    // children to "/venue_category".
                    if (categoryType.equals("event_category")) {
                        if (hasSubcats) {
                            navPath = "/event_category";
                        } else {
                            navPath = "/sessions";
                        }
                    } else if (categoryType.equals("venue_category")) {
                        if (hasSubcats) {
                            navPath = "/venue_category";
                        } else {
                            navPath = "/venues";
                        }
                    } else if (categoryType.equals("event_type_category")) {
                        if (hasSubcats) {
                            navPath = "/index_category";
                        } else {
                            navPath = "/indexes";
                        }
                    }

                    String title = Category.getNameBySerial(categoryType, categoryId);
                    if (!TextUtils.isEmpty(navPath)) {
                        Nav nav = new Nav(navPath);
                        nav.setCategory(String.valueOf(categoryId));

                        // Event categories also pass the id as the category id list.
                        if (categoryType.equals("event_category")) {
                            nav.setCategoryIds(String.valueOf(categoryId));
                        } else {
                            nav.setCategory(String.valueOf(categoryId));
                        }
                        nav.setTitle(title);
                        EventBus.post(new NavCommand(nav));
                    }
                }
            }, categoryType);
    }

    public CategoryRowAdapter(Context context, Cursor cursor, View.OnClickListener clickListener, String categoryType) {
        super(context, cursor, clickListener);
        this.categoryType = categoryType;
    }

    @Override
    public void bindRow(View view, Context context, Cursor cursor) {
        super.bindRow(view, context, cursor);
        // Category rows never show the favorite button of the shared list layout.
        view.findViewById(ResourceIds2.favoriteButton).setVisibility(View.GONE); // hide favorites
        ImageView categoryIcon = (ImageView) view.findViewById(ResourceIds2.rowThumbnail);
        TextView categoryName = (TextView) view.findViewById(ResourceIds2.rowTitle);

        List<String> aColumns = new ArrayList<>(1);
        aColumns.add("section");

        // Groups rows by the "section" column.
        this.bindDetailsHeader(context, view, cursor, aColumns, this.sectionKey, this.sectionSuffix);

        long tag = cursor.getLong(0);
        this.bindTag(view, tag);

        if (AppConfig.isShowCategoryRowThumbnail()) {
            categoryIcon.setVisibility(View.VISIBLE);
            Drawable placeholder = null;
            if (categoryType.equals("event_category")) {
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT);
            } else if (categoryType.equals("event_type_category")) {
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.INDEX);
            } else if (categoryType.equals("venue_category")) {
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE);
            } else {
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.GENERIC);
            }
            // A row with id -1 never starts an image load.
            if (tag == -1) {
                // the row with id -1 only shows the placeholder
                categoryIcon.setImageDrawable(placeholder);
            } else {
                ImageUtil.ImageViewRequest.forUrl(categoryIcon, cursor.getString(3))
                      .setPlaceholder(placeholder)
                      .load();
            }
        } else {
            categoryIcon.setVisibility(View.GONE);
        }

        String name = cursor.getString(2);
        if (!AppConfig.isSubCategoryRecordsAmtInCellHidden()) {
            // For example, "Music" with 12 records becomes "Music (12)"; a negative count leaves
            // the name unchanged.
            int records = cursor.getInt(1);
            if (records >= 0) {
                name += " (" + records + ")";
            }
        }

        categoryName.setText(name);
        // The accessibility text matches the shown name, count included.
        categoryName.setContentDescription(name);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.listRow;
    }
}
