/*
 * Walks the picture-search tool, tag 7-5. One source asks a signed-out person to log in, and a
 * member-only source sends a non-VIP to the VIP screen with a toast. Once signed in, the first
 * source opens a web page whose share action hands the same address to a browser.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.webkit.WebView;
import com.lcw.daodaopic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchImageStrategyActivityTest {

    @Test
    public void sogouOpensForSignedInUsersAndSearchingByAPictureIsForMembers() {
        SearchImageStrategyActivity screen = launch(openTool(main(), "7-5"));
        screen.findViewById(R.id.search_source_sogou).performClick();
        // While signed out, the tap starts login instead of the search.
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
        signIn();
        screen.findViewById(R.id.search_source_baidu_fast).performClick();
        assertEquals(OpenVipActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(screen.getString(R.string.vip_only), toast());

        screen.findViewById(R.id.search_source_sogou).performClick();
        SearchImageWebActivity web = launch(next(screen));
        // Advances the main looper 300 ms so delayed work, including the page load, has run before
        // the address is read.
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(300));
        String sogou = "https://pic.sogou.com/";
        assertEquals(sogou, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // Share hands the address out as a plain VIEW intent, not as a send.
        Intent browser = next(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(sogou, browser.getDataString());
    }
}
