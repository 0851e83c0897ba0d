package app.adapter2;

import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import analytics.Nav;
import app.content.SocialMessage;
import app.ui.ItemListLoader;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.HashtagUtil;

/**
 * The social wall: one card a message (author, time, text with its hash tags as links, picture);
 * a tap opens the message. Reaching the last card asks the loader for the messages after it.
 */
public class SocialMessageAdapter extends RecyclerView.Adapter<SocialMessageAdapter.MessageHolder> {
    private final List<SocialMessage> messages = new ArrayList<>();
    private String chatId;
    private ItemListLoader listener;
    private String requestedAfter;

    public void setMessages(List<SocialMessage> items) {
        messages.clear();
        messages.addAll(items);
        notifyDataSetChanged();
    }

    /** The wall's hash tag filter, kept when a message is opened. */
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setListener(ItemListLoader listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtils.dpToPx(12);
        card.setPadding(padding, padding, padding, padding);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageHolder(card);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        SocialMessage message = messages.get(position);
        holder.bind(message);
        // Each last message is asked after once, so a page that brings nothing new ends the paging.
        if (position == messages.size() - 1 && listener != null && !message.getUuid().equals(requestedAfter)) {
            requestedAfter = message.getUuid();
            listener.loadQuery(message.getUuid());
        }
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        private final TextView author;
        private final TextView time;
        private final TextView text;
        private final ImageView picture;

        MessageHolder(LinearLayout card) {
            super(card);
            author = new TextView(card.getContext());
            author.setTypeface(null, Typeface.BOLD);
            time = new TextView(card.getContext());
            text = new TextView(card.getContext());
            text.setMovementMethod(LinkMovementMethod.getInstance());
            picture = new ImageView(card.getContext());
            picture.setAdjustViewBounds(true);
            card.addView(author);
            card.addView(time);
            card.addView(text);
            card.addView(picture);
        }

        void bind(SocialMessage message) {
            author.setText(message.isEventPublic() ? message.getEventName() : "");
            time.setText(message.getDate() == null ? "" : DateUtils.getRelativeTimeSpanString(message.getDate().getTime(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            text.setText(HashtagUtil.linkifyHashtags(message));
            HashtagUtil.loadImage(message, picture);
            itemView.setOnClickListener(v -> open(message));
        }

        private void open(SocialMessage message) {
            Nav nav = new Nav("/psn_message");
            nav.setSerial(message.getUuid());
            nav.setSomeFilters(chatId);
            ActionRouter.routeDefault(nav);
        }
    }
}
