package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the order-push WebSocket (the address of jinshi.socketUrl) that the app opens from its main
 * screen. It keeps which user token each connection bound with {"type":"BINDING_USER","data":<token>}.
 */
public class OrderPush extends WebSocketServer {
    /** The user token each open connection bound, "" before it binds. */
    public final Map<WebSocket, String> bindings = new ConcurrentHashMap<>();

    OrderPush(URI uri) {
        super(new InetSocketAddress("127.0.0.1", uri.getPort()));
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        bindings.put(conn, "");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        bindings.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try { // anything else, like the heartbeat "next", is ignored
            JsonObject o = new JsonParser().parse(message).getAsJsonObject();
            if ("BINDING_USER".equals(o.get("type").getAsString())) bindings.put(conn, o.get("data").getAsString());
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
    }

    @Override
    public void onStart() {
    }
}
