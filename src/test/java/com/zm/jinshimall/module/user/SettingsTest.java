/*
 * Walks through the three editors reached from SettingActivity in turn, each checked against the
 * server's copy of the user: the nickname screen, the fund-password screen with its SMS code, and
 * the avatar picker. The avatar step writes a real PNG to shared storage so the picker lists one
 * image, then hands the picker's result back to the settings screen by hand. The last check
 * depends on the fund password now being set, which makes the withdrawal button open
 * WithdrawDepositActivity directly.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zm.jinshimall.R;
import com.zm.jinshimall.module.pay.WithdrawDepositActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J38: the settings change the avatar (a picked picture), the nickname and the fund password. */
public class SettingsTest extends UserTestBase {

    @Test
    public void avatarNicknameAndFundPasswordAreChanged() throws Exception {
        logIn("13900000038");
        View my = openMyTab().getView();
        my.findViewById(R.id.ll_my_setting).performClick();
        SettingActivity setting = next(SettingActivity.class);

        setting.findViewById(R.id.tv_setting_userName).performClick();
        SettingNameActivity name = next(SettingNameActivity.class);
        EditText nameInput = (EditText) name.findViewById(R.id.et_setting_name_name);
        // The escaped surrogate pair ends the name in an emoji, which the field refuses with a
        // toast as soon as it is typed.
        nameInput.setText("金石\uD83D\uDE00");
        assertTrue(toasted("暂不支持表情符号"));
        nameInput.setText("金石用户");
        name.findViewById(R.id.tv_setting_name_ok).performClick();
        await(name::isFinishing);
        assertEquals("金石用户", server.user("13900000038").userName);

        setting.findViewById(R.id.tv_setting_userPaw).performClick();
        SettingPawActivity password = next(SettingPawActivity.class);
        // The prompt masks the middle four digits of the logged-in mobile.
        assertEquals("将向 139****0038发送短信验证码", text(password.getWindow().getDecorView(), R.id.tv_setting_paw_phone));
        password.findViewById(R.id.tv_setting_paw_send).performClick();
        await(() -> server.smsCode("13900000038") != null);
        ((EditText) password.findViewById(R.id.et_setting_paw_paw)).setText("135790");
        // With the password typed but no code yet, the confirm button stays disabled.
        assertFalse(password.findViewById(R.id.tv_setting_paw_ok).isEnabled());
        ((EditText) password.findViewById(R.id.et_setting_paw_yzm)).setText(server.smsCode("13900000038"));
        password.findViewById(R.id.tv_setting_paw_ok).performClick();
        await(password::isFinishing);
        assertTrue(toasted("修改支付密码成功"));

        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 64 bitmap is enough for the picker to list one image at index 0.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        setting.findViewById(R.id.ll_setting_userPhoto).performClick();
        // The settings screen starts the picker for a result. Its intent is used both to build the
        // picker and to match the result delivered back.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // The grid is the first child of the content view; clicking item 0 picks the written
        // picture and sets the picker's result.
        shadowOf((GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        shadowOf(setting).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> toasted("修改头像成功"));
        String avatar = UserPreferences.getUser(setting).avatarPic;
        // The stored avatar must equal the server's and lie under its upload path; on failure the
        // assertion message shows the value.
        assertTrue(avatar, avatar.equals(server.user("13900000038").avatarPic) && avatar.contains("/upload/avatar/"));

        mainScreen.pause().resume(); // back on the 我的 tab: the new name, and withdrawing goes straight on now
        await(() -> text(my, R.id.tv_my_login_register).equals("金石用户"));
        // The sleep gives the fund-password answer time to arrive, and idle(0) then runs its
        // callback before the tap.
        Thread.sleep(200);
        idle(0);
        my.findViewById(R.id.tv_my_user_withdrawal).performClick();
        assertEquals(WithdrawDepositActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
