package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the order-push WebSocket (the address of jinshi.socketUrl) that the app opens from its main
 * screen. It keeps which user token each connection bound with {"type":"BINDING_USER","data":<token>}.
 * One runs per port for the whole run (see {@link #on}).
 */
public class OrderPush extends WebSocketServer {
    /** The user token each open connection bound, "" before it binds. */
    public final Map<WebSocket, String> bindings = new ConcurrentHashMap<>();

    private static final Map<Integer, OrderPush> RUNNING = new HashMap<>();

    /**
     * The push server of this port, started on first use and left running when the HTTP stand-in stops: the app
     * keeps one socket for its whole life, so the stand-in restarting around each test does not cut it.
     */
    static synchronized OrderPush on(URI uri) {
        OrderPush push = RUNNING.get(uri.getPort());
        if (push == null) {
            push = new OrderPush(uri);
            push.start();
            RUNNING.put(uri.getPort(), push);
        }
        return push;
    }

    OrderPush(URI uri) {
        super(new InetSocketAddress("127.0.0.1", uri.getPort()));
        setReuseAddr(true);
    }

    /** Closes every open connection, as a push server going away does. */
    public void dropAll() {
        for (WebSocket conn : bindings.keySet()) conn.close();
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
