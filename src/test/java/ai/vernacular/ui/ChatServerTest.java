/*
 * Runs VernacularChatActivity against ChatServerStub on a free port and checks the socket traffic,
 * what the screen shows and what it stores. Before each test the server is started, the SDK is
 * initialised, and user data is marked as sent. The helpers open the screen, wait for the first
 * shown message with input enabled, type and send text, and read back the stored rows.
 * server.received and server.kept show what the server got and kept for each sender.
 */
package ai.vernacular.ui;

import static ai.vernacular.ui.ChatScreen.input;
import static ai.vernacular.ui.ChatScreen.shown;
import static ai.vernacular.ui.ChatScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import ai.vernacular.R;
import ai.vernacular.core.User;
import ai.vernacular.core.VernacularSdk;
import ai.vernacular.db.MessagesDbHelper;
import ai.vernacular.server.ChatServerStub;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the chat screen does against the chat server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server records its traffic per sender, so every check looks up this device id.
     */
    private final String sender = String.valueOf(User.init(app).getDeviceId());
    private ChatServerStub server;
    private ActivityController<VernacularChatActivity> controller;

    @Before
    public void startServer() throws IOException {
        server = ChatScreen.startServer();
        VernacularSdk.init(app, ChatScreen.TOKEN);
        // Marked as sent so the SDK does not push a profile on connect; the profile test sets it
        // back to false.
        VernacularSdk.getSdkInstance().setUserDataSent(true);
    }

    @After
    public void stop() {
        if (controller != null) controller.close();
        server.stop();
    }

    @Test
    public void inputIsEnabledOnlyWhileConnectedWithTokenAndDeviceId() throws Exception {
        // Only created, not started, so the input must be disabled before any connection exists.
        controller = Robolectric.buildActivity(VernacularChatActivity.class, ChatScreen.start("Chat")).create();
        final EditText field = input(controller.get()).getInputEditText();
        assertFalse(field.isEnabled());
        controller.start().resume().visible();
        waitFor(() -> field.isEnabled());
        // The connect record for this sender should hold just the access token.
        assertEquals(Arrays.asList((Object) ChatScreen.TOKEN), server.received(sender, "connect"));

        MessagesDbHelper database = MessagesDbHelper.init(app);
        controller.pause().stop();
        waitFor(() -> !field.isEnabled());
        assertFalse(input(controller.get()).getButton().isEnabled());
        // After stop, init is expected to return a different helper, which shows the screen
        // released the one it held.
        MessagesDbHelper reopened = MessagesDbHelper.init(app);
        reopened.closeDataBase();
        assertNotSame(database, reopened);
    }

    @Test
    public void greetingComesOnlyWhenNoRecentMessageIsStored() throws Exception {
        open();
        waitFor(() -> shown(activity()).equals(Arrays.asList("bot: Hello! How can I help you?")));
        controller.close();

        open();
        // Settling gives a second get_started time to arrive. The count must stay at one, because
        // the stored greeting is recent.
        ChatScreen.settle();
        assertEquals(1, server.received(sender, "android:get_started").size());
        assertEquals(Arrays.asList("bot: Hello! How can I help you?"), shown(activity()));
    }

    @Test
    public void profileGoesOnFirstConnectionAndWhenTheServerAsks() throws Exception {
        VernacularSdk.login(User.init(app).setUserId("u7").setFirstName("Asha").setLastName("Rao")
                .setCustomProperties(new JSONObject("{\"plan\":\"gold\"}")));
        VernacularSdk.getSdkInstance().setUserDataSent(false);
        open();
        // the server asks, as it holds no profile yet, and the SDK sends it on its first connection
        waitFor(() -> server.received(sender, "android:user:info").size() == 2);
        // profile returns what the server holds for this sender: the user id arrives as clientId
        // and the custom properties as a nested map.
        Map<String, Object> profile = server.profile(sender);
        assertEquals("Asha", profile.get("firstName"));
        assertEquals("Rao", profile.get("lastName"));
        assertEquals("u7", profile.get("clientId"));
        assertEquals("gold", ((Map<?, ?>) profile.get("customProperties")).get("plan"));
        controller.close();

        open();
        waitFor(() -> input(activity()).getInputEditText().isEnabled());
        ChatScreen.settle();
        // On reopening, the count is expected to stay at two, because neither the server asks for
        // the profile nor the SDK sends it again.
        assertEquals(2, server.received(sender, "android:user:info").size());
    }

    @Test
    public void typedTextIsShownStoredAndSentAndBlankTextIsNot() throws Exception {
        connect();
        // The surrounding spaces are trimmed before the text is shown and sent, and the server
        // sends the same text back as the bot.
        send("  hello ");
        assertEquals("me: hello", shown(activity()).get(0));
        waitFor(() -> shown(activity()).get(0).equals("bot: hello"));
        assertEquals(1, server.received(sender, "message:user").size());
        assertEquals("{type=ST, body=hello}", server.received(sender, "message:user").get(0).toString());
        // Index 1, because the greeting is stored first. The stored author must be the SDK's
        // current user object itself.
        ChatKitMessage stored = stored().get(1);
        assertEquals("hello", stored.getText());
        assertSame(endUser(), stored.getUser());

        int count = shown(activity()).size();
        // Text made only of spaces must send nothing and add no row to the list.
        send("   ");
        ChatScreen.settle();
        assertEquals(1, server.received(sender, "message:user").size());
        assertEquals(count, shown(activity()).size());
    }

    @Test
    public void eachServerMessageTypeIsStoredAndShownAsTheBots() throws Exception {
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/cat.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // A 4 by 4 PNG is enough for the image view to get a decoded drawable.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            }
        });
        images.start();
        try {
            connect();
            // count is read after the user's own row appears, so waiting for count + 1 waits for
            // the bot's answer before the next send.
            for (String text : new String[]{"hi", "quick: A, B", "menu: X, Y",
                    "image: http://127.0.0.1:" + images.getAddress().getPort() + "/cat.png"}) {
                send(text);
                final int count = shown(activity()).size();
                waitFor(() -> shown(activity()).size() == count + 1);
            }
            // Newest first: above each user line sits the bot's answer to it, and the greeting is
            // the oldest row at the bottom.
            assertEquals(Arrays.asList("bot: [image]", "me: image: http://127.0.0.1:" + images.getAddress().getPort()
                    + "/cat.png", "bot: Menu", "me: menu: X, Y", "bot: Choose one", "me: quick: A, B",
                    "bot: hi", "me: hi", "bot: Hello! How can I help you?"), shown(activity()));
            // Child 1 of the newest row holds the picture, and waiting for its drawable shows that
            // the image was fetched from the local server.
            final ImageView image = (ImageView) ChatScreen.item(activity(), 0).getChildAt(1);
            waitFor(() -> image.getDrawable() != null);

            List<String> botTypes = new ArrayList<>();
            for (ChatKitMessage message : stored()) {
                // Authors are compared by identity, because rows read back for the user are given
                // the end user object.
                if (message.getUser() != endUser()) botTypes.add(message.getType());
            }
            // Plain text and the greeting arrive as ST, quick replies as QM, menus as BM and
            // pictures as IM.
            assertEquals(Arrays.asList("ST", "ST", "QM", "BM", "IM"), botTypes);
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void quickReplyTapSendsPayloadAndRemovesTheButtons() throws Exception {
        connect();
        send("quick: A, B");
        waitFor(() -> shown(activity()).get(0).equals("bot: Choose one"));
        LinearLayout buttons = ChatScreen.item(activity(), 0).findViewById(R.id.button_container);
        assertEquals(2, buttons.getChildCount());
        // The tap shows the label as the user's message at once, before any server reply.
        buttons.getChildAt(0).performClick();
        assertEquals("me: A", shown(activity()).get(0));
        assertEquals(0, buttons.getChildCount());
        waitFor(() -> shown(activity()).get(0).equals("bot: You chose A"));
        // A quick reply payload goes out with type BM, just like a menu payload. Index 1 is used
        // because the typed message is at index 0.
        assertEquals("{type=BM, body=A}", server.received(sender, "message:user").get(1).toString());
        // bound again, the message still shows no buttons
        list().getAdapter().notifyDataSetChanged();
        assertEquals(0, ((LinearLayout) ChatScreen.item(activity(), 2).findViewById(R.id.button_container)).getChildCount());
    }

    @Test
    public void menuTapSendsPayloadAndKeepsTheButtons() throws Exception {
        connect();
        send("menu: X, Y");
        waitFor(() -> shown(activity()).get(0).equals("bot: Menu"));
        LinearLayout buttons = ChatScreen.item(activity(), 0).findViewById(R.id.button_container);
        buttons.getChildAt(1).performClick();
        assertEquals("me: Y", shown(activity()).get(0));
        // Unlike quick replies, menu buttons stay after a tap.
        assertEquals(2, buttons.getChildCount());
        waitFor(() -> shown(activity()).get(0).equals("bot: You chose Y"));
        assertEquals("{type=BM, body=Y}", server.received(sender, "message:user").get(1).toString());

        // a holder bound again to another menu shows that menu's buttons
        send("menu: P");
        waitFor(() -> shown(activity()).get(0).equals("bot: Menu"));
        RecyclerView.Adapter adapter = list().getAdapter();
        // A spare holder is bound first to position 4, the older menu with two buttons, and then
        // to position 0, which has one button. The result shows that binding replaces the old
        // buttons instead of adding to them.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 4);
        adapter.bindViewHolder(holder, 0);
        buttons = holder.itemView.findViewById(R.id.button_container);
        assertEquals(1, buttons.getChildCount());
        assertEquals("P", ((TextView) buttons.getChildAt(0)).getText().toString());
    }

    @Test
    public void reopenedScreenShowsStoredMessagesAndAsksForNewerHistory() throws Exception {
        connect();
        send("hello");
        waitFor(() -> shown(activity()).get(0).equals("bot: hello"));
        controller.close();
        // kept reaches three with the greeting, the echo and the next message, so index 1 is the
        // bot's echo of hello. That echo is the newest stored message, and its created_time is the
        // timestamp the reopened screen should ask history from.
        final long lastTime = (Long) server.kept(sender).get(1).get("created_time");

        // another client of the same sender talks to the server while the screen is closed
        IO.Options options = new IO.Options();
        // Uses the same token and sender as the SDK's own connection, so the server files this
        // traffic under the same conversation.
        options.query = "accessToken=" + ChatScreen.TOKEN + "&senderId=" + sender;
        Socket other = IO.socket(System.getProperty("vernacular.server.url") + "/android", options);
        other.connect();
        other.emit("message:user", new JSONObject("{\"type\":\"ST\",\"body\":\"meanwhile\"}"));
        waitFor(() -> server.kept(sender).size() == 3);
        other.disconnect();

        open();
        waitFor(() -> shown(activity()).get(0).equals("bot: meanwhile"));
        List<String> history = Arrays.asList("bot: meanwhile", "bot: hello", "me: hello", "bot: Hello! How can I help you?");
        assertEquals(history, shown(activity()));
        // The history request carries the date of the newest stored message, so only later
        // messages come back.
        assertEquals(lastTime, ((Number) ((Map<?, ?>) server.received(sender, "android:message:history").get(0))
                .get("timestamp")).longValue());
        // The fetched message is also stored, after the greeting, the user's hello and the bot's
        // hello.
        assertEquals("meanwhile", stored().get(3).getText());

        // stopped and started again, the screen shows each message once
        controller.pause().stop().restart().resume();
        ChatScreen.settle();
        assertEquals(history, shown(activity()));
    }

    private RecyclerView list() {
        return activity().findViewById(R.id.messagesList);
    }

    private void open() {
        controller = ChatScreen.open();
    }

    private void connect() throws Exception {
        open();
        // The one shown row is the greeting, and the enabled input means the socket is connected.
        waitFor(() -> shown(activity()).size() == 1 && input(activity()).getInputEditText().isEnabled());
    }

    private void send(String text) {
        input(activity()).getInputEditText().setText(text);
        input(activity()).getButton().performClick();
    }

    private VernacularChatActivity activity() {
        return controller.get();
    }

    private User endUser() {
        return VernacularSdk.getSdkInstance().getUser();
    }

    private List<ChatKitMessage> stored() {
        // Null is passed for the bot user, and the checks compare rows only against the end user.
        return MessagesDbHelper.init(app).getAllMessages(activity(), endUser(), null);
    }
}
