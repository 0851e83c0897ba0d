/*
 * Builds a schedule row for a Meeting, together with an activity held by a weak reference.
 * createView inflates or reuses the layout from getLayoutId. It then fills the favorite control,
 * time range, name, subtitle, thumbnail and date background, and sends a tap to ActionRouter.
 * Configuration flags, read at construction and on each bind, decide whether the separator and the
 * thumbnail container show. Subclasses can swap the layout by overriding getLayoutId.
 */
package analytics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.FavoriteView;

import app.adapter.ListItem;
import app.config2.AppConfig;
import app.content.Event;
import app.content.Meeting;
import app.content.ResourceUtils;
import app.content.Theme;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.util.ActionRouter;

import java.lang.ref.WeakReference;
import java.util.Date;

public class EventItemView implements ListItem {

    private final Meeting event;
    private final WeakReference<FragmentActivity> activityRef;
    private boolean showRating;

    public EventItemView(Meeting event, FragmentActivity activity) {
        this.event = event;
        activityRef = new WeakReference<>(activity);
        // Computed once when the item is created, so later config changes apply only to new items.
        showRating = AppConfig.isEventLeftImageInScheduleEnabled()
                || AppConfig.isCategoryColorInScheduleEnabled();
    }

    @Override
    public View createView(View convertView) {
        FragmentActivity activity = activityRef.get();
        // Once the activity has been collected, an empty view is returned instead of inflating
        // against it.
        if (activity == null) {
            return new View(Controller.getAppContext());
        }
        String timeAsText = formatTime();

        // Any non-null convertView is reused as is, so it must come from the same layout.
        if (convertView == null) {
            convertView = View.inflate(activity, getLayoutId(), null);
        }

        FavoriteView favoriteView = convertView.findViewById(ResourceIds2.favoriteView);

        favoriteView.bindDefault(event, "", activity);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse; an empty
        // or null color skips the call.
        if (!TextUtils.isEmpty(event.getColor())) {
            favoriteView.setSeparatorColor(Color.parseColor(event.getColor()));
        }
        favoriteView.setSeparatorVisible(showRating);

        TextView titleView = convertView.findViewById(ResourceIds2.timeText);
        titleView.setText(timeAsText);
        // The content description passes the same time text through Event.formatDashTitle for
        // accessibility services.
        titleView.setContentDescription(Event.formatDashTitle(timeAsText));

        TextView nameView = convertView.findViewById(ResourceIds2.nameText);
        nameView.setText(event.name());

        TextView description = convertView.findViewById(ResourceIds2.subtitleText);
        description.setText(event.getSubtitle());

        convertView.setOnClickListener(view -> EventItemView.this.onItemClick(view));

        View itemImage = convertView.findViewById(ResourceIds2.thumbnailContainer);

        // This only hides the container; nothing here makes it visible.
        if (!AppConfig.isShowMeetingRowThumbnail()) {
            itemImage.setVisibility(View.GONE);
        }

        ImageView thumbnailView = convertView.findViewById(ResourceIds2.thumbnailImage);

        String imageUrl = event.getTopRightImage();
        // The thumbnail is set only when there is a URL. Otherwise the image is cleared.
        if (thumbnailView != null && !TextUtils.isEmpty(imageUrl)) {
            Drawable drawable = Theme.getDrawableByName(imageUrl, true);
            thumbnailView.setImageDrawable(drawable);
        } else if (thumbnailView != null) {
            thumbnailView.setImageDrawable(null);
        }

        View dateDrawer = convertView.findViewById(ResourceIds2.dateDrawer);
        // The date background is rebuilt from the theme on every bind.
        Theme.DrawableLookup dateBuilder = Theme.DrawableLookup.of(activity).withResId(ResourceIdsOne.dateBackground);
        ResourceUtils.setBackground(dateDrawer, dateBuilder.build());

        return convertView;
    }

    private String formatTime() {
        // Passing null as the format leaves the choice of format to Event.formatRangeWithFormat.
        return Event.formatRangeWithFormat(event.getStartTime(), event.getEndTime(), null);
    }

    private void onItemClick(View view) {
        ActionRouter.refresh(event);
    }

    @Override
    public Date getDate() {
        return event.getStartTime();
    }

    /**
     * Subclasses override this to change the layout. The returned layout must contain every id
     * looked up in createView, since only the thumbnail image lookup is null-checked.
     */
    protected int getLayoutId() {
        return ResourceIds.eventItemLayout;
    }

}
