/*
 * Receives WeChat SDK callbacks. Each incoming intent, first or new, is handed to
 * IWXAPI.handleIntent, which calls onReq or onResp. Both of those close the activity, and only a
 * successful share response posts ShareTypeEntity.
 */
package com.zm.jinshimall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.jinshimall.module.home.entity.ShareTypeEntity;

import de.greenrobot.event.EventBus;

/**
 * 微信回调：微信 SDK 把分享结果交给本页；分享成功时在 EventBus 上发 ShareTypeEntity（邀请弹窗据此领奖励或上报邀请）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types and any errCode other than OK, such as a cancelled share, post
        // nothing.
        if (resp instanceof SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new ShareTypeEntity(ShareTypeEntity.SHARE_TYPE));
        }
        finish();
    }
}
