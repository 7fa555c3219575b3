package ai.vernacular.model;

import ai.vernacular.core.User;
import ai.vernacular.ui.ChatKitMessage;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the model for all incoming messages from
 * the server
 *
 * This consists of a Json converter to convert
 * all the messages from the server to the following ChatKitMessage
 * objects:
 *
 * 1. ST -> Simple text message
 * 2. IM -> Image message
 * 3. QM -> Quick Reply buttons message
 * 4. BM -> Button menu
 */
public class IncomingMessage {

    /**
     * Field names inside each button JSON object; the display text key is "names".
     */
    private static class Button {
        static final String DISPLAY_TEXT = "names";
        static final String PAYLOAD = "payload";
    }

    // Message strings
    private static final String MESSAGE_TYPE = "type";
    private static final String MESSAGE_BODY = "body";
    private static final String MESSAGE_TEXT = "text";
    private static final String MESSAGE_BUTTONS = "buttons";
    private static final String MESSAGE_IMAGE = "image_url";

    private ChatKitMessage.Button.ClickListener clickListener;

    public IncomingMessage(ChatKitMessage.Button.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Message Type
    public static class MessageTypes {
        public static final String freeText = "ST";
        public static final String buttonMenu = "BM";
        public static final String quickReply = "QM";
        public static final String image = "IM";
    }

    // Converts all the Json to the ChatKitMessage object
    // A null date is replaced with the current date
    public ChatKitMessage fromJson(JSONObject response, User user, Date date) throws JSONException {
        // Missing body or text throws JSONException, so every message needs both.
        JSONObject body = response.getJSONObject(MESSAGE_BODY);

        String text = body.getString(MESSAGE_TEXT);

        if (date == null) date = new Date();

        // A type with no case below keeps only its text, the same as ST.
        String messageType = response.getString(MESSAGE_TYPE);
        ChatKitMessage chatKitMessage = new ChatKitMessage(user, text, date, messageType);
        switch (messageType) {
            // If a 'ST' (simple text) was received
            // just return the message as it is
            // since the constructor already does this
            case MessageTypes.buttonMenu:
                // Buttons are optional; without the key the message has none set.
                if (body.has(MESSAGE_BUTTONS))
                    chatKitMessage.setMenuButtons(jsonToButtonArray(body.getJSONArray(MESSAGE_BUTTONS)));
                break;
            case MessageTypes.quickReply:
                if (body.has(MESSAGE_BUTTONS))
                    chatKitMessage.setQuickReplyButtons(jsonToButtonArray(body.getJSONArray(MESSAGE_BUTTONS)));
                break;
            case MessageTypes.image:
                if (body.has(MESSAGE_IMAGE))
                    chatKitMessage.setImageUrl(body.getString(MESSAGE_IMAGE));
                break;
                default:
                    break;
        }
        return chatKitMessage;
    }

    // Converts button array from json to the 'Button' object
    private ArrayList<ChatKitMessage.Button> jsonToButtonArray(JSONArray buttonsArray) throws JSONException {
        ArrayList<ChatKitMessage.Button> buttons = new ArrayList<>();
        for (int i = 0; i < buttonsArray.length(); i++) {
            JSONObject buttonObj = buttonsArray.getJSONObject(i);
            ChatKitMessage.Button button = new ChatKitMessage.Button(
                    buttonObj.getString(Button.DISPLAY_TEXT), buttonObj.getString(Button.PAYLOAD)
            );
            // Every button shares the listener given to this converter.
            button.setClickListener(clickListener);
            buttons.add(button);
        }
        return buttons;
    }

    // To convert all of the data to a JsonObject
    // This is used to store the data in SQLite DB
    public static JSONObject fromChatKitMessage(ChatKitMessage chatKitMessage) throws JSONException {
        JSONObject message = new JSONObject();
        message.put(MESSAGE_TYPE, chatKitMessage.getType());
        JSONObject body = new JSONObject();
        body.put(MESSAGE_TEXT, chatKitMessage.getText());
        switch (chatKitMessage.getType()){
            case MessageTypes.buttonMenu:
                // Assumes the button list is present for BM and QM messages; buttonArrayToJson
                // iterates it directly.
                body.put(MESSAGE_BUTTONS, buttonArrayToJson(chatKitMessage.getMenuButtons()));
                break;
            case MessageTypes.quickReply:
                body.put(MESSAGE_BUTTONS, buttonArrayToJson(chatKitMessage.getQuickReplyButtons()));
                break;
            case MessageTypes.image:
                body.put(MESSAGE_IMAGE, chatKitMessage.getImageUrl());
                break;
                default:
                    break;
        }
        message.put(MESSAGE_BODY, body);
        return message;
    }

    // To convert all of the button array to a JsonObject
    // This is used to store the data in SQLite DB
    private static JSONArray buttonArrayToJson(ArrayList<ChatKitMessage.Button> buttons) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (ChatKitMessage.Button button : buttons) {
            JSONObject buttonObject = new JSONObject();
            buttonObject.put(Button.DISPLAY_TEXT, button.getDisplayText());
            buttonObject.put(Button.PAYLOAD, button.getPayload());
            jsonArray.put(buttonObject);
        }
        return jsonArray;
    }

}
