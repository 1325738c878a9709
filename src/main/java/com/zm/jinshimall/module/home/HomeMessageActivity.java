/*
 * Shows one news post with its comment threads and lets a logged-in user add a comment to it.
 * onCreate reads the post id, list position and caller name from the Intent and looks up the
 * views. loadComments then fetches the post and one page of comments in a single request. Page 1
 * replaces the held HomeMessage and rebinds the header through bindMessage, while later pages
 * append to message.comments. The adapter's list is refilled from message.comments after each
 * successful load. Sending a reply posts to the add-comment endpoint and inserts the returned
 * comment at the top of both lists.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.adapter.CommentAdapter2;
import com.zm.jinshimall.module.home.entity.Comment;
import com.zm.jinshimall.module.home.entity.HomeMessage;
import com.zm.jinshimall.module.home.entity.MessageEventBus;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener, and only the send button is routed to it, from
 * initListeners.
 */
public class HomeMessageActivity extends AppCompatActivity implements View.OnClickListener {

    //基本控件
    private TextView descView, userNameView, userTypeView, timeView, valueView, numberView;
    private TextView commentCountView;
    private ImageView userPhotoView, photoView, commentKeyView;

    /**
     * The post currently shown. It is null until a page-1 load succeeds and is replaced by every
     * later page-1 load. Its comments list is the master copy that the adapter list is refilled
     * from.
     */
    private HomeMessage message;
    //数据
    private int newsId;

    //评论列表相关
    private ScrollableListView commentList;
    private CommentAdapter2 commentAdapter;
    /**
     * This list is passed to CommentAdapter2 at construction. loadComments clears and refills this
     * same object instead of reassigning the field, then notifies the adapter.
     */
    private List<Comment> comments;

    //回复部分
    private EditText replyInput;
    private TextView sendButton;

    /**
     * Index of this post in the caller's list, taken from the Intent, or -1 when absent. It is
     * sent back in MessageEventBus so the caller can find the row to update.
     */
    private int position = -1;

    /**
     * Name of the screen that opened this one. When it is null or empty, bindMessage posts no
     * event.
     */
    private String callerClassName;

    private SmartRefreshLayout refreshLayout;

    /**
     * 1-based comment page to request. Refresh resets it to 1 and load-more raises it before the
     * request. A failed request above page 1 steps it back by one.
     */
    private int pageIndex = 1;

    /**
     * 初始化信息
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_message_details);

        // When the extra is missing this is -1, and requests still go out with latestNewsId -1.
        newsId = getIntent().getIntExtra("HomeMessageId", -1);

        position = getIntent().getIntExtra("position", -1);//代表是哪一条  ，如果为-1代表不用修改
        callerClassName = getIntent().getStringExtra("className");//代表打开详情的界面

        // Views must be looked up before loadComments runs, because its callback writes to them.
        // initListeners also creates comments and commentAdapter, which the callback fills.
        initViews();
        initListeners();

        loadComments();
    }

    /**
     * 初始化 评论列表及相关监听
     */
    private void initListeners() {

        replyInput = (EditText) findViewById(R.id.et_message_details_reply_mes);
        replyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, even a space, enables send. onClick trims the text only when it
                // is sent.
                if (s.toString().length() > 0) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }
            }
        });

        sendButton = (TextView) findViewById(R.id.tv_message_details_reply_send);
        sendButton.setOnClickListener(this);
        // The field starts empty, so send starts disabled (setOnClickListener made it clickable).
        setSendEnabled(false);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_message_details);
        refreshLayout.a(createRefreshListener());

        commentList = (ScrollableListView) findViewById(R.id.lv_message_details_comment);
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter2(this, comments, R.layout.activity_main_message_details_item1);
        commentList.setAdapter(commentAdapter);

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the full reply thread for the tapped top-level comment. The Comment goes
                // into the Intent as an extra, so it must be Serializable or Parcelable.
                Intent intent = new Intent(getApplicationContext(), CommentAllReplyActivity.class);
                intent.putExtra("Comment", comments.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the background and clickability together so the button's look matches whether it
     * reacts.
     */
    public void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setBackgroundResource(R.drawable.my_recharge_bg);
        } else {
            sendButton.setBackgroundResource(R.drawable.comment_message_send_bg);
        }
        sendButton.setClickable(enabled);
    }

    /**
     * 刷新及加载更多监听
     */
    public com.scwang.smartrefresh.layout.d.d createRefreshListener() {
        // Both callbacks wait 1500 ms on the list's message queue and then call loadComments. One
        // first sets pageIndex to 1, and the other first adds one to it.
        return new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a_(j refreshLayout) {
                commentList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 makes loadComments replace the post and its comments rather than
                        // append.
                        pageIndex = 1;
                        loadComments();
                    }
                }, 1500);
            }

            @Override
            public void a(j refreshLayout) {
                commentList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request. onFailure2 steps it back if this page fails.
                        pageIndex = pageIndex + 1;
                        loadComments();
                    }
                }, 1500);
            }
        };
    }

    /**
     * 初始化信息 控件
     */
    private void initViews() {
        //text
        descView = (TextView) findViewById(R.id.tv_main_message_details_desc);
        userNameView = (TextView) findViewById(R.id.tv_main_message_details_userName);
        userTypeView = (TextView) findViewById(R.id.tv_main_message_details_userType);
        timeView = (TextView) findViewById(R.id.tv_main_message_details_time);
        valueView = (TextView) findViewById(R.id.tv_main_message_details_value);
        numberView = (TextView) findViewById(R.id.tv_main_message_details_number);
        commentCountView = (TextView) findViewById(R.id.tv_main_message_details_comment_number);
        commentKeyView = (ImageView) findViewById(R.id.tv_main_message_details_comment_key);
        //img
        userPhotoView = (ImageView) findViewById(R.id.iv_main_message_details_userPhoto);
        photoView = (ImageView) findViewById(R.id.iv_main_message_details_photo);
    }

    /**
     * 评论数量刷新
     */
    public void refreshCommentCount() {
        // At zero the count and its icon are both hidden, so a post with no comments shows no "0".
        if (message.commentNumber > 0) {
            commentKeyView.setVisibility(View.VISIBLE);
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(message.commentNumber + "");
        } else {
            commentKeyView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定数据
     */
    public void bindMessage() {
        // loadComments calls this right after it assigns message on a page-1 success.
        if (message != null) {
            //头像
            ImageLoader.loadCircleAvatar(message.userPhoto, userPhotoView, null);
            //name
            userNameView.setText(message.userName);
            //usertype
            userTypeView.setText(message.userType);

            timeView.setText(message.time);
            descView.setText(message.desc);
            numberView.setText(message.number + "");
            refreshCommentCount();

            // Every page-1 load, including a refresh, posts the browse count with the caller's
            // list position. NewMessageFragment matches on className and position to update its
            // row.
            if (callerClassName != null && !"".equals(callerClassName)) {
                EventBus.getDefault().post(new MessageEventBus(callerClassName, message.number, position));
            }

            // Without a category the plain value is shown. Otherwise the category is wrapped in
            // '#' marks and styled.
            if (message.valueType == null || message.valueType.trim().length() == 0) {
                this.valueView.setText(message.value);
            } else {
                SpannableString valueStr = new SpannableString("#" + message.valueType + "#" + message.value);
                // The span covers the category plus its two '#' marks. For a 4-character category
                // the text starts "#abcd#", so indices 0 up to 6 become bold and blue and the
                // value after them is left unstyled.
                valueStr.setSpan(new StyleSpan(Typeface.BOLD), 0, message.valueType.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                valueStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2C67CD)), 0, message.valueType.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.valueView.setText(valueStr);
            }

            // Three known type names each get their own badge background. Any other type clears
            // both the text and the background, so no badge shows.
            if ("品鉴师".equals(message.userType)) {
                userTypeView.setBackgroundResource(R.drawable.main_message_user_type_fxs);
            } else if ("星河达人".equals(message.userType)) {
                userTypeView.setBackgroundResource(R.drawable.main_message_user_type_jsdr);
            } else if ("官方账号".equals(message.userType)) {
                userTypeView.setBackgroundResource(R.drawable.main_message_user_type_gfzh);
            } else {
                userTypeView.setText("");
                userTypeView.setBackground(null);
            }

            if (message.photo != null && message.photo.length() > 0) {
                photoView.setVisibility(View.VISIBLE);

                Glide.with(this).load(message.photo).centerCrop().into(photoView);
                // The URL is stored as a tag so the click handler reads it from the view itself
                // rather than from message.
                photoView.setTag(R.id.imageid, message.photo);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String photo = (String) v.getTag(R.id.imageid);
                        // Opens PhotoLook with a single URL string under "photo". PhotoLook falls
                        // back to this string form when no list extra is present.
                        if (photo != null && photo.trim().length() > 0) {
                            Intent intent = new Intent(getApplicationContext(), PhotoLook.class);
                            intent.putExtra("photo", photo);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                photoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载评论相关信息
     */
    public void loadComments() {
        //评论  以及更多
        FormBody requestParams =
                new FormBody.Builder()
                        .add("key", AppDataStore.getChannelId(getApplicationContext()))
                        .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                        .add("latestNewsId", newsId + "")
                        .add("pageIndex", pageIndex + "")
                        .add("pageSize", "20")
                        .build();
        // One request returns both the post and a page of up to 20 comment threads. The activity
        // is passed here so onDestroy's cancelRequests(this) can match the request.
        HttpClientManager.getInstance().sendRequest(ApiUrls.selectOneCfgLatestNew2Url, requestParams, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // org.json's getJSONObject throws when "data" is missing or is not an object.
                    // That case lands in the catch below and is reported as a request error.
                    JSONObject dataObject = result.getJSONObject("data");
                    if (dataObject != null) {
                        HomeMessage message = new HomeMessage();
                        // When cfgLatestNews is null, the post fields stay unset but the parsed
                        // comments are still used. On page 1 this bare HomeMessage then becomes
                        // the shown one.
                        if (!dataObject.isNull("cfgLatestNews")) {
                            JSONObject newsObj = dataObject.getJSONObject("cfgLatestNews");
                            if (newsObj == null) return;
                            message.id = newsObj.getInt("latestNewsId");
                            message.userName = newsObj.getString("userName");
                            message.userType = newsObj.getString("userTypeName");
                            message.time = DateUtils.formatDateTime("" + newsObj.getString("createTime"));
                            message.valueType = newsObj.getString("quotationTypeName");
                            message.desc = newsObj.getString("theme");
                            message.value = StringUtils.normalizePunctuation(StringUtils.toHalfWidth(newsObj.getString("content")));
                            message.photo = newsObj.getString("contentPicture");
                            message.number = newsObj.getString("browse");
                            message.userPhoto = newsObj.getString("userPicture");
                            message.commentNumber = newsObj.getInt("commentSize");

                            String url = newsObj.getString("url");
                            // link is set only for a non-empty url, so an empty string leaves the
                            // field at its default.
                            if (url != null && url.length() > 0) {
                                message.link = newsObj.getString("url");
                            }
                        }


                        List<Comment> comments = new ArrayList<>();
                        // newComments is an array of threads. Each thread is itself an array whose
                        // first element is the top-level comment and whose remaining elements are
                        // its replies.
                        JSONArray commentArray = dataObject.getJSONArray("newComments");
                        if (commentArray != null) {
                            // Example: [[c1, r1, r2], [c2]] yields two nodes. c1 gets sonComments
                            // [r1, r2], and c2 gets an empty list.
                            for (int i = 0; i < commentArray.length(); i++) {
                                JSONArray array = commentArray.getJSONArray(i);
                                if (array != null) {
                                    Comment node = new Comment();
                                    List<Comment> subComments = new ArrayList<>();
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject commentObject = array.getJSONObject(j);
                                        Comment comment = new Comment();
                                        if (j == 0) {
                                            // Only the head of each thread carries commentSize. It
                                            // is read into sonCommentNumber, and replies keep the
                                            // default.
                                            comment.sonCommentNumber = commentObject.getInt("commentSize");
                                        }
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
                                        // The head replaces the placeholder node. An empty thread
                                        // array keeps the blank Comment created above, and that
                                        // blank is still added.
                                        if (j == 0) {
                                            node = comment;
                                        } else {
                                            subComments.add(comment);
                                        }
                                    }
                                    node.sonComments = subComments;
                                    comments.add(node);
                                }
                            }
                        }
                        message.comments = comments;

                        // Page 1 replaces the post, rebinds the header and starts the comment list
                        // over. Later pages append to the existing message's comments and leave
                        // the header and counts as they are.
                        if (pageIndex == 1) {
                            HomeMessageActivity.this.message = message;
                            bindMessage();
                        } else {
                            HomeMessageActivity.this.message.comments.addAll(message.comments);
                        }
                        //最新评论
                        HomeMessageActivity.this.comments.clear();
                        // The adapter list is refilled in full from message.comments. Appended
                        // pages and inserted comments therefore appear in the same order as the
                        // master list.
                        HomeMessageActivity.this.comments.addAll(HomeMessageActivity.this.message.comments);
                        commentAdapter.notifyDataSetChanged();

                        refreshLayout.h();
                        refreshLayout.g();
                    } else {
                        // A null data object is reported the same way as a parse error.
                        onFailure2("", "请求错误");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure2("", "请求错误");
                }

            }

            @Override
            public void onFailure2(String error_no, String message) {
                // Only a failed load-more steps the page back, so the next load-more asks for the
                // same page again. Page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.h();
                refreshLayout.g();
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_message_details_reply_send://回复 评论
                // A logged-out user is sent to login, and the typed text stays in the field.
                if (!UserPreferences.getUser(v.getContext()).login) {
                    startActivity(new Intent(v.getContext(), LoginActivity.class));
                } else {
                    // The trimmed text is both what is sent and what is restored if the request
                    // fails.
                    final String content = replyInput.getText().toString().trim();
                    // The input is cleared before the request; a failed request puts the text back.
                    replyInput.setText("");
                    FormBody requestParams =
                            new FormBody.Builder()
                                    .add("key", AppDataStore.getChannelId(getApplicationContext()))
                                    .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                                    .add("userId", UserPreferences.getUser(getApplicationContext()).userId + "")
                                    .add("latestNewsId", newsId + "")
                                    .add("commentContent", content + "")
                                    .add("commentId", 0 + "")
                                    .build();
                    // `this` is the activity, since onClick is the activity's own method, so
                    // onDestroy's cancel covers this request too.
                    HttpClientManager.getInstance().sendRequest(ApiUrls.addCommentUrl, requestParams, this, new HttpClientManager.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                JSONObject commentObject = result.getJSONObject("data");
                                if (commentObject != null) {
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

                                    // The new comment goes to index 0 of both lists to keep them
                                    // in the same order. It is added flat, with no sonComments.
                                    // message is still null when page 1 failed to load.
                                    if (message != null) message.comments.add(0, comment);
                                    comments.add(0,comment);
                                    commentAdapter.notifyDataSetChanged();

                                    // The keyboard is hidden only after a successful add. On
                                    // failure it stays open with the text put back.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);

                                    if (message != null) {
                                        // The local count is raised instead of reloading, so the
                                        // header matches the inserted comment without another
                                        // request.
                                        message.commentNumber++;//评论数量加1
                                        refreshCommentCount();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure2(String error_no, String message) {
                            // Because content was trimmed, spaces the user typed at either end are
                            // not restored.
                            replyInput.setText(content);
                            ToastUtils.show(message);
                        }
                    });
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadComments and the send handler both pass this activity to sendRequest. The same
        // activity is passed here to cancel those requests.
        HttpClientManager.cancelRequests(this);
    }
}
