/*
 * Runs the host-app steps in order against ChatServerStub: init with a token, log in with a named
 * user, then open the chat screen with the intent that VernacularChatActivity.start builds. It
 * waits until the screen shows at least one message, prints the title and each shown line, and
 * then closes the screen and stops the server.
 */
package ai.vernacular.ui;

import ai.vernacular.core.User;
import ai.vernacular.core.VernacularSdk;
import ai.vernacular.server.ChatServerStub;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's example: a host app opens the chat screen against the chat server stand-in.
 * Run it with: mvn test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void run() throws Exception {
        // Started first, because startServer sets the SDK's server URL system property to the
        // server's port before the screen connects.
        ChatServerStub server = ChatScreen.startServer();

        // The host app's part
        Application app = RuntimeEnvironment.getApplication();
        VernacularSdk.init(app, "123e4567-e89b-12d3-a456-426614174000");
        VernacularSdk.login(User.init(app).setFirstName("Asha").setLastName("Rao"));
        final ActivityController<VernacularChatActivity> controller =
                Robolectric.buildActivity(VernacularChatActivity.class, ChatScreen.start("Support")).setup();

        ChatScreen.waitFor(() -> !ChatScreen.shown(controller.get()).isEmpty());
        System.out.println("Title: " + controller.get().getSupportActionBar().getTitle());
        for (String message : ChatScreen.shown(controller.get())) {
            System.out.println(message);
        }
        controller.close();
        server.stop();
    }
}
