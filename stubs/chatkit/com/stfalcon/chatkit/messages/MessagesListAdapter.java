/*
 * Stand-in for the ChatKit UI library, which no registry here serves: only the members that the
 * SDK calls, written from its callers.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows messages newest first: a message whose author id is senderId is outgoing, any other
 * incoming. A registered content type whose checker answers true picks the holder; else an image
 * or the text shows. A long press selects a message once selection mode is enabled.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    private static class Item<MESSAGE> {
        final MESSAGE message;
        boolean selected;

        Item(MESSAGE message) {
            this.message = message;
        }
    }

    private static final int SELECTED_COLOR = Color.parseColor("#802196F3");

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<Item<MESSAGE>> items = new ArrayList<>();
    private SelectionListener selectionListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /**
     * ChatKit also puts a date header above the new message when it falls on a different day from
     * the current first one; this stub adds only the message.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, new Item<>(message));
        notifyItemInserted(0);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /**
     * ChatKit also builds date headers between appended messages of different days; here only the
     * messages are appended.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> list = new ArrayList<>(messages);
        if (reverse) Collections.reverse(list);
        int start = items.size();
        for (MESSAGE message : list) items.add(new Item<>(message));
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void unselectAllItems() {
        for (Item<MESSAGE> item : items) item.selected = false;
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0 and 1: the default holder; 2 + 2 i and 3 + 2 i: registered type i; odd codes are outgoing
    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position).message;
        String authorId = message.getUser().getId();
        int outgoing = (senderId == null ? authorId == null : senderId.equals(authorId)) ? 1 : 0;
        for (int i = 0; i < holders.contentTypes.size(); i++) {
            MessageHolders.ContentType type = holders.contentTypes.get(i);
            if (type.checker.hasContentFor(message, type.type)) return 2 + 2 * i + outgoing;
        }
        return outgoing;
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageHolders.BaseMessageViewHolder holder;
        if (viewType < 2) {
            holder = new DefaultHolder(parent.getContext(), viewType == 1);
        } else {
            MessageHolders.ContentType type = holders.contentTypes.get(viewType / 2 - 1);
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    viewType % 2 == 1 ? type.outgoingLayout : type.incomingLayout, parent, false);
            try {
                holder = type.holder.getConstructor(View.class).newInstance(view);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + type.holder.getName(), e);
            }
        }
        selectOnLongPress(holder);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        Item<MESSAGE> item = items.get(position);
        holder.onBind(item.message);
        holder.itemView.setSelected(item.selected);
        holder.itemView.setBackgroundColor(item.selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    /**
     * Only a long press toggles selection here; in ChatKit a long press starts selection mode,
     * after which a short tap also toggles a message.
     */
    private void selectOnLongPress(final MessageHolders.BaseMessageViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (selectionListener == null || position == RecyclerView.NO_POSITION) return false;
                items.get(position).selected = !items.get(position).selected;
                notifyItemChanged(position);
                int count = 0;
                for (Item<MESSAGE> item : items) if (item.selected) count++;
                selectionListener.onSelectionChanged(count);
                return true;
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private class DefaultHolder extends MessageHolders.BaseMessageViewHolder<MESSAGE> {
        private final TextView text;
        private final ImageView image;

        DefaultHolder(Context context, boolean outgoing) {
            super(new LinearLayout(context));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setGravity(outgoing ? Gravity.END : Gravity.START);
            layout.setPadding(16, 8, 16, 8);
            text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.parseColor(outgoing ? "#C8E6C9" : "#EEEEEE"));
            text.setPadding(16, 8, 16, 8);
            image = new ImageView(context);
            layout.addView(text);
            layout.addView(image, new LinearLayout.LayoutParams(240, 240));
        }

        /**
         * ChatKit's default holders also show the message time and, for incoming messages, the
         * author's avatar; this one shows only the text or the image, and getCreatedAt is never
         * read.
         */
        @Override
        public void onBind(MESSAGE message) {
            String url = message instanceof MessageContentType.Image
                    ? ((MessageContentType.Image) message).getImageUrl() : null;
            text.setVisibility(url == null ? View.VISIBLE : View.GONE);
            image.setVisibility(url == null ? View.GONE : View.VISIBLE);
            if (url == null) {
                text.setText(message.getText());
            } else {
                imageLoader.loadImage(image, url);
            }
        }
    }
}
