/*
 * Shows one comment, passed as a serialized "Comment" extra, above the list of its replies, and
 * lets a logged-in user post a reply. onCreate binds the header and fetches the replies once.
 * replyPrefix chooses the target: empty means the header comment, and after tapping another user's
 * reply it means that reply's replyId, with the prefix text placed in the input. The TextWatcher
 * keeps the send button in step with the input and clears replyPrefix whenever the input empties;
 * onClick relies on this when it clears the field after sending.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.adapter.CommentAdapter;
import com.zm.jinshimall.module.home.entity.Comment;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAllReplyActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private EditText replyEdit;
    private TextView sendButton;
    private ListView replyListView;

    private List<Comment> comments;
    private CommentAdapter adapter;

    /**
     * The comment whose replies are shown; it is null when the extra is missing, and then the
     * header and reply list stay empty.
     */
    private Comment comment;
    /**
     * Id of the reply last tapped; it is used only while replyPrefix is non-empty and kept until
     * another tap overwrites it.
     */
    private int replyId;

    /**
     * Holds the exact text put into the input for a second-level reply, so it can be stripped from
     * the content before sending.
     */
    private String replyPrefix = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_message_details_allreply);

        // Read before any view is wired, because bindHeader and loadReplies at the end of onCreate
        // depend on it.
        comment = (Comment) getIntent().getSerializableExtra("Comment");

        avatarView = (ImageView) findViewById(R.id.iv_message_details_all_userPhoto);
        nameView = (TextView) findViewById(R.id.tv_message_details_all_name);
        timeView = (TextView) findViewById(R.id.tv_message_details_all_time);
        contentView = (TextView) findViewById(R.id.tv_message_details_all_value);
        replyEdit = (EditText) findViewById(R.id.et_message_details_allReply_mes);
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty. Emptying the field also forgets the reply
                // target, so deleting a prefix by hand falls back to replying to the header
                // comment.
                if (s.toString().trim().length() > 0) {
                    setSendEnabled(true);
                } else {
                    replyPrefix = "";
                    setSendEnabled(false);
                }
            }
        });
        sendButton = (TextView) findViewById(R.id.tv_message_details_allReply_send);
        sendButton.setOnClickListener(this);
        // The field starts empty, so send starts disabled (setOnClickListener made it clickable).
        setSendEnabled(false);

        replyListView = (ListView) findViewById(R.id.ll_message_details_all_reply);
        comments = new ArrayList<>();
        // The adapter is given the comments list itself; later loads and posts change that list in
        // place and notify.
        adapter = new CommentAdapter(CommentAllReplyActivity.this, comments, R.layout.activity_main_message_details_item2);
        replyListView.setAdapter(adapter);
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping one's own reply does nothing. Otherwise a reply by the author "Ann"
                // gives the prefix "回复Ann:", which becomes the whole input text with the cursor
                // placed after it.
                if (!UserPreferences.getUser(getApplicationContext()).userName.equals(comments.get(position).latter)){
                    replyPrefix = "回复" + comments.get(position).latter + ":";
                    replyId = comments.get(position).id;
                    replyEdit.setText(replyPrefix);
                    replyEdit.setSelection(replyEdit.length());
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's state, so it opens if it was hidden.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Both calls return at once when no comment was passed in.
        bindHeader();
        loadReplies();
    }

    public void bindHeader() {
        if (comment == null) return;

        ImageLoader.loadCircleAvatar(comment.latterAvatarPic, avatarView, null);
        nameView.setText(comment.latter);
        timeView.setText(DateUtils.formatDateTime(comment.time));
        contentView.setText(comment.commentContent);
    }

    public void loadReplies() {
        if (comment == null) return;

        // The news id and the header comment's own id, sent as commentTypeId, select the replies;
        // the same channel id is sent as both key and deviceId.
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("latestNewsId", "" + comment.latestNewsId)
                .add("commentTypeId", "" + comment.id).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.commentsByTypeIdUrl, params, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        List<Comment> commentList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject commentObject = array.getJSONObject(i);

                            Comment comment = new Comment();
                            comment.latter = commentObject.getString("latter");
                            comment.latterAvatarPic = commentObject.getString("latterAvatarPic");
                            comment.latterId = commentObject.getInt("latterId");
                            comment.former = commentObject.getString("former");
                            comment.formerAvatarPic = commentObject.getString("formerAvatarPic");
                            comment.formerId = commentObject.getInt("formerId");
                            comment.time = commentObject.getString("createTime");
                            // floor takes the server's commentTypeId and id takes commentId; id is
                            // the value replyId takes when this reply is tapped.
                            comment.floor = commentObject.getInt("commentTypeId");
                            comment.commentContent = commentObject.getString("commentContent");
                            comment.latestNewsId = commentObject.getInt("latestNewsId");
                            comment.id = commentObject.getInt("commentId");
                            commentList.add(comment);
                        }

                        // The fetched replies replace the list, so a repeated load does not
                        // duplicate entries.
                        comments.clear();
                        comments.addAll(commentList);
                        adapter.notifyDataSetChanged();

                        // The list is hidden when there are no replies; a successful post in
                        // either branch shows it again.
                        if (comments.size() == 0) {
                            replyListView.setVisibility(View.GONE);
                        } else {
                            replyListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        onFailure2("", "解析错误");
                    }
                } catch (JSONException e) {
                    // A missing or malformed "data" ends here, which hides the list and shows the
                    // same parse error toast.
                    onFailure2("", "解析错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String errorMsg) {
                // Called by the HTTP layer on failure and directly by the parse-error paths above.
                replyListView.setVisibility(View.GONE);
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Only the background and clickability change; with clickable false, taps do not reach
     * onClick, so the button cannot send blank input.
     */
    public void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setBackgroundResource(R.drawable.my_recharge_bg);
        } else {
            sendButton.setBackgroundResource(R.drawable.comment_message_send_bg);
        }
        sendButton.setClickable(enabled);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_message_details_allReply_send:
                // send reply
                if (!UserPreferences.getUser(v.getContext()).login) {
                    startActivity(new Intent(v.getContext(), LoginActivity.class));
                } else {
                    if ("".equals(replyPrefix)) {
                        // reply 1-lvl
                        final String content = replyEdit.getText().toString().trim();
                        // The content is read before clearing. Clearing fires the TextWatcher,
                        // which resets replyPrefix and disables send. A failed post puts it back.
                        replyEdit.setText("");

                        // commentId is the header comment's id, which makes this a direct reply to
                        // it.
                        FormBody params = new FormBody.Builder()
                                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                                .add("userId", "" + UserPreferences.getUser(getApplicationContext()).userId)
                                .add("latestNewsId", "" + comment.latestNewsId)
                                .add("commentContent", "" + content)
                                .add("commentId", "" + comment.id).build();
                        HttpClientManager.getInstance().sendRequest(ApiUrls.addCommentUrl, params, this, new HttpClientManager.ResultCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // getJSONObject throws when "data" is missing, so that case
                                    // ends in the catch, which only logs; the input stays cleared
                                    // and no toast shows.
                                    JSONObject commentObject = json.getJSONObject("data");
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

                                        // Appends at the end, the same position as comments.add,
                                        // then shows the list because it was hidden if it had been
                                        // empty.
                                        comments.add(comments.size(), comment);
                                        adapter.notifyDataSetChanged();

                                        replyListView.setVisibility(View.VISIBLE);

                                        // hide input-method
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure2(String code, String errorMsg) {
                                // Restoring the text fires the TextWatcher, which enables send
                                // again when the content is not blank.
                                replyEdit.setText(content);
                                ToastUtils.show(errorMsg);
                            }
                        });
                    } else {
                        // reply 2-lvl
                        final String prefix = replyPrefix;
                        // replace removes every occurrence of the prefix, and the result is not
                        // trimmed again: "回复Ann: hi" sends " hi" with a leading space.
                        final String content = replyEdit.getText().toString().trim().replace(replyPrefix, "");
                        // Clearing resets replyPrefix through the TextWatcher. This is harmless
                        // here because the request uses replyId; a failed post restores both.
                        replyEdit.setText("");

                        // Same request as the first-level branch, except that commentId is the
                        // tapped reply's replyId rather than the header comment's id.
                        FormBody params = new FormBody.Builder()
                                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                                .add("userId", "" + UserPreferences.getUser(getApplicationContext()).userId)
                                .add("latestNewsId", "" + comment.latestNewsId)
                                .add("commentContent", "" + content)
                                .add("commentId", "" + replyId).build();
                        HttpClientManager.getInstance().sendRequest(ApiUrls.addCommentUrl, params, this, new HttpClientManager.ResultCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    JSONObject commentObject = json.getJSONObject("data");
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

                                        // The list is shown before the item is added, the reverse
                                        // of the first-level branch; both end visible with the new
                                        // reply last.
                                        replyListView.setVisibility(View.VISIBLE);

                                        comments.add(comment);
                                        adapter.notifyDataSetChanged();

                                        // hide input-method
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure2(String code, String errorMsg) {
                                // The prefix is restored before setText. The restored text is
                                // non-empty, so the TextWatcher leaves it alone and a resend
                                // targets the same replyId.
                                replyPrefix = prefix;
                                replyEdit.setText(prefix + content);
                                ToastUtils.show(errorMsg);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests sent with this activity, which loadReplies and both send paths do.
        HttpClientManager.cancelRequests(this);
    }
}
