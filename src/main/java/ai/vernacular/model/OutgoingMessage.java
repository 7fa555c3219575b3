package ai.vernacular.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the model for all outgoing messages
 *
 * This consists of the message types
 * being sent to the server:
 *
 * 1. ST -> Simple text message
 * 2. BM -> Button menu
 *
 * The display text is kept on this object as well
 * but is not sent to the server
 */
public class OutgoingMessage {

    // Message Type
    public static final String freeText = "ST";
    /**
     * Button taps are sent with type BM and the payload as the body.
     */
    public static final String button = "BM";

    // Type of the message, e.g. ST or BM
    private String messageType;
    private String body;
    private String displayText;

    public OutgoingMessage(String messageType, String body) {
        this.messageType = messageType;
        this.body = body;
    }

    /**
     * Kept only locally; toJson never includes it.
     */
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }

    // To Json method is used to convert from an OutgoingMessage
    // Object to a JsonObject
    public JSONObject toJson() throws JSONException{
        // Only type and body are sent, e.g. {"type":"ST","body":"hi"}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", messageType);
        jsonObject.put("body", body);
        return jsonObject;
    }

}
