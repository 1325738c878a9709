package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The app-wide endpoints: the main screen's tabs, click statistics, the seven-day sign-in, the app version and
 * its update file (served under download/). The tabs the operator can switch on come from data.json
 * ("serverTabs"), the sign-in rewards in coins from "signRewards".
 */
public final class AppEndpoints {
    /** Click reports (addAppTbClick) as the app sent them. */
    public final List<Map<String, String>> clicks = new ArrayList<>();
    private final MallServer s;
    private JsonElement tabs;
    private JsonObject version;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<MallServer.User, Set<LocalDate>> signs = new HashMap<>();

    private AppEndpoints(MallServer s) {
        this.s = s;
        tabs = s.data.get("tabs");
        version = s.fromData("appVersion").getAsJsonObject();
        files.put(fileName(version), apk(version.get("versionId").getAsInt()));
    }

    static void register(final MallServer s) {
        final AppEndpoints app = s.app = new AppEndpoints(s);
        s.endpoints.put("mall-home-api/home/getSomeCfgtab", f -> "2".equals(MallServer.need(f, "tabStr")) ? app.tabs : new JsonArray());
        s.endpoints.put("mall-user-api/user/track/addAppTbClick", f -> {
            MallServer.need(f, "type");
            app.clicks.add(f);
            return null;
        });
        s.endpoints.put("mall-home-api/home/getAppVersion", f -> {
            MallServer.need(f, "versionType");
            return app.version;
        });
        // the sign-in state of today; with "sign" (the app sends it when today is not signed yet) it signs today
        s.endpoints.put("mall-user-api/user/sign/getSign2", f -> {
            MallServer.User u = s.userById(MallServer.need(f, "userId"));
            Set<LocalDate> days = app.signs.computeIfAbsent(u, k -> new HashSet<>());
            LocalDate today = LocalDate.now();
            if (f.containsKey("sign")) {
                if (days.contains(today)) throw new MallServer.Fail("SIGNED", "今天已经签过了");
                int day = app.streak(days, today.minusDays(1)) % 7 + 1;
                days.add(today);
                s.earnCoins(u, s.data.getAsJsonArray("signRewards").get(day - 1).getAsInt(), "签到");
            }
            boolean signed = days.contains(today);
            JsonObject o = new JsonObject();
            o.addProperty("ifSign", signed);
            o.addProperty("day", signed ? (app.streak(days, today) - 1) % 7 + 1 : app.streak(days, today.minusDays(1)) % 7 + 1);
            return o;
        });
        s.http.createContext(URI.create(s.base).getPath() + "download/", app::download);
    }

    /** The operator's tab set-up (data.json "serverTabs") replaces the empty tab list; returns it. */
    public JsonArray showServerTabs() {
        synchronized (s) {
            tabs = s.fromData("serverTabs");
            return tabs.getAsJsonArray();
        }
    }

    /** Publishes a new app version (isUpdate 1: a forced update) with its update file; returns the file's bytes. */
    public byte[] release(int versionId, int isUpdate, String remark) {
        synchronized (s) {
            version = new JsonObject();
            version.addProperty("versionId", versionId);
            version.addProperty("isUpdate", "" + isUpdate);
            version.addProperty("url", s.base + "download/jinshimall-" + versionId + ".apk");
            version.addProperty("remark", remark);
            byte[] file = apk(versionId);
            files.put(fileName(version), file);
            return file;
        }
    }

    /** Records that the user signed in on each of the given number of days before today. */
    public void signedBefore(MallServer.User u, int days) {
        synchronized (s) {
            Set<LocalDate> signed = signs.computeIfAbsent(u, k -> new HashSet<>());
            for (int i = 1; i <= days; i++) signed.add(LocalDate.now().minusDays(i));
        }
    }

    /** Days signed in a row up to and including last. */
    private static int streak(Set<LocalDate> days, LocalDate last) {
        int n = 0;
        while (days.contains(last.minusDays(n))) n++;
        return n;
    }

    private static String fileName(JsonObject version) {
        return version.get("url").getAsString().replaceAll(".*/", "");
    }

    /** An update file: 200 KB, its bytes drawn from the version number. */
    private static byte[] apk(int versionId) {
        byte[] b = new byte[200 * 1024];
        new Random(versionId).nextBytes(b);
        return b;
    }

    private void download(HttpExchange x) throws IOException {
        byte[] file;
        synchronized (s) {
            file = files.get(x.getRequestURI().getPath().replaceAll(".*/", ""));
        }
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        x.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream os = x.getResponseBody()) {
            if (file != null) os.write(file);
        }
    }
}
