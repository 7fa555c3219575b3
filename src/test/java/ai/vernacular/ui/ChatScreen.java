package ai.vernacular.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ai.vernacular.R;
import ai.vernacular.server.ChatServerStub;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageInput;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the chat screen as a host app does and reads what it shows.
 */
final class ChatScreen {

    static final String TOKEN = "123e4567-e89b-12d3-a456-426614174000";

    private ChatScreen() {
    }

    // The intent that VernacularChatActivity.start sends from a host activity
    static Intent start(String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VernacularChatActivity.start(host, title);
        return shadowOf(host).getNextStartedActivity();
    }

    // Starts the chat server stand-in on a free port and points the SDK at it
    static ChatServerStub startServer() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        ChatServerStub server = new ChatServerStub(port);
        server.start();
        System.setProperty("vernacular.server.url", "http://127.0.0.1:" + port);
        return server;
    }

    static ActivityController<VernacularChatActivity> open() {
        return Robolectric.buildActivity(VernacularChatActivity.class, start("Chat")).setup();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // Lets the socket's and the main thread's work of half a second run
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    static MessageInput input(Activity activity) {
        return activity.findViewById(R.id.input);
    }

    // The message list, laid out tall enough to hold every message
    private static RecyclerView laidOutList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.messagesList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    static LinearLayout item(Activity activity, int position) {
        return (LinearLayout) laidOutList(activity).getLayoutManager().findViewByPosition(position);
    }

    // Each message shown, newest first, as "me: text" or "bot: text" ("[image]" for a picture)
    static List<String> shown(Activity activity) {
        RecyclerView list = laidOutList(activity);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            LinearLayout item = (LinearLayout) list.getLayoutManager().findViewByPosition(i);
            boolean mine = (Gravity.getAbsoluteGravity(item.getGravity(), View.LAYOUT_DIRECTION_LTR)
                    & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            TextView text = (TextView) item.getChildAt(0);
            messages.add((mine ? "me: " : "bot: ")
                    + (text.getVisibility() == View.VISIBLE ? text.getText() : "[image]"));
        }
        return messages;
    }
}
