/*
 * Runs a live-broadcast chat room as a pull-to-refresh message list: it loads chat history over
 * HTTP, receives live messages through a LiveChatClient message listener and sends the user's own
 * messages through the same client. Its state lives in instance fields: the shared messages list
 * and adapter, the current user, liveType and liveId, and the loadMode flag that decides whether a
 * load replaces the list or prepends older pages. setLiveParams must run before onCreateView,
 * because liveType decides whether chat connects and liveId scopes every request. For liveType 1
 * the fragment connects to chat; for liveType 3 history is filtered to messages mentioning the
 * user, with a footer shown when none exist. Other screens are told of mentions, silencing,
 * @-replies and close requests through EventBus string events.
 */
package com.zm.jinshimall.module.live;

import network.RequestParams;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.util.LogUtils;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.PhotoLook;
import com.zm.jinshimall.module.live.chat.LiveChatClient;
import com.zm.jinshimall.module.live.entity.LiveMessage;
import com.zm.jinshimall.module.live.util.LiveTimeUtils;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间fragment
 */
public class LiveDetalisLiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Regex alternation of quoted forbidden words, built by loadSensitiveWords and used by
     * setMaskedText; being static, it is shared by every instance and fetched at most once while
     * non-empty.
     */
    private static String sensitiveWords = "";

    /**
     * Cached inflated layout; onCreateView reuses it, so setup, connection and the first load
     * happen once per fragment instance rather than once per view creation.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * footerView holds the close link shown by showFooter; noMentionView holds the interactive
     * link that refreshFooterState adds when a mention-filtered list is empty.
     */
    private View footerView, noStartLayout, noStartText,noMentionView;
    private TextView interactiveText,closeText;


    /**
     * Backing list of the adapter, kept oldest first; HTTP pages are inserted at index 0 and live
     * messages are appended at the end.
     */
    private List<LiveMessage> messages;
    private BaseAdapter2<LiveMessage> messageAdapter;
    private LiveChatClient chatClient;
    private UserEntity currentUser;
    private int liveType;
    private int liveId;
    /**
     * Text colours for the current user's own bubbles and for everyone else's, resolved once in
     * onCreateView.
     */
    private int myTextColor, otherTextColor;
    private String myUserName;

    private CommonTabLayout tabLayout;
    private View tabContentView;


    /**
     * 加载消息的模式
     * 1 重新加载全部消息
     * 2 加载更早的消息
     */
    private int loadMode = 1;
    /**
     * noStartMode is set by showNoStart and footerAdded by showFooter; either one stops
     * refreshFooterState from touching the no-mention footer.
     */
    private boolean noStartMode = false;
    private boolean footerAdded = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call does setup; later calls return the same view tree. currentUser must
        // be read before initViews, because the adapter's convert compares every row against it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_live_details_live, null);
            currentUser = UserPreferences.getUser(getContext());
            myUserName = currentUser.userName;
            if (liveType == 1) {
                connectChat();
            }
            myTextColor = getResources().getColor(R.color.color_FFFFFF);
            otherTextColor = getResources().getColor(R.color.color_333333);
            // loadUserInfo is asynchronous, so currentUser and myUserName may still hold the
            // stored values when the first loadMessages request is built.
            loadUserInfo();
            initViews();
            // loadMode starts at 1, so this first load replaces the list and scrolls to the newest
            // message.
            loadMessages();
        }
        return rootView;
    }


    /**
     * Binds the views and builds the adapter; it has to run before any load callback, because
     * those callbacks touch messages, messageAdapter, listView and refreshLayout.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_live_details);
        if (liveType == 1) {
            // For live rooms, schedules one full reload after 10 * 60 * 60 * 1000 = 36,000,000 ms.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMode = 1;
                    loadMessages();
                }
            }, 10 * 60 * 60 * 1000);
        }
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(150);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        footerView = getLayoutInflater().inflate(R.layout.activity_live_details_live_footview, null);
        noStartLayout = rootView.findViewById(R.id.fl_live_details_noStart);
        noStartText = rootView.findViewById(R.id.tv_live_details_noStart);

        noMentionView = getLayoutInflater().inflate(R.layout.activity_live_details_live_no_my, null);
        interactiveText = noMentionView.findViewById(R.id.tv_live_details_interactive);
        interactiveText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        interactiveText.getPaint().setAntiAlias(true);//抗锯齿
        interactiveText.setOnClickListener(this);

        closeText = footerView.findViewById(R.id.ll_details_live_close);
        closeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        closeText.getPaint().setAntiAlias(true);//抗锯齿
        closeText.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.rlv_live_details);
        messages = new ArrayList<>();
        // The adapter binds one row per LiveMessage. Rows are recycled, so every branch sets
        // visibility, background and colour explicitly, and nothing is left over from an earlier
        // message.
        messageAdapter = new BaseAdapter2<LiveMessage>(getActivity(), messages, R.layout.activity_live_details_live_item) {
            @Override
            public void convert(ViewHolder holder, final LiveMessage message, int position) {
                TextView messageText = (TextView) holder.getView(R.id.tv_live_details_message);
                TextView timeText = (TextView) holder.getView(R.id.tv_live_details_time);
                TextView userTypeText = (TextView) holder.getView(R.id.tv_live_details_user_type);
                TextView userNameText = (TextView) holder.getView(R.id.tv_live_details_user_name);
                ImageView userPhotoImage = (ImageView) holder.getView(R.id.iv_live_details_user_photo);
                ImageView photoImage = (ImageView) holder.getView(R.id.iv_live_details_messagePhoto);
                setMessageTime(timeText, position, message);
                // A message counts as the user's own when its userName equals
                // currentUser.userName; a rename picked up by loadUserInfo changes how older rows
                // are styled.
                if (message.userName.equals(currentUser.userName)) {
                    messageText.setBackgroundResource(R.drawable.live_mes_my);
                    messageText.setTextColor(myTextColor);
                    photoImage.setBackgroundResource(R.drawable.live_mes_my);
                } else {//其他人的消息
                    messageText.setBackgroundResource(R.drawable.live_mes_other);
                    messageText.setTextColor(otherTextColor);
                    photoImage.setBackgroundResource(R.drawable.live_mes_other);
                }
                // Type 1 is text and goes through the sensitive-word mask; any other type treats
                // content as an image URL for Glide.
                if (message.type == 1) {//聊天内容
                    messageText.setVisibility(View.VISIBLE);
                    photoImage.setVisibility(View.GONE);
                    setMaskedText(messageText, message.content);
                } else {//图片
                    messageText.setVisibility(View.GONE);
                    photoImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(message.content).into(photoImage);
                    // The URL is stored as a view tag, so the click listener reads the URL of the
                    // message the recycled view shows now, not the one it was first bound to.
                    photoImage.setTag(R.id.imageid,message.content);
                    photoImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String imagePath = (String) v.getTag(R.id.imageid);
                            // Blank or missing paths are ignored; otherwise PhotoLook opens with
                            // the URL as the "photo" extra.
                            if (imagePath != null && imagePath.trim().length()>0){
                                Intent intent = new Intent(getContext(),PhotoLook.class);
                                intent.putExtra("photo",imagePath);
                                startActivity(intent);
                            }
                        }
                    });
                }
                // roleType 2 reveals the user-type label; every other value, including the -1 from
                // getIntOrDefault, hides it.
                if (message.roleType == 2) {
                    userTypeText.setVisibility(View.VISIBLE);
                } else {
                    userTypeText.setVisibility(View.GONE);
                }
                userNameText.setText(message.userName);
                ImageLoader.loadCircleAvatar(message.picture, userPhotoImage, null);
                // A long press on someone else's avatar posts "@name " on EventBus, presumably for
                // an input field to insert. On one's own avatar it returns false, so the long
                // click is not consumed.
                userPhotoImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!message.userName.equals(currentUser.userName)) {
                            EventBus.getDefault().post("@" + message.userName + " ");
                            return true;
                        }
                        return false;
                    }
                });
            }
        };
        listView.setAdapter(messageAdapter);
    }

    /**
     * Wraps the alternation in a group and replaces each match with "****". For example, words
     * "abc" and "x.y" give \Qabc\E|\Qx.y\E, so "x.y" matches only literally. With an empty word
     * list the content is shown unchanged.
     */
    private void setMaskedText(TextView messageText, String content) {
        if (sensitiveWords != null && sensitiveWords.trim().length() > 0) {
            content = content.replaceAll("(" + sensitiveWords + ")", "****");
        }
        messageText.setText(content);
    }


    /**
     * Shows a timestamp on the first row, and on any row where LiveTimeUtils.isOverFiveMinutes
     * reports a gap from the previous message's parsed time. This depends on messages being in
     * chronological order, and on position matching the index into messages.
     */
    private void setMessageTime(TextView timeText, int position, LiveMessage message) {
        if (position == 0) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(LiveTimeUtils.formatRelativeTime(message.createTime));
        } else if (LiveTimeUtils.isOverFiveMinutes(LiveTimeUtils.parseTimestamp(messages.get(position - 1).createTime),
                LiveTimeUtils.parseTimestamp(message.createTime))) {
            timeText.setText(LiveTimeUtils.formatRelativeTime(message.createTime));
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }


    /**
     * 加载敏感词
     */
    public void loadSensitiveWords() {
        // Fetches only while the cached pattern is empty. A failure resets it to empty, so a later
        // call tries again.
        if (sensitiveWords == null || sensitiveWords.length() <= 0) {
            RequestParams params = new RequestParams.Builder()
                    .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                    .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                    .build();
            HttpClientManager.getInstance().sendRequest(ApiUrls.forbiddenWordUrl, params, new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // With org.json, a missing or non-array "data" throws JSONException and
                        // leaves the previous pattern untouched.
                        JSONArray array = new JSONObject(response).getJSONArray("data");
                        if (array != null) {
                            sensitiveWords = "";
                            for (int i = 0; i < array.length(); i++) {
                                String word = array.getString(i);
                                if (i > 0) {
                                    sensitiveWords += "|";
                                }
                                // Pattern.quote escapes each word, so regex characters inside
                                // forbidden words cannot break the joined pattern.
                                sensitiveWords += Pattern.quote(word);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure2(String code, String msg) {
                    sensitiveWords = "";
                }
            });
        }

    }

    /**
     * 加载用户信息
     * 同步头像和昵称
     */
    public void loadUserInfo() {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getContext()))
                .add("token", AppDataStore.getEncodedChannelId(getContext()))
                .add("loginId", "" + UserPreferences.getUser(getContext()).userId)
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.userInfoUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A missing "data" object throws and lands in the catch, leaving the stored
                    // user unchanged.
                    JSONObject userJson = new JSONObject(response).getJSONObject("data");
                    if (userJson != null) {
                        //刷新用户信息
                        UserEntity user = UserPreferences.getUser(ApplicationEntrance.getInstance());
                        user.avatarPic = userJson.getString("avatarPic");
                        user.userName = userJson.getString("userName");
                        user.roleType = userJson.getInt("roleType");
                        myUserName = userJson.getString("userName");

                        // A silence deadline still in the future posts the "禁言" event for
                        // listeners to block input; it is checked before the user is saved.
                        if (isSilenced(userJson, "silenceTime")) {
                            EventBus.getDefault().post("禁言");
                        }
                        UserPreferences.saveUser(ApplicationEntrance.getInstance(), user);
                        // From here on, convert and sendMessage compare and send using the
                        // refreshed user.
                        currentUser = user;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String msg) {
            }
        });
    }

    /**
     * 是否被禁言
     *
     * @param object 用户对象
     * @param key 禁言截止时间的键
     */
    private boolean isSilenced(JSONObject object, String key) {
        // Reads the value as epoch milliseconds and returns true only when it is at or after the
        // current time. For example, a deadline one minute ahead gives true and one a second ago
        // gives false. A missing, null or non-numeric value throws and yields false.
        try {
            if ("null".equals("" + object.getLong(key))) {
                return false;
            } else if ("".equals("" + object.getLong(key))) {
                return false;
            }
            if (object.getLong(key) >= System.currentTimeMillis()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Creates a client subscribed for liveId, with a client id built from the fixed prefix plus
     * the stored userId. It replaces any previous chatClient field value, and onStart and
     * sendMessage call it only when the field is null.
     */
    public void connectChat() {
        chatClient = LiveChatClient.create("" + liveId, "GID_jszt@@@" + UserPreferences.getUser(getContext()).userId);
        chatClient.setMessageListener(new LiveChatClient.MessageListener() {
            @Override
            public void onMessageArrived(String topic, MqttMessage payload) {
                // The payload bytes are decoded with the platform default charset and must be one
                // JSON object carrying every field read below; a missing field throws, and the
                // message is logged and dropped.
                String content = new String(payload.getPayload().clone());
                try {
                    JSONObject object = new JSONObject(content);
                    if (object != null) {
                        final LiveMessage message = new LiveMessage();
                        message.liveId = object.getInt("liveId");
                        message.userId = object.getInt("userId");
                        message.type = object.getInt("type");
                        message.content = object.getString("content");
                        message.createTime = object.getString("createTime");
                        message.userName = object.getString("userName");
                        message.picture = object.getString("picture");
                        message.roleType = object.getInt("roleType");

                        // The list and adapter are changed only inside a Runnable posted to the
                        // ListView, which runs it on the UI thread.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                messages.add(message);
                                messageAdapter.notifyDataSetChanged();
                                // Only scrolls to the new message while in full-reload mode. After
                                // a pull-to-refresh has set mode 2, live messages arrive without
                                // scrolling until sendMessage resets loadMode to 1.
                                if (loadMode == 1) {
                                    listView.setSelection(messages.size() - 1);
                                }
                            }
                        });

                        //如果有人@我
                        if (message.content.contains("@" + UserPreferences.getUser(ApplicationEntrance.getInstance()).userName)) {
                            // A plain substring test on "@" plus the stored user name; a match
                            // posts "MyMessage" so the host can flag a mention.
                            EventBus.getDefault().post("MyMessage");
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.error("接收到消息 解析错误  " + content);
                }


            }
        });
    }

    /**
     * Must be called before the view is created, because onCreateView and onStart read liveType
     * and liveId.
     */
    public void setLiveParams(int liveType, int liveId) {
        this.liveType = liveType;
        this.liveId = liveId;
    }

    /**
     * 刷新聊天记录
     */
    public void loadMessages() {
        RequestParams.Builder builder = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getContext()))
                .add("token", AppDataStore.getEncodedChannelId(getContext()))
                .add("liveId", "" + liveId)
                .add("type", "" + liveType);
        // When the list is empty in mode 2, no "id" is sent, so the request is the same as a full
        // load, but the result is still prepended.
        if (loadMode != 1) {
            if (messages.size() > 0) {
                builder.add("id", "" + messages.get(0).msgId);
            }
        }
        // Mention view: restricts history to messages whose content carries "@" plus the user's
        // name.
        if (liveType == 3) {
            builder.add("content", "@" + this.myUserName);
        }
        RequestParams params = builder.build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.chatMsgListUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        List<LiveMessage> pageMessages = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject messageJson = array.getJSONObject(i);
                            LiveMessage message = new LiveMessage();
                            message.createTime = messageJson.getString("time");
                            message.userName = messageJson.getString("userName");
                            // Missing or non-integer id, type or roleType become -1. Type -1
                            // renders as an image row, and msgId -1 would be sent as the paging
                            // id.
                            message.msgId = getIntOrDefault(messageJson, "id");
                            message.type = getIntOrDefault(messageJson, "type");
                            message.roleType = getIntOrDefault(messageJson, "roleType");
                            message.content = messageJson.getString("content");
                            message.picture = messageJson.getString("picture");
                            pageMessages.add(message);
                        }
                        // The clear happens only when the page is non-empty, so an empty full
                        // reload keeps whatever was shown before.
                        if (loadMode == 1) {
                            messages.clear();
                        }
                        // Inserting at index 0 assumes the server page is oldest first and older
                        // than everything already loaded.
                        messages.addAll(0, pageMessages);
                        messageAdapter.notifyDataSetChanged();
                        if (loadMode == 1) {
                            listView.setSelection(messages.size() - 1);
                        } else {
                            // Keeps the view at the seam between old and new: with 20 loaded and
                            // 10 older arriving, the list holds 30 and selection 9 is the last row
                            // of the new page.
                            listView.setSelection(pageMessages.size() - 1);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on both success and parse failure, so the refresh spinner always stops and
                // the footer state is re-evaluated.
                refreshLayout.setRefreshing(false);
                refreshFooterState();
            }

            @Override
            public void onFailure2(String code, String msg) {
                refreshLayout.setRefreshing(false);
                refreshFooterState();
            }
        });

    }

    /**
     * 获取json对象指定key的int值，如果不存在，不能转换就返回默认值-1
     *
     * @param object
     * @param key
     * @return
     */
    private int getIntOrDefault(JSONObject object, String key) {
        try {
            // isNull is true for absent keys and JSON null; getInt throws for text that is not a
            // number, and both cases fall through to -1.
            if (!object.isNull(key)) {
                return object.getInt(key);
            }
        } catch (Exception e) {
        }
        return -1;
    }


    /**
     * 发送一条消息
     *
     * @param message
     * @return 是否成功
     */
    public boolean sendMessage(LiveMessage message) {
        // With no client, this starts a connection and reports failure; the caller has to send
        // again once connected.
        if (chatClient == null) {
            connectChat();
            return false;
        }
        // Re-reads the stored user when the cached one is missing, or its login or exchangeLogin
        // flag is false.
        if (currentUser == null || !currentUser.login || !currentUser.exchangeLogin) {
            currentUser = UserPreferences.getUser(ApplicationEntrance.getInstance());
        }
        // Switching to full-reload mode makes the echoed message scroll to the bottom when the
        // listener receives it.
        loadMode = 1;
        // The refresh is asynchronous, so this message still carries the name, avatar and role
        // currently held in currentUser.
        loadUserInfo();
        message.userName = currentUser.userName;
        message.picture = currentUser.avatarPic;
        message.roleType = currentUser.roleType;
        JSONObject object = new JSONObject();
        try {
            // Numeric fields are sent as strings. The receiving listener reads them with org.json
            // getInt, which accepts numeric strings, so the round trip still parses.
            object.put("liveId", "" + message.liveId);
            object.put("userId", "" + message.userId);
            object.put("type", "" + message.type);
            object.put("content", "" + message.content);
            object.put("createTime", "" + message.createTime);
            object.put("userName", currentUser.userName);
            object.put("picture", currentUser.avatarPic);
            object.put("roleType", currentUser.roleType);
            chatClient.send(object.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only for the mention view with neither the close footer nor not-started mode active. The
     * view's tag records whether the no-mention footer is attached, so it is added once when the
     * list is empty and removed once when messages appear.
     */
    public void refreshFooterState() {
        if (!noStartMode && !footerAdded && liveType == 3) {
            String footerTag = (String) noMentionView.getTag();
            if (messages == null || messages.size() == 0) {
                if (footerTag == null || !"true".equals(footerTag)) {
                    noMentionView.setTag("true");
                    listView.addFooterView(noMentionView);
                }
            } else {
                if ("true".equals(footerTag)) {
                    noMentionView.setTag("false");
                    listView.removeFooterView(noMentionView);
                }
            }
        }
    }

    /**
     * footerAdded stops a second add, and it also permanently disables the no-mention footer
     * logic.
     */
    public void showFooter() {
        if (footerAdded) return;
        this.footerAdded = true;
        listView.addFooterView(footerView);
    }

    /**
     * Hides the whole list in favour of the not-started placeholder; noStartMode then blocks
     * refreshFooterState.
     */
    public void showNoStart() {
        noStartMode = true;
        refreshLayout.setVisibility(View.GONE);
        noStartLayout.setVisibility(View.VISIBLE);
        noStartText.setVisibility(View.VISIBLE);
    }


    /**
     * Optional references used by the interactive link; when they are null, the click does
     * nothing.
     */
    public void setTabViews(CommonTabLayout tabLayout, View contentView) {
        this.tabLayout = tabLayout;
        this.tabContentView = contentView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reconnects live rooms when the fragment starts and no client exists. A client created in
        // onCreateView is reused, so there is no double connection.
        if (liveType == 1) {
            if (chatClient == null) {
                connectChat();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the chat connection only when the fragment is destroyed, not when its view is.
        if (chatClient != null) {
            chatClient.close();
        }
    }

    @Override
    public void onRefresh() {
        // After 2000 ms, loads the page older than the first shown message; the spinner stops in
        // the loadMessages callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMode = 2;
                loadMessages();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The interactive link switches to the first tab and reveals its content view.
            case R.id.tv_live_details_interactive:
                if (tabLayout != null){
                    tabLayout.setCurrentTab(0);
                }
                if (tabContentView != null){
                    tabContentView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_details_live_close:
                // Posts "LiveDetailsActivity" for the host to handle the close request.
                EventBus.getDefault().post("LiveDetailsActivity");
                break;
        }
    }
}
