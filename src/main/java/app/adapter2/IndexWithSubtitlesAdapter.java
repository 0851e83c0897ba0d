package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.EventType;
import app.content.ResourceUtils;
import app.content.Theme;
import app.favorites.ContentHelper;
import app.resources.PluralIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.util.ArrayUtils;
import app.util.Logger;
import app.util.ViewUtil;

import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for standard index
 */
public class IndexWithSubtitlesAdapter extends RowAdapter2 {

    /**
     * One loader per adapter; getView attaches it to recycled views and bindView/newView tick and
     * frame it.
     */
    private ImageLoader imageCache = new ImageLoader();
    protected boolean sortByName = true;

    // show section headers
    protected boolean showSectionHeaders;

    // group by the header
    protected boolean groupByHeader;

    // header text
    protected String headerText;

    // column name
    protected List<String> columnNames;

    // icon index
    protected int topRightImageIndex;

    public IndexWithSubtitlesAdapter(FragmentActivity fragment, View.OnClickListener listener) {
        super(fragment, null, listener);
        this.fragmentHost = fragment;

        // Group columns used when rows are grouped by header; the category column is added only
        // when subcategory list headers are enabled, so the list holds one or two names.
        columnNames = new ArrayList<String>(2);
        columnNames.add("event_type_event_type_category_links__group_name");
        if (AppConfig.isSubcategoryListHeadersEnabled()) {
            columnNames.add("event_type_category__name");
        }

        // look up the top right image column
        topRightImageIndex = EventType.getEventTypeProjection().indexOfName("event_type.top_right_image_url");
    }

    /**
     * Add a column the list of group columns (displayed on detail)
     */
    public void addColumnFirst(String columnName) {
        // Inserts at index 0, so the added column comes before the default group columns; calling
        // it twice puts the latest name first.
        this.columnNames.add(0, columnName);
    }

    /**
     * Set the header text
     */
    public void setHeaderText(String headerText) {
        // Takes effect on the next bind; an empty or null value lets bindOptionalRow fall back to
        // section headers or a default text.
        this.headerText = headerText;
    }

    /**
     * Grup by this header
     */
    public void setGroupByHeader(boolean group) {
        // When true, bindOptionalRow binds the group details instead of the single header or
        // section headers.
        this.groupByHeader = group;
    }

    /**
     * Set sort order by name
     */
    public void setSortByName(boolean sortByName) {
        // Only used when the first row has no sort order; otherwise the superclass index column
        // wins.
        this.sortByName = sortByName;
    }

    /**
     * Set showing section headers
     */
    public void setShowSectionHeaders(boolean show) {
        // Only consulted when groupByHeader is false and headerText is empty.
        this.showSectionHeaders = show;
    }

    /**
     * Show a group header above the first row of each group
     */
    protected void addGroupHeader(View v, Cursor cursor, long row_id) {
        // get the header
        LinearLayout header = (LinearLayout)getHolder(v).getView(ResourceIds2.subtitleGroupHeader);

        // add view
        if (header != null) {
            // position
            final int position = cursor.getPosition();

            // get the row group
            final int rowGroup = ContentHelper.getGroupKey(row_id);

            // add header if first item...
            boolean addHeader;

            // check previous
            if (position <= 0) {
                // The first row, or a cursor before the start, always starts a new group.
                addHeader = true;
            } else {
                // move to previous item
                cursor.moveToPrevious();

                // get the id
                long prev_row_id = cursor.getLong(EventType.projection.indexOfName("_id"));

                // check group..
                addHeader = ContentHelper.getGroupKey(prev_row_id) != rowGroup;

                // move back..
                cursor.moveToPosition(position);
            }

            // check section headers
            if (addHeader) {
                // remove all
                header.removeAllViews();

                // get the header text
                final String headerText = AccessibilityStrings.favoriteDegreeTier() + " " + rowGroup;

                // create the text
                View text = ViewUtil.DialogBuilder.fromText(context, headerText)
                        .setSidePadding(margin)
                        .build();

                // add the header
                header.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // show the header
                setVisible(header, true);
            } else {
                // hide the header
                setVisible(header, false);
            }
        }
    }

    /**
     * Get the view for the position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the view
        View v = super.getView(position, convertView, parent);

        // attach to cache
        imageCache.attach(convertView);

        // done
        return v;
    }

    /**
     * Binding order matters: the tag and optional row are bound before the text and images, and
     * each step reads from the same cursor row without moving it.
     */
    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);

        // tick image cache
        imageCache.onTick();

        // get the cache
        final ViewCache cache = getHolder(v);

        // get the row id
        final long row_id = c.getLong(EventType.projection.indexOfName("_id"));

        // event type name..
        final String itemName = c.getString(EventType.projection.indexOfName("event_type.name"));
        // Read before any helper moves the cursor; addGroupHeader moves and restores the position.
        final String imageURL = c.getString(EventType.projection.indexOfName("event_type.picture_url"));
        // A display_style of exactly 1 means the row has a details page and gets the chevron
        // background.
        final boolean hasDetailsPage = c.getInt(EventType.projection.indexOfName("event_type.display_style")) == 1;
        final String detailsPageDisplayType = c.getString(EventType.projection.indexOfName("event_type.details_display_type"));

        // create entity
        final EventType entity = new EventType(row_id);

        // get the top right image
        final String topRightImage = topRightImageIndex > 0 ? c.getString(topRightImageIndex) : null;

        // bind tag
        bindTag(v, row_id);

        // bind the optional row
        bindOptionalRow(context, v, c, row_id);

        // bind the favorite view
        bindFavoriteView(v, entity, c);

        // set the text
        setText2((TextView)cache.getView(ResourceIds2.subtitleRowTitle), itemName);
        // Mirrors the title into the content description so screen readers announce the name.
        cache.getView(ResourceIds2.subtitleRowTitle).setContentDescription(itemName);

        // check the setting..
        bindSubtitle(cache, c);

        // entity count
        bindEventCount(context, cache, c);

        // bind the image
        bindImage(context, cache, entity, imageURL, detailsPageDisplayType);

        // bind the chevron
        bindChevron(cache, hasDetailsPage);

        // top right icon
        bindTopRightIcon(context, cache, topRightImage);
    }

    /**
     * Get the placeholder icon for the entity
     */
    protected Drawable getDefaultIcon(Context context, EventType entity) {
        // Cached on first use, so every row reuses the placeholder for the first entity's object
        // kind.
        if (defaultIcon == null) {
            this.defaultIcon = ViewUtil.getPlaceholder(context, entity.getObjectKind());
        }

        // default icon
        return defaultIcon;
    }
    /**
     * Lazily filled by getDefaultIcon; null until the first image bind.
     */
    protected Drawable defaultIcon;

    /**
     * Advances the image loader's frame whenever a fresh row view is inflated.
     */
    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // get the view
        View v = super.newView(context, c, parent);

        // update cache frame
        imageCache.onFrame();

        // done
        return v;
    }

    /**
     * Bind entity count
     */
    protected void bindEventCount(Context context, ViewCache cache, Cursor cursor) {
        // Hidden unless both subtitle2 and event count are enabled and the count is positive.
        final TextView count = (TextView)cache.getView(ResourceIds2.subtitleRowCount);

        // entity count
        if (AppConfig.isShowIndexRowSubtitle2()) {
            // The count column is read only when both flags are on, so the column need not exist
            // otherwise; a zero result hides the view.
            final int entity_count = AppConfig.isShowIndexRowSubtitle2() && AppConfig.isIndexShowEventCount() ?
                    cursor.getInt(EventType.projection.indexOfName("'event_type.event_count'")) : 0;

            // check if anything..
            if (entity_count > 0 && AppConfig.isIndexShowEventCount()) {
                // Plural form chosen by the count; the count is also the format argument, e.g. 3
                // gives the "3 events" form.
                setText2(count, context.getResources().getQuantityString(PluralIds.eventCount, entity_count, entity_count));
                setVisible(count, true);
            } else {
                // hide
                setVisible(count, false);
            }
        } else {
            // hide
            setVisible(count, false);
        }
    }

    /**
     * Bind the favorite view
     */
    protected void bindFavoriteView(View v, EventType entity, Cursor c) {
        // get the favorite view
        final FavoriteView favorite = v.findViewById(ResourceIds2.subtitleRowFavorite);
        // The left image column holds a hex color here; unparseable values leave the separator
        // color unchanged.
        if (AppConfig.isFavoriteSeparatorEnabledFor("index")) {
            // get the color
            String leftImage = c.getString(EventType.projection.indexOfName("left_image_url"));

            // get the color
            Integer colorI = ViewUtil.parseHexColor(leftImage);

            // check the color
            if (colorI != null) {
                // Applied before bindWithFlag so the binding sees the new color.
                favorite.setSeparatorColor(colorI);
            }
        }

        // bind the favorite view
        favorite.bindWithFlag(entity, "", fragmentHost, AppConfig.isFavoriteSeparatorEnabledFor("index"));
    }

    /**
     * Bind any optional row
     */
    protected void bindOptionalRow(Context context, View v, Cursor c, long rowId) {
        // check if details need to be bound
        if (groupByHeader) {

            // create default header text if blank
            if (TextUtils.isEmpty(headerText)) {
                // Stores the default into the field, so later rows and later binds keep it.
                headerText = AccessibilityStrings.searchIndexHeaderM();
            }

            // bind details
            bindDetails(context, v, c, columnNames, headerText);
        } else if (!TextUtils.isEmpty(headerText)) {
            // add the info..
            bindDetailsSingle(context, v, c, headerText);
        } else if (showSectionHeaders) {
            // else check for the section header...
            addGroupHeader(v, c, rowId);
        }
    }

    /**
     * Bind chevron
     */
    protected void bindChevron(ViewCache cache, boolean hasDetailsPage) {
        // The chevron is drawn as the row background rather than a separate view.
        final View chevron = cache.getView(ResourceIds2.subtitleRowBackground);
        if (hasDetailsPage) {
            // Rows with a details page get the chevron drawable; others get the plain row
            // background.
            setRowBackground(chevron, Theme.DrawableLookup.of(context).withResId(ResourceIdsOne.chevron).build());
        } else {
            // Plain background for rows without a details page, so a recycled view loses a
            // previous chevron.
            setRowBackground(chevron, getRowBackground(context));
        }
    }

    /**
     * Set the subtitle
     */
    protected void bindSubtitle(ViewCache cache, Cursor cursor) {
        // Stays null when the column is missing or subcategory headers are off, which disables the
        // category fallback.
        String categoryName = null;
        // get the category name..
        final int categoryIndex = EventType.projection.indexOfName("event_type_category__name");
        // Both the column and the setting are required before reading the category.
        if (-1 != categoryIndex && AppConfig.isSubcategoryListHeadersEnabled()) {
            categoryName = cursor.getString(categoryIndex);
        }

        // get view
        TextView subtitle = (TextView)cache.getView(ResourceIds2.subtitleRowDetail);

        // Subtitle priority: the subtitle column, then entity_name, then the deduplicated category
        // list.
        if (AppConfig.isShowIndexRowSubtitle()) {

            // get the session speaker
            String entityName = null;
            // Stays -1 if the cursor lacks entity_name, which skips the entity name fallback.
            int entityIndex = -1;

            // getColumnIndexOrThrow throws on a missing column; the exception is logged and the
            // fallback continues.
            try {
                entityIndex = cursor.getColumnIndexOrThrow("entity_name");
            } catch (Exception ex) {
                Logger.debug("IndexWithSubtitlesAdapter", "Error in setSubtitle");
            }

            // get entity name
            if (entityIndex > -1) {
                entityName = cursor.getString(entityIndex);
            }

            // get subtitle
            String subtitleTxt = "";

            // get item drip column
            String subtitleFromColumn = cursor.getString(EventType.projection.indexOfName("event_type.subtitle"));
            // An empty subtitle column falls through to the other sources.
            if (TextUtils.isEmpty(subtitleFromColumn)) {
                if (!TextUtils.isEmpty(entityName)) {
                    subtitleTxt = entityName;
                } else if (!TextUtils.isEmpty(categoryName)) {
                    // split
                    for(String category : categoryName.split(",")) {
                        // Skips categories already added, compared trimmed and case insensitively,
                        // e.g. "A, b,B" gives "A, b".
                        if (!ArrayUtils.containsString(subtitleTxt.split(","), category.trim(), true)) {
                            if (!TextUtils.isEmpty(subtitleTxt)) {
                                // Comma separator only between entries, never before the first.
                                subtitleTxt += ", ";
                            }

                            // add
                            subtitleTxt += category;
                        }
                    }
                }
            } else {
                // A non-empty subtitle column always wins over the entity and category names.
                subtitleTxt = subtitleFromColumn;
            }

            // check for subtext
            if (!TextUtils.isEmpty(subtitleTxt)) {
                // An empty result hides the view instead of showing a blank line.
                setText2(subtitle, subtitleTxt);
                setVisible(subtitle, true);
            } else {
                setVisible(subtitle, false);
            }
        }
        // hide
        else {
            setVisible(subtitle, false);
        }
    }

    /**
     * Bind the row image
     */
    protected void bindImage(Context context, ViewCache cache, EventType entity, String imageURL, String detailsPageDisplayType) {
        // bind the image..
        final ImageView image = (ImageView) cache.getView(ResourceIds2.subtitleRowImage);

        // Layouts without an image view skip thumbnails entirely.
        if (image != null) {
            if (AppConfig.isShowRowThumbnailFor(detailsPageDisplayType)) {
                setVisible(image, true);
                // Keyed by the entity serial; the placeholder shows until the image loads or when
                // the URL fails.
                imageCache.load(entity.getSerial(), image, imageURL, getDefaultIcon(context, entity));
            } else {
                setVisible(image, false);
            }
        }
    }

    /**
     * bind the top right icon
     */
    protected void bindTopRightIcon(Context context, ViewCache cache, String resourceName) {
        // get the drawable
        final Drawable drawable =  ResourceUtils.getDrawableByName(context, resourceName);

        // view
        final View imageView = cache.getView(ResourceIds2.subtitleRowTopRightIcon);

        // An unknown or null resource name yields no drawable and hides the icon.
        if (drawable != null) {
            setVisible(imageView, true);
            setImage(null, (ImageView)imageView, drawable);
        } else {
            setVisible(imageView, false);
        }
    }

    /**
     * Get theindex column
     */
    @Override
    protected int getIndexColumn(Cursor cursor) {
        // check sort order
        boolean hasSortOrder = false;
        // The cursor is moved to the first row to read the sort order, then moved back.
        if (null != cursor) {
            final int position = cursor.getPosition();
            if (cursor.moveToFirst()) {
                hasSortOrder = !TextUtils.isEmpty(cursor.getString(EventType.projection.indexOfName("event_type.sort_order")));
            }
            // move is relative, so from position p at row 0 it lands on p; a start of -1 lands
            // before the first row.
            cursor.move(position);
        }

        // get index column
        return !hasSortOrder && sortByName ? EventType.projection.indexOfName("event_type.name_index") : super.getIndexColumn(cursor);
    }

    /**
     * Get the row layout resource ID
     */
    @Override
    protected int getLayoutId(Cursor cursor) {
        // Same row layout for every cursor row.
        return ResourceIds.indexRowLayout;
    }

    /**
     * On item click
     */
    private static void onItemClick(View view) {
        // get the serial
        final long serial = (Long)view.getTag();

        // toggle favorite
        new EventType(serial).toggleFavorite();
    }

    /**
     * Create an adapter
     */
    public IndexWithSubtitlesAdapter(FragmentActivity fragment) {
        // Default click toggles the favorite of the entity whose serial is in the view tag; the
        // tag must be a Long.
        this(fragment, view -> onItemClick(view));
    }

    /**
     * Create and adapter
     */
    public IndexWithSubtitlesAdapter(FragmentActivity fragment, boolean groupByHeader) {
        // Delegates to the default listener constructor, then sets grouping.
        this(fragment);

        // store the fragment
        this.fragmentHost = fragment;

        // set the group flags
        this.groupByHeader = groupByHeader;
    }
}
