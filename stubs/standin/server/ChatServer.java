// Stand-in for the app's chat server: a WebSocket endpoint at ws://127.0.0.1:<port>/ws?api_token=<token>, the
// token being one the stand-in backend (StandInServer) gave at login. Each frame the app sends (a message for
// receive_user_id) is acknowledged to the sender with code 1 and its randomId, and delivered to the receiver with
// code 200 (without receive_user_id) while the receiver is connected; otherwise it is kept and all kept messages
// go to the receiver as one code 201 batch when it connects. The client's "HeartBeat" text is ignored.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.Model.User;

import static standin.server.StandInServer.obj;

public class ChatServer {
    static final String PATH = "/ws";
    static final List<String> TYPES = Arrays.asList("text", "image", "emotion", "audio");

    private final StandInServer backend;
    private WebSocketServer ws;
    private int port;

    // ---- state (under this object's lock; the backend's lock is taken inside it, never the other way) ----
    private final Map<Integer, Set<WebSocket>> online = new HashMap<>();
    private final Map<Integer, List<JsonObject>> kept = new HashMap<>();

    public ChatServer(StandInServer backend) {
        this.backend = backend;
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                opened(conn, handshake.getResourceDescriptor());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                closed(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                received(conn, message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    ex.printStackTrace();
                    started.countDown();
                }
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("chat server did not start");
        this.port = ws.getPort();
        return this.port;
    }

    public synchronized void stop() throws InterruptedException {
        if (ws != null) ws.stop(1000);
        ws = null;
        online.clear();
    }

    /** The app's socket URL without the token: ws://127.0.0.1:<port>/ws (the app appends ?api_token=...). */
    public String wsUrl() {
        return "ws://127.0.0.1:" + port + PATH;
    }

    /** Starts the stand-in backend and this chat server: args [httpPort [wsPort]], 0 or none = free ports. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        ChatServer chat = new ChatServer(server);
        chat.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in backend: app base URL " + server.apiUrl() + " ; chat socket URL " + chat.wsUrl());
    }

    // ---- connections ----

    private static String frame(int code, JsonElement data) {
        return StandInServer.GSON.toJson(obj("status", "success", "code", code, "data", data));
    }

    private static String error(int code, String msg) {
        return StandInServer.GSON.toJson(obj("status", "error", "code", code, "msg", msg));
    }

    private static String token(String resource) {
        String query = URI.create(resource).getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("api_token=")) return pair.substring("api_token=".length());
        }
        return null;
    }

    private synchronized void opened(WebSocket conn, String resource) {
        if (!URI.create(resource).getPath().equals(PATH)) {
            conn.send(error(404, "not found"));
            conn.close();
            return;
        }
        String token = token(resource);
        Integer uid = token == null ? null : backend.userIdOfToken(token);
        if (uid == null) {
            conn.send(error(401, "請先登錄"));
            conn.close();
            return;
        }
        conn.setAttachment(uid);
        online.computeIfAbsent(uid, k -> new HashSet<>()).add(conn);
        List<JsonObject> waiting = kept.remove(uid);
        if (waiting != null && !waiting.isEmpty()) conn.send(frame(201, StandInServer.el(waiting)));
    }

    private synchronized void closed(WebSocket conn) {
        Integer uid = conn.getAttachment();
        if (uid == null) return;
        Set<WebSocket> conns = online.get(uid);
        if (conns != null) {
            conns.remove(conn);
            if (conns.isEmpty()) online.remove(uid);
        }
    }

    /** A message frame: {receive_user_id, type, msg, msg_extras?, upload_files_id?, randomId, event, ...}. */
    private synchronized void received(WebSocket conn, String text) {
        Integer from = conn.getAttachment();
        if (from == null || text.trim().equals("HeartBeat")) return;
        JsonObject in;
        try {
            in = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            conn.send(error(422, "消息格式錯誤"));
            return;
        }
        String type = StandInServer.s(in, "type");
        String msg = StandInServer.s(in, "msg");
        int to = in.has("receive_user_id") && !in.get("receive_user_id").isJsonNull() ? StandInServer.i(in, "receive_user_id") : 0;
        Integer fileId = in.has("upload_files_id") && !in.get("upload_files_id").isJsonNull() ? StandInServer.i(in, "upload_files_id") : null;
        JsonObject message;
        synchronized (backend) {
            User sender = backend.users.get(from);
            if (!backend.users.containsKey(to) || to == from) {
                conn.send(error(422, "接收用戶不存在"));
                return;
            }
            if (!TYPES.contains(type) || msg == null || msg.isEmpty()) {
                conn.send(error(422, "消息內容錯誤"));
                return;
            }
            if (fileId != null && !backend.files.containsKey(fileId)) {
                conn.send(error(422, "文件不存在"));
                return;
            }
            message = obj("name", sender.nickname, "upload_files_id", fileId, "sentStatus", "SENT",
                    "randomId", StandInServer.s(in, "randomId") == null ? "" : StandInServer.s(in, "randomId"),
                    "event", in.has("event") ? StandInServer.i(in, "event") : 1, "msg", msg,
                    "time", StandInServer.now(), "type", type, "msg_extras", StandInServer.s(in, "msg_extras"),
                    "user", obj("user_id", sender.id, "nickname", sender.nickname, "avatarUrl", backend.fileUrl(sender.avatar)));
        }
        JsonObject ack = message.deepCopy();
        ack.addProperty("receive_user_id", to);
        conn.send(frame(1, ack));
        List<WebSocket> targets = new ArrayList<>();
        for (WebSocket c : online.getOrDefault(to, new HashSet<>())) if (c.isOpen()) targets.add(c);
        if (targets.isEmpty()) {
            kept.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
        } else {
            for (WebSocket c : targets) c.send(frame(200, message));
        }
    }
}
