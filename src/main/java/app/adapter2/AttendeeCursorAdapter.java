/*
 * Binds attendee rows from a cursor into a recycled row layout, filling in the name with company,
 * a subtitle, a favorite button, an optional thumbnail and a strip of top-right icons. The
 * constructor reads the thumbnail, favorite and rounding settings once, and they hold for the
 * adapter's life. bindRow lets the base class bind first, then fills the views kept in the row's
 * ViewCache. The top-right icons are looked up on the disk executor and added back on the UI
 * thread by posting to their holder. The shared ImageLoader is called from getView, newRowView and
 * bindRow, as well as for each thumbnail load.
 */
package app.adapter2;

import android.app.Activity;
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import app.config2.AppConfig;
import app.content.Attendee;
import app.content.ResourceUtils;
import app.content.Theme;
import app.favorites.EventFavoriteDao;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;
import app.util.AppUtils;
import app.util.ViewUtil;

/**
 * Attendee rows with name, subtitle, favorite button, thumbnail and top-right icons.
 */
public class AttendeeCursorAdapter extends RowAdapter2 {

    private final boolean showThumbnails;
    private final boolean canFavorite;
    private final boolean roundedThumbnails;
    private final Drawable placeholderDrawable;
    /**
     * One loader is shared by every row of this adapter and receives each thumbnail load from
     * bindRoundedThumbnail.
     */
    private ImageLoader thumbnailHelper = new ImageLoader();

    private String subtitle = "";
    /**
     * Passed to bindDetailsSingle on each bind and stays null until setSectionKey is called.
     */
    private String sectionKey;
    /**
     * Read once at construction, so a user change later does not affect this adapter's favorite
     * buttons.
     */
    private final long currentUserId;

    public AttendeeCursorAdapter(Activity activity, View.OnClickListener rowListener) {
        super(activity, null, rowListener);
        currentUserId = AttendeeSyncManager.getInstance().getUserId();
        // The cast throws if the activity is not a FragmentActivity; the host is later handed to
        // each FavoriteView.
        this.fragmentHost = (FragmentActivity) activity;

        showThumbnails = AppConfig.isShowAttendeeRowThumbnail();
        canFavorite = AppConfig.isFavoriteSeparatorEnabledFor("attendee");
        roundedThumbnails = Theme.getFlag("attendee_row_thumbnail_rounded_enabled", false);
        placeholderDrawable = ViewUtil.getPlaceholder(
                Controller.getAppContext(),
                ViewUtil.PlaceholderType.ATTENDEE);
    }

    public AttendeeCursorAdapter(Activity activity) {
        // The default click listener expects the row tag to be the Long attendee id that bindRow
        // stores with bindTag.
        this(activity, (view) -> {
            Attendee.notifyAttendeeChanged((Long) view.getTag());
        });
        this.subtitle = EventFavoriteDao.getColumns();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // convertView is null when the base class inflated a new row, and it is passed to the
        // loader as is.
        thumbnailHelper.attach(convertView);
        return view;
    }

    @Override
    public void bindRow(View view, Context context, Cursor cursor) {
        super.bindRow(view, context, cursor);
        // sectionKey may still be null here if setSectionKey was never called.
        super.bindDetailsSingle(context, view, cursor, sectionKey);

        thumbnailHelper.onTick();
        ViewCache cache = (ViewCache) view.getTag(ResourceIds2.viewCacheTag);
        long attendeeId = cursor.getLong(Attendee.COLUMN_ID);
        String name = cursor.getString(Attendee.COLUMN_NAME);
        String company = cursor.getString(Attendee.COLUMN_COMPANY);
        String imageUrl = cursor.getString(Attendee.COLUMN_IMAGE_URL);
        // This local value from the cursor is the one shown, and it hides the subtitle field of
        // the same name.
        String subtitle = cursor.getString(Attendee.COLUMN_SUBTITLE);

        Attendee attendee = new Attendee(attendeeId);

        bindTag(view, attendeeId);
        bindFavorite(view, attendee);

        TextView nameTextView = (TextView) cache.getView(ResourceIds2.rowTitle);
        // Name and company are joined with one space; a null company leaves the name alone.
        String cellName = company == null ? name : name + " " + company;
        // For example, name "Ana" with company "Acme" gives "Ana Acme", which is also used as the
        // accessibility text.
        setText2(nameTextView, cellName);
        nameTextView.setContentDescription(cellName);

        TextView subtitleView = (TextView) cache.getView(ResourceIds2.rowSubtitle);
        // Null or empty subtitles hide the view, so a recycled row does not keep the previous
        // attendee's subtitle.
        if (!TextUtils.isEmpty(subtitle)) {
            setVisible(subtitleView, true);
            setText2(subtitleView, subtitle);
        } else {
            setVisible(subtitleView, false);
        }

        // Called before the main thumbnail so the icon holder is cleared before the background
        // lookup starts.
        bindThumbnails(view, context, cache, attendeeId, attendee);

        bindRoundedThumbnail(attendeeId, cache, imageUrl);
    }

    protected void bindFavorite(View view, Attendee attendee) {
        ViewCache cache = (ViewCache) view.getTag(ResourceIds2.viewCacheTag);
        FavoriteView favoriteView = (FavoriteView) cache.getView(ResourceIds2.favoriteButton);
        if (null != favoriteView) {
            // The current user's own row gets no favorite button.
            if (attendee.getSerial() == currentUserId) {
                // INVISIBLE keeps the button's space in the layout, so the title lines up with the
                // other rows.
                favoriteView.setVisibility(View.INVISIBLE);
            } else {
                // canFavorite is passed through as the flag, and the view is made visible again in
                // case a recycled row hid it.
                favoriteView.bindWithFlag(attendee, "", this.fragmentHost, canFavorite);
                favoriteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View newRowView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newRowView(context, cursor, parent);
        thumbnailHelper.onFrame();
        return view;
    }

    /**
     * Binds the thumbnail, or hides it when thumbnails are turned off.
     */
    protected void bindRoundedThumbnail(long attendeeId, ViewCache cache, String imageUrl) {
        RoundedImageView roundedImageView =
                (RoundedImageView) cache.getView(ResourceIds2.rowThumbnail);
        if (roundedImageView != null) {
            if (showThumbnails) {
                roundedImageView.setVisibility(View.VISIBLE);
                // Oval only when the theme flag was set at construction.
                roundedImageView.setOval(roundedThumbnails);
                thumbnailHelper.load(attendeeId, roundedImageView, imageUrl, placeholderDrawable);
            } else {
                // Hidden.
                roundedImageView.setVisibility(View.GONE);
            }
        }
    }

    private static void addThumbnail(View view, long attendeeId, String top_right_image,
                                     Context context, LinearLayout layout) {
        // Skip if the row has been recycled for another attendee in the meantime.
        if (view.getTag().equals(attendeeId) && AppUtils.isNotEmpty(top_right_image)) {
            // The drawable is found by its resource name, as given in the attendee's data
            // extension.
            Drawable drawable = ResourceUtils.getDrawableByName(
                    context,
                    top_right_image);
            ImageView imageView = new ImageView(layout.getContext());
            imageView.setImageDrawable(drawable);
            layout.addView(imageView);
        }
    }

    private static void postTopRightImage(
                            Attendee attendee,
                            LinearLayout layout,
                            View view,
                            long attendeeId,
                            Context context) {
        // Runs on the disk executor thread because bindThumbnails calls this from there.
        String top_right_image = attendee.getDataExtension("top_right_image_resource");
        // post moves the view work back to the UI thread, where addThumbnail re-checks the row tag
        // before adding.
        layout.post(() -> addThumbnail(view, attendeeId, top_right_image, context, layout));
    }

    protected void bindThumbnails(View view, Context context, ViewCache cache, long attendeeId, Attendee attendee) {
        LinearLayout thumbnailsHolder = (LinearLayout) cache.getView(ResourceIds2.topRightIcons);

        if (thumbnailsHolder != null) {
            // Clear the thumbnails.
            thumbnailsHolder.removeAllViews();

            // The lookup finishes later; by then the row may have been rebound to another
            // attendee, which the tag check in addThumbnail handles.
            AppExecutors.getDisk().execute(() -> {
                postTopRightImage(attendee, thumbnailsHolder, view, attendeeId, context);
            });
        }
    }

    public void setSectionKey(String section) {
        this.sectionKey = section;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.attendeeRow;
    }

    /**
     * Column used for the section index.
     */
    @Override
    protected int getIndexColumn(Cursor cursor) {
        // Rows are indexed by company, so the section index follows the company column, not the
        // name.
        return Attendee.COLUMN_COMPANY;
    }
}
