/*
 * Hosts a search site in a WebView with a title and URL taken from the intent. It adds a progress
 * bar, image file-chooser support, long-press saving of images to local storage, and hand-off of
 * downloads to an external browser. initView configures the WebView and its clients, and initData
 * then loads the URL after a short delay. The WebView's file-chooser request returns through
 * onActivityResult with request code 3. Back navigation first walks the WebView history, then asks
 * for confirmation before closing. onDestroy tears the WebView down and clears the field, and
 * later callbacks check for that.
 */
package com.lcw.daodaopic.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;

import java.io.File;

import helper.ConfirmDialog;
import helper.StoragePaths;

import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

public class SearchImageWebActivity extends DdpActivity {

    /**
     * Held between onShowFileChooser and onActivityResult, and must be answered and cleared once
     * per chooser request.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    private ProgressBar progressBar;
    private WebView webView;
    private Toolbar toolbar;

    /**
     * Set only when the initial URL is loaded. Navigation inside the page does not update it, so
     * the share item opens that first URL.
     */
    private String currentUrl;

    /**
     * Only long presses on an image, or on an image inside a link, are handled. Returning true
     * consumes the press; any other target returns false, so default handling continues.
     */
    private boolean onImageLongClick(View v) {
        final WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String picUrl = result.getExtra();
            // Uses a millisecond-timestamp name with a fixed .jpg extension, so the saved name
            // does not depend on the remote file's name or type.
            String fileName = System.currentTimeMillis() + ".jpg";
            String filePath = StoragePaths.getImageDir() + "/" + fileName;
            // Downloads with OkGo into the app image directory. filePath is built separately to
            // match the directory and name given here.
            OkGo.<File>get(picUrl).execute(new FileCallback(StoragePaths.getImageDir(), fileName) {
                @Override
                public void onSuccess(Response<File> response) {
                    // Asks the media scanner to index the new file so other apps can see it.
                    MediaFileUtil.scanFiles(SearchImageWebActivity.this, new String[]{filePath}, null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog reports the saved path and its size as read from disk
                            // after the download.
                            new ConfirmDialog().show(SearchImageWebActivity.this,
                                    String.format(getString(R.string.preview_save_info), filePath, FileUtil.formatFileSize(new File(filePath).length())),
                                    new OnDialogButtonListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            // The confirm button opens RecordActivity. The other
                                            // button does nothing beyond its return value.
                                            RecordActivity.startRecord(SearchImageWebActivity.this);
                                            return false;
                                        }
                                    }, new OnDialogButtonListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            return false;
                                        }
                                    });
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_search_image_web;
    }

    /**
     * Title and URL are passed as "WEB_TITLE" and "WEB_URL", which initData reads back.
     */
    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, SearchImageWebActivity.class);
        intent.putExtra("WEB_TITLE", title);
        intent.putExtra("WEB_URL", url);
        activity.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Runs only for the chooser's request code 3 and only when a Lollipop-style callback is
        // pending.
        if (requestCode != 3 || filePathCallback == null) {
            return;
        }

        // Stays null on cancel or when no data comes back, and null is delivered to the page as
        // "nothing chosen".
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multi-item pick fills one URI per clip item. If dataString is also present, it
                // replaces the array with a single URI. For example, one image picked with a data
                // string gives a one-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        filePathCallback.onReceiveValue(results);
        // Clearing the callback lets a later chooser request start fresh and makes
        // onActivityResult ignore stray results.
        filePathCallback = null;
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 3 must match the checks in onActivityResult and handleFileChooserResult.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 3);
    }

    @Override
    protected void initData() {
        // Uses the toolbar assigned in initView, so initView must run before this.
        String title = getIntent().getStringExtra("WEB_TITLE");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        String url = getIntent().getStringExtra("WEB_URL");
        // Loading waits 220 ms on a Handler. The webView null check covers the activity being
        // destroyed before the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                if (webView != null) {
                    currentUrl = url;
                    webView.loadUrl(url);
                }
                ToastUtil.showError(MApplication.getInstance(), getString(R.string.search_tips));
            }
        }, 220);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_search_photo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webview);
        // JavaScript and DOM storage are turned on so the search sites' upload pages can run.
        // Network images are allowed explicitly.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= 21) {
            // Lets HTTP images load inside HTTPS pages, but not HTTP scripts. The setting exists
            // only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setOnLongClickListener(v -> onImageLongClick(v));
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown on every progress update and hidden once progress reaches 100,
                // so it reappears for each new page load.
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100 && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            //For Android Version >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeps the page's callback for onActivityResult and always returns true to claim
                // the request.
                SearchImageWebActivity.this.filePathCallback = filePathCallback;
                SearchImageWebActivity.this.openFileChooser();
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads are not handled in-app. The URL is handed to an external browsable
                // activity, with a toast if none exists.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                try {
                    SearchImageWebActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showError(SearchImageWebActivity.this, getString(R.string.call_browser_fail));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 3) {
            return;
        }
        // Neither callback pending means the result belongs to no chooser request, so it is
        // dropped.
        if (null == uploadMessage && null == filePathCallback)
            return;
        // The single-URI result is computed up front but used only on the uploadMessage branch.
        // The array branch re-reads the intent itself.
        Uri result = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
        if (filePathCallback != null) {
            handleFileChooserResult(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    /**
     * 点击返回按钮时
     */
    @Override
    public void onBackPressed() {
        // Back asks for confirmation, and only the OK button finishes the activity.
        AlertDialogBuilder.show(this, getString(R.string.quit), getString(R.string.dialog_cancel), getString(R.string.go_back), getString(R.string.retry))
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        SearchImageWebActivity.this.finish();
                        return false;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_web, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Loads a blank page and stops loading before detaching and destroying the view. Clearing
        // the field makes the delayed load and the menu refresh skip it afterwards.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 返回键的操作（注意：必须是返回键，且WebView能够返回）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. Only with no history left does the key
        // reach super, which leads on to the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.menu_share:
                    try {
                        // Opens the stored URL in any app that handles VIEW. A failure to start it
                        // shows a toast instead of crashing.
                        if (!TextUtils.isEmpty(currentUrl)) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            Uri uri = Uri.parse(currentUrl);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        ToastUtil.showError(SearchImageWebActivity.this, getString(R.string.call_browser_fail));
                        e.printStackTrace();
                    }
                    break;
                case R.id.menu_refresh:
                    if (webView != null) {
                        webView.reload();
                    }
                    break;
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        }
        // Returns true for every item, including ones that are not matched.
        return true;
    }
}
