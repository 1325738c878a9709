/*
 * Follows the news flow with a logged-in user: the latest-news list, a news item's page with its
 * view and comment counts, posting a comment, a comment thread with a reply to a named commenter,
 * and what happens to unsent text while offline. Each tap that opens a screen is followed by
 * `open`, which builds the screen from the recorded request, and lists are read from fresh adapter
 * rows so counts updated by the server show. Finally a second user answers the first comment, and
 * the replies-to-me screen lists the answer and leads back to the news item.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.module.home.entity.Comment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.MallServer;

/** J16: the latest news, a news item with its comments, a comment thread, and the replies to my comments. */
public class NewsTest extends HomeTestBase {

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    private static View row(ListView list, int position) {
        // A view built this way reflects the adapter's data now, so a count that changed since the
        // list first showed (120 to 121) can be seen.
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger's tap: it clicks only a view that takes clicks. */
    private static void touch(View view) {
        // Unlike `performClick`, dispatching down and up through `dispatchTouchEvent` ends in a
        // click only if the view takes clicks. The click is posted, so `idle(0)` runs it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    @Test
    public void newsAreReadCommentedAndAnswered() throws Exception {
        logIn("13800000001");
        openHome();
        ListView news = find(R.id.new_message_lv); // the latest-news tab, shown first
        await(() -> news.getAdapter().getCount() == 3);
        View first = row(news, 0);
        // The joined fields are the description, the text, the view count 120 and the comment
        // count 2.
        assertEquals("黄金早评 #黄金#美元走弱,黄金早盘震荡走高,关注305一线压力。 120 2", text(first, R.id.tv_main_message_item_desc) + " "
                + text(first, R.id.tv_main_message_item_value) + " " + text(first, R.id.tv_main_message_item_number) + " "
                + text(first, R.id.tv_main_message_item_comment_number));
        first.findViewById(R.id.tv_main_message_item_examine).performClick();
        HomeMessageActivity detail = open(HomeMessageActivity.class);
        ListView threads = list(detail, R.id.lv_message_details_comment);
        await(() -> threads.getAdapter().getCount() == 1);
        // Opening the item counts one more view, 120 + 1 = 121.
        assertEquals("121", text(detail.getWindow().getDecorView(), R.id.tv_main_message_details_number)); // this view counted
        await(() -> text(row(news, 0), R.id.tv_main_message_item_number).equals("121")); // and told to the list
        assertEquals("共1条回复 >", text(row(threads, 0), R.id.tv_message_details_item1_reply_look));

        ((EditText) detail.findViewById(R.id.et_message_details_reply_mes)).setText("看好黄金");
        detail.findViewById(R.id.tv_message_details_reply_send).performClick();
        await(() -> threads.getAdapter().getCount() == 2);
        Comment mine = (Comment) threads.getAdapter().getItem(0);
        // The new comment is first in the list, and the item's comment count goes from 2 to 3.
        assertEquals("看好黄金 3", mine.commentContent + " " + text(detail.getWindow().getDecorView(), R.id.tv_main_message_details_comment_number));

        // Position 1 is the other thread, the one opened here.
        shadowOf(threads).performItemClick(1); // 李分析师's thread
        CommentAllReplyActivity thread = open(CommentAllReplyActivity.class);
        ListView replies = list(thread, R.id.ll_message_details_all_reply);
        await(() -> replies.getAdapter().getCount() == 1);
        View send = thread.findViewById(R.id.tv_message_details_allReply_send);
        // With the field empty, the touch sends nothing, so the reply list grows only on the send
        // further down.
        touch(send); // nothing typed yet: nothing to send
        shadowOf(replies).performItemClick(0); // answering 王分析师
        EditText reply = (EditText) thread.findViewById(R.id.et_message_details_allReply_mes);
        // Tapping a reply fills the field with a "回复<name>:" prefix before any text is typed.
        assertEquals("回复王分析师:", reply.getText().toString());
        reply.append("说得对");
        send.performClick();
        await(() -> replies.getAdapter().getCount() == 2);
        Comment answer = (Comment) replies.getAdapter().getItem(1);
        assertEquals("说得对 王分析师", answer.commentContent + " " + answer.former);
        // The send did not show the empty-comment toast.
        assertNotEquals("评论内容不能为空", toast());

        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network, a send keeps the text in the field, prefix included, as the next
        // checks show.
        shadowOf(net).setActiveNetworkInfo(null); // offline: what fails to go out stays in the field
        shadowOf(replies).performItemClick(0);
        reply.append("再说一句");
        send.performClick();
        assertEquals("回复王分析师:再说一句", reply.getText().toString());
        reply.setText("");
        reply.append("顶");
        send.performClick();
        assertEquals("顶", reply.getText().toString());
        row(news, 0).findViewById(R.id.tv_main_message_item_examine).performClick();
        // The item is opened while offline, so its page does not load; a send there keeps the text
        // too.
        HomeMessageActivity unloaded = open(HomeMessageActivity.class); // its page fails to load
        EditText again = (EditText) unloaded.findViewById(R.id.et_message_details_reply_mes);
        again.setText("回来再发");
        unloaded.findViewById(R.id.tv_message_details_reply_send).performClick();
        assertEquals("回来再发", again.getText().toString());
        shadowOf(net).setActiveNetworkInfo(online);
        unloaded.findViewById(R.id.tv_message_details_reply_send).performClick();
        // Once online, the same screen sends the kept text, and its comment list then holds one
        // entry.
        await(() -> list(unloaded, R.id.lv_message_details_comment).getAdapter().getCount() == 1);

        MallServer.User other = server.seedUser("13900000002");
        // A second user answers my comment on news 3, so it appears in my replies list.
        server.home.comment(other, 3, mine.id, "欢迎交流");
        find(R.id.home_service_iv).performClick();
        CommentReplyMyActivity toMe = open(CommentReplyMyActivity.class);
        ListView answers = list(toMe, R.id.lv_reply_my);
        await(() -> answers.getAdapter().getCount() == 1);
        // The name shows the phone number with its middle digits masked, then the reply, then the
        // comment it answers.
        assertEquals("139****0002 欢迎交流 回复了我的评论：看好黄金", text(row(answers, 0), R.id.tv_message_details_reply_my_name) + " "
                + text(row(answers, 0), R.id.tv_message_details_reply_my_value) + " " + text(row(answers, 0), R.id.tv_message_details_reply_my_reply));
        shadowOf(answers).performItemClick(0);
        // Tapping the answer opens the news item it belongs to, id 3.
        assertEquals(3, started(HomeMessageActivity.class).getIntExtra("HomeMessageId", -1));
    }
}
