/*
 * Hosts a sponsor web page in MyWebView, with the title and address passed by start as the
 * webTitle and webUrl extras. initView must run before initData, because initData writes to
 * toolbar and webView, which initView assigns. Links using the weixin, alipays, mailto or tel
 * schemes are handed to other apps, and every other link loads inside this WebView. The progress
 * bar is hidden when a page reaches 100%.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.MyWebView;

import ad.AdLoader;

import util.ToastUtil;

/**
 * 打赏网页
 */
public class PayWebActivity extends DdpActivity {

    private Toolbar toolbar;
    private MyWebView webView;
    private ProgressBar progressBar;
    /**
     * Its refresh() is called once, from onDestroy.
     */
    private AdLoader webHelper = new AdLoader();

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, PayWebActivity.class);
        intent.putExtra("webTitle", title);
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        String webTitle = getIntent().getStringExtra("webTitle");
        String webUrl = getIntent().getStringExtra("webUrl");

        // Without extras, the default sponsor title set in initView stays and nothing is loaded.
        if (!TextUtils.isEmpty(webTitle)) {
            toolbar.setTitle(webTitle);
        }

        if (!TextUtils.isEmpty(webUrl)) {
            // The toast is shown only when there is a URL to load, just before loading starts.
            ToastUtil.show(MApplication.getInstance(), getString(R.string.text_keep_install));
            webView.loadUrl(webUrl);
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_pay_web;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_sponsor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (MyWebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                try {
                    // These schemes go to an external app through ACTION_VIEW. If no app can take
                    // the intent, the exception path returns false, so the WebView handles the URL
                    // itself.
                    if (url.startsWith("weixin://")
                            || url.startsWith("alipays://")
                            || url.startsWith("mailto://")
                            || url.startsWith("tel://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

            /* 内部跳转 */
                view.loadUrl(url);
                // Returning true after loading manually keeps every other link inside this WebView
                // instead of opening a browser.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final 100% progress update hides the bar; intermediate values leave it
                // as it is.
                if (newProgress == 100) {
            /* 网页加载完成 */
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // refresh() runs before super.onDestroy(), while the activity has not yet been torn down.
        webHelper.refresh();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }

        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
