/*
 * Keeps one Socket.IO connection to the chat server for a single screen and turns its events into
 * listener calls. The host context must be both listener types, and every server message is turned
 * into a ChatKitMessage credited to the bot user. connect must run before sendEvent or disconnect,
 * because mSocket stays null until then. Incoming handlers run on the socket's own thread, so
 * listeners must move UI work to the main thread themselves. disconnect sets the socket back to
 * null, so the next connect builds a new Manager and socket from scratch.
 */
package ai.vernacular.network;

import ai.vernacular.core.Constants;
import ai.vernacular.core.User;
import ai.vernacular.model.IncomingMessage;
import ai.vernacular.ui.ChatKitMessage;
import ai.vernacular.utils.LogUtil;

import android.content.Context;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {

    private Context mContext;

    private Socket mSocket;

    private User mEndUser, mBot;

    private SocketStatusListener mSocketStatusListener;

    private MessageReceiveListener mMessageReceiveListener;

    /**
     * The intersection bound makes the compiler reject any context that lacks either listener
     * interface, so one object fills all three fields. Casting mContext to Button.ClickListener in
     * the message handlers depends on the host also implementing that interface.
     */
    public <T extends Context & SocketStatusListener & MessageReceiveListener> SocketManager(
            T context, User bot, User endUser){
        this.mContext = context;
        this.mBot = bot;
        this.mEndUser = endUser;
        this.mSocketStatusListener = context;
        this.mMessageReceiveListener = context;
    }

    public interface SocketStatusListener{
        void onSocketConnected();
        void onSocketDisconnected();
        void onSocketConnectionFailed(String errorMessage);
    }
    public interface MessageReceiveListener{
        void onNewMessage(ChatKitMessage message);
        void onMessageError(String error);
    }

    /**
     * Builds the query sent with the handshake, for example "accessToken=abc&senderId=<device
     * id>", and opens the "/android" namespace.
     */
    public void connect(String accessToken){
        Manager.Options options = new Manager.Options();
        options.query = "accessToken=" + accessToken;
        options.query += "&senderId=" + mEndUser.getDeviceId();

        try {
            Manager manager = new Manager(new URI(System.getProperty("vernacular.server.url", "https://router.example/")), options);
            mSocket = manager.socket("/android");
            mSocket.connect();
        } catch (URISyntaxException e){
            LogUtil.logError(e.getMessage());
        }

        // Handlers are attached right after connect(); events are dispatched asynchronously, so
        // the connect event can still reach the status listener registered below.
        mSocket.on(Constants.SOCKET.SERVER_MESSAGE, onNewMessage);
        mSocket.on(Constants.SOCKET.USER_DATA, onReqUserData);
        mSocket.on(Constants.SOCKET.MESSAGE_HISTORY, onMessageHistory);
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        mSocketStatusListener.onSocketConnected();
                    }
                })
                .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        mSocketStatusListener.onSocketDisconnected();
                    }
                })
                .on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Only the first event argument is passed on, as text; the listener gets
                        // nothing else about the failure.
                        mSocketStatusListener.onSocketConnectionFailed(args[0].toString());
                    }
                });
    }

    public void sendEvent(String event, Object... args){
        mSocket.emit(event, args);
    }

    /**
     * After this, sendEvent and disconnect need another connect call, since mSocket is null.
     */
    public void disconnect(){
        mSocket.disconnect();
        mSocket = null;
    }

    /**
     * Expects args[0] to be an object holding a numeric "created_time" in epoch milliseconds and a
     * "response" object. A missing key or a host that is not a Button.ClickListener is reported
     * through onMessageError instead of being thrown.
     */
    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            JSONObject data = (JSONObject)args[0];

            LogUtil.logDebug("IncomingMessage from server: " + data.toString());

            try {
                Date createdTime = new Date(data.getLong("created_time"));
                ChatKitMessage msg = new IncomingMessage((ChatKitMessage.Button.ClickListener) mContext)
                        .fromJson(data.getJSONObject("response"), mBot, createdTime);
                mMessageReceiveListener.onNewMessage(msg);
            } catch (JSONException | ClassCastException exception){
                mMessageReceiveListener.onMessageError(exception.getMessage());
            }
        }
    };

    /**
     * Public so the activity can call it directly with no arguments; it ignores args and answers
     * the server's request event by emitting the end user's profile under the same event name.
     */
    public Emitter.Listener onReqUserData = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("firstName", mEndUser.getFirstName());
                jsonObject.put("lastName", mEndUser.getLastName());
                jsonObject.put("clientId", mEndUser.getId());
                jsonObject.put("customProperties", mEndUser.getCustomProperties());
                mSocket.emit(Constants.SOCKET.USER_DATA, jsonObject);
            } catch (JSONException e) {
                LogUtil.logError(e.getMessage());
            }
        }
    };

    /**
     * Parses each array element on its own, so one bad entry is reported through onMessageError
     * and the rest are still delivered in array order.
     */
    private Emitter.Listener onMessageHistory = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONArray jsonArray = (JSONArray)args[0];

            LogUtil.logDebug("IncomingMessage history from server: " + jsonArray.toString());

            for(int i = 0; i < jsonArray.length(); i++){
                try {
                    JSONObject data = jsonArray.getJSONObject(i);
                    JSONObject message = data.getJSONObject("response");
                    Date createdTime = new Date(data.getLong("created_time"));
                    ChatKitMessage msg = new IncomingMessage((ChatKitMessage.Button.ClickListener) mContext)
                            .fromJson(message, mBot, createdTime);
                    mMessageReceiveListener.onNewMessage(msg);
                } catch (JSONException e){
                    mMessageReceiveListener.onMessageError(e.getMessage());
                }
            }
        }
    };

}
