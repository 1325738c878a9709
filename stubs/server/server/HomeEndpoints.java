package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The home tab's news endpoints: the latest news (data.json "latestNews") with their views and comment threads
 * (seeded from "newsComments", then as users write them), the 24-hour flash news ("flashNews", timed back from the
 * stand-in's start) and the finance calendar ("calendar", each entry on a day counted from today).
 */
public final class HomeEndpoints {
    private static final int FLASH_PAGE = 10, CALENDAR_PAGE = 5, INLINE_REPLIES = 3;
    private static final String[] METALS = {"黄金", "白银", "铜"};
    private final MallServer s;
    /** Newest first. */
    private final List<JsonObject> news = new ArrayList<>();
    /** Oldest first; a root comment's commentTypeId is its own id, a reply's that of its thread. */
    private final List<JsonObject> comments = new ArrayList<>();
    /** Newest first. */
    private final List<JsonObject> flashes = new ArrayList<>();
    private int nextCommentId = 1;

    private HomeEndpoints(MallServer s) {
        this.s = s;
        long now = System.currentTimeMillis();
        for (JsonElement e : s.fromData("latestNews").getAsJsonArray()) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("createTime", now - n.remove("minutesAgo").getAsLong() * 60000);
            news.add(n);
        }
        for (JsonElement e : s.fromData("newsComments").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            add(news(c.get("latestNewsId").getAsString()), c.get("userId").getAsInt(), c.get("userName").getAsString(),
                    c.get("avatarPic").getAsString(), c.has("replyTo") ? comment(c.get("replyTo").getAsString()) : null,
                    c.get("content").getAsString(), now - c.get("minutesAgo").getAsLong() * 60000);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonElement e : s.data.getAsJsonArray("flashNews")) {
            JsonObject f = new JsonObject();
            f.addProperty("newsTime", format.format(new Date(now - e.getAsJsonObject().get("minutesAgo").getAsLong() * 60000)));
            f.addProperty("content", e.getAsJsonObject().get("content").getAsString());
            flashes.add(f);
        }
    }

    static void register(final MallServer s) {
        final HomeEndpoints h = s.home = new HomeEndpoints(s);
        s.endpoints.put("mall-home-api/home/getCfgLatestNews2", f -> { // quotationType 1, 2, 3: the news of gold, silver, copper; else all
            String type = f.getOrDefault("quotationType", "0");
            List<JsonObject> asked = new ArrayList<>();
            for (JsonObject n : h.news) {
                if (!type.matches("[123]") || METALS[Integer.parseInt(type) - 1].equals(n.get("quotationTypeName").getAsString())) asked.add(n);
            }
            JsonArray a = new JsonArray();
            for (JsonObject n : page(asked, f)) {
                JsonObject o = h.newsJson(n);
                JsonArray latest = new JsonArray(); // the two newest comments, as the list previews them
                for (int i = h.comments.size() - 1; i >= 0 && latest.size() < 2; i--) {
                    if (h.comments.get(i).get("latestNewsId").equals(n.get("latestNewsId"))) latest.add(h.comments.get(i));
                }
                o.add("newComments", latest);
                a.add(o);
            }
            return a;
        });
        // one news item with a page of its threads, newest first: [root (commentSize = its replies), first replies...]
        s.endpoints.put("mall-home-api/home/selectOneCfgLatestNew2", f -> {
            JsonObject n = h.news(MallServer.need(f, "latestNewsId"));
            if ("1".equals(f.get("pageIndex"))) h.view(n);
            List<JsonObject> roots = new ArrayList<>();
            for (int i = h.comments.size() - 1; i >= 0; i--) {
                JsonObject c = h.comments.get(i);
                if (c.get("latestNewsId").equals(n.get("latestNewsId")) && c.get("formerId").getAsInt() == 0) roots.add(c);
            }
            JsonArray threads = new JsonArray();
            for (JsonObject root : page(roots, f)) {
                List<JsonObject> replies = h.replies(root.get("commentId").getAsString());
                JsonArray thread = new JsonArray();
                JsonObject first = root.deepCopy();
                first.addProperty("commentSize", replies.size());
                thread.add(first);
                for (int i = 0; i < replies.size() && i < INLINE_REPLIES; i++) thread.add(replies.get(i));
                threads.add(thread);
            }
            JsonObject o = new JsonObject();
            o.add("cfgLatestNews", h.newsJson(n));
            o.add("newComments", threads);
            return o;
        });
        // a view of a news item opened as a link
        s.endpoints.put("mall-home-api/home/selectOneCfgLatestNew", f -> {
            JsonObject o = new JsonObject();
            o.addProperty("browse", h.view(h.news(MallServer.need(f, "latestNewsId"))));
            return o;
        });
        // commentId 0 starts a thread, any other answers that comment
        s.endpoints.put("mall-home-api/home/addComment", f -> {
            MallServer.User u = s.userById(MallServer.need(f, "userId"));
            String commentId = MallServer.need(f, "commentId");
            return h.comment(u, Integer.parseInt(MallServer.need(f, "latestNewsId")), "0".equals(commentId) ? 0 : Integer.parseInt(commentId),
                    f.getOrDefault("commentContent", ""));
        });
        s.endpoints.put("mall-home-api/home/getCommentsByTypeId", f -> {
            JsonObject root = h.comment(MallServer.need(f, "commentTypeId"));
            if (!root.get("latestNewsId").getAsString().equals(MallServer.need(f, "latestNewsId"))) throw new MallServer.Fail("COMMENT_NOT_EXIST", "评论不存在");
            JsonArray a = new JsonArray();
            for (JsonObject c : h.replies(root.get("commentId").getAsString())) a.add(c);
            return a;
        });
        // others' replies to the user's comments (of one news item when latestNewsId is one), newest first
        s.endpoints.put("mall-home-api/home/getMyComment", f -> {
            MallServer.User u = s.userById(MallServer.need(f, "userId"));
            String newsId = f.getOrDefault("latestNewsId", "-1");
            List<JsonObject> mine = new ArrayList<>();
            for (int i = h.comments.size() - 1; i >= 0; i--) {
                JsonObject c = h.comments.get(i);
                if (c.get("formerId").getAsInt() != u.userId || c.get("latterId").getAsInt() == u.userId) continue;
                if (Integer.parseInt(newsId) > 0 && !c.get("latestNewsId").getAsString().equals(newsId)) continue;
                JsonObject o = c.deepCopy();
                o.addProperty("oldCommentContent", h.comment(c.get("parentId").getAsString()).get("commentContent").getAsString());
                o.addProperty("newCommentContent", c.get("commentContent").getAsString());
                mine.add(o);
            }
            JsonArray a = new JsonArray();
            for (JsonObject o : page(mine, f)) a.add(o);
            return a;
        });
        // the newest flash news older than timeStr ("yyyy-MM-dd HH:mm:ss"; the app sends the last one it shows)
        s.endpoints.put("mall-home-api/home/news", f -> {
            String before = f.getOrDefault("timeStr", "");
            JsonArray a = new JsonArray();
            for (JsonObject n : h.flashes) {
                if (a.size() < FLASH_PAGE && (before.isEmpty() || n.get("newsTime").getAsString().compareTo(before) < 0)) a.add(n);
            }
            return a;
        });
        // a day's events from its start ("yyyy-MM-dd HH:mm:ss"), or after the one shown last (calendarTime "yyyyMMddHHmmss")
        s.endpoints.put("mall-home-api/home/calendar", f -> {
            String time = MallServer.need(f, "timeStr");
            String after;
            try {
                after = time.contains("-") ? new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("yyyy-MM-dd").parse(time)) + "000000" : time;
            } catch (ParseException e) {
                throw new MallServer.Fail("TIME_INVALID", "时间格式不正确");
            }
            JsonArray a = new JsonArray();
            for (JsonElement e : s.fromData("calendar").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, c.remove("day").getAsInt());
                String at = new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + c.remove("time").getAsString();
                boolean sameDay = at.startsWith(after.substring(0, 8));
                if (sameDay && (time.contains("-") ? at.compareTo(after) >= 0 : at.compareTo(after) > 0) && a.size() < CALENDAR_PAGE) {
                    c.addProperty("calendarTime", at);
                    a.add(c);
                }
            }
            return a;
        });
    }

    /** A comment the user writes on a news item, answering the comment commentId (0: a new thread); as addComment. */
    public JsonObject comment(MallServer.User u, int newsId, int commentId, String content) {
        synchronized (s) {
            if (content.trim().isEmpty()) throw new MallServer.Fail("COMMENT_EMPTY", "评论内容不能为空");
            JsonObject n = news("" + newsId);
            JsonObject parent = commentId == 0 ? null : comment("" + commentId);
            if (parent != null && !parent.get("latestNewsId").equals(n.get("latestNewsId"))) throw new MallServer.Fail("COMMENT_NOT_EXIST", "评论不存在");
            return add(n, u.userId, u.userName, u.avatarPic, parent, content, System.currentTimeMillis());
        }
    }

    private JsonObject add(JsonObject n, int userId, String name, String avatar, JsonObject parent, String content, long time) {
        JsonObject c = new JsonObject();
        int id = nextCommentId++;
        c.addProperty("commentId", id);
        c.addProperty("latestNewsId", n.get("latestNewsId").getAsInt());
        c.addProperty("commentTypeId", parent == null ? id : parent.get("commentTypeId").getAsInt());
        c.addProperty("parentId", parent == null ? 0 : parent.get("commentId").getAsInt());
        c.addProperty("latterId", userId);
        c.addProperty("latter", name);
        c.addProperty("latterAvatarPic", avatar);
        c.addProperty("formerId", parent == null ? 0 : parent.get("latterId").getAsInt());
        c.addProperty("former", parent == null ? "" : parent.get("latter").getAsString());
        c.addProperty("formerAvatarPic", parent == null ? "" : parent.get("latterAvatarPic").getAsString());
        c.addProperty("commentContent", content);
        c.addProperty("createTime", "" + time);
        comments.add(c);
        return c;
    }

    private JsonObject newsJson(JsonObject n) {
        JsonObject o = n.deepCopy();
        int count = 0;
        for (JsonObject c : comments) if (c.get("latestNewsId").equals(n.get("latestNewsId"))) count++;
        o.addProperty("commentSize", count);
        return o;
    }

    private int view(JsonObject n) {
        int browse = n.get("browse").getAsInt() + 1;
        n.addProperty("browse", browse);
        return browse;
    }

    /** The replies in the thread of a root comment, oldest first. */
    private List<JsonObject> replies(String rootId) {
        List<JsonObject> a = new ArrayList<>();
        for (JsonObject c : comments) {
            if (c.get("commentTypeId").getAsString().equals(rootId) && !c.get("commentId").getAsString().equals(rootId)) a.add(c);
        }
        return a;
    }

    private JsonObject news(String id) {
        for (JsonObject n : news) if (n.get("latestNewsId").getAsString().equals(id)) return n;
        throw new MallServer.Fail("NEWS_NOT_EXIST", "资讯不存在");
    }

    private JsonObject comment(String id) {
        for (JsonObject c : comments) if (c.get("commentId").getAsString().equals(id)) return c;
        throw new MallServer.Fail("COMMENT_NOT_EXIST", "评论不存在");
    }

    /** The page pageIndex (from 1) of pageSize items. */
    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> f) {
        int size = Integer.parseInt(MallServer.need(f, "pageSize"));
        int from = (Integer.parseInt(MallServer.need(f, "pageIndex")) - 1) * size;
        return from < 0 || from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + size));
    }
}
