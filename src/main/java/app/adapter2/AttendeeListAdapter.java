/*
 * Lists live-stream messages from a cursor, optionally with a header message pinned above them.
 * When a header is set, getCount adds one row, position 0 becomes a combined view of the header
 * message and a reply-count banner, and later positions are shifted down by one before they reach
 * CursorAdapter. The static bindMessage fills a message row with author, time, avatar, text and
 * thread button, and it serves both cursor rows and the header. The combined header view is tagged
 * with Boolean true so getView never passes it to CursorAdapter as a reusable row.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.AttendeeMessage;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Attendee;
import app.content.Theme;
import app.favorites.LiveStreamMessageDao;
import app.resources.PluralIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.ui2.LiveStreamFragment;
import app.util.DateUtil;
import app.util.ImageUtil;
import app.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.time.RelativeTimeFormatter;

/**
 * Display AttendeeMessage instances.
 *
 * The comments area shows the attendee name and image and the posted time.
 */
public class AttendeeListAdapter extends CursorAdapter {

    private final Context appContext;
    private final String eventId;
    /**
     * Null means a plain list. setHeader only stores the value, and count and positions change the
     * next time the list asks for them.
     */
    private AttendeeMessage header;
    /**
     * Listener for thread button taps on this adapter's rows.
     */
    private LiveStreamFragment.ItemSelectedListener clickListener;

    public AttendeeListAdapter(
            Context context,
            Fragment fragment,
            String eventId,
            LiveStreamFragment.ItemSelectedListener clickListener) {
        // No cursor at first, with auto-requery on; the cursor is supplied later through the
        // CursorAdapter API.
        super(context, null, true);
        this.eventId = eventId;
        this.clickListener = clickListener;
        header = null;
        // The fragment must be attached here, or getActivity returns null; the application context
        // is used to inflate the header.
        this.appContext = fragment.getActivity().getApplicationContext();
    }

    public void setHeader(AttendeeMessage header) {
        this.header = header;
    }

    public static View bindMessage(
            AttendeeMessage message,
            View view,
            Context context,
            String eventId,
            boolean hasHeader,
            LiveStreamFragment.ItemSelectedListener clickListener,
            int position) {
        // With no context the view is returned unbound.
        if (context == null) return view;

        Attendee attendee = new Attendee(message.getSerial());

        // Ordinary rows carry the attendee serial as their tag, which is never equal to the
        // Boolean true that marks the header.
        view.setTag(attendee.getSerial());

        // Attendee details.
        TextView name = (TextView) view.findViewById(ResourceIds2.messageAuthor);
        name.setTextColor(Theme.getColor(context, ResourceIdsOne.messageTitleColor));
        name.setText(getDisplayName(message, attendee));

        TextView position2 = (TextView) view.findViewById(ResourceIds2.messageDetail);
        // Only the color is set here; the text of this view is not changed by this method.
        position2.setTextColor(Theme.getColor(context, ResourceIdsOne.messageTitleColor));

        // Time of posting.
        TextView time = (TextView) view.findViewById(ResourceIds2.messageTime);
        // Unsynced messages show a fixed string instead of a time.
        if (message.isSynchronised()) {
            Date date = DateUtil.parseUtcDateTime(message.getTimestamp());
            // If the timestamp cannot be parsed, the time view is left as it was.
            if (date != null) {
                String timeLocale = AppConfig.getSessionLiveMessageLocale();
                // With no configured locale the device default is used.
                Locale locale = timeLocale == null ? Locale.getDefault() : new Locale(timeLocale);

                String timeFormat = AppConfig.getSessionLiveMessageDateFormat();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat, locale);

                // The formatter is built from the message time, the configured date format and the
                // DAYS unit, and it is formatted against the current time.
                RelativeTimeFormatter timeFormatter =
                        new RelativeTimeFormatter.Builder().dateFormat(simpleDateFormat).unit(
                                RelativeTimeFormatter.TimeUnit2.DAYS).time(date.getTime()).build();
                time.setText(timeFormatter.format(System.currentTimeMillis()));
            }
        } else {
            time.setText(StringIds.messageNotSynced);
        }

        bindAvatar(message, view, context, attendee);

        // Bind the comment message.
        TextView commentView = (TextView) view.findViewById(ResourceIds2.messageText);
        commentView.setTextColor(Theme.getColor(context, ResourceIdsOne.messageTextColor));
        commentView.setText(message.getMessage());

        bindThreadButton(message, view, context, eventId, hasHeader, clickListener, position);
        return view;
    }


    /**
     * Anonymous and moderator messages show a configured name instead of the attendee's name.
     */
    private static String getDisplayName(AttendeeMessage message, Attendee attendee) {
        String name;
        // Anonymous is checked first, so an anonymous message with moderator status still shows
        // the anonymous name.
        if (message.isAnonymous()) {
            name = AccessibilityStrings.streamAnonymousName();
        } else if (message.getStatus() == LiveStreamMessageDao.ModerationStatus.MODERATOR) {
            name = AccessibilityStrings.streamModeratorName();
        } else {
            name = attendee.name();
        }
        return name;
    }


    /**
     * Bind the avatar image.  Bind a default and clear OnClickListener for an anonymous message.
     * Bind the 'moderator' icon and a null OnClickListener for a moderator message.
     * Otherwise bind the user profile image and set an OnClickListener for the attendee.
     */
    private static void bindAvatar(AttendeeMessage message, View view, Context context, Attendee attendee) {
        ImageView avatar = view.findViewById(ResourceIds2.messageAvatar);
        if (message.isAnonymous()) {
            avatar.setImageDrawable(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.ATTENDEE));
            avatar.setOnClickListener(null);
            avatar.setClickable(false);
        } else if (message.getStatus() == LiveStreamMessageDao.ModerationStatus.MODERATOR) {
            avatar.setImageResource(ResourceIdsTwo.moderatorAvatar);
            avatar.setOnClickListener(null);
            avatar.setClickable(false);
        } else {
            // Setting a click listener makes the avatar clickable again on a recycled row that a
            // previous anonymous or moderator bind had disabled.
            ImageUtil.ImageViewRequest.forUrl(avatar, attendee.getLink())
                    .setPlaceholderStyle(ViewUtil.PlaceholderType.ATTENDEE).load();
            avatar.setOnClickListener(v -> {
                openAttendee(attendee, v);
            });
        }
    }


    private static void bindThreadButton(AttendeeMessage message,
                                         View view,
                                         Context context,
                                         String eventId,
                                         boolean hasHeader,
                                         LiveStreamFragment.ItemSelectedListener clickListener,
                                         int position) {

        // hasHeader is true both for the header itself and for every row while a header is set, so
        // the thread button only appears in the plain list.
        if (hasHeader) {
            // No thread button while a header message is shown.
            view.findViewById(ResourceIds2.threadButton).setVisibility(View.GONE);
        } else {
            view.findViewById(ResourceIds2.threadButton).setVisibility(View.VISIBLE);
            view.findViewById(ResourceIds2.threadButton).setOnClickListener(v -> {
                      notifyItemSelected(clickListener, position, v);
                  });

            // Bind the number of replies.
            TextView replies = (TextView) view.findViewById(ResourceIds2.replyCount);
            // The thread is loaded synchronously inside the bind call; only its row count is used,
            // and the cursor is closed right after.
            Cursor cursor = LiveStreamMessageDao.loadThread(
                    context,
                    eventId,
                    message.getUuid()).loadInBackground();
            replies.setText(String.valueOf(cursor.getCount()));
            cursor.close();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        boolean hasHeader = header != null;
        AttendeeListAdapter.bindMessage(
                new AttendeeMessage(cursor),
                view,
                context,
                eventId,
                hasHeader,
                clickListener,
                cursor.getPosition());
    }

    @Override
    public int getCount() {
        // For example, five messages plus a header give six rows.
        if (header != null) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // equals(true) boxes to Boolean, so only the tagged header layout matches and is dropped
        // instead of being rebound as a message row.
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag().equals(true)) {
            // convertView is our header, ignore it
            convertView = null;
        }

        if (header != null) {
            if (position == 0) {

                // The header is inflated anew on each call rather than reused.
                View headerView = LayoutInflater.from(appContext)
                        .inflate(ResourceIds.messageRow, parent, false);
                // The null listener and -1 position are never used, because hasHeader true takes
                // the branch that hides the thread button.
                headerView = bindMessage(header, headerView, appContext, eventId, true, null, -1);

                View topLevel =
                        LayoutInflater.from(appContext).inflate(ResourceIds.repliesHeader, parent, false);
                Cursor c = getCursor();
                // A null cursor counts as zero replies, and the plural form is chosen by the
                // count, e.g. 1 selects the singular text.
                int threadedSize = c == null ? 0 : c.getCount();
                TextView replies = ((TextView) topLevel.findViewById(ResourceIds2.replyCount));
                replies.setText(appContext.getResources().getQuantityString(
                        PluralIds.replies,
                        threadedSize,
                        threadedSize));

                LinearLayout fullResult = new LinearLayout(appContext);
                fullResult.setOrientation(LinearLayout.VERTICAL);
                fullResult.addView(headerView);
                fullResult.addView(topLevel);

                // This tag is what the check at the top of getView looks for.
                fullResult.setTag(true);
                return fullResult;
            } else {
                // count for the header.
                return super.getView(position - 1, convertView, parent);
            }
        } else {
            return super.getView(position, convertView, parent);
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every cursor row uses the same message layout.
        return LayoutInflater.from(context).inflate(ResourceIds.messageRow, parent, false);
    }

    /**
     * The clicked view is not used; the attendee's serial is broadcast as the changed attendee.
     */
    private static void openAttendee(Attendee attendee, View v) {
        Attendee.notifyAttendeeChanged(attendee.getSerial());
    }

    private static void notifyItemSelected(LiveStreamFragment.ItemSelectedListener clickListener,
                                           int position,
                                           View v) {
        // Receives the position passed from bindView and throws if the adapter was built with a
        // null listener.
        clickListener.onItemSelected(position);
    }
}
