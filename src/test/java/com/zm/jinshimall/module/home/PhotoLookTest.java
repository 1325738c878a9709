/*
 * Opens the home tab's news list, taps the picture of its first item, and checks that the
 * PhotoLook screen shows that single picture in a pager and finishes when the picture is tapped.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.zm.jinshimall.R;

import org.junit.Test;

/** J19: a news picture opened full screen. */
public class PhotoLookTest extends HomeTestBase {

    @Test
    public void aNewsPictureOpensFullScreenAndClosesOnTap() throws Exception {
        openHome();
        ListView news = find(R.id.new_message_lv);
        await(() -> news.getAdapter().getCount() == 3);
        // The row is built straight from the adapter with no convert view, so it can be tapped
        // whether or not the list has laid it out.
        news.getAdapter().getView(0, null, news).findViewById(R.id.iv_main_message_item_photo).performClick();
        PhotoLook photo = open(PhotoLook.class);
        ViewPager pages = (ViewPager) photo.findViewById(R.id.vp_photo_look);
        assertEquals(1, pages.getAdapter().getCount());
        await(() -> ((ImageView) pages.getChildAt(0)).getDrawable() != null); // the stand-in's picture came
        photo.findViewById(R.id.iv_photo_look).performClick();
        assertTrue(photo.isFinishing());
    }
}
