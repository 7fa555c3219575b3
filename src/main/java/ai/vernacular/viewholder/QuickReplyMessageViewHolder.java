/*
 * Binds an incoming chat message that offers one-shot quick reply buttons below its text. Only
 * buttons not yet marked clicked are inflated. A click sends a button-type OutgoingMessage with
 * the payload and label to that button's listener. It then clears the row and marks every quick
 * reply on the message clicked. The state lives on the message's Button objects, so a later bind
 * hides the row only while getQuickReplyButtons returns those same objects.
 */
package ai.vernacular.viewholder;

import ai.vernacular.R;
import ai.vernacular.model.OutgoingMessage;
import ai.vernacular.ui.ChatKitMessage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;

public class QuickReplyMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatKitMessage> {

    private TextView messageText;
    private LinearLayout buttonContainer;

    public QuickReplyMessageViewHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.messageText);
        buttonContainer = itemView.findViewById(R.id.button_container);
    }

    @Override
    public void onBind(final ChatKitMessage chatKitMessage) {
        super.onBind(chatKitMessage);
        // Recycled holders may still hold views from another message, so the row is emptied before
        // rebuilding.
        buttonContainer.removeAllViews();
        messageText.setText(chatKitMessage.getText());
        for (final ChatKitMessage.Button quickReplyButton : chatKitMessage.getQuickReplyButtons()) {
            // After any one click every button is flagged. For example, three replies with one
            // clicked become three flagged, and zero are drawn on the next bind.
            if (!quickReplyButton.isClicked()) {
                TextView quickButton = (TextView) LayoutInflater.from(buttonContainer.getContext())
                        .inflate(R.layout.item_quick_button, buttonContainer, false);
                quickButton.setText(quickReplyButton.getDisplayText());
                quickButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OutgoingMessage outgoingMessage =
                                new OutgoingMessage(OutgoingMessage.button, quickReplyButton.getPayload());
                        outgoingMessage.setDisplayText(quickReplyButton.getDisplayText());
                        quickReplyButton.clickListener.onClick(outgoingMessage);
                        // The click is passed on first. Then every button in the row is removed
                        // and marked clicked, so a later bind shows none of them.
                        buttonContainer.removeAllViews();
                        // This uses the message captured at bind time, so the flags land on the
                        // message whose button was pressed.
                        for (ChatKitMessage.Button button : chatKitMessage.getQuickReplyButtons()) {
                            button.setIsClicked(true);
                        }
                    }
                });
                buttonContainer.addView(quickButton);
            }
        }
        // Asks the container to redraw after its children were replaced. Removing the views inside
        // the click handler takes effect without a rebind.
        buttonContainer.invalidate();
    }
}
