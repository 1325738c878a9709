package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The live rooms' endpoints: chat history per room and tab, the count of messages that mention a user, picture
 * upload, forbidden words, the user info shown in rooms and on analyst pages, and an analyst's news (from the home
 * tab's latest news, by the writer's name). The app sends chat messages over
 * the MQTT broker (jinshi.mqttUrl) on topic "pro_jinshi_chat_topic/<liveId>"; like the real backend, the stand-in
 * subscribes there (from the first history request on) and keeps each message with an id, so history holds them.
 * Rooms, analysts, forbidden words and earlier messages come from data.json ("liveRooms", "analysts",
 * "forbiddenWords", "liveMessages").
 */
public final class LiveEndpoints {
    private static final int PAGE = 20;
    private final MallServer s;
    /** Every room's messages, oldest first: liveId, id, time, userId, userName, roleType, type (1 text, 2 picture), content, picture. */
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private MqttClient recorder;
    private int nextMsgId = 1;

    private LiveEndpoints(MallServer s) {
        this.s = s;
        for (JsonElement m : s.fromData("liveMessages").getAsJsonArray()) keep(m.getAsJsonObject());
    }

    static void register(final MallServer s) {
        final LiveEndpoints live = s.live = new LiveEndpoints(s);
        s.endpoints.put("mall-user-api/chat/msg/list", f -> { // type 1 all, 2 analysts', 3 those holding content; id: older than it
            live.record();
            String liveId = MallServer.need(f, "liveId"), type = MallServer.need(f, "type"), before = f.get("id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : live.messages) {
                if (!liveId.equals(m.get("liveId").getAsString())) continue;
                if ("2".equals(type) && m.get("roleType").getAsInt() != 2) continue;
                if ("3".equals(type) && !m.get("content").getAsString().contains(MallServer.need(f, "content"))) continue;
                if (before != null && m.get("id").getAsInt() >= Integer.parseInt(before)) continue;
                found.add(m);
            }
            JsonArray page = new JsonArray();
            for (JsonObject m : found.subList(Math.max(0, found.size() - PAGE), found.size())) page.add(m);
            return page;
        });
        s.endpoints.put("mall-user-api/chat/msg/atMe", f -> {
            String liveId = MallServer.need(f, "liveId"), at = "@" + MallServer.need(f, "userName");
            int count = 0;
            for (JsonObject m : live.messages) {
                if (liveId.equals(m.get("liveId").getAsString()) && m.get("content").getAsString().contains(at)) count++;
            }
            return count;
        });
        s.endpoints.put("mall-user-api/chat/pic/upload", f -> { // "<extension>,<Base64 of the file>" -> its address
            String[] pic = MallServer.need(f, "pic").split(",", 2);
            String name = UUID.randomUUID() + "." + pic[0];
            try {
                live.pictures.put(name, Base64.getMimeDecoder().decode(pic[1]));
            } catch (RuntimeException e) {
                throw new MallServer.Fail("PIC_INVALID", "图片格式不正确");
            }
            return s.base + "upload/chat/" + name;
        });
        s.endpoints.put("mall-home-api/home/getCfgForbidenWord", f -> s.data.get("forbiddenWords"));
        s.endpoints.put("mall-user-api/user/login/info", f -> userInfo(s, MallServer.need(f, "loginId")));
        s.endpoints.put("mall-home-api/home/getCfgLatestNewByUserId", f -> { // a page of the latest news that user wrote
            String name = userInfo(s, MallServer.need(f, "userId")).get("userName").getAsString();
            Map<String, String> all = new HashMap<>(f);
            all.put("pageIndex", "1");
            all.put("pageSize", "" + Integer.MAX_VALUE);
            List<JsonElement> mine = new ArrayList<>();
            for (JsonElement n : (JsonArray) s.endpoints.get("mall-home-api/home/getCfgLatestNews2").answer(all)) {
                if (name.equals(n.getAsJsonObject().get("userName").getAsString())) mine.add(n);
            }
            int size = Integer.parseInt(MallServer.need(f, "pageSize"));
            int from = (Integer.parseInt(MallServer.need(f, "pageIndex")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, from); i < Math.min(mine.size(), from + size); i++) page.add(mine.get(i));
            return page;
        });
        s.http.createContext(URI.create(s.base).getPath() + "upload/chat/", live::picture);
    }

    /** An analyst (data.json) or a registered user: userId, userName, avatarPic, roleType (and silenceTime). */
    private static JsonObject userInfo(MallServer s, String id) {
        for (JsonElement a : s.fromData("analysts").getAsJsonArray()) {
            if (id.equals(a.getAsJsonObject().get("userId").getAsString())) return a.getAsJsonObject();
        }
        MallServer.User u = s.userById(id);
        JsonObject o = s.userJson(u);
        o.addProperty("roleType", u.roleType);
        o.addProperty("silenceTime", u.silenceTime);
        return o;
    }

    /** Subscribes to every room once the broker is there; without one, history holds the data.json messages only. */
    private void record() {
        if (recorder != null) return;
        try {
            MqttClient client = new MqttClient(System.getProperty("jinshi.mqttUrl", "tcp://127.0.0.1:18830"), "stand-in-" + UUID.randomUUID(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    JsonObject m = new JsonParser().parse(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
                    m.add("time", m.remove("createTime"));
                    synchronized (s) {
                        keep(m);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            client.connect();
            client.subscribe("pro_jinshi_chat_topic/+", 1);
            recorder = client;
        } catch (MqttException e) {
            System.err.println("live chat not recorded: " + e);
        }
    }

    private void keep(JsonObject m) {
        m.addProperty("id", nextMsgId++);
        messages.add(m);
    }

    void close() {
        try {
            if (recorder != null) {
                recorder.disconnectForcibly(0, 1000);
                recorder.close();
            }
        } catch (MqttException e) {
            System.err.println(e);
        }
    }

    private void picture(HttpExchange x) throws IOException {
        byte[] body;
        synchronized (s) {
            body = pictures.get(x.getRequestURI().getPath().replaceAll(".*/", ""));
        }
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) {
            if (body != null) os.write(body);
        }
    }
}
