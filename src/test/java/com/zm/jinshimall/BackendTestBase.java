/*
 * Base class for Robolectric tests that talk to a MallServer over real HTTP. Before each test it
 * resets app statics, prepares the media player and ringer, and starts the server. After each test
 * it waits for replies still in flight, walks every open activity down its lifecycle and stops the
 * server. Subclasses call logIn to seed and store a user, then use await or idle to run the main
 * looper while OkHttp threads answer.
 */
package com.zm.jinshimall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.MallServer;

/** Runs the backend stand-in around each test; the app reaches it through jinshi.baseUrl. */
@RunWith(BackendTestBase.Runner.class)
public abstract class BackendTestBase {
    protected MallServer server;
    /**
     * Set by logIn; null in tests that never log in.
     */
    protected MallServer.User user;

    /**
     * Loads the stand-in (and the gson it hands to tests) once for the run, outside Robolectric's sandboxes: each
     * sandbox (a test class with its own shadows or graphics mode) would load it anew, and the order-push server
     * of the first one would keep the port.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Classes under server. and com.google.gson. come from the parent class loader, so all
            // sandboxes share them instead of each loading its own instrumented copy.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("server.").doNotAcquirePackage("com.google.gson.").build();
        }
    }

    @Before
    public void startServer() throws Exception {
        // the app's statics as a new process has them: no screens of earlier tests on the bus, no tap a moment ago
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ScreenUtils.class, "lastClickTime", 0L);
        // the push sound plays as on a device: Robolectric's media player is told of its data, and the ringer is on
        Context app = RuntimeEnvironment.getApplication();
        // Media info gives Robolectric's player a 1000 ms duration and a 0 ms preparation delay
        // for this sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notification_sound)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Started for each test and stopped in the @After finally block, so every test begins with
        // a fresh server.
        server = MallServer.start();
    }

    /**
     * Lets the answers still on their way come in while the screens are open (else they land in a later test), then
     * leaves the screens, as a user does: they leave the app-wide bus and drop static caches.
     */
    @After
    public void closeScreensAndServer() throws InterruptedException {
        try {
            // Waits at most 5 s: each pass runs the main looper, then checks that it is idle and
            // that no OkHttp call thread is left; after 5 s teardown goes on regardless.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20); // OkHttp names its thread after the call while it runs, callback included
                if (shadowOf(Looper.getMainLooper()).isIdle()
                        && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))) break;
            }
            ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
            Instrumentation app = InstrumentationRegistry.getInstrumentation();
            // The stage lists are read again before each step, so an activity paused here is found
            // in PAUSED and stopped, then found in STOPPED and destroyed, the real pause, stop,
            // destroy order.
            for (Activity a : screens.getActivitiesInStage(Stage.RESUMED)) app.callActivityOnPause(a);
            for (Stage stage : new Stage[] {Stage.STARTED, Stage.PAUSED}) {
                for (Activity a : screens.getActivitiesInStage(stage)) app.callActivityOnStop(a);
            }
            for (Stage stage : new Stage[] {Stage.CREATED, Stage.STOPPED}) {
                for (Activity a : screens.getActivitiesInStage(stage)) {
                    app.callActivityOnDestroy(a);
                    View window = a.getWindow().getDecorView();
                    // The decor view is removed only while it is still attached, so a detached
                    // window is not removed twice.
                    if (window.getParent() != null) a.getWindowManager().removeViewImmediate(window);
                }
            }
            // Clears the static listener, so order pushes after this test reach none of its
            // screens.
            OrderSocketClient.setListener(null);
        } finally {
            // In finally, so the server and its port are released even when a teardown step
            // throws.
            server.stop();
        }
    }

    /** Registers the mobile at the stand-in and stores the user as the app does after login. */
    protected MallServer.User logIn(String mobile) {
        user = server.seedUser(mobile);
        UserEntity entity = new UserEntity();
        entity.mobileNum = mobile;
        entity.userId = user.userId;
        entity.token = user.token;
        entity.login = true;
        entity.exchangeLogin = true;
        // Starts with an empty ticket set, not null.
        entity.ticket = new HashSet<>();
        // Saved through the same UserPreferences the app reads, so the app's requests carry this
        // userId and token.
        UserPreferences.saveUser(ApplicationEntrance.getInstance(), entity);
        return user;
    }

    /** Lets the OkHttp thread answer and runs the main looper until done holds (10 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails with "no answer in time" once 10 s pass without done holding; the check comes
            // first, so a condition that already holds returns at once.
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            // The sleep gives the OkHttp thread time to post its callback, and idle then runs
            // whatever it posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given time. */
    protected static void idle(long millis) {
        // Runs the tasks due within millis on the main looper's clock; it does not wait for OkHttp
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
