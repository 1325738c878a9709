/*
 * Prepares every trade test with the market data the splash screen loads, and holds the helpers
 * the trade tests share. They log in a user with a given balance, bind the order socket, look up a
 * price entry and open the next started activity. They also drive the looper clock, post forms
 * through the app's HTTP client, and read texts, toasts and dialogs. loadMarket runs before each
 * test, so the static AppDataStore lists hold exactly the server's goods and quotes when a test
 * begins.
 */
package com.zm.jinshimall.module.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.entrance.SplashActivity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.function.BooleanSupplier;

import network.RequestParams;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MallServer;

/** The trade screens, with the goods and prices the splash screen loads and a user logged in to the exchange. */
public abstract class TradeTestBase extends BackendTestBase {

    @Before
    public void loadMarket() throws Exception {
        // The lists are static; clearing them first keeps entries from an earlier test from
        // meeting the size check below before the splash load finishes.
        AppDataStore.goodsListEntities.clear();
        AppDataStore.newPriceEntities.clear();
        AppDataStore.openPriceEntities.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Goods and quote counts come from the server, and one open-price entry is expected per
        // quote as well.
        int goods = server.goods().size(), quotes = server.quotes().size();
        await(() -> AppDataStore.goodsListEntities.size() == goods && AppDataStore.newPriceEntities.size() == quotes
                && AppDataStore.openPriceEntities.size() == quotes);
    }

    /** A user logged in as LoginActivity leaves one, with this balance at the stand-in. */
    protected MallServer.User trader(double balance) {
        // logIn returns the server's User record, and its balance is set directly rather than
        // through a recharge.
        logIn("13900000001").balance = balance;
        UserEntity entity = UserPreferences.getUser(ApplicationEntrance.getInstance());
        // The flag is set on the saved user and written back, so later reads of UserPreferences
        // see the user as logged in to the exchange.
        entity.exchangeLogin = true;
        UserPreferences.saveUser(ApplicationEntrance.getInstance(), entity);
        return user;
    }

    /** Connects the order socket as MainActivity does and waits until the stand-in has it bound to the user. */
    protected void bindOrderSocket() throws InterruptedException {
        await(() -> {
            // The bind request is resent on every poll, so one sent before the socket connects is
            // followed by another.
            OrderSocketClient.getInstance().sendBindingUser();
            return server.push.bindings.containsValue(user.token);
        });
    }

    /** The price entry of a product, as the screens pass it on. */
    protected static NewPriceEntity price(int productId) {
        for (NewPriceEntity price : AppDataStore.newPriceEntities) {
            if (price.productId == productId) return price;
        }
        // A missing product fails the test at once, naming its id, instead of passing null on.
        throw new AssertionError("no price of " + productId);
    }

    /** Opens the screen the app asked for last, as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // started meanwhile are skipped and lost.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper's clock on with real time (50 ms per 10 ms) until done holds, as timers need. */
    protected static void tick(BooleanSupplier done) throws InterruptedException {
        await(() -> {
            // Each poll moves the looper clock on 50 ms, so posted delays and timers come due.
            idle(50);
            return done.getAsBoolean();
        });
    }

    /** Sends a form to the stand-in through the app's HTTP client, as the screens do (key and token added), and waits for the answer. */
    protected static void send(String url, RequestParams.Builder form) throws InterruptedException {
        final boolean[] answered = {false};
        // The same fixed key and token are added to every form.
        HttpClientManager.getInstance().sendRequest(url, form.add("key", "k").add("token", "t").build(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                answered[0] = true;
            }

            @Override
            public void onFailure2(String code, String message) {
                // A failure answer fails the test with the server's message.
                throw new AssertionError(message);
            }
        });
        await(() -> answered[0]);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Returns null when no toast was shown; otherwise the text is read from the toast's view
        // by android.R.id.message.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    protected static Dialog dialog() {
        // Only the most recent dialog is returned, so callers check its type or content to tell
        // which one it is.
        return ShadowDialog.getLatestDialog();
    }
}
