/*
 * Pages through news posts for the user in the public userId field, 20 per request, into a
 * ListView inside a SmartRefreshLayout with an empty-state view. The listener from
 * createRefreshListener moves pageIndex back to 1 or forward one, then calls loadMessages after
 * 1500 ms. loadMessages sends pageIndex, parses each post with its comments, and either replaces
 * or extends messageList. When a later page comes back empty, unparsable or failed, pageIndex
 * steps back, so the next attempt asks for the same page again. Success and failure both end with
 * updateEmptyView and calls to h() and g() on the layout.
 */
package com.zm.jinshimall.module.live;

import network.RequestParams;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.d;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.entity.Comment;
import com.zm.jinshimall.module.home.entity.HomeMessage;
import com.zm.jinshimall.module.home.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalystPageListFragment extends BaseFragment {
    /**
     * Sent with every page request. Set it before onCreateView runs the first load, or it goes out
     * as "0".
     */
    public int userId;
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private List<HomeMessage> messageList;

    private MessageListAdapter messageAdapter;
    public View noMessageView;
    public TextView noMessageDesc;

    /**
     * The 1-based number of the last page requested. It never drops below 1, because it is only
     * decremented while above 1.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once, so recreating the view does not trigger a second first-page load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_analyst_page_list, null);
            initViews();
            loadMessages();
        }
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srl_fragment_analyst_page_list);
        refreshLayout.a(createRefreshListener());

        listView = (ListView) rootView.findViewById(R.id.rlv_fragment_analyst_page_list);

        noMessageView = rootView.findViewById(R.id.rl_mine_message_noMessage);
        noMessageDesc  = (TextView) rootView.findViewById(R.id.tv_no_message_desc);
        // Text for the empty-state view, which updateEmptyView shows whenever messageList is
        // empty.
        noMessageDesc.setText("暂无内容哦");
        messageList = new ArrayList<>();
        // The adapter starts empty, and loadMessages hands it messageList through setData after
        // each non-empty page.
        messageAdapter = new MessageListAdapter();
        listView.setAdapter(messageAdapter);
    }

    //更新空页面显示
    private void updateEmptyView() {
        // While the list is empty, the refresh layout stays visible under the empty view, so a
        // pull can load again.
        if (messageList != null && messageList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            noMessageView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noMessageView.setVisibility(View.VISIBLE);
        }
    }

    public d createRefreshListener() {
        return new d() {
            @Override
            public void a_(j refreshLayout) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        loadMessages();
                    }
                }, 1500);
            }

            @Override
            public void a(j refreshLayout) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        loadMessages();
                    }
                }, 1500);
            }
        };
    }


    private void loadMessages() {
        // key and token use the application instance rather than rootView's context, and pageSize
        // is fixed at 20.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("pageIndex", "" + pageIndex)
                .add("pageSize", "20")
                .add("userId", "" + userId)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.latestNewByUserIdUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Posts collect in pageMessages first. Because the catch wraps the whole loop,
                    // one missing field in any post or comment drops the entire page and adds
                    // nothing.
                    List<HomeMessage> pageMessages = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            HomeMessage message = new HomeMessage();
                            message.id = object.getInt("latestNewsId");
                            message.userName = object.getString("userName");
                            message.userType = object.getString("userTypeName");
                            // createTime is read as a long and turned into a string for
                            // DateUtils.formatDateTime.
                            message.time = DateUtils.formatDateTime("" + object.getLong("createTime"));
                            message.valueType = object.getString("quotationTypeName");
                            message.desc = object.getString("theme");
                            // content goes through StringUtils.toHalfWidth first and then through
                            // normalizePunctuation.
                            message.value = StringUtils.normalizePunctuation(StringUtils.toHalfWidth(object.getString("content")));
                            message.photo = object.getString("contentPicture");
                            message.number = object.getString("browse");
                            message.userPhoto = object.getString("userPicture");
                            message.commentNumber = object.getInt("commentSize");

                            // getString throws when url is absent, so the key must exist. An empty
                            // value leaves message.link at its default.
                            String url = object.getString("url");
                            if (url != null && url.length() > 0) {
                                message.link = object.getString("url");
                            }

                            ArrayList<Comment> comments = new ArrayList<>();
                            JSONArray commentArray = object.getJSONArray("newComments");
                            // Every comment field is required. Each post gets its own list, even
                            // when it has no comments.
                            if (commentArray != null) {
                                for (int j = 0; j < commentArray.length(); j++) {
                                    JSONObject commentJson = commentArray.getJSONObject(j);
                                    Comment comment = new Comment();
                                    comment.latter = commentJson.getString("latter");
                                    comment.latterAvatarPic = commentJson.getString("latterAvatarPic");
                                    comment.latterId = commentJson.getInt("latterId");
                                    comment.former = commentJson.getString("former");
                                    comment.formerAvatarPic = commentJson.getString("formerAvatarPic");
                                    comment.formerId = commentJson.getInt("formerId");
                                    comment.time = commentJson.getString("createTime");
                                    comment.floor = commentJson.getInt("commentTypeId");
                                    comment.commentContent = commentJson.getString("commentContent");
                                    comment.latestNewsId = commentJson.getInt("latestNewsId");
                                    comment.id = commentJson.getInt("commentId");
                                    comments.add(comment);
                                }
                            }
                            message.comments = comments;

                            pageMessages.add(message);
                        }

                        // a refresh reloads the first page, so drop the old items
                        if (pageIndex == 1) {
                            messageList.clear();
                        }
                        messageList.addAll(pageMessages);
                        messageAdapter.setData(messageList);
                    } else {
                        // An empty page 1 leaves messageList as it was. An empty later page undoes
                        // the increment, so a pageIndex of 4 that returns nothing goes back to 3.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    // A parse error on a later page is handled like an empty page and also undoes
                    // the increment.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    e.printStackTrace();
                }
                // Runs after both parsed and unparsable responses, so the empty view always
                // matches the current list.
                updateEmptyView();
                refreshLayout.h();
                refreshLayout.g();
            }

            @Override
            public void onFailure2(String errorCode, String errorInfo) {
                // A failed request keeps the list and, on a later page, undoes the increment, as
                // an empty page does.
                refreshLayout.h();
                refreshLayout.g();
                updateEmptyView();
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }
}
