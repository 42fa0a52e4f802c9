package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.Taps;
import com.lcw.daodaopic.WebViewFrameShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.StoragePaths;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ImageWebCaptureActivityTest {

    @Test
    public void webCaptureStaysBehindTheMemberGate() {
        NewMainActivity main = AppFlow.main();
        // Signed out: 6-3 asks for sign-in and the capture screen does not open.
        assertEquals(LoginActivity.class.getName(), AppFlow.openTool(main, "6-3").getComponent().getClassName());
        // The login intent was the only one started, so nothing opened after it.
        assertEquals(null, AppFlow.next(main));
    }

    /**
     * Behind the gate (the router's own call once a member is VIP; this account is not): the
     * capture screen loads a page of the stand-in server and saves its screenshot. Robolectric's
     * WebView has no engine: its page-load callbacks end the load, and the test hands the served
     * page's title to the screen.
     */
    @Test
    @Config(shadows = WebViewFrameShadow.class)
    public void capturesAPageOfTheServer() throws Exception {
        NewMainActivity main = AppFlow.main();
        ImageWebCaptureActivity.launchConfiguredActivity(main);
        ImageWebCaptureActivity web = AppFlow.launch(AppFlow.next(main));

        WebView view = web.findViewById(R.id.web_webview);
        ShadowWebView engine = shadowOf(view);
        engine.performSuccessfulPageLoadClientCallbacks();
        web.onOptionsItemSelected(new RoboMenuItem(R.id.web_menu_url));
        Taps.typeInDialog(ApiUrls.HELP_URL);
        Taps.inDialog(web.getString(R.string.confirm));
        assertEquals(ApiUrls.HELP_URL, engine.getLastLoadedUrl());
        String title;
        // The WebView renders nothing here, so the same page is fetched over HTTP to learn the
        // title the screen would receive.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(ApiUrls.HELP_URL).build()).execute()) {
            Matcher found = Pattern.compile("<title>(.*?)</title>").matcher(page.body().string());
            // The result of find() is not checked. If the page has no title, group(1) throws
            // IllegalStateException.
            found.find();
            title = found.group(1);
        }
        engine.getWebChromeClient().onReceivedTitle(view, title);

        web.findViewById(R.id.web_img_more).performClick();
        Taps.inDialog(web.getString(R.string.save_screenshot));
        Taps.inDialog(web.getString(R.string.save_screenshot_to_img));
        File shot = AppFlow.saved(StoragePaths.getImageDir(), ".jpg");
        // The shot is named after the page title followed by "(", so a title change renames the
        // file.
        assertEquals(true, shot.getName().startsWith(title + "("));
        // The screenshot keeps the WebView's width, not a scaled one.
        assertEquals(view.getWidth(), android.graphics.BitmapFactory.decodeFile(shot.getPath()).getWidth());
    }
}
