/*
 * Runs a live room screen: a header with the host's name, time and picture, three message tabs
 * backed by one fragment type, and a bottom bar for text and image input. The LiveEntity from the
 * launch intent drives all of it; its state (1 running, 3 ended, anything else not started) picks
 * the header text in initViews and the input hint and fragment display in onResume. A background
 * thread polls the end time and posts to endHandler, which marks the entity ended on the main
 * thread. EventBus delivers string events that close the screen, mute the user, insert @-mentions
 * or bump the mention badge. Messages go out through the first tab's fragment.
 */
package com.zm.jinshimall.module.live;

import network.RequestParams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.picker.PickerImageLoader;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.OnTabSelectListener;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity2;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabItem;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.live.entity.LiveEntity;
import com.zm.jinshimall.module.live.entity.LiveMessage;
import com.zm.jinshimall.module.live.entity.MessagePostition;
import com.zm.jinshimall.module.live.util.LiveTimeUtils;
import com.zm.jinshimall.module.live.util.LiveToast;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class LiveDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonTabLayout tabLayout;
    private EditText inputEdit;
    private TextView sendButton;
    private ImageView sendPhotoButton;
    private TextView nameView;
    private TextView timeView;
    private TextView liveCentreView;
    private ImageView photoView;
    private View bottomLayout;
    private LiveEntity liveEntity;
    /**
     * Becomes false whenever a hint occupies the input box; while it is false, @-mention events
     * are not appended.
     */
    private boolean inputEnabled = true;

    /**
     * Character ranges of the @-mentions appended to the input. Only the last entry is checked on
     * delete, and the list is cleared whenever the box becomes empty.
     */
    private List<MessagePostition> mentionPositions = new ArrayList<>();
    public TextView myMessageCount;
    /**
     * Set by the mute event and never reset in this class. Once it is true, setInputHint ignores
     * every call, so the mute hint stays in place.
     */
    public boolean muted = false;

    /**
     * Kept as fields so the end handler, onResume and sendMessage can still reach the fragments
     * after they are given to the tab layout.
     */
    private LiveDetalisLiveFragment chatFragment;
    private LiveDetalisLiveFragment expertFragment;
    private LiveDetalisLiveFragment mentionFragment;

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views. It reacts only to the message code that
     * waitForLiveEnd sends.
     */
    @SuppressLint("HandlerLeak")
    private Handler endHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110001:
                    // A screen already left takes no part; onResume reads the ended state.
                    if (isDestroyed()) break;
                    // Marking the entity ended makes later onResume calls render the ended state
                    // as well.
                    liveEntity.state = 3;
                    chatFragment.showFooter();
                    expertFragment.showFooter();
                    mentionFragment.showFooter();
                    setInputHint("已结束...");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_details);
        liveEntity = (LiveEntity) getIntent().getSerializableExtra("LiveEntity");
        // Input views are bound before initTabs because the mention fragment receives bottomLayout
        // there.
        initInputViews();
        initTabs();
        initViews();
        // The watcher thread ends on its own once the end time has passed or the activity is
        // destroyed.
        waitForLiveEnd();
        // Pairs with the unregister in onDestroy; between the two, onEventMainThread receives
        // posted strings.
        EventBus.getDefault().register(this);
        LiveToast.showLiveToast(getApplicationContext(),"直播间内禁止发布手机号、微信号、QQ等联系方式和广告禁止谩骂和干扰他人聊天，违者禁言");
    }


    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_live_details_name);
        timeView = (TextView) findViewById(R.id.tv_live_details_time1);
        liveCentreView = (TextView) findViewById(R.id.tv_live_details_liveCentre);
        photoView = (ImageView) findViewById(R.id.iv_live_details_photo);

        nameView.setText(liveEntity.userName);
        // State 1 shows the live badge instead of a time. State 3 shows the ended text. Any other
        // value shows the start month and day and the end hour and minute.
        if (liveEntity.state == 1) {
            timeView.setVisibility(View.GONE);
            liveCentreView.setVisibility(View.VISIBLE);
        } else if (liveEntity.state == 3) {
            timeView.setText("已结束");
            timeView.setVisibility(View.VISIBLE);
            liveCentreView.setVisibility(View.GONE);
        } else {
            timeView.setText("开播:  " + LiveTimeUtils.formatMonthDay(liveEntity.startTime) + " - " + LiveTimeUtils.formatHourMinute(liveEntity.endTime));
            timeView.setVisibility(View.VISIBLE);
            liveCentreView.setVisibility(View.GONE);
        }

        Glide.with(this).load(liveEntity.picture).into(photoView);

        nameView.setOnClickListener(this);
    }

    private void initInputViews() {
        myMessageCount = (TextView) findViewById(R.id.tv_live_my_mes);
        sendPhotoButton = (ImageView) findViewById(R.id.iv_live_sendPhotos);
        sendPhotoButton.setOnClickListener(this);

        findViewById(R.id.rlv_live_details_layout).setOnClickListener(this);
        findViewById(R.id.tv_live_creat).setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.et_live_message);
        sendButton = (TextView) findViewById(R.id.tv_live_send);
        nameView = (TextView) findViewById(R.id.tv_live_details_name);
        bottomLayout = findViewById(R.id.ll_live_details_bottom);

        sendButton.setOnClickListener(this);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Deleting at the end of the last mention removes the whole mention
                if (after == 0) {
                    if (mentionPositions.size() > 0) {
                        MessagePostition pos = mentionPositions.get(mentionPositions.size() - 1);
                        // With the example from onEventMainThread (box "hi@Tom ", mention start 2,
                        // stop 6), deleting the character at index 6 gives start 6, so the box is
                        // cut back to "hi" and the cursor is moved to its end. Because setText is
                        // called inside the watcher, the watcher runs again on the new text.
                        if (start == pos.stop) {
                            String text = s.toString().substring(0,pos.start);
                            mentionPositions.remove(mentionPositions.size() - 1);
                            inputEdit.setText(text);
                            inputEdit.setSelection(text.length());
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change that leaves the box empty, including a hint being cleared, drops all
                // mention ranges and disables sending. Any non-empty text enables sending, which
                // setInputHint then undoes for hints.
                if (s.toString().length() <= 0) {
                    mentionPositions.clear();
                    disableSend();
                } else
                    enableSend();
            }
        });
    }


    private void initTabs() {
        tabLayout = (CommonTabLayout) findViewById(R.id.live_common_tab_layout);
        ArrayList<TabEntity2> tabEntities = new ArrayList<>();
        tabEntities.add(new TabItem("直播间"));
        tabEntities.add(new TabItem("品鉴师发言"));
        tabEntities.add(new TabItem("提到我的"));

        ArrayList<Fragment> fragments = new ArrayList<>();
        chatFragment = new LiveDetalisLiveFragment();
        // Each fragment gets a type (1, 2 and 3 in tab order: room chat, expert posts, mentions of
        // me) and the live id. Only the chat fragment loads the sensitive word list, and only it
        // is used by sendMessage.
        chatFragment.setLiveParams(1, liveEntity.liveId);
        chatFragment.loadSensitiveWords();
        expertFragment = new LiveDetalisLiveFragment();
        expertFragment.setLiveParams(2, liveEntity.liveId);
        mentionFragment = new LiveDetalisLiveFragment();
        mentionFragment.setLiveParams(3, liveEntity.liveId);
        // Only the mention fragment is given the tab layout and the bottom bar.
        mentionFragment.setTabViews(tabLayout, bottomLayout);
        fragments.add(chatFragment);
        fragments.add(expertFragment);
        fragments.add(mentionFragment);

        tabLayout.setTabData(tabEntities, this, R.id.fragment_live_container_id, fragments);
        tabLayout.setCurrentTab(0);


        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The input bar is visible only on tab 0, the chat tab; tabs 1 and 2 hide it.
                if (position == 1)
                    bottomLayout.setVisibility(View.GONE);
                else if (position == 2)
                    bottomLayout.setVisibility(View.GONE);
                else
                    bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabUnselect(int position) {
            }
        });
    }



    /**
     * Asks the server how many messages in this live mention the current user and shows that
     * number in the badge, hiding the badge at zero. The text is still set to "0" when hidden so
     * that incrementMyMessageCount can add to it. A parse error is routed to the failure branch,
     * which does the same. If "data" is null, the badge is left unchanged.
     */
    public void loadMyMessageCount() {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("userName", "" + UserPreferences.getUser(ApplicationEntrance.getInstance()).userName.trim())
                .add("liveId", liveEntity.liveId + "").build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.chatAtMeUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("data")) {
                        int count = json.getInt("data");
                        if (count == 0) {
                            myMessageCount.setText("" + 0);
                            myMessageCount.setVisibility(View.GONE);
                        } else {
                            myMessageCount.setVisibility(View.VISIBLE);
                            myMessageCount.setText(count + "");
                        }


                    }
                } catch (JSONException e) {
                    onFailure2("","");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                myMessageCount.setVisibility(View.GONE);
                myMessageCount.setText("" + 0);
            }
        });
    }


    /**
     * EventBus calls this on the main thread for each posted String. The checks are independent,
     * so a single string can trigger more than one branch.
     */
    public void onEventMainThread(String message) {
        if("LiveDetailsActivity".equals(message)){
            finish();
        }
        if ("禁言".equals(message)) {
            // The hint is set before muted, because setInputHint returns at once when muted is
            // already true.
            setInputHint("禁言中...");
            muted = true;
        }
        if (inputEnabled && message.contains("@")) {
            String currentText = inputEdit.getText().toString();
            MessagePostition pos = new MessagePostition();
            if (currentText.length() > 0) {
                pos.start = currentText.length();
            } else {
                pos.start = 0;
            }
            // Example: with box "hi" (length 2) and message "@Tom " (length 5), start is 2 and
            // stop is 6, the index of the mention's last character, which beforeTextChanged
            // compares against.
            pos.stop = currentText.length() + message.length() - 1;
            mentionPositions.add(pos);
            inputEdit.setText(inputEdit.getText().toString() + message);
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }

        if (message.contains("MyMessage")) {
            incrementMyMessageCount();
        }
    }

    /**
     * Adds one to the number shown in the badge: "3" becomes "4", and empty text becomes "1". The
     * trimmed text must be an integer, otherwise parseInt throws NumberFormatException.
     */
    private void incrementMyMessageCount() {
        myMessageCount.setVisibility(View.VISIBLE);
        String countText = myMessageCount.getText().toString().trim();
        if(countText != null && countText.length() > 0){
            int count = Integer.parseInt(countText);
            myMessageCount.setText((count + 1) + "");
        }else {
            myMessageCount.setText(1 + "");
        }
    }

    private void enableSend() {
        sendButton.setEnabled(true);
    }

    private void disableSend() {
        sendButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every return to the screen, so a state change made by endHandler or a login
        // done elsewhere is rendered again.
        if (liveEntity.state == 3) {
            chatFragment.showFooter();
            expertFragment.showFooter();
            mentionFragment.showFooter();
            setInputHint("已结束...");
        } else if (liveEntity.state == 1) {
            setInputHint("");
        } else {
            chatFragment.showNoStart();
            expertFragment.showNoStart();
            mentionFragment.showNoStart();
            setInputHint("未开始...");
        }

        // Logged out: the login hint is applied last, so it replaces the state hint.
        if (!UserPreferences.getUser(getApplicationContext()).login)
            setInputHint("请先去登录...");
        else{
            // Logged-in users get a fresh mention count. The photo button appears only for
            // roleType 2.
            loadMyMessageCount();
            if (UserPreferences.getUser(getApplicationContext()).roleType == 2)
                sendPhotoButton.setVisibility(View.VISIBLE);
             else
                sendPhotoButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Checks the end time once a second and notifies the handler when the live has ended
    private void waitForLiveEnd() {
        // If the end time has already passed, the loop body never runs and the handler is notified
        // at once. When the loop stops because the activity was destroyed, the message is still
        // sent, and the handler's isDestroyed check discards it.
        new Thread() {
            @Override
            public void run() {
                boolean stop = false;
                stop = LiveTimeUtils.hasPassed(liveEntity.endTime);
                while (!stop && !isDestroyed()) {
                    // The loop exits when hasPassed returns true or the screen is gone. An
                    // interrupt is logged and the loop keeps going.
                    stop = LiveTimeUtils.hasPassed(liveEntity.endTime);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                endHandler.sendEmptyMessage(110001);
            }
        }.start();
    }

    /**
     * A non-empty hint is written into the box itself and typing is switched off. An empty hint
     * clears the box and restores multi-line text entry up to four lines. Both branches leave
     * sending disabled.
     */
    private void setInputHint(String hint) {
        if (muted) return;
        if (hint != null && !"".equals(hint)) {
            inputEnabled = false;
            inputEdit.setText("" + hint);
            inputEdit.setInputType(InputType.TYPE_NULL);
            // disableSend comes after setText because setText fires afterTextChanged, which
            // enables sending for any non-empty text.
            disableSend();
        } else {
            disableSend();
            inputEdit.setText("");
            inputEnabled = true;
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            inputEdit.setSingleLine(false);
            inputEdit.setMaxLines(4);
        }
    }

    /**
     * Type 1 is used for typed text and type 2 for an uploaded image reference. The chat fragment
     * does the actual send and reports success; the box is cleared either way.
     */
    private void sendMessage(String content, int type) {
        LiveMessage message = new LiveMessage();
        message.createTime = LiveTimeUtils.currentTime();
        message.content = content;
        message.liveId = liveEntity.liveId;
        message.userId = UserPreferences.getUser(getApplicationContext()).userId;
        message.type = type;
        Boolean sent = chatFragment.sendMessage(message);
        if(!sent){
            ToastUtils.show("发送消息失败");
        }
        inputEdit.setText("");
    }

    /**
     * Compresses the picked image with Luban and uploads it as "extension,base64". If compression
     * fails, the original file is encoded instead, so an upload is attempted either way. A path
     * whose file does not exist does nothing.
     */
    private void compressAndUploadImage(String path) {
        final File imageFile = new File(path);

        if (imageFile != null && imageFile.exists()) {
            Luban.get(nameView.getContext()).load(imageFile)
                    .putGear(3)
                    .setCompressListener(new OnCompressListener() {                   // 设置回调
                        @Override
                        public void onStart() { }

                        @Override
                        public void onSuccess(File file) {
                            String pic = StringUtils.getFileExtension(file) + "," + StringUtils.readBase64(file);
                            sendImageMessage(pic);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String pic = StringUtils.getFileExtension(imageFile) + "," + StringUtils.readBase64(imageFile);
                            sendImageMessage(pic);
                        }
                    }).launch();
        }
    }

    private void sendImageMessage(String pic) {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("pic", pic)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.chatPicUploadUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // The server's "data" string is posted as an image message of type 2. A
                    // missing key throws and is only logged, and a failed request is ignored.
                    String msg = resultJson.getString("data");
                    if (msg != null) {
                        sendMessage(msg, 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String errorMessage) { }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the picker launch in onClick. Only the first selected image is
        // sent.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("extra_result_items");
                if(images.size() > 0){
                    compressAndUploadImage(images.get(0).path);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap other than send hides the keyboard right away. Send hides it only after the
        // login check, so a logged-out user goes to login with the keyboard state unchanged.
        if(v.getId()!=sendButton.getId()){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        switch (v.getId()) {
            case R.id.tv_live_details_name:
                Intent analystIntent = new Intent(LiveDetailsActivity.this, LiveAnalystDetailsActivity.class);
                analystIntent.putExtra("userId", liveEntity.userId);
                startActivity(analystIntent);
                break;
            case R.id.tv_live_creat:
                // Opens the app's native home route with index 1 through the scheme router, then
                // closes this screen.
                SchemeRouter.openScheme(LiveDetailsActivity.this, SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=1");
                finish();
                break;
            case R.id.iv_live_sendPhotos:
                // Sets the app's image loader on the shared picker, then opens the image grid with
                // request code 100, which onActivityResult checks.
                ImagePicker picker =     ImagePicker.getInstance();
                picker.setImageLoader(new PickerImageLoader());
                picker.a(false);
                picker.c(true);
                picker.b(false);
                Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_live_send:
                // Logged-out users are sent to LoginActivity and nothing is posted. Otherwise the
                // box text goes out as a type 1 message.
                if(!UserPreferences.getUser(ApplicationEntrance.getInstance()).login){
                    Intent loginIntent = new Intent(ApplicationEntrance.getInstance(), LoginActivity.class);
                    startActivity(loginIntent);
                    break;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sendMessage(inputEdit.getText().toString(), 1);
                break;

            default:
                break;
        }

    }
}
