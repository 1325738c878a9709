/*
 * Exercises SMS-code entry through LoginActivity, with codes read from the server. enterWithCode
 * types the mobile, waits until the server has issued a code for that number, types the code and
 * waits for the login screen to finish. The first test registers, compares what UserPreferences
 * stored with the server's user, logs out through SettingActivity and logs in again from a row
 * that needs a login. The second test checks the refusals for a short number, an unregistered
 * number and a wrong code.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zm.jinshimall.R;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J30: register and log in with an SMS code from the 我的 tab; log out in the settings. */
public class LoginTest extends UserTestBase {
    private static final String MOBILE = "13900000030";

    /** Types the mobile, has the code sent, types the code the stand-in sent and submits. */
    private void enterWithCode(LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        // Waiting on server.smsCode, not a fixed delay, makes sure the code is read only after it
        // exists; null means no code has been sent yet.
        login.findViewById(R.id.tv_login_send).performClick();
        await(() -> server.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(server.smsCode(mobile));
        login.findViewById(R.id.tv_login_ok).performClick();
        await(login::isFinishing);
    }

    @Test
    public void registerShowsTheTradeGuideThenLogoutAndLoginAgain() throws Exception {
        UserFragment my = openMyTab();
        assertEquals("登录 I 注册", text(my.getView(), R.id.tv_my_login_register));
        my.getView().findViewById(R.id.tv_my_login_register).performClick();
        LoginActivity login = next(LoginActivity.class);
        // Switches to the register tab before entering, so this first pass goes through
        // registration.
        login.findViewById(R.id.tv_login_tab_register).performClick();
        enterWithCode(login, MOBILE);
        UserEntity stored = UserPreferences.getUser(ApplicationEntrance.getInstance());
        assertTrue(stored.login && stored.exchangeLogin);
        assertEquals(server.user(MOBILE).userId, stored.userId);
        assertEquals(server.user(MOBILE).token, stored.token);
        // The name shows the mobile with its middle four digits masked, so 13900000030 becomes
        // 139****0030.
        mainScreen.pause().resume(); // back on 我的 as the login screen closes: the new user's name
        assertEquals("139****0030", text(my.getView(), R.id.tv_my_login_register));
        idle(100); // the home tab answers the first registration with its trade guide
        assertFalse(UserPreferences.isGuide(main));

        my.getView().findViewById(R.id.ll_my_setting).performClick();
        SettingActivity setting = next(SettingActivity.class);
        setting.findViewById(R.id.tv_setting_outLogin).performClick();
        await(setting::isFinishing);
        assertTrue(toasted("退出登录成功"));
        assertFalse(UserPreferences.getUser(main).login);

        my.getView().findViewById(R.id.ll_my_allOrder).performClick(); // logged out: the rows lead to login
        login = next(LoginActivity.class);
        enterWithCode(login, MOBILE);
        assertTrue(toasted("登录成功"));
        assertEquals(server.user(MOBILE).userId, UserPreferences.getUser(main).userId);
    }

    @Test
    public void wrongCodesAndNumbersAreRefused() throws Exception {
        server.seedUser(MOBILE);
        // Built on its own without the main screen, since only the login screen's own checks are
        // needed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.et_login_phone);
        // Seven digits fail the phone-format check at once, so the toast is checked without
        // waiting.
        phone.setText("1390000");
        login.findViewById(R.id.tv_login_send).performClick();
        assertTrue(toasted("请输入正确的手机号"));
        phone.setText("13900000031"); // not registered: no login code
        login.findViewById(R.id.tv_login_send).performClick();
        await(() -> toasted("获取验证码失败"));

        phone.setText(MOBILE);
        login.findViewById(R.id.tv_login_send).performClick();
        // The code typed next always differs from the one sent: 1111 if the server sent 0000,
        // otherwise 0000.
        await(() -> server.smsCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(server.smsCode(MOBILE).equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.tv_login_ok).performClick();
        await(() -> toasted("验证码错误"));
        // After the refusal the submit button works again, and nothing is stored as logged in.
        assertTrue(login.findViewById(R.id.tv_login_ok).isEnabled());
        assertFalse(login.isFinishing() || UserPreferences.getUser(login).login);
    }
}
