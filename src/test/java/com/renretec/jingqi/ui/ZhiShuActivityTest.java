/*
 * Tests the index detail screen for one Zhishu entry. The extra_type value picks the title, the
 * rating bar and the text shown. The screen also shows a list of tip posts whose thumbnails come
 * from a local ContentServer. Each test starts the server and takes one parsed entry. It opens the
 * screen through open, which keeps settling until the rows and their images have arrived. Tapping
 * a post or the more button must start WebActivity with an address ending in TRACKING and a title.
 * The second test checks that fetched content is reused until the settings screen clears the
 * cache.
 */
package com.renretec.jingqi.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garderel.guanjia.R;
import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.model.Post;
import com.renretec.jingqi.model.Zhishu;
import com.renretec.jingqi.util.ImageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ContentServer;

import static com.renretec.jingqi.TestSupport.app;
import static com.renretec.jingqi.TestSupport.lastToast;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static com.renretec.jingqi.TestSupport.saveCycle;
import static com.renretec.jingqi.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZhiShuActivityTest {

    /**
     * Query suffix added to the addresses of opened pages, compared verbatim in the expected URLs.
     */
    private static final String TRACKING = "&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";

    private Zhishu mZhishu;
    private ZhiShuActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Clearing ImageCache first keeps thumbnails from an earlier test from counting as loaded.
        ImageCache.clear();
        ContentServer.start();
        // Entry 2 goes out as extra_data in every test, and the shown ratings and texts are
        // compared against it.
        mZhishu = ApiParser.getZhishuPailuanqiList(app()).get(2);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start it again.
        ContentServer.stop();
    }

    /** Started as HomeActivity starts it when an index is tapped. */
    private ActivityController<ZhiShuActivity> open(int type) {
        // extra_type 1 shows the conception index with two tabs; 2 shows the weight-loss index
        // with one, as the tests check.
        Intent intent = new Intent(app(), ZhiShuActivity.class).putExtra("extra_data", mZhishu).putExtra("extra_type", type);
        ActivityController<ZhiShuActivity> controller = Robolectric.buildActivity(ZhiShuActivity.class, intent).setup();
        mActivity = controller.get();
        // the posts, then their thumbnails, come from the server
        for (int i = 0; i < 10 && !thumbnailsLoaded(); i++) {
            settle();
        }
        return controller;
    }

    /**
     * True only once rows exist and every row whose post has images shows a drawable; rows for
     * posts without images are not waited for.
     */
    private boolean thumbnailsLoaded() {
        ListView list = mActivity.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) list.getChildAt(i).findViewById(R.id.icon_image);
            if (((Post) list.getAdapter().getItem(i)).mImages.length > 0 && thumbnail.getDrawable() == null) {
                return false;
            }
        }
        return list.getChildCount() > 0;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void assertTitles(String... titles) {
        ListView list = mActivity.getListView();
        // The count comes from the adapter but the titles come from laid-out children, so every
        // expected row must be on screen.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title_txt)).getText().toString());
        }
    }

    private void assertOpensPage(int id, String url, String title) {
        mActivity.findViewById(id).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The address travels as the intent's data and the title as the title extra.
        assertEquals(url, intent.getDataString());
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void conceptionIndexShowsRatingTextAndBothTipTabs() {
        open(1);
        assertEquals("受孕指数", text(R.id.title_text));
        RatingBar rating = (RatingBar) mActivity.findViewById(R.id.ratingbar_red);
        assertEquals(View.VISIBLE, rating.getVisibility());
        // Compared within 0.01, since RatingBar holds its rating as a float.
        assertEquals(mZhishu.mShouyunRating, rating.getRating(), 0.01f);
        assertEquals(mZhishu.mShouyunContent, text(R.id.content_txt));

        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.post_root).getVisibility());
        assertEquals("备孕小贴士", text(R.id.tab1));
        assertTitles("备孕前三个月要做的准备", "如何推算排卵日", "备孕期间的饮食");
        // the server's 120x120 picture of the post's first image
        ListView list = mActivity.getListView();
        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.icon_image);
        assertEquals(120, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        // that row reused for the post without images shows no thumbnail
        View reused = list.getAdapter().getView(2, list.getChildAt(0), list);
        assertNull(((ImageView) reused.findViewById(R.id.icon_image)).getDrawable());

        assertEquals("避孕小贴士", text(R.id.tab2));
        // The second tab switches the list to other posts, which are in place after settle.
        mActivity.findViewById(R.id.tab2).performClick();
        settle();
        assertTitles("安全期避孕靠谱吗", "常见避孕方式比较");
        // Clicking position 1 opens that post, with TRACKING added to its address and its own
        // title as the page title.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent post = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("http://i.sample-portal.example/post/p-bk-2?type=wap&from=jqzs1" + TRACKING, post.getDataString());
        assertEquals("常见避孕方式比较", post.getStringExtra("title"));
        // The more button opens the tab's list page, titled with the tab's name.
        assertOpensPage(R.id.more_button, "http://z.sample-portal.example/zhi/wap/7ec9213244c3450eb0a8b7f9?st=1&from=jqzs1" + TRACKING, "避孕小贴士");
    }

    @Test
    public void singleTopicIndexIsCachedUntilSettingsClearTheCache() {
        // The first screen is destroyed, so the second open cannot take its data from a live
        // instance.
        open(2).destroy();
        // Requests made by the first load; the second open must add none.
        int requests = ContentServer.getRequestCount();
        assertTrue(requests > 0);

        ActivityController<ZhiShuActivity> again = open(2);
        assertEquals(requests, ContentServer.getRequestCount());
        assertEquals("减肥指数", text(R.id.title_text));
        assertEquals(mZhishu.mJianfeiRating, ((RatingBar) mActivity.findViewById(R.id.ratingbar_blue)).getRating(), 0.01f);
        assertEquals(mZhishu.mJianfeiContent, text(R.id.content_txt));
        assertEquals("减肥小贴士", text(R.id.tab1));
        // The weight-loss index has one tab, so the second is removed from the layout entirely.
        assertEquals(View.GONE, mActivity.findViewById(R.id.tab2).getVisibility());
        assertTitles("经期后一周是减肥黄金期", "经期能不能运动");
        assertOpensPage(R.id.more_button, "http://z.sample-portal.example/zhi/wap/5614bf1e220beeeeb752dacf?st=1&from=jqzs1" + TRACKING, "减肥小贴士");
        again.destroy();

        saveCycle(28, 5, 1, -10);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clearing the cache from settings drops the stored content, so the third open below must
        // call the server again.
        settings.findViewById(R.id.clear_cache_btn).performClick();
        settle();
        assertEquals("清除缓存成功", lastToast());

        open(2);
        assertTrue(ContentServer.getRequestCount() > requests);
        assertTitles("经期后一周是减肥黄金期", "经期能不能运动");
    }
}
