package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchImageWebActivityTest {

    @Test
    public void opensTheChosenSearchSiteAndHandsItToTheBrowser() {
        SearchImageStrategyActivity strategy = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-5"));
        strategy.findViewById(R.id.search_source_bing).performClick();
        SearchImageWebActivity web = AppFlow.launch(AppFlow.next(strategy));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(300));
        String bing = "https://www.bing.com/images/trending";
        assertEquals(bing, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.search_tips), AppFlow.toast());

        web.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent browser = AppFlow.next(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(bing, browser.getDataString());
    }
}
