/*
 * Holds one chat message in the form the ChatKit message list reads: author, text, time, a type
 * code and an optional image URL. Bot messages can also carry quick-reply and menu buttons, set
 * after construction. Each Button keeps its label, the payload meant for the server, a click
 * listener and a flag recording whether it has already been used.
 */
package ai.vernacular.ui;

import ai.vernacular.core.User;
import ai.vernacular.model.OutgoingMessage;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class ChatKitMessage implements IMessage, MessageContentType, MessageContentType.Image {

    private String id;

    private String text;

    private Date createdAt;

    private User user;

    private ArrayList<Button> quickReplyButtons;

    private ArrayList<Button> menuButtons;

    private String type;

    private String imageUrl;

    public ChatKitMessage(User user, String messageBody, Date createdAt, String messageType){
        // The id is the low 64 bits of a random UUID written as a signed decimal, so it can begin
        // with a minus sign; two messages built with the same content still get different ids.
        this.id = String.valueOf(UUID.randomUUID().getLeastSignificantBits());
        this.user = user;
        this.text = messageBody;
        this.createdAt = createdAt;
        this.type = messageType;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public IUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public String getType() {
        return type;
    }

    /**
     * Both button lists stay null until their setter runs, so readers must handle null as well as
     * an empty list.
     */
    public ArrayList<Button> getQuickReplyButtons() {
        return quickReplyButtons;
    }

    public void setQuickReplyButtons(ArrayList<Button> quickReplyButtons) {
        this.quickReplyButtons = quickReplyButtons;
    }

    public ArrayList<Button> getMenuButtons() {
        return menuButtons;
    }

    public void setMenuButtons(ArrayList<Button> menuButtons) {
        this.menuButtons = menuButtons;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * isClicked starts false and changes only through setIsClicked. clickListener is a public
     * field and can also be assigned without setClickListener.
     */
    public static class Button {
        private String displayText, payload;
        public ClickListener clickListener;
        private boolean isClicked = false;

        public Button(String displayText, String payload){
            this.displayText = displayText;
            this.payload = payload;
        }

        public interface ClickListener{
            void onClick(OutgoingMessage outgoingMessage);
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public String getDisplayText() {
            return displayText;
        }

        public String getPayload() {
            return payload;
        }

        public boolean isClicked() {
            return isClicked;
        }

        public void setIsClicked(boolean isClicked) {
            this.isClicked = isClicked;
        }
    }
}
