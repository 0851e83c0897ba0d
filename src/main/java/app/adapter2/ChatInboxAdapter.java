package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * One direct-message conversation, oldest first (DirectMessageDao.createMessageLoader: 0 _id,
 * 1 other attendee, 2 sent, 3 message, 4 timestamp, 5 synchronised): own messages at the end of
 * the row, received ones at its start.
 */
public class ChatInboxAdapter extends RowAdapter2 {

    public ChatInboxAdapter(Fragment fragment) {
        super(fragment.requireContext(), null, null);
    }

    @Override
    public void bindRow(View view, Context context, Cursor cursor) {
        this.bindTag(view, cursor.getLong(0));
        TextView text = (TextView) view.findViewById(ResourceIds2.rowTitle);
        this.setText2(text, cursor.getString(3));
        text.setGravity(cursor.getInt(2) == 1 ? Gravity.END : Gravity.START);
        view.findViewById(ResourceIds2.rowThumbnail).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.listRow;
    }
}
