/*
 * Drives the invite flow from end to end. A profit-share prompt from AllDialog leads to
 * InviteFriendDialog, whose moments button sends a SendMessageToWX request that the test captures.
 * A hand-built WeChat response then goes back through MMessageActV2 to WXEntryActivity. The shadow
 * below wraps the real IWXAPI, so every call except sendReq reaches the SDK unchanged, and sendReq
 * only records the request. The recorded list is static and shared by every test in the run, so it
 * must be cleared after opening the tab and before the first share.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.InviteFriendDialog;
import com.zm.jinshimall.wxapi.WXEntryActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * J39: the profit-share prompt invites friends; the invite dialog hands a web-page share to the WeChat SDK, and WeChat
 * hands the share's result to the app's WXEntryActivity. WeChat itself is not installed here, so the SDK hands out its
 * API with one change: it keeps the requests the app sends instead of handing them to WeChat. The test sends WeChat's
 * answer through the SDK's own channel.
 */
@Config(shadows = InviteFriendTest.WeChatHandOver.class)
public class InviteFriendTest extends UserTestBase {

    @Implements(WXAPIFactory.class)
    public static class WeChatHandOver {
        /**
         * Holds the requests the app sent, oldest first. It is static, so it outlives each test
         * and must be emptied explicitly.
         */
        static final List<BaseReq> requests = new ArrayList<>();

        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            // Builds the real API through Factory, because calling WXAPIFactory directly would
            // land in this shadow again and recurse.
            IWXAPI sdk = reflector(Factory.class).createWXAPI(context, appId, checkSignature);
            // The proxy answers sendReq with the result of List.add, which is true, so the app
            // sees the send as accepted. Every other method is forwarded to the real instance with
            // its arguments unchanged.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> method.getName().equals("sendReq") ? requests.add((BaseReq) args[0]) : method.invoke(sdk, args));
        }
    }

    @ForType(WXAPIFactory.class)
    interface Factory {
        @Static
        @Direct
        IWXAPI createWXAPI(Context context, String appId, boolean checkSignature);
    }

    @Test
    public void profitShareInvitesFriendsOnWeChatMoments() throws Exception {
        logIn("13900000039");
        openMyTab();
        WeChatHandOver.requests.clear();
        new AllDialog(main).showProfitShare(2.25); // as after closing an order with a profit
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The button text is waited for rather than read at once; the title then shows a share
        // count of 0 for the day.
        await(() -> text(prompt, R.id.tv_dialog_desc).equals("邀请好友"));
        assertEquals("单日分享至微信群(0次)\n可获得 8.8元 现金券哦", text(prompt, R.id.tv_dialog_title));
        prompt.findViewById(R.id.tv_dialog_desc).performClick();

        // Tapping 邀请好友 replaces the prompt with the invite dialog, and its third friend button
        // picks the moments scene checked below.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InviteFriendDialog);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.view_dialog_friend_three).performClick();
        assertEquals(1, WeChatHandOver.requests.size());
        SendMessageToWX.Req share = (SendMessageToWX.Req) WeChatHandOver.requests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        // The shared page carries sourceId=3 and the inviting user's id.
        assertEquals(ApiUrls.weChatHtmlUrl + "?sourceId=3&inviteId=" + user.userId, ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertEquals("爽！本月的早饭有着落啦！", share.message.title);
        assertTrue(share.checkArgs()); // the SDK's own check of the request: thumb, title and text within its limits

        Dialog invite = ShadowDialog.getLatestDialog();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp(); // WeChat's answer: shared
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // Copying the transaction ties this answer to the recorded request.
        shared.transaction = share.transaction;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = main.getPackageName(); // to the app's .wxapi.WXEntryActivity
        answer.bundle = new Bundle();
        // The response's fields travel in this bundle, together with the token key set on the next
        // line.
        shared.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send starts an activity in the target package; next then builds WXEntryActivity from
        // that started intent, so the app handles the answer.
        MMessageActV2.send(main, answer);
        next(WXEntryActivity.class);
        await(() -> !invite.isShowing()); // the reward is claimed: the share counts
        new AllDialog(main).showProfitShare(2.25);
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The prompt shown again must now report one share for the day.
        await(() -> text(again, R.id.tv_dialog_title).startsWith("单日分享至微信群(1次)"));
    }
}
