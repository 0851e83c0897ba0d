package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.content.Attendee;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.ui2.DirectMessageListFragment;
import app.util.ViewUtil;

/**
 * The direct-message inbox: one row per conversation (DirectMessageDao.createInboxLoader: 0 _id,
 * 1 other attendee, 2 latest message, 3 message count, 4 read count), the other attendee's name
 * and picture, in bold while it holds unread messages; a tap opens the conversation.
 */
public class DirectMessageInboxAdapter extends RowAdapter2 {

    public DirectMessageInboxAdapter(Fragment fragment) {
        super(fragment.requireContext(), null, null);
    }

    @Override
    public void bindRow(View view, Context context, Cursor cursor) {
        final long otherId = cursor.getLong(1);
        Attendee other = new Attendee(otherId);
        this.bindTag(view, cursor.getLong(0));
        TextView title = (TextView) view.findViewById(ResourceIds2.rowTitle);
        this.setText2(title, other.name() + "\n" + cursor.getString(2));
        title.setTypeface(null, cursor.getInt(4) < cursor.getInt(3) ? Typeface.BOLD : Typeface.NORMAL);
        ImageView picture = (ImageView) view.findViewById(ResourceIds2.rowThumbnail);
        this.loadImage(picture, other.getLink(), ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.ATTENDEE));
        view.setOnClickListener(v -> DirectMessageListFragment.openMessages(otherId));
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.listRow;
    }
}
