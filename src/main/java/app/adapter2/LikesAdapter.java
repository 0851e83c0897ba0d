/*
 * Lists one SocialMessage in a RecyclerView: position 0 is a header with the message's title,
 * hashtag-linked description, photo, age and likers, and each later position shows one of its
 * comments (AgendaEntry). Both view holders extend BaseViewHolder and read the adapter's shared
 * summary field when they bind, so replacing it with setSummary changes what later binds and
 * clicks see. Taps on profiles go to ActionRouter. Tapping the likers opens the only liker
 * directly, or posts a LikePickerDialog through EventBus when there are several.
 */
package app.adapter2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EllipseView;
import analytics.Nav;
import app.content.AgendaEntry;
import app.content.Attendee;
import app.content.SocialMessage;
import app.content.Theme;
import resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.adapter2.ViewIds;
import app.util.ActionRouter;
import app.util.HashtagUtil;
import app.util.ImageUtil;
import app.util.ViewUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.LikeView;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import app.dialogs.DialogRequest;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.BaseViewHolder> {

    private Activity activity;
    /**
     * Shared by every holder and by likeClickListener; each reads it when it binds or is clicked,
     * not when it is created.
     */
    private SocialMessage summary;

    public LikesAdapter(SocialMessage summary, Activity activity) {
        this.summary = summary;
        this.activity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 comes only from getItemViewType for position 0, so exactly one header is inflated
        // per list.
        if (viewType == 0) {
            View v = inflater.inflate(ResourceIds.likesHeader, parent, false);
            return new HeaderViewHolder(v);
        }

        View v = inflater.inflate(ResourceIds.likesItem, parent, false);
        return new AttendeeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setSummary(SocialMessage summary) {
        this.summary = summary;
    }

    @Override
    public int getItemCount() {
        // One row per comment plus the header; for example 3 comments give 4 rows, and positions 1
        // to 3 show comments 0 to 2.
        return summary.getCommentCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        return 1;
    }

    // Base
    protected abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives the adapter position; holders take their data from summary rather than from a
         * per-row list.
         */
        public abstract void bind(int position);
    }

    private class HeaderViewHolder extends BaseViewHolder {

        private final TextView descriptionView;
        private final TextView titleView;
        private final EllipseFlowLayout likesLayout;
        private final ImageView coverView;
        private final ImageView photoView;
        private final TextView timeView;
        private final LikeView likeView;
        private final View actionView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            descriptionView = (TextView) itemView.findViewById(ViewIds.description);
            titleView = (TextView) itemView.findViewById(ViewIds.title);
            likesLayout = (EllipseFlowLayout) itemView.findViewById(ViewIds.likesFlow);
            coverView = (ImageView) itemView.findViewById(ViewIds.avatar);
            photoView = (ImageView) itemView.findViewById(ViewIds.photo);
            timeView = (TextView) itemView.findViewById(ViewIds.time);
            likeView = (LikeView) itemView.findViewById(ViewIds.likeButton);
            actionView = itemView.findViewById(ViewIds.profileArea);
        }

        // Setup the likes container
        private void setupLikes() {
            // Keeps the likers to two lines; names that do not fit are replaced by the ellipse
            // view below, which shows the hidden count, for example "5+".
            likesLayout.setMaxLines(2);
            likesLayout.setEllipseView(new EllipseView() {

                // One TextView is created per ellipse view and reused; its colour is set again on
                // every getView call.
                TextView textView = new AzimovTextView(activity);

                @Override
                public View getView() {
                    textView.setTextColor(Theme.getColor(activity, AttrIds.textColor));
                    return textView;
                }

                @Override
                public void setEllipseSize(int hidden) {
                    textView.setText(hidden + "+");
                }
            });

            // A tap anywhere on the likers row runs likeClickListener: one liker opens directly,
            // several open the picker, and none does nothing.
            likesLayout.setOnClickListener(likeClickListener);

            likeView.setMessage(summary);
            // The like button's listener only rebuilds the liker names from summary.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLikers();
                }
            });
        }

        // Show the people liking this
        private void showLikers() {
            // Clearing first lets bind and the like button both call this without piling up
            // duplicate names.
            likesLayout.removeAllViews();
            List<SocialMessage.SocialLike> likes = summary.getSocialLikes();
            if (likes.size() > 0) {
                for (int i = 0; i < likes.size(); i++) {
                    String like = likes.get(i).userName;
                    if (i > 0) like += ",";
                    TextView view = new AzimovTextView(Controller.getAppContext());
                    view.setTextColor(Theme.getColor(activity, AttrIds.textColor));
                    view.setText(like);
                    likesLayout.addView(view);
                }
            } else {
                TextView view = new AzimovTextView(Controller.getAppContext());
                view.setTextColor(Theme.getColor(activity, AttrIds.textColor));
                view.setText(StringIds.noLikes);
                likesLayout.addView(view);
            }
        }

        // Description text with clickable spans
        private void bindDescription() {
            SpannableString span = HashtagUtil.linkifyHashtags(summary);
            // Without LinkMovementMethod the hashtag spans would show but would not react to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionView.setText(span);
        }

        @Override
        public void bind(int position) {
            bindDescription();

            // Click event
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile built from the message's event id.
                    ActionRouter.refresh(new Attendee(summary.getEventId()));
                }
            });

            titleView.setText(summary.getEventName());

            // Photo
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Nav nav = new Nav("/view_image");

                    String url = "";
                    // The thumbnail URL is preferred over the full image. If neither exists, url
                    // stays empty and the tap does nothing.
                    if (summary.getThumbnail() != null) url = summary.getThumbnail().getUrl();
                    else if (summary.getImage() != null) url = summary.getImage().getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        nav.setTargetUrl(url);
                        ActionRouter.routeDefault(nav);
                    }
                }
            });
            HashtagUtil.loadImage(summary, photoView);

            ImageUtil.ImageViewRequest.forUrl(coverView, summary.getEventImageUrl())
                    .setPlaceholderStyle(ViewUtil.PlaceholderType.ATTENDEE)
                    .load();

            // The time is shown relative to now, with seconds as the finest unit, and is worked
            // out only at bind time, so it does not tick while the row stays on screen.
            CharSequence ago = DateUtils.getRelativeTimeSpanString(summary.getDate().getTime(),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timeView.setText(ago);

            // The layout is set up before it is filled, so the line limit and ellipse view apply
            // to the names added by showLikers.
            setupLikes();
            showLikers();
        }
    }

    /**
     * Copies the likes into an ArrayList because Bundle.putParcelableArrayList takes an ArrayList.
     * The copy also fixes the list handed to the dialog at the moment of the tap.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<SocialMessage.SocialLike> likes = new ArrayList<>(summary.getSocialLikes());
            if (likes.size() == 1) {
                long attendeeId = likes.get(0).attendeeId;
                ActionRouter.refresh(new Attendee(attendeeId));
            } else if (likes.size() > 1) {
                LikePickerDialog dialog = new LikePickerDialog();
                Bundle args = new Bundle();
                args.putParcelableArrayList(LikePickerDialog.ARG_LIKES, likes);
                dialog.setArguments(args);
                // The dialog is not shown here. A DialogRequest tagged "like_picker" is posted,
                // and whoever handles it on the bus shows the dialog.
                EventBus.post(new DialogRequest(dialog, "like_picker"));
            }
        }
    };

    /**
     * Static and without constructor arguments so the fragment framework can recreate it. The
     * likers travel in the arguments Bundle, so they survive that recreation.
     */
    public static class LikePickerDialog extends DialogFragment {

        private static final String ARG_LIKES = "arg_likes";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<SocialMessage.SocialLike> likes = getArguments().getParcelableArrayList(ARG_LIKES);
            // If the argument list is null, the array is empty and the dialog shows only its
            // title.
            String[] names = new String[likes == null ? 0 : likes.size()];
            if (likes != null) for (int i = 0; i < likes.size(); i++) {
                names[i] = likes.get(i).userName;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringIds.stringLikes)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            if (likes != null) {
                                // The tapped index i matches likes because names was filled from
                                // the same list in the same order.
                                long attendeeId = likes.get(i).attendeeId;
                                ActionRouter.refresh(new Attendee(attendeeId));
                            }
                        }
                    });

            return builder.create();
        }

    }

    private class AttendeeViewHolder extends BaseViewHolder {

        private final TextView nameView;
        private final TextView subtitleView;
        private final ImageView avatarView;
        private final TextView timeView;
        private final View rowView;

        public AttendeeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.title);
            subtitleView = (TextView) itemView.findViewById(ViewIds.description);
            avatarView = (ImageView) itemView.findViewById(ViewIds.avatar);
            timeView = (TextView) itemView.findViewById(ViewIds.time);
            rowView = itemView.findViewById(ViewIds.profileArea);
        }

        @Override
        public void bind(int position) {
            // Subtracts one to skip the header row, so position 1 reads comment 0.
            final AgendaEntry entry = summary.getComment(position - 1);

            // Holders are recycled, so a missing entry must clear the listener set on an earlier
            // bind, or the row would still open the previous comment's profile.
            if (entry == null) {
                rowView.setOnClickListener(null);
                rowView.setClickable(false);
            } else {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionRouter.refresh(new Attendee(entry.getEventId()));
                    }
                });
            }

            // Every text field is blanked for a missing entry, so no text from a recycled row is
            // left on screen.
            CharSequence ago = entry == null ? "" : DateUtils.getRelativeTimeSpanString(
                    entry.getDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timeView.setText(ago);
            nameView.setText(entry == null ? "" : entry.getEventType());
            subtitleView.setText(entry == null ? "" : entry.getText());

            // A missing entry passes a null URL. The ATTENDEE placeholder style is set in both
            // cases.
            ImageUtil.ImageViewRequest.forUrl(avatarView, entry == null ? null : entry.getEventLink())
                    .setPlaceholderStyle(ViewUtil.PlaceholderType.ATTENDEE)
                    .load();
        }
    }

}
