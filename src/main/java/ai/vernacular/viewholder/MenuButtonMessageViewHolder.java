/*
 * Binds an incoming chat message that carries a row of menu buttons below its text. One button
 * view is inflated per entry of getMenuButtons. A click builds a button-type OutgoingMessage from
 * that entry's payload and display text and hands it to the entry's own clickListener. Nothing
 * here hides or flags the buttons after a click, so they stay visible and can be pressed again.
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

public class MenuButtonMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatKitMessage> {

    private TextView messageText;
    private LinearLayout buttonContainer;

    public MenuButtonMessageViewHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.messageText);
        buttonContainer = itemView.findViewById(R.id.button_container);
    }

    @Override
    public void onBind(final ChatKitMessage chatKitMessage) {
        super.onBind(chatKitMessage);
        messageText.setText(chatKitMessage.getText());

        // The holder is recycled across messages, so it clears buttons from the previous bind
        // before adding new ones.
        buttonContainer.removeAllViews();
        for (final ChatKitMessage.Button menuButton : chatKitMessage.getMenuButtons()) {
            // The root of item_menu_button must be a TextView or this cast fails. Passing false
            // inflates against the container's layout params without attaching, since addView
            // below attaches it.
            final TextView button = (TextView) LayoutInflater.from(buttonContainer.getContext())
                    .inflate(R.layout.item_menu_button, buttonContainer, false);
            button.setText(menuButton.getDisplayText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OutgoingMessage outgoingMessage =
                            new OutgoingMessage(OutgoingMessage.button, menuButton.getPayload());
                    outgoingMessage.setDisplayText(menuButton.getDisplayText());
                    // The listener is read from the button when the click happens, not at bind
                    // time. If it is null, this line throws.
                    menuButton.clickListener.onClick(outgoingMessage);
                }
            });

            buttonContainer.addView(button);
        }

        buttonContainer.invalidate();
    }
}
