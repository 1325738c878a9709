/*
 * Tests the live tab against the test server and against a mosquitto broker that is started once
 * for the whole class. The tests cover the room list, a room's history, chat sent and received
 * over MQTT, sending a picture through the image picker, mentions, locked input, and a live that
 * ends while it is watched. The broker listens on the port of jinshi.mqttUrl, where both the app
 * and the viewerSays client connect. Screens are opened as Android would open them: the last
 * started intent is popped and that activity is built through Robolectric. liveTab, enter and next
 * chain together to reach a room. The broker process is static state shared by every test and is
 * stopped after the last one.
 */
package com.zm.jinshimall.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.live.entity.LiveEntity;
import com.zm.jinshimall.module.live.util.LiveTimeUtils;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J27-J29: the live tab's rooms, a room's chat (history from the stand-in, messages over a real MQTT broker), the analyst page. */
public class LiveTest extends BackendTestBase {
    /**
     * Set in startBroker and destroyed in stopBroker, so it spans every test of the class.
     */
    private static Process broker;

    /** Starts mosquitto on 127.0.0.1 at the port of jinshi.mqttUrl, where the app's live chat connects. */
    @BeforeClass
    public static void startBroker() throws Exception {
        // Only the port of the URL is used; the broker always binds 127.0.0.1.
        int port = URI.create(System.getProperty("jinshi.mqttUrl")).getPort();
        File conf = File.createTempFile("mosquitto", ".conf");
        // Anonymous clients are allowed because viewerSays connects without credentials.
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
        // Uses the absolute path when that file exists, and otherwise leaves the lookup to PATH.
        String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        // Broker output goes to a log file beside the config, so a failed start can be inspected.
        broker = new ProcessBuilder(exe, "-c", conf.getPath()).redirectErrorStream(true).redirectOutput(new File(conf + ".log")).start();
        // Every 50 ms for up to 5 s, the loop tries a TCP connection to the port; the first
        // connection that succeeds means the broker is listening, and the method returns.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
            try (Socket listening = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // A refused connection only loops again until the 5 s deadline passes, and then
                // the assertion fails.
                assertTrue("mosquitto does not listen", System.currentTimeMillis() < end);
            }
        }
    }

    @AfterClass
    public static void stopBroker() throws InterruptedException {
        // Waiting for the process to exit makes sure it is gone before the class finishes.
        broker.destroy();
        broker.waitFor();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get(); // the base closes it after the test
    }

    /** Opens the main screen, taps its 直播 tab and waits for the rooms. */
    private RecyclerView liveTab() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ((LinearLayout) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rooms = (RecyclerView) main.findViewById(R.id.rlv_fragment_live);
        await(() -> rooms.getAdapter().getItemCount() == 3);
        return rooms;
    }

    /** Taps a row of a room list and opens the room it asks for. */
    private LiveDetailsActivity enter(RecyclerView rooms, int row) {
        // Scrolling first makes the row's view holder exist, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rooms.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rooms.findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(LiveDetailsActivity.class);
    }

    /** Opens the screen the app asked for last, as Android would. */
    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each call
        // sees the next started screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A chat row as the room's list shows it. */
    private static View row(ListView chat, int position) {
        // The row is built fresh from the adapter with no convert view, so it shows the adapter's
        // data whether or not the list has laid it out.
        return chat.getAdapter().getView(position, null, chat);
    }

    /** A user logged in with a nickname (and role) as the app stores them after login. */
    private void logInAs(String name, int roleType) {
        // Both the server's user record and the stored UserEntity get the name and role, so the
        // screens and the server agree.
        logIn("13800000001").userName = name;
        user.roleType = roleType;
        UserEntity stored = UserPreferences.getUser(ApplicationEntrance.getInstance());
        stored.userName = name;
        stored.roleType = roleType;
        UserPreferences.saveUser(ApplicationEntrance.getInstance(), stored);
    }

    /** Another viewer (银女士) says this in room 1, again each second until the room's chat shows it: the app subscribes on its own time. */
    private static void viewerSays(ListView chat, String content) throws Exception {
        MqttClient viewer = new MqttClient(System.getProperty("jinshi.mqttUrl"), "viewer", new MemoryPersistence());
        viewer.connect();
        // The content is placed into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        String json = "{\"liveId\":\"1\",\"userId\":\"10900\",\"type\":\"1\",\"content\":\"" + content + "\",\"createTime\":\""
                + LiveTimeUtils.currentTime() + "\",\"userName\":\"银女士\",\"picture\":\"\",\"roleType\":1}";
        // The row count before publishing is the baseline, and any new row ends the wait.
        int shown = chat.getAdapter().getCount();
        // A one-element array because the lambda may only change the contents of an effectively
        // final variable; it holds the earliest time of the next publish.
        long[] again = {0};
        await(() -> {
            // The first check publishes at once because the array starts at 0; after that,
            // messages go out at most once a second, and checks in between only look at the list.
            if (System.currentTimeMillis() > again[0]) {
                again[0] = System.currentTimeMillis() + 1000;
                try {
                    // QoS 1 without the retained flag, on the topic of room 1; a subscriber that
                    // joins later misses earlier sends, which is why the message is repeated.
                    viewer.publish(ApiUrls.chatTopic + "/1", json.getBytes(StandardCharsets.UTF_8), 1, false);
                } catch (Exception e) {
                    // The lambda cannot throw the checked MQTT exception, so it is wrapped in an
                    // AssertionError, which fails the test.
                    throw new AssertionError(e);
                }
            }
            return chat.getAdapter().getCount() > shown;
        });
        viewer.disconnect();
        viewer.close();
    }

    @Test
    public void liveTabListsTheRoomsAndOpensOne() throws Exception {
        RecyclerView rooms = liveTab();
        View first = rooms.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("王分析师 进行中", text(first, R.id.tv_fragment_live_item_name) + " " + text(first, R.id.tv_fragment_live_item_state));
        // Characters 5 to 9 of LiveTimeUtils.currentTime() are the part that the list row shows
        // before the hours.
        String today = LiveTimeUtils.currentTime().substring(5, 10);
        assertEquals("开播: " + today + " 20:00 - 22:00", text(rooms.findViewHolderForAdapterPosition(1).itemView, R.id.tv_fragment_live_item_state));

        LiveDetailsActivity room = enter(rooms, 1);
        assertEquals("李分析师", text(room.getWindow().getDecorView(), R.id.tv_live_details_name));
        // The room's header has two spaces after the colon, where the list row has one.
        assertEquals("开播:  " + today + " 20:00 - 22:00", text(room.getWindow().getDecorView(), R.id.tv_live_details_time1));
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_live_details_noStart).getVisibility());
    }

    @Test
    public void roomShowsHistoryAndChatsOverTheBroker() throws Exception {
        logInAs("小金", 2); // an analyst: may send pictures too
        LiveDetailsActivity room = enter(liveTab(), 0);
        ListView chat = (ListView) room.findViewById(R.id.rlv_live_details);
        await(() -> chat.getAdapter().getCount() == 2);
        assertEquals("早盘黄金震荡走高", text(row(chat, 0), R.id.tv_live_details_message));
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.tv_live_details_user_type).getVisibility());

        viewerSays(chat, "加我微信聊*ST股");
        // The message comes back with parts masked, and each masked run is shown as four
        // asterisks.
        assertEquals("加我****聊****股", text(row(chat, 2), R.id.tv_live_details_message));

        TextView input = (TextView) room.findViewById(R.id.et_live_message);
        input.setText("今天看涨");
        room.findViewById(R.id.tv_live_send).performClick();
        // Sending adds a fourth row with the user's name and clears the input.
        await(() -> chat.getAdapter().getCount() == 4);
        assertEquals("小金 今天看涨", text(row(chat, 3), R.id.tv_live_details_user_name) + " " + text(row(chat, 3), R.id.tv_live_details_message));
        assertEquals("", input.getText().toString());

        // A 40 × 30 PNG is written to the public Pictures folder, so the picker has exactly one
        // image to list.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gold.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        room.findViewById(R.id.iv_live_sendPhotos).performClick();
        // The picker is started for a result; the test builds that activity from its intent and
        // feeds the result back to the room by hand, as the framework would.
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        Activity grid = Robolectric.buildActivity(com.lzy.imagepicker.ui.ImageGridActivity.class, pick).setup().get();
        // The picker's grid is the first child of its content view.
        GridView pictures = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        shadowOf(room).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        await(() -> chat.getAdapter().getCount() == 5);
        View sent = row(chat, 4).findViewById(R.id.iv_live_details_messagePhoto);
        assertEquals(View.VISIBLE, sent.getVisibility());
        // The sent photo's URL is kept as a view tag and must lie under upload/chat/ of the base
        // URL.
        assertTrue(((String) sent.getTag(R.id.imageid)).startsWith(ApiUrls.baseUrl + "upload/chat/"));
    }

    @Test
    public void analystPageShowsTheAnalystsNewsAndRooms() throws Exception {
        LiveDetailsActivity room = enter(liveTab(), 0);
        room.findViewById(R.id.tv_live_details_name).performClick();
        LiveAnalystDetailsActivity analyst = next(LiveAnalystDetailsActivity.class);
        View page = analyst.getWindow().getDecorView();
        await(() -> "王分析师".equals(text(page, R.id.live_analyst_name)));
        ListView news = (ListView) analyst.findViewById(R.id.rlv_fragment_analyst_page_list);
        await(() -> news.getAdapter().getCount() == 1);
        assertEquals("黄金早评", text(news.getAdapter().getView(0, null, news), R.id.tv_main_message_item_desc));

        // The 直播 label switches the analyst page to its room list.
        tap(page, "直播");
        RecyclerView rooms = (RecyclerView) analyst.findViewById(R.id.rlv_fragment_analyst_live);
        await(() -> rooms.getAdapter().getItemCount() == 2);
        LiveDetailsActivity ended = enter(rooms, 1);
        assertEquals("已结束", text(ended.getWindow().getDecorView(), R.id.tv_live_details_time1));
        assertEquals(20001, ((LiveEntity) ended.getIntent().getSerializableExtra("LiveEntity")).userId);
    }

    @Test
    public void mentionsAreCountedAndListedUnderTheirTab() throws Exception {
        logInAs("小金", 1);
        LiveDetailsActivity room = enter(liveTab(), 0);
        ListView chat = (ListView) room.findViewById(R.id.rlv_live_details);
        await(() -> chat.getAdapter().getCount() == 2);
        viewerSays(chat, "@小金 白银怎么看");
        TextView badge = (TextView) room.findViewById(R.id.tv_live_my_mes);
        // The visibility and the count are compared as one string, and View.VISIBLE is 0, so the
        // expected text is "0 1".
        assertEquals(View.VISIBLE + " 1", badge.getVisibility() + " " + badge.getText());
        // A long press on a sender's photo fills the input with an @ mention of that sender.
        row(chat, 2).findViewById(R.id.iv_live_details_user_photo).performLongClick(); // answers her
        assertEquals("@银女士 ", ((TextView) room.findViewById(R.id.et_live_message)).getText().toString());

        LiveDetailsActivity again = enter(liveTab(), 0); // the stand-in kept the message: counted and under 提到我的
        TextView count = (TextView) again.findViewById(R.id.tv_live_my_mes);
        // The room's fragment at index 2 holds the mention list.
        ListView mentions = (ListView) again.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rlv_live_details);
        await(() -> "1".equals(count.getText().toString()) && mentions.getAdapter().getCount() == 1);
        assertEquals("@小金 白银怎么看", text(row(mentions, 0), R.id.tv_live_details_message));
    }

    @Test
    public void inputIsLockedWhenLoggedOutOrTheLiveHasEnded() throws Exception {
        LiveDetailsActivity room = enter(liveTab(), 0);
        TextView input = (TextView) room.findViewById(R.id.et_live_message);
        assertEquals("请先去登录...", input.getText().toString());
        // When no user is logged in, the input shows a login hint and the send button is disabled.
        assertFalse(room.findViewById(R.id.tv_live_send).isEnabled());

        logInAs("小金", 1);
        LiveDetailsActivity ended = enter(liveTab(), 2);
        ListView chat = (ListView) ended.findViewById(R.id.rlv_live_details);
        assertEquals("已结束...", ((TextView) ended.findViewById(R.id.et_live_message)).getText().toString());
        await(() -> chat.getAdapter().getCount() == 2); // the last words and the footer
        // Tapping the close row in the chat footer finishes the room.
        row(chat, 1).findViewById(R.id.ll_details_live_close).performClick();
        assertTrue(ended.isFinishing());
    }

    @Test
    public void roomTakesTheLiveEndAndALeftRoomStopsWatching() throws Exception {
        logInAs("小金", 1);
        // The end is set to come 8 s from now, after both rooms are opened.
        server.endLive(1, System.currentTimeMillis() + 8000); // the analyst ends the live in a few seconds
        RecyclerView rooms = liveTab();
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<LiveDetailsActivity> left = Robolectric.buildActivity(LiveDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The footer count of the first room is read before that room is destroyed, to compare
        // with later.
        ListView leftChat = (ListView) left.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rlv_live_details);
        int footers = leftChat.getFooterViewsCount();
        // Driving the controller through destroy leaves the room before the live ends.
        left.pause().stop().destroy(); // left before the end
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<LiveDetailsActivity> room = Robolectric.buildActivity(LiveDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TextView input = (TextView) room.get().findViewById(R.id.et_live_message);
        await(() -> "已结束...".equals(input.getText().toString()));
        // The ended state must still hold after a pause and resume.
        room.pause().resume(); // back from another app: still ended
        assertEquals("已结束...", input.getText().toString());
        // Waits past the end, then idles the main looper, so any posted work runs before the
        // footer count is compared.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(footers, leftChat.getFooterViewsCount()); // the room left took no part in the end
    }

    /** Taps the view that shows this text. */
    private static void tap(View screen, String label) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case; the
        // first match is clicked, and when nothing matches, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
