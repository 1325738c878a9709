/*
 * Runs the app the way a user would, for watching rather than asserting. start launches
 * SplashActivity as the launcher does. Then, every 100 ms of real time, it advances the main
 * looper by the same amount and takes the next started intent. show builds that intent's activity,
 * prints the goods and price counts and the tab names, and saves a picture. Intents without a
 * component are only printed. When nothing new starts, the guide screen gets its current page
 * tapped every tenth tick, and any other screen gets another picture every fiftieth tick, until
 * app.seconds have passed.
 */
package com.zm.jinshimall.entrance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README, "Start the app"): SplashActivity as the launcher opens it, with the backend
 * stand-in running, for app.seconds (default 20). Each screen the app opens is opened in turn; on the
 * guide pages it taps on like a user. Prints what each screen shows and saves a picture of it in app.shots.
 * Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends BackendTestBase {
    /**
     * Output folder from the app.shots property, default target/app-start; start creates it if
     * missing.
     */
    private final File shots = new File(System.getProperty("app.shots", "target/app-start"));
    /**
     * Numbers the pictures so their file names sort in the order they were taken.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        shots.mkdirs();
        Activity screen = show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The deadline is in wall-clock time, because the backend answers on real threads.
        long end = System.currentTimeMillis() + Long.getLong("app.seconds", 20) * 1000;
        for (int tick = 1; System.currentTimeMillis() < end; tick++) {
            // Sleeping real time gives backend threads time to answer; idleFor then runs the
            // main-thread tasks due within those 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component, such as one for an outside app, cannot be built as
            // one of the app's activities here.
            if (next != null && next.getComponent() == null) {
                System.out.println("outside the app: " + next);
            } else if (next != null) {
                screen = show(next);
            } else if (screen instanceof GuideActivity && tick % 10 == 0) {
                ViewPager pages = (ViewPager) screen.findViewById(R.id.guide_vp);
                System.out.println("tap guide page " + (pages.getCurrentItem() + 1));
                currentPage(pages).performClick();
            } else if (tick % 50 == 0) {
                save(screen);
            }
        }
    }

    /** The page the pager shows: pages are laid out side by side, one pager width apart. */
    static View currentPage(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Page i sits at left = i × pager width, so matching the current item's offset finds
            // the shown page; null means the pages are not laid out yet.
            if (pages.getChildAt(i).getLeft() == pages.getCurrentItem() * pages.getWidth()) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    private Activity show(Intent intent) throws Exception {
        // Only intents naming a component reach here, so the class name is always present.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName() + " (" + AppDataStore.goodsListEntities.size() + " goods, "
                + AppDataStore.newPriceEntities.size() + " prices loaded)");
        View tabs = activity.findViewById(android.R.id.tabs);
        // Only screens with a LinearLayout under android.R.id.tabs, the main screen here, get
        // their tab names printed.
        if (tabs instanceof LinearLayout) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < ((LinearLayout) tabs).getChildCount(); i++) {
                names.append(((TextView) ((LinearLayout) tabs).getChildAt(i).findViewById(R.id.tab_item_tv)).getText()).append(' ');
            }
            System.out.println("tabs: " + names + "showing "
                    + ((FragmentHostTabGroup) activity.findViewById(R.id.main_tab)).getCurrentFragment().getClass().getSimpleName());
        }
        save(activity);
        return activity;
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at least 1 because Bitmap.createBitmap rejects a zero size on
        // a screen not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(shots, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
