/*
 * Shows downloadable camera logos in a three-column grid and returns the chosen one through
 * EventBus. initData fetches the list, decodes the response and, on code 200, refills logoList
 * with a "+" entry at index 0 followed by the server items, then refreshes the adapter built on
 * that list. Tapping "+" opens MediaPickerActivity instead; tapping a logo reuses a file already
 * in the app's logo folder or downloads it there, then posts CameraLogoEvent with its name and
 * local path and closes the screen.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.CameraLogoDownloadListAdapter;
import com.lcw.daodaopic.entity.CameraLogoEntity;
import com.lcw.daodaopic.entity.StringEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.CameraLogoEvent;

import helper.ResponseDecoder;
import helper.UrlBuilder;

import util.CacheDirUtil;
import util.FileUtil;
import util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

public class CameraLogoDownloadLIstActivity extends DdpActivity{
    /**
     * Passed to the adapter at construction; initData clears and refills this same list, then
     * calls notifyDataSetChanged.
     */
    private List<CameraLogoEntity> logoList = new ArrayList<>();
    private CameraLogoDownloadListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Opens the picker; the result arrives as a CameraLogoEvent rather than an activity result.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, CameraLogoDownloadLIstActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected int bindLayout() {
        return R.layout.camera_logo_download_list;
    }

    @Override
    protected void initData() {
        new HttpUtil().doGet(UrlBuilder.build(ApiUrls.CAMERA_LOGO_LIST_URL), new StringCallBack() {
            @Override
            public void onSuccess(String data) {
                // The body is decoded first, and its data field holds the logo list as a JSON
                // string that is parsed a second time.
                String decodeStr = ResponseDecoder.decode(data);
                StringEntity stringEntity = GsonUtil.gsonToBean(decodeStr, StringEntity.class);
                if (stringEntity != null) {
                    switch (stringEntity.getCode()){
                        case 200:
                            List<CameraLogoEntity> logos = GsonUtil.gsonToList(stringEntity.getData(), CameraLogoEntity.class);
                            // If the list does not parse, the current items are left as they are;
                            // codes other than 200 are ignored.
                            if (logos!=null){
                                CameraLogoDownloadLIstActivity.this.logoList.clear();
                                // Marker entry whose name and url are both "+"; the click handler
                                // tells it apart from real logos by the url.
                                CameraLogoEntity addItem = new CameraLogoEntity();
                                addItem.setName("+");
                                addItem.setUrl("+");
                                CameraLogoDownloadLIstActivity.this.logoList.add(addItem);
                                CameraLogoDownloadLIstActivity.this.logoList.addAll(logos);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }

                }
            }

            @Override
            public void onFailed(String error) {
                // Ends the adapter's load-more state and shows the error; the grid keeps whatever
                // it already had.
                adapter.loadMoreEnd();
                ToastUtil.show(MApplication.getInstance(), error);
            }
        });
    }

    @Override
    protected void initView() {
        // 初始化Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.camera_logo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 设置ActionBar的左键图标

        recyclerView = findViewById(R.id.rv_list);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3)); // 设置为3列
        adapter = new CameraLogoDownloadListAdapter(R.layout.logo_download_item, logoList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions map straight onto logoList, so index 0 is always the "+" entry once
                // the list has loaded.
                String name = logoList.get(position).getName();
                String url = logoList.get(position).getUrl();
                if (url.equals("+")){
                    MediaPickerActivity.start(CameraLogoDownloadLIstActivity.this, 0,"TYPE_IMAGE_LEICA_LOGO", 1);
                    finish();
                }else {
                    // Built from the same folder and file name used for the download below, so a
                    // logo fetched once is found here the next time and is not downloaded again.
                    String path = CacheDirUtil.getAppDir() + "/logo/" + FileUtil.getFileName(url);
                    if (new File(path).exists()){
                        EventBus.getDefault().post(new CameraLogoEvent(name, path));
                        finish();
                    }else {
                        // The url serves as both the download tag and the listener tag; only
                        // onFinish is handled, so a failed or removed download leaves the screen
                        // open with no message.
                        OkDownload.request(url, OkGo.<File>get(url))
                                .folder(CacheDirUtil.getAppDir() + "/logo/")
                                .fileName(FileUtil.getFileName(url))
                                .save()
                                .register(new DownloadListener(url) {
                                    @Override
                                    public void onStart(Progress progress) {

                                    }

                                    @Override
                                    public void onProgress(Progress progress) {

                                    }

                                    @Override
                                    public void onError(Progress progress) {

                                    }

                                    @Override
                                    public void onFinish(File file, Progress progress) {
                                        // Sends the path computed before the download, which
                                        // matches where the file was saved, then closes the
                                        // screen.
                                        EventBus.getDefault().post(new CameraLogoEvent(name, path));
                                        finish();
                                    }

                                    @Override
                                    public void onRemove(Progress progress) {

                                    }
                                })
                                .start();
                    }
                }

            }
        });
    }
}
