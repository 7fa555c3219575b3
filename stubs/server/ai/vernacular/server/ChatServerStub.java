/*
 * Stand-in for the chat server, which can't be had here: a Socket.IO server (netty-socketio) on
 * 127.0.0.1 that serves the namespace /android. It computes each answer from what it receives,
 * keeps every message it sends per senderId, and prints each event it receives with its sender.
 */
package ai.vernacular.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServerStub {

    private final SocketIOServer server;
    // Messages sent, per senderId, oldest first
    private final Map<String, List<Map<String, Object>>> kept = new ConcurrentHashMap<>();
    // Profiles received, per senderId
    private final Map<String, Map<String, Object>> profiles = new ConcurrentHashMap<>();
    // Each event received: senderId, event name and its data (the access token for "connect")
    private final List<Object[]> received = new CopyOnWriteArrayList<>();
    private long lastCreatedTime;

    public ChatServerStub(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        SocketIONamespace android = server.addNamespace("/android");

        android.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                record(client, "connect", client.getHandshakeData().getSingleUrlParam("accessToken"));
                if (!profiles.containsKey(senderId(client))) client.sendEvent("android:user:info");
            }
        });
        android.addEventListener("android:get_started", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                record(client, "android:get_started", data);
                Map<String, Object> profile = profiles.get(senderId(client));
                String name = profile == null ? null : (String) profile.get("firstName");
                send(client, "ST", "Hello" + (name == null ? "" : " " + name) + "! How can I help you?", null, null);
            }
        });
        android.addEventListener("android:user:info", Map.class, new DataListener<Map>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                record(client, "android:user:info", data);
                profiles.put(senderId(client), data);
            }
        });
        android.addEventListener("message:user", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                record(client, "message:user", data);
                answer(client, String.valueOf(data.get("type")), String.valueOf(data.get("body")));
            }
        });
        android.addEventListener("android:message:history", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                record(client, "android:message:history", data);
                long timestamp = ((Number) data.get("timestamp")).longValue();
                List<Map<String, Object>> newer = new ArrayList<>();
                for (Map<String, Object> message : kept(senderId(client))) {
                    if ((Long) message.get("created_time") > timestamp) newer.add(message);
                }
                client.sendEvent("android:message:history", newer);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public List<Map<String, Object>> kept(String senderId) {
        List<Map<String, Object>> messages = kept.get(String.valueOf(senderId));
        return messages == null ? new ArrayList<Map<String, Object>>() : messages;
    }

    public Map<String, Object> profile(String senderId) {
        return profiles.get(String.valueOf(senderId));
    }

    // The data of each event of that name received from that senderId, in order
    public List<Object> received(String senderId, String event) {
        List<Object> data = new ArrayList<>();
        for (Object[] entry : received) {
            if (entry[0].equals(String.valueOf(senderId)) && entry[1].equals(event)) data.add(entry[2]);
        }
        return data;
    }

    private void answer(SocketIOClient client, String type, String body) {
        if ("BM".equals(type)) {
            send(client, "ST", "You chose " + body, null, null);
        } else if (body.startsWith("quick:")) {
            send(client, "QM", "Choose one", labels(body), null);
        } else if (body.startsWith("menu:")) {
            send(client, "BM", "Menu", labels(body), null);
        } else if (body.startsWith("image:")) {
            send(client, "IM", "Image", null, body.substring("image:".length()).trim());
        } else {
            send(client, "ST", body, null, null);
        }
    }

    // "quick: A, B" gives the buttons A and B, each with its label as payload
    private static List<Map<String, Object>> labels(String body) {
        List<Map<String, Object>> buttons = new ArrayList<>();
        for (String label : body.substring(body.indexOf(':') + 1).split(",")) {
            Map<String, Object> button = new LinkedHashMap<>();
            button.put("names", label.trim());
            button.put("payload", label.trim());
            buttons.add(button);
        }
        return buttons;
    }

    private synchronized void send(SocketIOClient client, String type, String text,
                                   List<Map<String, Object>> buttons, String imageUrl) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("text", text);
        if (buttons != null) body.put("buttons", buttons);
        if (imageUrl != null) body.put("image_url", imageUrl);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("type", type);
        response.put("body", body);
        Map<String, Object> message = new LinkedHashMap<>();
        lastCreatedTime = Math.max(System.currentTimeMillis(), lastCreatedTime + 1);
        message.put("created_time", lastCreatedTime);
        message.put("response", response);
        String senderId = senderId(client);
        if (!kept.containsKey(senderId)) kept.put(senderId, new CopyOnWriteArrayList<Map<String, Object>>());
        kept.get(senderId).add(message);
        client.sendEvent("message:server", message);
    }

    private void record(SocketIOClient client, String event, Object data) {
        System.out.println("[chat server] " + senderId(client) + ": " + event + " " + data);
        received.add(new Object[]{senderId(client), event, data});
    }

    private static String senderId(SocketIOClient client) {
        return String.valueOf(client.getHandshakeData().getSingleUrlParam("senderId"));
    }
}
