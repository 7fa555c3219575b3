/*
 * Checks the conversion between ChatKitMessage and the JSON that IncomingMessage reads. A message
 * written by fromChatKitMessage and parsed back by fromJson should keep its text, type, author,
 * date, image URL and buttons, for the ST, IM, QM and BM types. It also checks how fromJson treats
 * server JSON that has no date or no buttons, and that a body without text is rejected with a
 * JSONException.
 */
package ai.vernacular.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import ai.vernacular.core.User;
import ai.vernacular.ui.ChatKitMessage;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    private final User bot = User.init(RuntimeEnvironment.getApplication()).setUserId("bot");
    /**
     * An empty listener kept in a field, so assertButtons can check that fromJson gives this same
     * object to every button it builds.
     */
    private final ChatKitMessage.Button.ClickListener listener = new ChatKitMessage.Button.ClickListener() {
        @Override
        public void onClick(OutgoingMessage outgoingMessage) {
        }
    };
    private final IncomingMessage incoming = new IncomingMessage(listener);

    @Test
    public void eachTypeSurvivesTheJsonRoundTrip() throws JSONException {
        Date date = new Date(1000);
        ChatKitMessage text = new ChatKitMessage(bot, "hi", date, "ST");
        ChatKitMessage image = new ChatKitMessage(bot, "look", date, "IM");
        image.setImageUrl("http://127.0.0.1/cat.png");
        ChatKitMessage quick = new ChatKitMessage(bot, "pick", date, "QM");
        quick.setQuickReplyButtons(buttons("Yes", "No"));
        ChatKitMessage menu = new ChatKitMessage(bot, "menu", date, "BM");
        menu.setMenuButtons(buttons("Help", "Hours"));

        // A plain ST message carries no image, so its image URL must come back null.
        ChatKitMessage back = roundTrip(text);
        assertEquals("hi", back.getText());
        assertEquals("ST", back.getType());
        assertSame(bot, back.getUser());
        assertEquals(date, back.getCreatedAt());
        assertNull(back.getImageUrl());

        assertEquals("http://127.0.0.1/cat.png", roundTrip(image).getImageUrl());

        ChatKitMessage quickBack = roundTrip(quick);
        assertEquals("pick", quickBack.getText());
        assertButtons(quickBack.getQuickReplyButtons(), "Yes", "No");
        // Quick replies and menu buttons go into separate lists, and the list the type does not
        // use stays null.
        assertNull(quickBack.getMenuButtons());

        ChatKitMessage menuBack = roundTrip(menu);
        assertButtons(menuBack.getMenuButtons(), "Help", "Hours");
        assertNull(menuBack.getQuickReplyButtons());
    }

    @Test
    public void serverJsonWithoutDateOrButtonsIsReadAndWithoutTextIsRejected() throws JSONException {
        ChatKitMessage message = incoming.fromJson(
                new JSONObject("{\"type\":\"BM\",\"body\":{\"text\":\"menu\"}}"), bot, null);
        assertNull(message.getMenuButtons());
        assertEquals(System.currentTimeMillis(), message.getCreatedAt().getTime(), 5000);
        try {
            incoming.fromJson(new JSONObject("{\"type\":\"ST\",\"body\":{}}"), bot, new Date());
            fail("a message without text was read");
        } catch (JSONException expected) {
            // rejected
        }
    }

    private ChatKitMessage roundTrip(ChatKitMessage message) throws JSONException {
        // Going through toString and a new JSONObject means the round trip uses only what survives
        // being written out as text, not the live object.
        JSONObject json = new JSONObject(IncomingMessage.fromChatKitMessage(message).toString());
        return incoming.fromJson(json, bot, message.getCreatedAt());
    }

    private static ArrayList<ChatKitMessage.Button> buttons(String... labels) {
        ArrayList<ChatKitMessage.Button> buttons = new ArrayList<>();
        // Each payload is the label with "payload " in front, which assertButtons uses to check
        // labels and payloads in order.
        for (String label : labels) buttons.add(new ChatKitMessage.Button(label, "payload " + label));
        return buttons;
    }

    private void assertButtons(ArrayList<ChatKitMessage.Button> buttons, String... labels) {
        assertEquals(labels.length, buttons.size());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], buttons.get(i).getDisplayText());
            assertEquals("payload " + labels[i], buttons.get(i).getPayload());
            // clickListener is read as a field, and every rebuilt button must hold the very
            // listener given to IncomingMessage.
            assertSame(listener, buttons.get(i).clickListener);
        }
    }
}
