/*
 * Displays a bottom sheet that shares an invitation web page through WeChat, either to a chat or
 * to the timeline, and then records the invite. A click stores the chosen option in inviteType and
 * sends the share request, and the link carries that type. When a ShareTypeEntity event arrives on
 * the default EventBus, the same type is sent to the server. The dialog is registered with the bus
 * only between onStart and onStop. So the event is handled only while the dialog is started, and
 * its handler is what normally dismisses the dialog after a share.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import okhttp3.FormBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.module.home.entity.ShareTypeEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

public class InviteFriendDialog extends Dialog implements View.OnClickListener {

    private IWXAPI wxApi;
    private Context context;
    private Activity activity;
    private String shareUrl;
    private String shareTitle;
    private String shareDescription;
    /**
     * Set by onClick before sharing and read again when the EventBus event arrives, so it must
     * still hold the clicked option then. It stays 1 if no option was clicked.
     */
    private int inviteType = 1; //邀请途径：1、2 分享给好友，3 分享到朋友圈
    /**
     * Chooses the path in onEventMainThread: true requests the invite reward, false posts the
     * invite record.
     */
    private boolean dismissOnShare = false;

    public InviteFriendDialog(@NonNull Context context,
                              String shareUrl, String shareTitle, String shareDescription) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
    }

    /**
     * Same as the four-argument constructor, which leaves dismissOnShare false, but lets the
     * caller choose the post-share path.
     */
    public InviteFriendDialog(@NonNull Context context,
                              String shareUrl, String shareTitle, String shareDescription, boolean dismissOnShare) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.dismissOnShare = dismissOnShare;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_friend);
        setupWindow();
        registerWeixin();
    }

    /**
     * Must run after setContentView, because findViewById only finds views of the inflated layout.
     * All four views route to this dialog's onClick.
     */
    private void setupWindow() {
        findViewById(R.id.view_dialog_friend_one).setOnClickListener(this);
        findViewById(R.id.view_dialog_friend_two).setOnClickListener(this);
        findViewById(R.id.view_dialog_friend_three).setOnClickListener(this);
        findViewById(R.id.tv_dialog_friend_cancel).setOnClickListener(this);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Full screen width plus bottom gravity makes the dialog span the bottom edge.
        lp.width = ScreenUtils.getScreenWidth(getContext());
        onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
    }

    private void registerWeixin() {
        // wxApi is only assigned here in onCreate, and the same app id is used to create and to
        // register it. It must exist before any click can call shareWebpage.
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        // Options one and two both share to a chat (scene 0) and differ only in the recorded type.
        // Option three shares to the timeline (scene 1).
        switch (v.getId()) {
            case R.id.view_dialog_friend_one:
                inviteType = 1;
                shareWebpage(0);
                finishActivity();
                break;
            case R.id.view_dialog_friend_two:
                inviteType = 2;
                shareWebpage(0);
                finishActivity();
                break;
            case R.id.view_dialog_friend_three:
                inviteType = 3;
                shareWebpage(1);
                finishActivity();
                break;
            case R.id.tv_dialog_friend_cancel:
                // Cancel is the only branch that dismisses here. The share branches leave the
                // dialog open until the EventBus event closes it.
                dismiss();
                finishActivity();
                break;
        }
    }

    /**
     * Does nothing while no activity is set.
     */
    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * EventBus calls this on the main thread, and only while the dialog is registered. With
     * dismissOnShare set, the dialog stays open unless the reward callback reports success.
     */
    public void onEventMainThread(ShareTypeEntity entity) {
        if (dismissOnShare) {
            UserRequests.getInviteReward(inviteType, new UserRequests.BalanceCallback() {
                @Override
                public void onSuccess(double balance) {
                    dismiss();
                }
            });
        } else {
            submitInvite();
        }
    }

    private void submitInvite() {
        // Both user fields read the stored user, and inviteType is sent as text, for example "3"
        // for the timeline option.
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("userId", UserPreferences.getUser(context).userId + "")
                .add("inviteType", inviteType + "")
                .add("name", UserPreferences.getUser(context).userName)
                .build();

        HttpClientManager.getInstance().requestSimple(ApiUrls.addInitiateInviteUrl, params, null);
        // Dismisses right after the request is issued, without waiting for its result.
        dismiss();
    }

    private void shareWebpage(int scene) {
        // Sends nothing when the url, title or description is null or empty, so a click on a share
        // option then only runs finishActivity.
        if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareDescription) && !TextUtils.isEmpty(shareTitle)) {
            WXWebpageObject webpage = new WXWebpageObject();
            // Example: shareUrl "a/b", option three and userId 42 give
            // "a/b?sourceId=3&inviteId=42". The "?" is always added, whatever shareUrl already
            // holds.
            webpage.webpageUrl = shareUrl + "?sourceId=" + inviteType + "&inviteId=" + UserPreferences.getUser(getContext()).userId;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;
            Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher_share);
            msg.thumbData = ImageLoader.toPngBytes(bmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("webpage");
            req.message = msg;
            // Only scene 1 selects the timeline; any other value shares to a chat session.
            req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    private String createTransaction(String type) {
        // Example: "webpage" at 12345 ms gives "webpage12345"; a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop so events are handled only while the dialog is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
