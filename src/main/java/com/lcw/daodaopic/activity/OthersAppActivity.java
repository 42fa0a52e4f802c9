/*
 * Shows a list of other apps and a shop, read as a JSON array from the config value
 * PARAMS_OTHERS_APP or, when that is empty, from the built-in defaultAppJson. initData parses the
 * array into appList. initView hands that same list to an OtherAppListAdapter, so the parsed
 * entries reach the RecyclerView through the shared list object. Tapping the first row opens its
 * url at once. Tapping any later row shows a dialog first, then opens either url or markerUrl
 * depending on the button pressed. The toolbar's up arrow closes the screen and its share item
 * shares this app.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.OtherAppListAdapter;
import com.lcw.daodaopic.entity.OtherAppEntity;

import java.util.ArrayList;
import java.util.List;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;

import helper.ConfigManager;

import util.ShareUtil;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * 其他app
 *
 */
public class OthersAppActivity extends DdpActivity {

    private RecyclerView recyclerView;
    private OtherAppListAdapter adapter;
    /**
     * Created once and never reassigned. The adapter is given this same instance, so changes must
     * be made in place with clear/addAll rather than by assigning a new list.
     */
    private List<OtherAppEntity> appList = new ArrayList<>();

    /**
     * Fallback JSON array used when no config value is set. Each of its three objects carries
     * name, describe, icon, url and markerUrl; the click handler later reads url and markerUrl
     * from the parsed entries.
     */
    private static String defaultAppJson = "" +
            "[" +
            "{" +
            "\"name\":\"开发者的小店\"," +
            "\"describe\":\"开发者线下严选货源，亲自发货，质量有保证，主要给大家提供嘻哈潮流风衣服，不定时上新，欢迎大家选购支持，感谢~\"," +
            "\"icon\":\"http://img.example/user_test.png\"," +
            "\"url\":\"https://shop.example/store\"," +
            "\"markerUrl\":\"https://shop.example/store\"" +
            "}," +
            "{" +
            "\"name\":\"便捷下载\"," +
            "\"describe\":\"「便捷下载」是一款方便大家批量下载图片、视频、音频、文档的下载工具，操作非常简单，只需要复制链接，就可以轻松完成下载，还支持音视频提取，视频压缩，视频封面修改，视频MD5替换，任意网页一键转换PDF，氢壁纸制作，图文卡片制作，头像/壁纸下载，微信语音提取等功能，作者虽然很胖，但App却很小~\"," +
            "\"icon\":\"http://img.example/easydownload_logo.png\"," +
            "\"url\":\"https://download.example/s/ed\"," +
            "\"markerUrl\":\"https://market.example/apk/easydownload\"" +
            "}," +
            "{" +
            "\"name\":\"修图工匠\"," +
            "\"describe\":\"「修图工匠」一款基于人工智能AI的图片、视频处理软件，包含图片的老旧修复，无损放大，智能美化，一键抠图，证件照制作，人物动漫化，物品、场景、文字识别，全功能视频剪辑等，它是一款无广告，无后台，无推送的绿色应用，请放心使用。\"," +
            "\"icon\":\"http://img.example/square%20%284%29.png\"," +
            "\"url\":\"https://download.example/s/ib\"," +
            "\"markerUrl\":\"https://market.example/apk/imagebeautify\"" +
            "}" +
            "]";

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OthersAppActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        // A null config value and an empty one both fall back to defaultAppJson, because
        // TextUtils.isEmpty treats them the same.
        String appJson = ConfigManager.getParam("PARAMS_OTHERS_APP");
        List<OtherAppEntity> list = GsonUtil.gsonToList(TextUtils.isEmpty(appJson) ? defaultAppJson : appJson, OtherAppEntity.class);
        // If parsing yields null, appList keeps its previous contents, which is an empty list on
        // first load, instead of being cleared.
        if (list != null) {
            appList.clear();
            appList.addAll(list);
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_others_app;
    }

    @Override
    protected void initView() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_other_apps));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is handed appList, the same list that initData fills, so no separate copy of
        // the entries is kept here.
        adapter = new OtherAppListAdapter(R.layout.item_other_app, appList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                String title = getString(R.string.app_name);
                String content = getString(R.string.text_whether_visit_others_app);
                // Row 0 opens without a confirmation dialog, and every other row goes through the
                // dialog below. With the default data, row 0 is the shop entry, whose url and
                // markerUrl are identical.
                if (position == 0) {
                    try {
                        // A null or malformed url, or no app able to handle the VIEW intent, lands
                        // in the catch block, so the tap then has no visible effect.
                        Uri uri = Uri.parse(appList.get(position).getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The same NEW_TASK launch is repeated in all three open paths, so the
                        // target opens in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The OK button opens the entry's url, and the second button, labelled with
                    // text_navi_for_others_app, opens markerUrl. position is final so both
                    // anonymous listeners can still read it when a button is pressed later.
                    AlertDialogBuilder.show(OthersAppActivity.this, title, content, getString(R.string.common_ok),
                                    getString(R.string.text_navi_for_others_app))
                            .setOnOkButtonClickListener(new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog mDialog, View mView) {
                                    try {
                                        Uri uri = Uri.parse(appList.get(position).getUrl());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }).setOnCancelButtonClickListener(new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog mDialog, View mView) {
                                    try {
                                        // This path differs from the OK path only in reading
                                        // markerUrl instead of url.
                                        Uri uri = Uri.parse(appList.get(position).getMarkerUrl());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared share menu; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_common_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item skips the id switch and goes straight to the superclass.
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }

        int itemId = item.getItemId();
        switch (itemId) {
            // Both handled ids still fall through to super, and its return value is what reaches
            // the caller.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_item_share:
                ShareUtil.shareApp(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
