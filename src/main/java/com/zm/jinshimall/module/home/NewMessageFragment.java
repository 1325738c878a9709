/*
 * Shows a paged feed of the latest posts, 10 per page, each with its preview comments, and keeps
 * each row's browse count in step with the detail screen. onCreateView inflates once and keeps the
 * root view, so recreating the view reuses the list without reloading. loadMessages either resets
 * to page 1 and replaces the adapter data, or advances a page and appends. After each load-more it
 * notifies the optional LoadListener. Between onCreate and onDestroy the fragment is registered
 * with EventBus, and onEventMainThread applies counts posted by HomeMessageActivity for rows
 * tagged with this fragment's name.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.jinshimall.module.home.adapter.MessageListAdapter;
import com.zm.jinshimall.module.home.entity.Comment;
import com.zm.jinshimall.module.home.entity.HomeMessage;
import com.zm.jinshimall.module.home.entity.MessageEventBus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息 最新实况 页面
 */
public class NewMessageFragment extends BaseFragment {
    private View rootView;

    private MessageListAdapter messageAdapter;

    /**
     * Last requested page. It is raised before a load-more request and stepped back if that
     * request fails or returns no rows.
     */
    private int pageIndex = 1;

    /**
     * Optional. It is notified only after load-more attempts, whether they succeed or fail, and
     * never after a refresh.
     */
    private LoadListener loadListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so counts still arrive while the fragment
        // exists even if its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and the first page loaded only on the first call. Later calls
        // return the same view with the rows already loaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_message, null);
            initList();
        }
        return rootView;
    }

    private void initList() {
        ScrollableListView messageList = (ScrollableListView) rootView.findViewById(R.id.new_message_lv);
        messageAdapter = new MessageListAdapter();
        // The same string is matched against event.className in onEventMainThread, so the two must
        // stay equal.
        messageAdapter.className = "NewMessageFragment";
        messageList.setAdapter(messageAdapter);
        loadMessages(true);
    }

    public void loadMessages(boolean isFresh) {
        // Example: after pages 1 and 2 have loaded, a refresh requests page 1 and a load-more
        // requests page 3.
        if (isFresh) pageIndex = 1;
        else pageIndex = pageIndex + 1;
        FormBody requestParams =
                new FormBody.Builder()
                        .add("key", AppDataStore.getChannelId(rootView.getContext()))
                        .add("token", AppDataStore.getEncodedChannelId(rootView.getContext()))
                        .add("pageIndex", pageIndex + "")
                        .add("pageSize", "10")
                        .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.cfgLatestNews2Url, requestParams, getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    JSONArray array = result.getJSONArray("data");
                    List<HomeMessage> messages = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject messageObject = array.getJSONObject(i);
                            HomeMessage message = new HomeMessage();
                            message.id = messageObject.getInt("latestNewsId");
                            message.userName = messageObject.getString("userName");
                            message.userType = messageObject.getString("userTypeName");
                            // Unlike the detail screen, createTime is read here as a long. A
                            // non-numeric value throws, and the whole page is handled as a
                            // failure.
                            message.time = DateUtils.formatDateTime("" + messageObject.getLong("createTime"));
                            message.valueType = messageObject.getString("quotationTypeName");
                            message.desc = messageObject.getString("theme");
                            message.value = StringUtils.normalizePunctuation(StringUtils.toHalfWidth(messageObject.getString("content")));
                            message.photo = messageObject.getString("contentPicture");
                            message.number = messageObject.getString("browse");
                            message.userPhoto = messageObject.getString("userPicture");
                            message.commentNumber = messageObject.getInt("commentSize");

                            String url = messageObject.getString("url");
                            if (url != null && url.length() > 0) {
                                message.link = messageObject.getString("url");
                            }

                            List<Comment> comments = new ArrayList<>();
                            // Here newComments is a flat array of comments, without the nested
                            // reply threads that HomeMessageActivity parses.
                            JSONArray commentArray = messageObject.getJSONArray("newComments");
                            if (commentArray != null) {
                                for (int j = 0; j < commentArray.length(); j++) {
                                    JSONObject commentObject = commentArray.getJSONObject(j);
                                    Comment comment = new Comment();
                                    comment.latter = commentObject.getString("latter");
                                    comment.latterAvatarPic = commentObject.getString("latterAvatarPic");
                                    comment.latterId = commentObject.getInt("latterId");
                                    comment.former = commentObject.getString("former");
                                    comment.formerAvatarPic = commentObject.getString("formerAvatarPic");
                                    comment.formerId = commentObject.getInt("formerId");
                                    comment.time = commentObject.getString("createTime");
                                    comment.floor = commentObject.getInt("commentTypeId");
                                    comment.commentContent = commentObject.getString("commentContent");
                                    comment.latestNewsId = commentObject.getInt("latestNewsId");
                                    comment.id = commentObject.getInt("commentId");
                                    comments.add(comment);
                                }
                            }

                            message.comments = comments;
                            messages.add(message);
                        }
                        if (isFresh) {
                            messageAdapter.setData(messages);
                        } else {
                            messageAdapter.addData(messages);
                            if (loadListener != null) {
                                loadListener.onLoadFinished();
                            }
                        }
                    } else {
                        // A refresh that finds no messages empties the list.
                        if (isFresh) messageAdapter.setData(messages);
                        // An empty page is passed to onFailure2, which for a load-more undoes the
                        // page step and notifies the listener.
                        onFailure2("", "");
                    }
                } catch (Exception ex) {
                    // A parse error is handled like an empty page, and no message is shown to the
                    // user.
                    onFailure2("", "");
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure2(String error_no, String message) {
                // A failed refresh changes nothing: pageIndex stays 1 and the listener is not
                // called.
                if (!isFresh) {
                    pageIndex--;
                    if (loadListener != null) {
                        loadListener.onLoadFinished();
                    }
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each posted MessageEventBus. The position must be
     * set and within the current data, and the event must name this fragment. When all three hold,
     * that row's number is overwritten with the count from the detail screen.
     */
    public void onEventMainThread(MessageEventBus event) {
        try {
            if (event != null && event.position != -1 && event.position < messageAdapter.getData().size() && "NewMessageFragment".equals(event.className)) {
                messageAdapter.getData().get(event.position).number = event.count;
                messageAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Lets the host learn when a load-more attempt has ended, whether or not it returned rows.
     */
    public interface LoadListener {
        void onLoadFinished();
    }
}
