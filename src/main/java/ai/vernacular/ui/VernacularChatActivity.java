/*
 * Runs the chat screen: it shows stored history, connects to the server on start and disconnects
 * on stop. Each message the user types or picks from a button is shown, saved with user type 1 and
 * emitted as "message:user". Each message from the server is saved with user type 2, then shown on
 * the UI thread. lastMessageTime connects the parts: onStart loads it from the database before it
 * connects, onSocketConnected uses it to ask for newer history, and each received message moves it
 * forward. The input stays disabled until the socket reports a connection.
 */
package ai.vernacular.ui;

import ai.vernacular.R;
import ai.vernacular.adapter.MessageAdapter;
import ai.vernacular.core.Constants;
import ai.vernacular.core.User;
import ai.vernacular.core.VernacularSdk;
import ai.vernacular.db.MessageDbModel;
import ai.vernacular.db.MessagesDbHelper;
import ai.vernacular.model.IncomingMessage;
import ai.vernacular.model.OutgoingMessage;
import ai.vernacular.network.SocketManager;
import ai.vernacular.utils.LogUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VernacularChatActivity extends AppCompatActivity implements
        MessagesListAdapter.SelectionListener,
        ChatKitMessage.Button.ClickListener,
        SocketManager.MessageReceiveListener, SocketManager.SocketStatusListener {

    private User endUser, bot;

    private MessagesList messagesList;

    private MessageInput input;

    private MessageAdapter adapter;

    private VernacularSdk mVernacularSdk;

    private MessagesDbHelper messagesDbHelper;

    private SocketManager socketManager;

    private int selectionCount;

    private long lastMessageTime;

    /**
     * Saves one message with its user type. Every caller invokes run() directly, so the write
     * finishes on the calling thread before the next statement.
     */
    private class SaveToDB implements Runnable{
        int userType;
        ChatKitMessage msg;
        SaveToDB(int userType, ChatKitMessage msg){
            this.msg = msg;
            this.userType = userType;
        }
        @Override
        public void run() {
            messagesDbHelper.addMessage(userType, msg);
        }
    }

    /**
     * The title goes in the "app_title" extra, which onCreate reads, falling back to the default
     * title when it is absent. Nothing is started unless the SDK reports that it is initialized.
     */
    public static void start(Context context, String title) {
        if (VernacularSdk.getSdkInstance().isInitialized()) {
            Intent starter = new Intent(context, VernacularChatActivity.class);
            starter.putExtra(Constants.KEY_APP_TITLE, title);
            context.startActivity(starter);
        } else {
            LogUtil.logError("Cannot start Chat Activity as provided access token is invalid");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVernacularSdk = VernacularSdk.getSdkInstance();

        String title = getIntent().getStringExtra(Constants.KEY_APP_TITLE);
        if (title == null){
            title = getString(R.string.default_app_title);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setContentView(R.layout.vai_activity_chat);
        endUser = mVernacularSdk.getUser();
        // Each new activity creates a bot user with a fresh random id, so the bot identity is not
        // kept between screens.
        bot = User.init(this).setUserId(String.valueOf(UUID.randomUUID().getLeastSignificantBits()));

        this.messagesList = findViewById(R.id.messagesList);
        this.initMessageAdapter();

        socketManager = new SocketManager(this, bot, endUser);

        this.input = findViewById(R.id.input);
        // The input stays disabled until onSocketConnected enables it.
        enableInputField(false);
        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // Text that is empty after trimming sends nothing. Otherwise the message is shown
                // at once, saved as type 1 and sent as a type "ST" OutgoingMessage.
                String inputText = input.toString().trim();
                if (inputText.length() > 0) {
                    ChatKitMessage msg = new ChatKitMessage(endUser, inputText, new Date(),
                            IncomingMessage.MessageTypes.freeText);
                    adapter.addToStart(msg, true);
                    new SaveToDB(MessageDbModel.USER, msg).run();
                    OutgoingMessage outgoingMessage = new OutgoingMessage(OutgoingMessage.freeText, inputText);
                    sendMessageToServer(outgoingMessage);
                }
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The database helper must open before the history load and fetchLastMessageTime, because
        // both read from it, and both must come before connect, whose callbacks on the socket
        // thread write to the database and read lastMessageTime. isNewSession relies on the value
        // fetchLastMessageTime has just set, so that order must hold. The adapter still holds the
        // messages of an earlier start, so it is cleared before the stored ones are added.
        messagesDbHelper = MessagesDbHelper.init(this);
        ArrayList<ChatKitMessage> chatKitMessages = messagesDbHelper.getAllMessages(this, endUser, bot);
        adapter.clear();
        adapter.addToEnd(chatKitMessages, true);
        fetchLastMessageTime();
        socketManager.connect(mVernacularSdk.getAccessToken());
        if (isNewSession()){
            // Asks the server to start a conversation only when there is no stored message or the
            // last one is more than two hours old.
            socketManager.sendEvent(Constants.SOCKET.GET_STARTED);
        }
    }

    @Override
    public void onClick(OutgoingMessage outgoingMessage) {
        ChatKitMessage msg = new ChatKitMessage(endUser,
                outgoingMessage.getDisplayText(), new Date(), IncomingMessage.MessageTypes.freeText);
        new SaveToDB(MessageDbModel.USER, msg).run();
        adapter.addToStart(msg, true);
        sendMessageToServer(outgoingMessage);
    }

    public void sendMessageToServer(OutgoingMessage outgoingMessage){
        try {
            LogUtil.logDebug("Emitting: message:user " + outgoingMessage.toJson().toString());
            socketManager.sendEvent(Constants.SOCKET.USER_MESSAGE, outgoingMessage.toJson());
        } catch (JSONException e){
            LogUtil.logError(e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vai_chat_actions_menu, menu);
        // Resets the stored selection count to zero whenever the menu is built.
        onSelectionChanged(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.vai_action_clear_history) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.message_clear_history)
                    .setPositiveButton(R.string.button_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The Runnable runs inline, so the database is empty before
                                    // the list is cleared and redrawn.
                                    new Runnable(){
                                        @Override
                                        public void run() {
                                            messagesDbHelper.clearDb();
                                        }
                                    }.run();
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            })
                    .setNegativeButton(R.string.button_no, null).show();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
    }

    @Override
    public void onBackPressed() {
        // While messages are selected, back only clears the selection; it closes the screen only
        // when nothing is selected.
        if (selectionCount == 0) {
            super.onBackPressed();
        } else {
            adapter.unselectAllItems();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: the socket and database are reopened there each time the screen becomes
        // visible again.
        socketManager.disconnect();
        messagesDbHelper.closeDataBase();
    }

    private void initMessageAdapter() {
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Picasso.with(VernacularChatActivity.this).load(url).into(imageView);
            }
        };
        adapter = new MessageAdapter(this.endUser.getUserId(), imageLoader);
        adapter.enableSelectionMode(this);
        this.messagesList.setAdapter(this.adapter);
    }

    @Override
    public void onSocketConnected() {
        LogUtil.logInfo("socket connected");
        LogUtil.logDebug("Last message time: " + lastMessageTime);
        enableInputField(true);
        // -1 means no stored message, so history is requested only when there is a timestamp to
        // continue from.
        if (lastMessageTime != -1){
            try {
                JSONObject object = new JSONObject();
                object.put("timestamp", lastMessageTime);
                socketManager.sendEvent(Constants.SOCKET.MESSAGE_HISTORY, object);
            } catch (JSONException e){
                LogUtil.logError(e.getMessage());
            }
        }
        // The SDK flag makes the profile go out once, on the first connection, rather than on
        // every reconnect; later requests from the server still go through the socket event
        // handler.
        if (!mVernacularSdk.isUserDataSent()){
            socketManager.onReqUserData.call();
            mVernacularSdk.setUserDataSent(true);
        }
    }

    @Override
    public void onSocketDisconnected() {
        LogUtil.logInfo("socket disconnected");
        enableInputField(false);
    }

    @Override
    public void onSocketConnectionFailed(String errorMessage) {
        LogUtil.logError(errorMessage);
    }

    @Override
    public void onNewMessage(final ChatKitMessage message) {
        // Called on the socket thread, so the database write happens there and only the adapter
        // update is posted to the UI thread. lastMessageTime then takes the message's server time,
        // so a later reconnect asks only for history after it.
        messagesDbHelper.addMessage(MessageDbModel.BUSINESS, message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addToStart(message, true);
            }
        });
        lastMessageTime = message.getCreatedAt().getTime();
    }

    @Override
    public void onMessageError(String error) {
        LogUtil.logError(error);
    }

    /**
     * -1 marks an empty database; onSocketConnected and isNewSession both check for it.
     */
    private void fetchLastMessageTime(){
        Date lastMessageDate = messagesDbHelper.getLastMessageDate();
        if (lastMessageDate != null){
            lastMessageTime = lastMessageDate.getTime();
        } else {
            lastMessageTime = -1L;
        }
    }

    private boolean isNewSession(){
        if (lastMessageTime == -1L) return true;
        // Two hours in milliseconds is 2 × 60 × 60 × 1000 = 7,200,000. A last message at T counts
        // as a new session once the current time is past T + 7,200,000.
        long diffMillis = 2 * 60 * 60 * 1000;
        long currentTime = new Date().getTime();
        return (lastMessageTime + diffMillis) < currentTime;
    }

    /**
     * Enabling turns on the send button only if the field already holds non-blank text; disabling
     * turns off both the field and the button. Posting to the UI thread lets socket callbacks call
     * this from other threads.
     */
    private void enableInputField(final boolean status){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                input.getInputEditText().setEnabled(status);
                if (status && input.getInputEditText().getText().toString().trim().length() > 0){
                    input.getButton().setEnabled(true);
                } else if (!status){
                    input.getButton().setEnabled(false);
                }
            }
        });
    }
}
