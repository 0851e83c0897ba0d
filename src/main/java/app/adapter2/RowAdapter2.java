/*
 * An abstract cursor adapter base: it inflates rows with a view cache and a click listener,
 * applies margins, backgrounds and theme text colors, and can cap the list at a configured
 * threshold with one extra show-more row. getCount, getView and getRowView together decide whether
 * a position is a data row or the show-more row, driven by the expanded and collapsed flags and
 * the cursor field that swapCursor keeps. Subclasses supply the layout id and may supply an index
 * column; the alphabet section index is rebuilt when a new cursor arrives. On tablet portrait, the
 * selected row is tracked by its positive Long tag id.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config2.AppConfig;
import app.content.ResourceUtils;
import app.content.Theme;
import app.resources.DimenIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import resources.StyleIds;
import app.util.AppUtils;
import app.util.HashUtil;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.MediaCache;
import app.util.ViewUtil;
import util.ViewWalker;

import com.selbero.azimov.view.ViewCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Base cursor adapter for list rows, with an optional "show more" row and an alphabet section index.
 */
public abstract class RowAdapter2 extends CursorAdapter implements MediaCache.FileCallback, SectionIndexer {

    /**
     * Set only when the constructor receives a FragmentActivity; newRowView then inflates from it
     * instead of context.
     */
    protected FragmentActivity fragmentHost;
    protected Context context;
    protected View.OnClickListener clickListener;
    /**
     * Set by the constructor and swapCursor; hasShowMore reads this field rather than getCursor().
     */
    protected Cursor cursor;

    /**
     * True shows every row; false caps the rows at getMaxVisibleRows(). It only matters while
     * hasShowMore() is true.
     */
    protected boolean collapsed = true;
    protected boolean expanded = false;
    /**
     * Left and right margin in pixels for row content and separators; 0 leaves the layout's own
     * margins.
     */
    protected int margin = 0;

    private boolean indexEnabled = true;
    /**
     * Stays null when no index column is given or indexing is off; the SectionIndexer methods then
     * return defaults.
     */
    private AlphabetIndexer indexer;

    /**
     * Selects the even-row background, theme text colors and the details header style.
     */
    protected boolean lastRow;
    protected boolean themeWrapped;

    /**
     * Weak, so a recycled or detached row is not held; it is cleared when another row becomes
     * selected.
     */
    private WeakReference<View> selectedView;
    private long selectedId;

    public RowAdapter2(Context context, Cursor c, View.OnClickListener clickListener) {
        // Flags 0 turn off CursorAdapter's automatic requery and content observer.
        super(context, c, 0);
        if (context instanceof FragmentActivity) {
            this.fragmentHost = (FragmentActivity) context;
        }

        this.context = context;
        this.cursor = c;
        this.clickListener = clickListener;
    }

    protected abstract int getLayoutId(Cursor c);

    @Override
    public void bindView(View view, Context context, Cursor c) {
        bindRow(view, context, c);
    }

    /** Binds one row: this common part first, then each adapter's own fields. */
    public void bindRow(View view, Context context, Cursor c) {
        // Reset because a recycled row may have been hidden.
        view.setVisibility(View.VISIBLE);
        ViewGroup content = (ViewGroup) getContentView(view);
        if (margin != 0 && content.getLayoutParams() != null && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).setMargins(margin, 0, margin, 0);
        }

        View separator = view.findViewById(ResourceIds.separator);
        if (margin != 0 && separator != null && separator.getLayoutParams() != null
                && separator.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) separator.getLayoutParams()).setMargins(margin, 0, margin, 0);
        }

        // lastRow picks the even-row drawable, otherwise the odd-row drawable; a null drawable
        // leaves the current background.
        Drawable background = getRowBackground(context);
        if (background != null) {
            ResourceUtils.setBackground(content, background);
        }

        // Only last-row adapters recolor text; the others keep the layout colors.
        if (lastRow) {
            applyTextColors(view, context);
        }
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return newRowView(context, c, parent);
    }

    /** Inflates one row with its click listener and view cache; adapters add their own views. */
    public View newRowView(Context context, Cursor c, ViewGroup parent) {
        LayoutInflater inflater;
        if (fragmentHost != null) {
            inflater = LayoutInflater.from(fragmentHost);
        } else {
            inflater = LayoutInflater.from(this.context);
        }

        // optionally inflate the row with the row theme applied
        View row = (themeWrapped ? inflater.cloneInContext(new ContextThemeWrapper(context, StyleIds.row_theme)) : inflater)
                .inflate(getLayoutId(c), parent, false);
        // The listener goes on the content view and is fixed at inflation; a later
        // setClickListener affects only rows inflated afterwards.
        setRowClickListener(row, clickListener);
        createViewCache(row);
        // Lets getRowView refuse to recycle a row built from a different layout.
        row.setTag(ResourceIds.VIEW_TAG_LAYOUT_ID, getLayoutId(c));
        return row;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The indexer is built before the base swap; a null cursor skips it.
        if (cursor != null) {
            initIndexer(cursor);
        }
        super.changeCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            initIndexer(newCursor);
        }
        // Updated before the base swap, which notifies observers, so hasShowMore already sees the
        // new cursor.
        this.cursor = newCursor;
        return super.swapCursor(newCursor);
    }

    /**
     * Column used to build the alphabet section index; a value of 0 or less turns the index off.
     */
    protected int getIndexColumn(Cursor c) {
        return -1;
    }

    private void initIndexer(Cursor c) {
        int indexColumn = getIndexColumn(c);
        // Column 0 also leaves indexing off, since only indexes above 0 pass. The alphabet starts
        // with a space, giving a first section ahead of A.
        if (indexColumn > 0 && indexEnabled) {
            this.indexer = new AlphabetIndexer(c, indexColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
    }

    private boolean isShowMoreRow(int position) {
        // The show-more row sits right after the last visible data row. Example: threshold 5 and
        // 12 rows with collapsed false give cap 5, so position 5 is the button; with collapsed
        // true it is position 12.
        return hasShowMore() && position == Math.min(super.getCount(), visibleRowCap());
    }

    private int visibleRowCap() {
        return collapsed ? super.getCount() : getMaxVisibleRows();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The show-more row is inflated fresh on each call and never recycled.
        return isShowMoreRow(position) ? createShowMoreView(parent) : getRowView(position, convertView, parent);
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {

        int expectedViewType = -1;
        // The cursor is moved here only to read the layout id; a closed cursor leaves -1.
        if (!getCursor().isClosed()) {
            getCursor().moveToPosition(position);
            expectedViewType = getLayoutId(getCursor());
        }

        // A recycled view with another layout tag is dropped so the base inflates a new row; an
        // untagged view reads as 0.
        View convertViewToUse = (convertView == null || getTaggedPosition(convertView) == expectedViewType) ? convertView : null;
        View view = super.getView(position, convertViewToUse, parent);
        if (hasShowMore()) {
            // This string replaces the row's default tag; remainingAfter reads the number back
            // from the row just above the show-more row.
            view.setTag("ShowMoreView" + position);
        }
        return view;
    }

    protected long getTagId(View v) {
        Object tag = v.getTag();
        // Only a positive Long counts; any other tag, including null, gives -1.
        return ((tag instanceof Long) && ((long) tag > 0)) ? (long) tag : -1;
    }

    /**
     * Calculate the remaining number of rows after an index point in a LinearLayout, at most 10
     */
    public static int remainingAfter(View v, ViewGroup parent, int totalRows) {

        // The child before v must carry a "ShowMoreView" tag; substring(12) drops those twelve
        // characters, and an unparsable rest gives 0. Example: "ShowMoreView4" with 12 rows gives
        // min(10, 12 - 5) = 7.
        int childIndex = parent.indexOfChild(v);
        View previousChild = parent.getChildAt(childIndex - 1);
        String tag = (String) previousChild.getTag();
        int position = HashUtil.parseIntOrDefault(tag.substring(12), 0);

        return Math.min(10,
                totalRows - (position + 1));
    }

    private void onShowMoreClicked(ViewGroup parent, Context context, View v) {
        // Toggled first so the recount triggered below uses the new state.
        collapsed = !collapsed;
        int remainingRows = remainingAfter(v, parent, getCursor().getCount());
        bindShowMoreButton(context, v, collapsed, remainingRows);

        // Tagged after bindShowMoreButton, because that method clears the tag.
        if (remainingRows > 0) {
            v.setTag("ShowMoreButton" + remainingRows);
        } else {
            v.setTag("ShowLessButton");
        }
        // Makes the list call getCount and getView again, which moves the show-more row to its new
        // position.
        notifyDataSetChanged();
    }

    public View createShowMoreView(ViewGroup parent) {
        View row;
        final Context context = parent.getContext();

        LayoutInflater li = LayoutInflater.from(context);
        row = li.inflate(LayoutIds.show_more_row, parent, false);
        ViewGroup content = (ViewGroup) getContentView(row);

        if (margin != 0 && content.getLayoutParams() != null && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).setMargins(margin, 0, margin, 0);
        }

        if (lastRow) {
            // The theme state list is tried first, then the even-row drawable; if neither
            // resolves, the background is unchanged.
            Drawable bg = Theme.buildStateList("details_row_bg_last", true);
            if (bg == null) {
                bg = Theme.getDrawable(context, ResourceIdsTwo.drawableEvenRow);
            }

            if (bg != null) {
                ResourceUtils.setBackground(content, bg);
            }
        }

        if (lastRow) {
            TextView text2 = (TextView) row.findViewById(ResourceIds.show_more_text);
            Integer textColor = Theme.ColorLookup.of(context).withResId(ResourceIdsOne.row_secondary_text).resolve();
            if (textColor != null) {
                text2.setTextColor(textColor);
            }
        }

        // Rows beyond the threshold, at most 10: 12 rows with a threshold of 5 give 7.
        int maxVisible = Math.min(10, getCursor().getCount() - getMaxVisibleRows());
        bindShowMoreButton(context, row, collapsed, maxVisible);
        // The handler keeps this parent, in which remainingAfter looks for the row before the
        // button.
        row.setOnClickListener((v) -> onShowMoreClicked(parent, context, v));
        return row;
    }

    public static void bindShowMoreButton(Context applicationContext, View row, boolean collapsed, int maxVisible) {
        TextView text2 = (TextView) row.findViewById(ResourceIds.show_more_text);
        ImageView icon = (ImageView) row.findViewById(ResourceIds.show_more_icon);
        // Collapsed means all rows are showing, so the button offers to show less; otherwise it
        // shows how many more rows there are.
        if (collapsed) {
            text2.setText(applicationContext.getString(StringIds.show_less));
            icon.setImageResource(ResourceIdsTwo.ic_collapse);
        } else {
            text2.setText(applicationContext.getString(StringIds.show_more_count,
                    maxVisible));

            icon.setImageResource(ResourceIdsTwo.ic_expand);
        }
        // Clears any old tag; callers that need one set it afterwards.
        row.setTag(null);
    }

    /**
     * @param v     row view
     * @param value background as Drawable or int res
     */
    protected void setRowBackground(View v, Object value) {
        if (v != null) {
            // A Drawable or null goes to setBackground, an Integer is used as a resource id, and
            // any other type is ignored.
            if (value != null && !(value instanceof Drawable)) {
                if (value instanceof Integer) {
                    v.setBackgroundResource((Integer) value);
                }
            } else {
                ResourceUtils.setBackground(v, (Drawable) value);
            }
        }
    }

    /**
     * Sets bmp or placeholderDrawable onto imageview
     */
    protected void setImage(Bitmap bmp, ImageView iv, Drawable placeholderDrawable) {
        if (iv != null) {
            if (bmp != null) {
                // A null bitmap shows the placeholder instead.
                iv.setImageBitmap(bmp);
            } else {
                iv.setImageDrawable(placeholderDrawable);
            }
        }
    }

    /**
     * Loads an image from the url into the image view
     */
    protected void loadImage(ImageView iv, String url, Drawable placeholder) {
        ImageUtil.ImageViewRequest.forUrl(iv, url)
                .setPlaceholder(placeholder).load();
    }

    /**
     * Sets the text of the view and, when given, its text color and left image.
     *
     * @param textView              Main text view
     */
    protected void bindTextView(TextView textView, String firstLine, Integer secondaryLineColor, final Drawable leftDrawable) {

        if (textView != null) {
            textView.setText(firstLine);

            // A null color or drawable leaves the view's current value, so a recycled view keeps
            // its earlier color or image.
            if (secondaryLineColor != null) {
                textView.setTextColor(secondaryLineColor);
            }

            if (leftDrawable != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            }
        }
    }

    /**
     * Collects every view of the row by id into a ViewCache stored as a tag on the row
     */
    public ViewCache createViewCache(View v) {
        final ViewCache vc = new ViewCache();
        ViewWalker wkr = new ViewWalker();
        wkr.walk(v, new ViewWalker.Callback() {
            @Override
            public void onView(View view) {
                vc.putView(view.getId(), view);
            }
        });
        // Stored under the holder tag, where getHolder and subclasses read it back.
        v.setTag(ResourceIds.holder, vc);
        return vc;
    }

    protected void applyMargin(ViewGroup v) {
        // Same margin rule as bindRow, for any extra group a subclass passes in.
        if (margin != 0 && v != null && v.getLayoutParams() != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(margin, 0, margin, 0);
        }
    }

    protected void bindDetails(Context context, View v, Cursor c, List<String> headerColumns, String key) {
        bindDetailsHeader(context, v, c, headerColumns, key, null);
    }

    /**
     * Uses the cursor position to determine if a new header should be added, by comparing with the previous row's header.
     */
    protected void bindDetailsHeader(Context context, View v, Cursor c, List<String> headerColumns,
                                     String key, String key2) {

        LinearLayout detailsPanel = (LinearLayout) getHolder(v).getView(ResourceIds.details_panel);
        if (detailsPanel != null) {
            // Hidden first; shown again only if a header is added below.
            setVisible(detailsPanel, false);

            int pos = c.getPosition();
            StringBuilder headerTitle = new StringBuilder();
            // headerIndex stays -1 when no listed column exists; then only the first row can get a
            // header.
            int headerIndex = buildHeaderTitle(c, headerTitle, headerColumns);

            boolean leadingHeader = false;
            //if we are not the first row, check to see if the previous row has the same sorting value as the current row, if so don't add a header, otherwise add one.
            if (pos <= 0) {
                leadingHeader = true;
            } else if (headerIndex > -1) {
                // Moves to the previous row to compare titles and must move back, because the
                // caller keeps reading the current row. Example: "Mon" followed by "Mon" adds no
                // header, while "Mon" followed by "Tue" adds one.
                c.moveToPosition(pos - 1);
                StringBuilder prevHeaderTitle = new StringBuilder();
                buildHeaderTitle(c, prevHeaderTitle, headerColumns);
                leadingHeader = !prevHeaderTitle.toString().equals(headerTitle.toString());
                c.moveToPosition(pos);
            }

            if (leadingHeader) {
                // Old header views are removed only here; a row without a header just keeps the
                // panel hidden.
                detailsPanel.removeAllViews();
                if (!TextUtils.isEmpty(headerTitle)) {
                    ViewUtil.DialogBuilder dialog = ViewUtil.DialogBuilder.fromText(context, headerTitle.toString())
                            .setSidePadding(margin);
                    if (lastRow) {
                        dialog.setPrimaryText("details_");
                        dialog.setTopMargin(context.getResources().getDimensionPixelSize(DimenIds.button_padding_small));
                    }
                    detailsPanel.addView(dialog.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    setVisible(detailsPanel, true);
                } else if (pos <= 0 && !TextUtils.isEmpty(key)) {
                    View theHeader;
                    if (!TextUtils.isEmpty(key2)) {
                        theHeader = ViewUtil.createTwoLineView(context, key, key2);

                    } else {
                        ViewUtil.DialogBuilder dialog = ViewUtil.DialogBuilder.fromText(context, key)
                                .setSidePadding(margin);
                        if (lastRow) {
                            dialog.setPrimaryText("details_");
                            dialog.setTopMargin(context.getResources().getDimensionPixelSize(DimenIds.button_padding_small));
                        }
                        theHeader = dialog.build();
                    }
                    detailsPanel.addView(theHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    setVisible(detailsPanel, true);
                }
            }
        }
    }

    public void applyTextColors(View v, Context context) {
        boolean tinted = shouldTintText();
        setSecondaryTextColor((TextView) v.findViewById(ResourceIds.title_text), context, tinted);
        setSecondaryTextColor((TextView) v.findViewById(ResourceIds.main_text), context, tinted);
        setSecondaryTextColor((TextView) v.findViewById(ResourceIds.subtitle_text), context, tinted);
        setPrimaryTextColor((TextView) v.findViewById(ResourceIds.primary_text), context, tinted);
        setPrimaryTextColor((TextView) v.findViewById(ResourceIds.info_text), context, tinted);
        setPrimaryTextColor((TextView) v.findViewById(ResourceIds.detail_text), context, tinted);
        setPrimaryTextColor((TextView) v.findViewById(ResourceIds.description_text), context, tinted);
        setPrimaryTextColor((TextView) v.findViewById(ResourceIds.extra_text), context, tinted);
        View separator = v.findViewById(ResourceIds.separator);
        if (separator != null) {
            Integer separatorColor = Theme.ColorLookup.of(context).withResId(ResourceIdsOne.row_separator).resolve();
            if (separatorColor != null) {
                separator.setBackgroundColor(separatorColor);
            }
        }
    }

    private int buildHeaderTitle(Cursor c, StringBuilder headerTitle, List<String> headerColumns) {
        int headerIndex = -1;
        // Stops at the first column with a non-empty value; headerIndex follows the last existing
        // column checked. Example: with columns track then day, an empty track and a day of "Mon"
        // give the title "Mon" and the day column's index.
        for (int i = 0; i < headerColumns.size() && TextUtils.isEmpty(headerTitle); i++) {
            String headerColumn = headerColumns.get(i);
            if (!TextUtils.isEmpty(headerColumn)) {
                try {
                    // A missing column throws, which is logged below, and the loop goes on to the
                    // next column.
                    int columnIndex = c.getColumnIndexOrThrow(headerColumn);
                    if (columnIndex > -1) {
                        headerIndex = columnIndex;
                        String header = c.getString(columnIndex);
                        if (!TextUtils.isEmpty(header)) {
                            headerTitle.append(header);
                        }
                    }
                } catch (Exception x) {
                    Logger.debug("com.selbero.azimov.adapter.RowAdapter", "Error in getHeaderTitleAndIndex");
                }
            }
        }
        return headerIndex;
    }

    /**
     * Adds a single header above the first row
     */
    protected void bindDetailsSingle(Context context, View v, Cursor c, String key) {

        LinearLayout detailsPanel = (LinearLayout) getHolder(v).getView(ResourceIds.details_panel);
        if (detailsPanel != null) {

            // Always cleared, so recycled rows past the first lose an old header.
            detailsPanel.removeAllViews();

            int pos = c.getPosition();
            //only add a header if needed.
            if (pos <= 0 && !TextUtils.isEmpty(key)) {
                ViewUtil.DialogBuilder dialog = ViewUtil.DialogBuilder.fromText(context, key)
                        .setSidePadding(margin);
                if (lastRow) {
                    dialog.setPrimaryText("details_");
                }
                detailsPanel.addView(dialog.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                setVisible(detailsPanel, true);
            }
        }
    }

    protected View getContentView(View row) {
        // Without a content child, the row itself takes margins, backgrounds, clicks and
        // selection.
        return ((row.findViewById(ResourceIds.content)) != null) ? row.findViewById(ResourceIds.content) : row;
    }

    protected Drawable getRowBackground(Context context) {
        return lastRow ? Theme.getDrawable(context, ResourceIdsTwo.drawableEvenRow) : Theme.getDrawable(context, ResourceIdsTwo.drawableOddRow);
    }

    protected int getTaggedPosition(View v) {
        Object tag = v.getTag(ResourceIds.VIEW_TAG_LAYOUT_ID);
        return tag != null ? (int) tag : 0;
    }

    public static int getMaxVisibleRows() {
        return AppConfig.getListShowMoreThreshold();
    }


    protected ViewCache getHolder(View v) {
        return (ViewCache) v.getTag(ResourceIds.holder);
    }

    private boolean hasShowMore() {
        // Needs expanded, a cursor and more rows than the threshold; with a threshold of 5,
        // exactly 5 rows show no button.
        return expanded && cursor != null && super.getCount() > getMaxVisibleRows();
    }

    @Override
    public int getCount() {
        // Caps the visible rows at the threshold, or shows all once opened, and adds one for the show more row.
        return hasShowMore() ? (Math.min(super.getCount(), visibleRowCap()) + 1) : super.getCount();
    }

    protected void setVisible(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void bindTag(View row, Object dataId) {
        // Tagged on both views: clicks deliver the content view, while getTagId reads the row
        // here.
        View checkedView = row.findViewById(ResourceIds.content);
        if (checkedView != null) {
            checkedView.setTag(dataId);
        }
        // general tag for getting an item by id
        row.setTag(dataId);
        long id = getTagId(row);
        // A row without a positive id keeps its current selected state.
        updateSelection(row, id);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected void setRowClickListener(View row, View.OnClickListener clickListener) {
        ViewGroup content = (ViewGroup) getContentView(row);

        if (clickListener != null) {
            content.setOnClickListener(v -> onRowClicked(clickListener, v));
        }
    }

    private void onRowClicked(View.OnClickListener clickListener, View v) {
        // The listener runs before the selection changes.
        clickListener.onClick(v);

        // Selection is tracked only in tablet portrait; elsewhere selectedId stays as it was.
        if (AppUtils.isTabletPortrait()) {
            if (selectedView != null && selectedView.get() != null) {
                selectedView.get().setSelected(false);
                selectedView.clear();
            }

            v.setSelected(true);
            selectedView = new WeakReference<>(v);
            // v is the content view tagged by bindTag, so this id matches later updateSelection
            // calls.
            selectedId = getTagId(v);
        }
    }

    protected void updateSelection(View v, long id) {
        if (id != -1) {
            boolean selected = selectedId == id;
            getContentView(v).setSelected(selected);
        }
    }

    public void setIndexEnabled(boolean enable) {
        this.indexEnabled = enable;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        try {
            // With no indexer, or on any exception, returns 0; the two methods below fall back the
            // same way.
            return (indexer != null) ? indexer.getPositionForSection(sectionIndex) : 0;
        } catch (Exception x) {
            Logger.logError("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", x);
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            return (indexer != null) ? indexer.getSectionForPosition(position) : 0;
        } catch (Exception x) {
            Logger.logError("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", x);
            return 0;
        }
    }

    @Override
    public Object[] getSections() {
        try {
            return (indexer != null) ? indexer.getSections() : new Object[0];
        } catch (Exception x) {
            Logger.logError("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", x);
            return new Object[0];
        }
    }

    /**
     * Applies the default secondary text color.
     */
    public void setDefaultTextColor(TextView t, Context c) {
        setSecondaryTextColor(t, c, false);
    }

    public void setPrimaryTextColor(TextView tv, Context context, boolean useTinted) {
        if (tv != null) {
            int textResource = useTinted ? ResourceIdsOne.row_primary_text_tinted : ResourceIdsOne.row_primary_text;
            Integer textColor = Theme.ColorLookup.of(context).withResId(textResource).resolve();
            if (textColor != null) {
                tv.setTextColor(textColor);
            }
        }
    }

    public void setSecondaryTextColor(TextView tv, Context context, boolean useTinted) {
        if (tv != null) {
            int textResource = useTinted ? ResourceIdsOne.row_secondary_text_tinted : ResourceIdsOne.row_secondary_text;
            Integer textColor = Theme.ColorLookup.of(context).withResId(textResource).resolve();
            if (textColor != null) {
                tv.setTextColor(textColor);
            }
        }
    }

    protected void setText2(TextView text2, String text2Content) {
        bindTextView(text2, text2Content, null, null);
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
        // collapsed is always the inverse of expanded after this call, so expanding starts capped
        // at the threshold.
        this.collapsed = !expand;
    }

    /**
     * setting the theme state on the details screen
     */
    public void markAsLastRow() {
        // Set once; nothing in this class clears it.
        this.lastRow = true;
    }

    @Override
    public void onFileReady(String url, File outputFile, String year, boolean broadcast) {
    }

    protected boolean shouldTintText() {
        // A subclass returning true switches applyTextColors to the tinted color resources.
        return false;
    }
}
