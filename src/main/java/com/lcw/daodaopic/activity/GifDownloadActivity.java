/*
 * Searches a remote GIF catalogue, shows the hits in a three-column grid that pages on scroll, and
 * downloads an item when it is long-pressed. searchGifs serves both the first page and every
 * load-more request, and the two share the keyword and offset fields. A search from offset 0
 * replaces the list, and each successful page moves offset on by 100. A long press builds a
 * download task that saves the file into the shared image directory and then asks the media
 * scanner to index it.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.GifImageListAdapter;
import com.lcw.daodaopic.entity.GifImageEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.StoragePaths;

import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.BaseHttpCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

/**
 * Function:GIF下载
 */
public class GifDownloadActivity extends DdpActivity {

    private RecyclerView recyclerView;
    private GifImageListAdapter adapter;
    private List<GifImageEntity> gifList = new ArrayList<>();
    /**
     * Start index for the next page request. The response callback resets it to 0 on a new search
     * and then adds 100 for every page it gets back.
     */
    private int offset = 0;
    /**
     * Last searched text; load-more reuses it so that later pages continue the same query.
     */
    private String keyword;
    private EditText searchInput;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GifDownloadActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_gif_download;
    }

    /**
     * Loads the first page for a fixed default keyword at offset 0 so the grid is filled on
     * opening. The adapter must already exist when the response arrives, because the callback uses
     * it.
     */
    @Override
    protected void initData() {
        //初始化数据
        searchGifs("热门", 0);
        ToastUtil.show(MApplication.getInstance(), getString(R.string.warning_gif_download));
    }

    @Override
    protected void initView() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = searchInput.getText().toString();
                // Empty text is rejected with a warning. Any other text starts a fresh search from
                // offset 0, which clears the current results when the response comes back.
                if (TextUtils.isEmpty(search)) {
                    ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.warning_input_search));
                    return;
                }
                searchGifs(search, 0);
            }
        });
        searchInput = findViewById(R.id.edit_input);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GifImageListAdapter(R.layout.item_gif_image, gifList);
        adapter.openLoadAnimation(new SlideInBottomAnimation());
        recyclerView.setAdapter(adapter);
        // Fires when the grid is scrolled to its end and asks for the next page with the stored
        // keyword and offset. The response then calls loadMoreComplete or loadMoreEnd.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                searchGifs(keyword, offset);
            }
        }, recyclerView);
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The item's path is appended to a fixed image host and passed through
                // ApiUrls.outside. The file name comes from the item's id, so a second long press
                // on the same item targets the same file.
                String url = ApiUrls.outside("http://image.dbbqb.com/" + gifList.get(position).getPath());
                downloadGif(url, new File(StoragePaths.getImageDir() + "/动图_" + gifList.get(position).getId() + ".gif"));
                return false;
            }
        });
    }

    // -------------------------------------------------------------------------------------------

    private void downloadGif(String url, File file) {
        // The URL is used both as the task tag and as the listener tag, which ties the listener to
        // this request. save() stores the task before register() and start() launch it.
        OkDownload.request(url, OkGo.<File>get(url))
                .folder(file.getParent())
                .fileName(file.getName())
                .save()
                .register(new DownloadListener(url) {

                    @Override
                    public void onStart(Progress progress) {
                        ToastUtil.show(MApplication.getInstance(), GifDownloadActivity.this.getString(R.string.warning_gif_download_start));
                    }

                    @Override
                    public void onProgress(Progress progress) {

                    }

                    @Override
                    public void onError(Progress progress) {

                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        // The finished file goes to the media scanner so galleries can list it,
                        // and then a toast reports the end of the download.
                        MediaFileUtil.scanFiles(GifDownloadActivity.this, new String[]{file.getAbsolutePath()}, null);
                        ToastUtil.show(MApplication.getInstance(), GifDownloadActivity.this.getString(R.string.warning_gif_download_finish));
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .start();
    }

    /**
     * Fetches one page for key starting at offset, sending a fixed extra header and the keyword
     * URL-encoded. The offset parameter shadows the field, so the callback writes the field
     * through GifDownloadActivity.this.
     */
    private void searchGifs(String key, int offset) {
        keyword = key;
        HttpUtil httpUtil = new HttpUtil();
        Map<String, String> header = new HashMap<>();
        header.put("Web-Agent", "h5");
        httpUtil.doGet(ApiUrls.outside("http://www.dbbqb.com/api/search/json?start=" + offset + "&w=" + Uri.encode(keyword)), header, new BaseHttpCallBack() {
            @Override
            public void onFailed(int request, String body) {
                // A failed request ends load-more instead of leaving the footer in its loading
                // state.
                adapter.loadMoreEnd();
            }

            @Override
            public void onSuccess(int request, String body) {
                if (!TextUtils.isEmpty(body)) {
                    List<GifImageEntity> data = GsonUtil.gsonToList(body, GifImageEntity.class);
                    if (data != null) {
                        // A page fetched from offset 0 is a new search. Example: the first page
                        // gives offset 100. A later page of 40 items raises it to 200, and because
                        // 40 < 100 paging ends.
                        if (offset == 0) {
                            gifList.clear();
                            GifDownloadActivity.this.offset = 0;
                        }
                        GifDownloadActivity.this.offset += 100;
                        gifList.addAll(data);
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreComplete();
                        if (data.size() < 100)
                            adapter.loadMoreEnd();
                    } else {
                        // A null list from the parser also ends paging.
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }
}
