/*
 * Builds the chat list adapter, adding two custom message kinds to the library's defaults:
 * quick-reply and button-menu messages, each with its own view holder and its own incoming and
 * outgoing layouts. One shared content checker picks the kind for each message by comparing the
 * message's type string with the incoming-message type codes. A message that matches neither is
 * left to the default holders that MessageHolders provides.
 */
package ai.vernacular.adapter;

import ai.vernacular.R;
import ai.vernacular.model.IncomingMessage;
import ai.vernacular.ui.ChatKitMessage;
import ai.vernacular.viewholder.MenuButtonMessageViewHolder;
import ai.vernacular.viewholder.QuickReplyMessageViewHolder;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * Adapter class for the message list in the chat room
 * Two custom ViewHolders used for these types:
 *
 * 1. Quick Reply
 * 2. Button menu
 */
public class MessageAdapter extends MessagesListAdapter<ChatKitMessage> {

    /**
     * Each ID is both the key given to registerContentType and a case in the checker's switch, so
     * the two values must stay distinct.
     */
    private static final byte CONTENT_TYPE_QUICK_REPLY = 121;
    private static final byte CONTENT_TYPE_MENU_BUTTON = 122;

    /**
     * ChatKit compares senderId with each message's user ID to choose the incoming or the outgoing
     * layout of a registered type.
     */
    public MessageAdapter(String senderId, ImageLoader imageLoader) {
        super(senderId, getMessageHolders(), imageLoader);
    }

    /**
     * This is static because its result is passed to super() in the constructor, before any
     * instance exists.
     */
    private static MessageHolders getMessageHolders() {
        MessageHolders.ContentChecker<ChatKitMessage> contentChecker =
                new MessageHolders.ContentChecker<ChatKitMessage>() {
                    @Override
                    public boolean hasContentFor(ChatKitMessage message, byte type) {

                        switch (type) {
                            case CONTENT_TYPE_QUICK_REPLY:
                                // The type is compared with equals called on the message's type,
                                // so that type must not be null.
                                return message.getType().equals(IncomingMessage.MessageTypes.quickReply);
                            case CONTENT_TYPE_MENU_BUTTON:
                                return message.getType().equals(IncomingMessage.MessageTypes.buttonMenu);
                        }
                        // Any other type byte reports no content, so the custom holder for it is
                        // not used.
                        return false;
                    }
                };
        return new MessageHolders()
                .registerContentType(
                        CONTENT_TYPE_QUICK_REPLY,
                        QuickReplyMessageViewHolder.class,
                        R.layout.item_incoming_quick_reply_message,
                        R.layout.item_outgoing_quick_reply_message,
                        contentChecker)
                .registerContentType(
                        CONTENT_TYPE_MENU_BUTTON,
                        MenuButtonMessageViewHolder.class,
                        R.layout.item_incoming_button_message,
                        R.layout.item_outgoing_button_message,
                        contentChecker);
    }

}
