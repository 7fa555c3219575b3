/*
 * Exercises MessagesDbHelper on a Robolectric database. Messages are added with a USER or BUSINESS
 * marker, read back with the user objects to attach, and then cleared.
 */
package ai.vernacular.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.vernacular.core.User;
import ai.vernacular.ui.ChatKitMessage;

import android.app.Application;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesDbHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final User me = User.init(app);
    /**
     * A second User from the same device that differs only in its user id, so the test can see
     * which author each stored row is given back.
     */
    private final User bot = User.init(app).setUserId("bot");
    private final MessagesDbHelper db = MessagesDbHelper.init(app);

    @After
    public void close() {
        db.closeDataBase();
    }

    @Test
    public void messagesComeBackInOrderWithAuthorsAndDates() {
        assertNull(db.getLastMessageDate());
        db.addMessage(MessageDbModel.USER, new ChatKitMessage(me, "hi", new Date(2000), "ST"));
        db.addMessage(MessageDbModel.BUSINESS, new ChatKitMessage(bot, "hello", new Date(3000), "ST"));
        // Its date, 2500, lies between the first two, yet it comes back last, so rows are read in
        // the order they were added. getLastMessageDate then gives this last row's date, 2500, not
        // the latest date, 3000.
        db.addMessage(MessageDbModel.USER, new ChatKitMessage(me, "late", new Date(2500), "ST"));

        ArrayList<ChatKitMessage> messages = db.getAllMessages(null, me, bot);
        assertEquals(3, messages.size());
        assertEquals("hi", messages.get(0).getText());
        assertSame(me, messages.get(0).getUser());
        assertEquals(new Date(2000), messages.get(0).getCreatedAt());
        assertEquals("hello", messages.get(1).getText());
        assertSame(bot, messages.get(1).getUser());
        assertEquals("late", messages.get(2).getText());
        assertEquals(new Date(2500), db.getLastMessageDate());

        db.clearDb();
        assertTrue(db.getAllMessages(null, me, bot).isEmpty());
        assertNull(db.getLastMessageDate());
    }
}
