/*
 * Fills one list row from a SocialMessage: linkified message text, event name, comment count,
 * relative time, an attachment image and the event image as avatar. The constructor resolves the
 * line limit once from the theme and links the LikeView to its count text, so each bind reuses
 * both. bind also installs two click listeners. The comment button refreshes an Attendee built
 * from the message's event id. A tap on the row plays a short bounce and routes to the message
 * detail, keyed by the message UUID.
 */
package ui.profile;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.view.LikeView;

import analytics.Nav;
import app.content.Attendee;
import app.content.SocialMessage;
import app.content.Theme;
import resources.R;
import app.util.ActionRouter;
import app.util.HashtagUtil;
import app.util.ImageUtil;
import app.util.ViewUtil;

public class CommentViewHolder extends RecyclerView.ViewHolder  {
    public TextView nameText;
    public TextView bodyText;
    public TextView timeText;
    public TextView likeCountText;
    public TextView commentCountText;
    public ImageView attachmentImage;
    private final ImageView avatar;
    private final LikeView likeView;
    private final ImageView commentIcon;
    private final View commentButton;
    private final View root;
    private int maxLines;

    public CommentViewHolder(View v) {
        super(v);

        final Integer linesImage  = Theme.DimenLookup.of(v.getContext())
                .withResId(R.integer.guide_profile_comments_message_line_count)
                .resolveInteger();

        // Falls back to 4 lines when the theme lookup returns null, so the later setMaxLines call
        // never unboxes a null.
        maxLines = linesImage == null ? 4 : linesImage;

        nameText = v.findViewById(R.id.nameText);
        bodyText = v.findViewById(R.id.bodyText);
        timeText = v.findViewById(R.id.timeText);
        likeCountText = v.findViewById(R.id.likeCountText);
        attachmentImage = v.findViewById(R.id.imageAttachment);
        commentIcon = v.findViewById(R.id.commentIcon);
        commentCountText = v.findViewById(R.id.commentCount);
        avatar = v.findViewById(R.id.avatar);
        likeView = v.findViewById(R.id.like);
        // Ties the like control to its count text once, before any bind calls setMessage on it.
        likeView.setTextView(likeCountText);
        commentButton = v.findViewById(R.id.commentButton);
        root = v;
    }

    public void bind(final SocialMessage message) {
        likeView.setMessage(message);

        // The accessibility description reports whether the message has comments; a count of zero
        // or below reads as "uncommented".
        if (message.getTotalComments() > 0) {
            commentIcon.setContentDescription("commented");
        } else {
            commentIcon.setContentDescription("uncommented");
        }

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the comment button routes a refresh for an Attendee created from the
                // message's event id.
                ActionRouter.refresh(new Attendee(message.getEventId()));
            }
        });

        nameText.setMaxLines(maxLines);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        // LinkMovementMethod makes the hashtag links from linkifyHashtags tappable, while the text
        // is still cut with an ellipsis after maxLines lines.
        nameText.setMovementMethod(LinkMovementMethod.getInstance());

        // set message
        nameText.setText(HashtagUtil.linkifyHashtags(message));
        bodyText.setText(message.getEventName());

        // comments
        final int totalComments = message.getTotalComments();

        // With no comments the count is made INVISIBLE rather than GONE, so it keeps its space and
        // the row layout does not shift between bindings.
        if (totalComments > 0) {
            commentCountText.setText(String.valueOf(totalComments));
            commentCountText.setVisibility(View.VISIBLE);
        } else {
            commentCountText.setVisibility(View.INVISIBLE);
        }

        // relative time
        final CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(message.getDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        // Measured against the current clock with one-second granularity; for example, a message
        // from 90 seconds ago reads "1 minute ago". The text only changes when the row is bound
        // again.
        timeText.setText(relativeTime);

        // load message image?
        HashtagUtil.loadImage(message, attachmentImage);

        // event host
        ImageUtil.ImageViewRequest.forUrl(avatar, message.getEventImageUrl())
                .setPlaceholderStyle(ViewUtil.PlaceholderType.ATTENDEE)
                .load();

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grows the row from 100% to 105% around its own center (pivot 0.5, 0.5 relative
                // to itself) with a bounce, as tap feedback while the detail route opens.
                final ScaleAnimation anim = new ScaleAnimation(
                        1.0f, 1.05f, 1.0f, 1.05f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new BounceInterpolator());
                root.startAnimation(anim);

                // open this message detail
                final Nav params = new Nav("/psn_message");
                // The detail route identifies the message by its UUID, passed as the serial.
                params.setSerial(message.getUuid());
                ActionRouter.routeDefault(params);
            }
        });
    }
}
