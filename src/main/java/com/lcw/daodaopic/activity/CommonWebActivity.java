package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.MyWebView;

/**
 * Shows one web page (the user agreement, the privacy policy, a help page, ...) under a title.
 * Links open inside the page; back goes back in the page's history before closing the screen.
 */
public class CommonWebActivity extends DdpActivity {

    private static final String EXTRA_TITLE = "WEB_TITLE";
    private static final String EXTRA_URL = "WEB_URL";

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private MyWebView webView;

    /**
     * @param context a screen, or any context (the page then opens in a new task)
     * @param title   the toolbar title
     * @param url     the page's address
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        // Blank until initData sets the caller's title or the page reports its own.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in this view; other schemes (mail, tel, app links) go to the
                // app that handles them.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load the page itself.
                    return false;
                }
                try {
                    // When no app handles the scheme, this throws ActivityNotFoundException. It is
                    // caught and the link does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // True stops the WebView from trying to load a scheme it cannot show.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Hidden once a page reaches 100; shown again when the next page starts loading.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is used only when the caller gave none.
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE)) && !TextUtils.isEmpty(title)) {
                    toolbar.setTitle(title);
                }
            }
        });
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            // With no URL the page stays blank.
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stopped and destroyed before super.onDestroy. The view must not be used after this.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
