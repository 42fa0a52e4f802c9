/*
 * Lets the user pick a reverse-image-search source. Most sources open their site in
 * SearchImageWebActivity. The VIP-only fast source instead launches the media picker. When a
 * picked image comes back as an ImageSelectedEvent, it is compressed with Luban, uploaded, and the
 * uploaded URL is posted together with the chosen platform to the search API. A data URL in the
 * reply is then opened in SearchImageWebActivity. The platform field is shared state: a click
 * handler stores it, and the later event callback reads it both for the POST body and to choose
 * the page title.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.StringEntity;

import callback.UploadCallback;

import java.io.File;
import java.util.HashMap;

import event.ImageSelectedEvent;

import helper.ResponseDecoder;
import helper.UploadUtil;
import helper.UrlBuilder;
import helper.UserManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.CacheDirUtil;
import util.EventTracker;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

public class SearchImageStrategyActivity extends DdpActivity {

    /**
     * Set by each source click and read only after an image is picked, so a result is labelled by
     * whichever source was clicked last.
     */
    private String platform = "SEARCH_PLATFORM_SOGOU";

    /**
     * Launch helper with no extras. Everything this screen needs is chosen by the user inside it.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SearchImageStrategyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Requests a single image and tags the pick with "TYPE_IMAGE_SEARCH". onImageSelectedEvent
     * ignores events without that tag.
     */
    private void openImagePicker() {
        Intent intent = new Intent(SearchImageStrategyActivity.this, MediaPickerActivity.class);
        intent.putExtra("TYPE", "TYPE_IMAGE_SEARCH");
        intent.putExtra("max_selected_num", 1);
        startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_search_image_strategy;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Records one tracking event each time the view is built.
        EventTracker.trackEvent(EventTracker.PAGE_SEARCH_IMAGE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_search_photo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.search_source_sogou).setOnClickListener(view -> {
            // Logged-out users are sent to login and nothing else happens. Platform is left
            // unchanged.
            if (!UserManager.isLoggedIn()) {
                LoginActivity.start(SearchImageStrategyActivity.this);
                return;
            }
            platform = "SEARCH_PLATFORM_SOGOU";
            SearchImageWebActivity.start(SearchImageStrategyActivity.this, getString(R.string.news_web), "https://pic.sogou.com/");
        });

        findViewById(R.id.search_source_baidu_fast).setOnClickListener(view -> {
            if (!UserManager.isLoggedIn()) {
                LoginActivity.start(SearchImageStrategyActivity.this);
                return;
            }
            // Only VIP users reach the picker. Others get a notice and are sent to the VIP page,
            // and platform keeps its previous value.
            if (UserManager.isVip()) {
                platform = "SEARCH_PLATFORM_BAIDU_FAST";
                openImagePicker();
            } else {
                ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.vip_only));
                OpenVipActivity.start(SearchImageStrategyActivity.this);
            }
        });

        // These web-only sources skip the login check and open their site directly. The platform
        // value they store is used only if an image is later picked.
        findViewById(R.id.search_source_baidu).setOnClickListener(view -> {
            platform = "SEARCH_PLATFORM_BAIDU";
            SearchImageWebActivity.start(SearchImageStrategyActivity.this, getString(R.string.news_web), "https://graph.baidu.com/pcpage/index?tpl_from=pc");
        });

        findViewById(R.id.search_source_hangkong).setOnClickListener(view -> {
            platform = "SEARCH_PLATFORM_FLOWER";
            SearchImageWebActivity.start(SearchImageStrategyActivity.this, getString(R.string.search_handbook), "https://m.huabaike.com/default.php/Home/Shihua/api");
        });

        findViewById(R.id.search_source_yandex).setOnClickListener(view -> {
            platform = "SEARCH_PLATFORM_YANDEX";
            SearchImageWebActivity.start(SearchImageStrategyActivity.this, getString(R.string.search_yandex), "https://yandex.ru/images");
        });

        findViewById(R.id.search_source_bing).setOnClickListener(view -> {
            platform = "SEARCH_PLATFORM_YANDEX";
            SearchImageWebActivity.start(SearchImageStrategyActivity.this, getString(R.string.search_bing), "https://www.bing.com/images/trending");
        });
    }

    /**
     * Handled on the main thread, so the compression callbacks and dialogs below start from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        if ("TYPE_IMAGE_SEARCH".equals(event.type)) {
            // Only the first selected file is used. The picker was opened with a maximum of one.
            String file = event.mediaFiles.get(0).getPath();
            // Files no larger than 1024 KB are left uncompressed, and output goes to the cache
            // directory. The filter excludes empty paths and GIFs from compression so that
            // animation is not flattened.
            Luban.with(this)
                    .load(file)
                    .ignoreBy(1024)
                    .setTargetDir(CacheDirUtil.getCacheDir())
                    .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // This dialog is opened with LoadingDialog2, but later steps close it
                            // through LoadingDialog.dismissLoading().
                            LoadingDialog2.show(SearchImageStrategyActivity.this, getString(R.string.processing_please_wait));
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The compression dialog closes here, before the upload starts.
                            LoadingDialog.dismissLoading();
                            UploadUtil.upload(SearchImageStrategyActivity.this, file.getAbsolutePath(), "temp", new UploadCallback() {
                                @Override
                                public void onUploaded(String url) {
                                    // Posts the uploaded image URL and the current platform. The
                                    // map is built as an anonymous subclass, so url and platform
                                    // are captured from the enclosing scopes.
                                    new HttpUtil().doPost(UrlBuilder.build(ApiUrls.SEARCH_IMAGE), new HashMap<String, String>() {{
                                        put("picPath", url);
                                        put("platform", platform);
                                    }}, new StringCallBack() {
                                        @Override
                                        public void onSuccess(String s) {
                                            LoadingDialog.dismissLoading();
                                            // The reply body is decoded before JSON parsing, and
                                            // an empty data field is treated as failure.
                                            String decodeString = ResponseDecoder.decode(s);
                                            StringEntity entity = GsonUtil.gsonToBean(decodeString, StringEntity.class);
                                            if (entity != null && !TextUtils.isEmpty(entity.getData())) {
                                                // Only the BAIDU_FAST and SOGOU values open a page.
                                                // Any other platform value falls through with no
                                                // action and no message.
                                                switch (platform) {
                                                    case "SEARCH_PLATFORM_BAIDU_FAST":
                                                        String title = getString(R.string.search_baidu_fast);
                                                        SearchImageWebActivity.start(SearchImageStrategyActivity.this, title, entity.getData());
                                                        break;
                                                    case "SEARCH_PLATFORM_SOGOU":
                                                        String sogouTitle = getString(R.string.search_sogou);
                                                        SearchImageWebActivity.start(SearchImageStrategyActivity.this, sogouTitle, entity.getData());
                                                        break;
                                                }
                                            } else {
                                                // Shown both when parsing fails and when the data
                                                // URL is empty.
                                                ToastUtil.showError(MApplication.getInstance(), getString(R.string.vip_only));
                                            }
                                        }

                                        @Override
                                        public void onFailed(String e) {
                                            // The failure path switches to the UI thread
                                            // explicitly before touching the dialog and toast.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.dismissLoading();
                                                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.upload_pic_fail));
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Compression failure only closes the dialog. No message is shown and
                            // no upload is attempted.
                            LoadingDialog.dismissLoading();
                        }
                    })
                    .launch();
        }
    }
}
