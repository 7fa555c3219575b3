/*
 * Stand-in for the ChatKit UI library, which no registry here serves: only the members that the
 * SDK calls, written from its callers.
 */
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The content types registered for the list: each with its holder class, its incoming and
 * outgoing layouts and the checker that tells which messages it shows.
 */
public class MessageHolders {

    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    static class ContentType {
        final byte type;
        final Class<? extends BaseMessageViewHolder> holder;
        final int incomingLayout, outgoingLayout;
        final ContentChecker checker;

        ContentType(byte type, Class<? extends BaseMessageViewHolder> holder, int incomingLayout,
                    int outgoingLayout, ContentChecker checker) {
            this.type = type;
            this.holder = holder;
            this.incomingLayout = incomingLayout;
            this.outgoingLayout = outgoingLayout;
            this.checker = checker;
        }
    }

    final List<ContentType> contentTypes = new ArrayList<>();

    public <MESSAGE extends IMessage> MessageHolders registerContentType(
            byte type, Class<? extends BaseMessageViewHolder<MESSAGE>> holder,
            int incomingLayout, int outgoingLayout, ContentChecker<MESSAGE> contentChecker) {
        contentTypes.add(new ContentType(type, holder, incomingLayout, outgoingLayout, contentChecker));
        return this;
    }

    public abstract static class BaseMessageViewHolder<MESSAGE> extends RecyclerView.ViewHolder {

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage>
            extends BaseMessageViewHolder<MESSAGE> {

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
        }
    }
}
