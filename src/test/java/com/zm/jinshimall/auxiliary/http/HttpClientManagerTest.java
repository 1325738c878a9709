/*
 * Checks how HttpClientManager routes the three possible outcomes of a request to its
 * ResultCallback. A success answer passes its raw body to onSuccess, an error answer passes its
 * code and message to onFailure2, and a connection that cannot be made passes 1111 with the
 * network-error text. Each test sends one balance request through askBalance, records every
 * callback in the shared list and waits until something arrives before asserting.
 */
package com.zm.jinshimall.auxiliary.http;

import static org.junit.Assert.assertEquals;

import okhttp3.FormBody;

import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J21: how HttpClientManager hands the stand-in's answers to its callback. */
public class HttpClientManagerTest extends BackendTestBase {
    /**
     * One formatted line per callback. Tests compare the whole list, so a second or a missing
     * callback fails the assertion. JUnit builds a fresh instance per test method, so the list
     * starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    private void askBalance(String mobile) throws InterruptedException {
        FormBody params = new FormBody.Builder().add("mobileNum", mobile).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.balanceUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                calls.add("onSuccess " + response);
            }

            @Override
            public void onFailure2(String code, String msg) {
                calls.add("onFailure2 " + code + " " + msg);
            }
        });
        // The answer comes back asynchronously, so asserting right after sendRequest would see an
        // empty list; this blocks until the first callback has been recorded.
        await(() -> !calls.isEmpty());
    }

    @Test
    public void successAnswerReachesOnSuccessWithTheBody() throws Exception {
        // Logging the number in makes the server know the account, and the balance set here (12.5)
        // is the value expected back inside the success body.
        logIn("13800000001").balance = 12.5;
        askBalance("13800000001");
        assertEquals("[onSuccess {\"success\":true,\"data\":{\"balance\":12.5}}]", calls.toString());
    }

    @Test
    public void failureAnswerReachesOnFailure2WithItsCodeAndInfo() throws Exception {
        // This number is never logged in, so the server answers with its error code and message
        // instead of a balance.
        askBalance("13800000009");
        assertEquals("[onFailure2 USER_NOT_EXIST 用户不存在]", calls.toString());
    }

    @Test
    public void failedConnectionReachesOnFailure2With1111() throws Exception {
        // With the server stopped the request fails at the connection rather than getting an error
        // answer, which is the case that yields code 1111.
        server.stop();
        askBalance("13800000001");
        assertEquals("[onFailure2 1111 " + ToastUtils.networkError + "]", calls.toString());
    }
}
