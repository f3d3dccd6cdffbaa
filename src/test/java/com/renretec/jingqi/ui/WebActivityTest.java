/*
 * Checks that Helpers.startWebActivity builds an intent WebActivity understands. The started page
 * must load the given address in its WebView and show the given title in its title bar.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.garderel.guanjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renretec.jingqi.TestSupport.follow;
import static com.renretec.jingqi.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensTheLinkedPageUnderItsTitle() throws Exception {
        String url = "http://i.sample-portal.example/post/42?type=wap&from=jqzs1";
        // the app opens pages from its screens
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Helpers.startWebActivity(screen, url, "经期小贴士");
        WebActivity activity = (WebActivity) follow(nextStartedActivity());
        WebView webView = activity.findViewById(R.id.webview);
        // The shadow records the address passed to the WebView, so the check needs no rendering.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("经期小贴士", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }
}
