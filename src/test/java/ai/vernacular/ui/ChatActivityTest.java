/*
 * Drives VernacularChatActivity under Robolectric and checks the screen's own behaviour, with no
 * server listening. Each test first initialises the SDK with a valid token. Messages are seeded by
 * writing straight to MessagesDbHelper before the screen opens, and ChatScreen reads the list back
 * as "me: text" lines. Clearing history is driven through the options menu item and the
 * AlertDialog it raises.
 */
package ai.vernacular.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.vernacular.R;
import ai.vernacular.core.User;
import ai.vernacular.core.VernacularSdk;
import ai.vernacular.db.MessageDbModel;
import ai.vernacular.db.MessagesDbHelper;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the chat screen does with no chat server: opening it, clearing history, selection and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VernacularChatActivity> controller;

    @Before
    public void init() {
        // Because every test starts from a valid init, a test that needs the uninitialised case
        // has to re-init with a bad token itself, as the first test does.
        VernacularSdk.init(app, ChatScreen.TOKEN);
    }

    @After
    public void close() {
        if (controller != null) controller.close();
    }

    @Test
    public void startOpensTheScreenOnlyAfterInitWithTitleAndUpNavigation() {
        VernacularSdk.init(app, "not a token");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VernacularChatActivity.start(host, "Support");
        // With the SDK uninitialised, start is expected to launch nothing.
        assertNull(shadowOf(host).getNextStartedActivity());

        VernacularSdk.init(app, ChatScreen.TOKEN);
        Intent intent = ChatScreen.start("Support");
        assertNotNull(intent);
        controller = Robolectric.buildActivity(VernacularChatActivity.class, intent).setup();
        ActionBar bar = controller.get().getSupportActionBar();
        assertEquals("Support", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        controller.close();

        // Built without the intent from start, so no title is passed, and the bar should fall back
        // to the default_app_title string.
        controller = Robolectric.buildActivity(VernacularChatActivity.class).setup();
        assertEquals(app.getString(R.string.default_app_title), controller.get().getSupportActionBar().getTitle());
    }

    @Test
    public void clearHistoryAsksAndOnlyYesEmptiesDatabaseAndList() {
        storeMessage("hello");
        controller = ChatScreen.open();
        VernacularChatActivity activity = controller.get();
        assertEquals(Collections.singletonList("me: hello"), ChatScreen.shown(activity));

        // The negative button must leave both the shown row and the stored row in place.
        clickClearHistory(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("me: hello"), ChatScreen.shown(activity));
        // A fresh helper still finds a last message date, so the row is still in the database and
        // not only on screen.
        assertNotNull(MessagesDbHelper.init(app).getLastMessageDate());

        clickClearHistory(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ChatScreen.shown(activity).isEmpty());
        assertNull(MessagesDbHelper.init(app).getLastMessageDate());
    }

    @Test
    public void backClearsSelectionFirstThenClosesTheScreen() {
        storeMessage("one");
        storeMessage("two");
        controller = ChatScreen.open();
        VernacularChatActivity activity = controller.get();
        // The newer message comes first, because the list shows the newest message at position 0.
        assertEquals(Arrays.asList("me: two", "me: one"), ChatScreen.shown(activity));

        assertTrue(ChatScreen.item(activity, 0).performLongClick());
        assertTrue(ChatScreen.item(activity, 0).isSelected());
        // The first back press only clears the selection, and the activity must not finish while
        // an item is selected.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(ChatScreen.item(activity, 0).isSelected());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void storeMessage(String text) {
        MessagesDbHelper db = MessagesDbHelper.init(app);
        db.addMessage(MessageDbModel.USER, new ChatKitMessage(User.init(app), text, new Date(), "ST"));
        // Closed after each write, so the test holds no open helper when the screen opens.
        db.closeDataBase();
    }

    private void clickClearHistory(VernacularChatActivity activity, int button) {
        shadowOf(activity).clickMenuItem(R.id.vai_action_clear_history);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.message_clear_history), message.getText().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper lets the work posted by the button click run before the list and
        // database are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
