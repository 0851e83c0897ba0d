/*
 * Holds one social feed post with its likes and comments, and reconciles the incoming like list
 * with the user's own like state kept by LikeManager. The constructor reads LikeManager to set
 * notLiked. When a change is still unsynced, it adds or removes the current attendee's own
 * SocialLike and adjusts likeCount to match. setLiked later applies a toggle to the same list and
 * counter in memory. SocialLike entries compare equal by attendeeId alone, which is what lets
 * contains and remove find the user's own entry.
 */
package app.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import analytics.PictureInfo;
import app.adapter.Post;
import app.sync.AttendeeSyncManager;

public class SocialMessage implements Post {

    // Unique message ID
    private final String uuid;
    private final List<String> tags;
    private final boolean enabled;

    private String title;
    private Attendee event;
    private PictureInfo image;
    private PictureInfo thumbnail;

    private String link;
    private String text;
    /**
     * A counter taken from the constructor and adjusted for the own like; it need not equal
     * socialLikes.size().
     */
    private int likeCount;
    /**
     * The constructor's counter plus one per addComment call; getCommentCount returns the list
     * size instead.
     */
    private int commentCount;

    private boolean pinned;
    /**
     * True unless the stored own value is 1; setLiked uses it to decide whether to add or remove.
     */
    private boolean notLiked = false;

    private final List<SocialLike> socialLikes;
    private final List<AgendaEntry> comments;

    private Date date;

    public SocialMessage(final String uuid, final String title, final Attendee event, final Date date, final int likeCount, final int commentCount, final PictureInfo image, final PictureInfo thumbnail, final String text, final List<SocialLike> likes, final List<AgendaEntry> comments,
    final boolean pinned, List<String> tags, final boolean enabled, final String link) {
        this.uuid = uuid;
        this.title = title;
        this.event = event;
        this.date = date;
        this.image = image;
        this.thumbnail = thumbnail;
        this.text = TextUtils.isEmpty(text) ? "" : text;
        // Non-null lists are kept by reference, so later additions and removals also change the
        // caller's list.
        this.socialLikes = likes != null ? likes : new ArrayList<>();
        this.comments = comments != null ? comments : new ArrayList<>();
        this.pinned = pinned;

        this.likeCount = likeCount;
        this.commentCount = commentCount;

        this.tags = tags;
        this.enabled = enabled;
        this.link = link;

        this.notLiked  = !LikeManager.getInstance().isStored(uuid);

        SocialLike own = new SocialLike();
        DataObject cachedAttendee = AttendeeSyncManager.getInstance().getCachedAttendee();
        if(cachedAttendee != null) {
            own.attendeeId = cachedAttendee.getSerial();
            own.userName = cachedAttendee.name();
            boolean liked = LikeManager.getInstance().isLiked(uuid);

            // A pending change overrides what the incoming list says. For example, likeCount 5
            // with the own entry and a pending unlike gives 4 without it; a pending like with no
            // own entry gives 6 with it.
            if(liked ) {
                // Remove the own like while it is still unliked
                if(notLiked) {
                    // The count drops only if the own entry was actually in the list and the count
                    // is positive, so it never goes below 0.
                    if(this.socialLikes.remove(own) && likeCount > 0) {
                        this.likeCount-=1;
                    }
                } else {
                    if(!this.socialLikes.contains(own)) {
                        this.socialLikes.add(own);
                        this.likeCount+=1;
                    }
                }
            }
        }
    }

    public void addComment(final AgendaEntry comment) {
        comments.add(comment);
        commentCount++;
    }

    public AgendaEntry getComment(int position) {
        // Any position outside the list returns null instead of throwing.
        return comments.size() > position && position >= 0 ? comments.get(position) : null;
    }

    public void setLiked(final boolean value) {
        SocialLike sl = new SocialLike();
        DataObject cachedAttendee = AttendeeSyncManager.getInstance().getCachedAttendee();
        // Without a cached attendee nothing changes, not even notLiked.
        if(cachedAttendee == null) {
            return;
        }
        sl.attendeeId = cachedAttendee.getSerial();
        sl.userName = cachedAttendee.name();

        // Only a real flip changes the list and the count; repeating the current state just
        // rewrites notLiked. Nothing is persisted here, since LikeManager.saveLike is a separate
        // call.
        if(value && notLiked) {
            socialLikes.add(sl);
            likeCount++;
        } else if(!value && !notLiked) {
            socialLikes.remove(sl);
            likeCount--;
        }
        notLiked = !value;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public long getEventId() {
        return event.getSerial();
    }

    public String getEventImageUrl() {
        return event.getLink();
    }

    public String getEventName() {
        return event.name();
    }

    public int getTotalComments() {
        return commentCount;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getLink() {
        return link;
    }


    public PictureInfo getThumbnail() {
        return thumbnail;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<SocialLike> getSocialLikes() {
        return socialLikes;
    }

    public int getCommentCount() {
        return comments.size();
    }

    public String getAuthor() {
        return title;
    }

    public PictureInfo getImage() {
        return image;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isEventPublic()
    {
        return event.hasSerial();
    }

    public boolean isNotLiked() {
        return notLiked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class SocialLike implements Parcelable {
        public String userName;
        public long attendeeId;
        /**
         * LikeManager.saveSocialLikes checks this flag and stores only selected entries. It is not
         * written to a Parcel, so an unparceled entry gets the initializer's true.
         */
        public boolean selected = true;

        public SocialLike() {
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses attendeeId only and ignores userName and selected.
            return obj instanceof SocialLike && ((SocialLike) obj).attendeeId == attendeeId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Fields are written and read back in the same order: userName, then attendeeId.
            parcel.writeString(this.userName);
            parcel.writeLong(this.attendeeId);
        }

        protected SocialLike(Parcel in) {
            this.userName = in.readString();
            this.attendeeId = in.readLong();
        }

        public static final Parcelable.Creator<SocialLike> CREATOR = new Parcelable.Creator<SocialLike>() {
            @Override
            public SocialLike createFromParcel(Parcel source) {
                return new SocialLike(source);
            }

            @Override
            public SocialLike[] newArray(int size) {
                return new SocialLike[size];
            }
        };

        @Override
        public int hashCode() {
            // The hash comes from attendeeId, which keeps it consistent with equals.
            return Long.valueOf(this.attendeeId).hashCode();
        }
    }

    public void setThumbnail(PictureInfo thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImage(PictureInfo image) {
        this.image = image;
    }
}
