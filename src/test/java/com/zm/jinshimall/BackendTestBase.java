package com.zm.jinshimall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.MallServer;

/** Runs the backend stand-in around each test; the app reaches it through jinshi.baseUrl. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected MallServer server;
    protected MallServer.User user;

    @Before
    public void startServer() throws Exception {
        server = MallServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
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
        entity.ticket = new HashSet<>();
        UserPreferences.saveUser(ApplicationEntrance.getInstance(), entity);
        return user;
    }

    /** Lets the OkHttp thread answer and runs the main looper until done holds (10 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
