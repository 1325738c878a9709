/*
 * Lists replies to the current user's comments on the message given by the "messageId" intent
 * extra, fetched from the server 20 at a time. onCreate wires the list, its adapter and the
 * refresh listener, then loads page 1. The listener's two callbacks wait 1.5 s, then either reset
 * pageIndex to 1 or increment it, and call loadComments. On success, page 1 replaces the shared
 * comments list and later pages append to it. Both success and failure end by toggling the empty
 * view and calling h() and g() on the refresh layout.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.d;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.entity.Comment;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyMyActivity extends BaseActivity {
	private ListView messageList;
	private SmartRefreshLayout refreshLayout;
	private View noMessageView;
	/**
	 * 1-based page number sent with each request; the refresh callbacks set it, and a failed load
	 * of a later page moves it back by one.
	 */
	private int pageIndex = 1;
	/**
	 * Falls back to -1 when the extra is absent and is sent as latestNewsId unchanged.
	 */
	private int messageId;
	/**
	 * The adapter is built on this same list and it is changed in place, so notifyDataSetChanged
	 * picks up the edits and a click position indexes straight into it.
	 */
	private List<Comment> comments;
	private BaseAdapter2<Comment> adapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_message_details_reply_my);
		messageId = getIntent().getIntExtra("messageId",-1);
		messageList = (ListView) findViewById(R.id.lv_reply_my);
		noMessageView = findViewById(R.id.rl_mine_message_noMessage);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_message_details_my);
		refreshLayout.a(createRefreshListener());
		comments = new ArrayList<>();
		adapter = new BaseAdapter2<Comment>(this,comments,R.layout.activity_main_message_details_reply_my_item) {
			@Override
			public void convert(ViewHolder viewHolder, Comment comment, int position) {
				ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_message_details_reply_my_userPhoto);
				TextView userName = (TextView) viewHolder.getView(R.id.tv_message_details_reply_my_name);
				TextView time = (TextView) viewHolder.getView(R.id.tv_message_details_reply_my_time);
				TextView value = (TextView) viewHolder.getView(R.id.tv_message_details_reply_my_value);
				TextView reply = (TextView) viewHolder.getView(R.id.tv_message_details_reply_my_reply);
				ImageLoader.loadCircleAvatar(comment.latterAvatarPic, imageView, null);
				userName.setText(comment.latter);
				time.setText(DateUtils.formatDateTime(comment.time));
				value.setText(comment.replyValue);
				// commentContent holds the user's original comment text and replyValue the other
				// person's reply, shown in its own field above.
				reply.setText("回复了我的评论："+comment.commentContent);
			}
		};
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Comment comment = comments.get(position);
				Intent intent = new Intent(getApplicationContext(),HomeMessageActivity.class);
				// Opens the news item the comment belongs to, keyed by latestNewsId, not the
				// comment itself.
				intent.putExtra("HomeMessageId",comment.latestNewsId);
				startActivity(intent);
			}
		});
		loadComments();
	}

	/**
	 * Runs after every load, successful or not; with an empty list the whole refresh layout is
	 * hidden and only the no-message view is shown.
	 */
	public void updateEmptyView() {
		if (comments != null && comments.size() > 0) {
			noMessageView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		} else {
			noMessageView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
	}

	public d createRefreshListener() {
		return new d() {
			@Override
			public void a_(j refreshLayout) {
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageIndex = 1;
						loadComments();
					}
				},1500);
			}
			@Override
			public void a(j refreshLayout) {
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageIndex++;
						loadComments();
					}
				},1500);
			}
		};
	}

	public void loadComments() {
		// key and deviceId both carry the channel id, token carries its encoded form, and pageSize
		// is fixed at 20.
		FormBody requestParams = new FormBody.Builder().add("key",AppDataStore.getChannelId(getApplicationContext())).add("token",AppDataStore.getEncodedChannelId(getApplicationContext())).add("deviceId",AppDataStore.getChannelId(getApplicationContext())).add("userId",""+ UserPreferences.getUser(getApplicationContext()).userId).add("latestNewsId",""+ messageId).add("pageIndex",""+pageIndex).add("pageSize","20").build();
		HttpClientManager.getInstance().sendRequest(ApiUrls.myCommentUrl,requestParams,this,new HttpClientManager.ResultCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultObject = new JSONObject(result);
					// getJSONArray throws JSONException when "data" is missing or not an array, so
					// that case goes to the catch block.
					JSONArray arr = resultObject.getJSONArray("data");
					if (arr != null) {
						List<Comment> pageComments = new ArrayList<>();
						// Every field is read with getString or getInt, so one missing key in any
						// item throws and the whole page is dropped, leaving comments as it was.
						for (int i =0;i<arr.length(); i++) {
							JSONObject object = arr.getJSONObject(i);
							Comment comment = new Comment();
							comment.latter = object.getString("latter");
							comment.latterAvatarPic = object.getString("latterAvatarPic");
							comment.latterId = object.getInt("latterId");
							comment.former = object.getString("former");
							comment.formerAvatarPic = object.getString("formerAvatarPic");
							comment.formerId = object.getInt("formerId");
							comment.time = object.getString("createTime");
							comment.floor = object.getInt("commentTypeId");
							comment.commentContent = object.getString("oldCommentContent");
							comment.replyValue = object.getString("newCommentContent");
							comment.latestNewsId = object.getInt("latestNewsId");
							comment.id = object.getInt("commentId");
							pageComments.add(comment);
						}
						// A refresh after scrolling to 60 rows leaves only the 20 new rows.
						if (pageIndex == 1) {
							comments.clear();
						}
						comments.addAll(pageComments);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.show("没有回复我的");
					}
					updateEmptyView();
					refreshLayout.h();
					refreshLayout.g();
				} catch (JSONException e) {
					// Parse errors reuse the failure path, so the page step is undone and the
					// views are reset the same way.
					onFailure2("","请求错误");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure2(String code, String message) {
				ToastUtils.show(message);
				// undo the page step of a failed load-more
				if (pageIndex > 1) {
					pageIndex--;
				}
				refreshLayout.h();
				refreshLayout.g();
				updateEmptyView();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests registered under this activity, which loadComments passes to
		// sendRequest.
		HttpClientManager.cancelRequests(this);
	}
}
