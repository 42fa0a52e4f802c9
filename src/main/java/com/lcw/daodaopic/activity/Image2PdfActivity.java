/*
 * Shows the images passed in as a JSON list in a vertical list and turns them into a PDF. The
 * share menu offers a list of choices, and each handled index ends in showFileNameDialog with a
 * type and a share flag. Once a name is confirmed, PdfNameConfirmListener starts Image2PdfTask on
 * a worker thread. Progress, success and failure come back through PdfConvertCallback, whose
 * runnables read mediaList, loadingDialog and resultDialogHelper straight off this activity, so
 * those fields are package-visible rather than private.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.ImageLongVerticalAdapter;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.entity.StringEntity;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helper.ConfirmDialog;
import helper.ResponseDecoder;
import helper.UrlBuilder;
import helper.UserManager;

import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

public class Image2PdfActivity extends DdpActivity {

    private RecyclerView recyclerView;
    private ImageLongVerticalAdapter adapter;
    /**
     * Filled once in initData and then shared: the adapter shows this same list,
     * PdfNameConfirmListener hands it to Image2PdfTask, and ProgressRunnable uses its size as the
     * total in the progress message.
     */
    List<MediaFile> mediaList = new ArrayList<>();
    /**
     * Used by SaveSuccessRunnable to show the result dialog when the PDF is saved and not shared.
     */
    ConfirmDialog resultDialogHelper = new ConfirmDialog();
    /**
     * Null until PdfNameConfirmListener assigns it when conversion starts; ProgressRunnable and
     * SaveSuccessRunnable call methods on it from the UI thread, so they rely on that assignment
     * coming first.
     */
    LoadingDialog loadingDialog;

    /**
     * Serializes the list to JSON under IMAGE_LIST, the same key initData reads back with
     * GsonUtil.gsonToList.
     */
    public static void launch(Activity activity, List<MediaFile> mediaFiles) {
        Intent starter = new Intent(activity, Image2PdfActivity.class);
        starter.putExtra("IMAGE_LIST", GsonUtil.beanToGson(mediaFiles));
        activity.startActivity(starter);
    }

    @Override
    protected void initData() {
        // An absent or empty extra, or a list that parses to null or empty, leaves mediaList
        // empty, so the screen opens with no items instead of failing.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            List<MediaFile> dataList = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
            if (dataList != null && !dataList.isEmpty()) {
                mediaList.addAll(dataList);
            }
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is built over mediaList itself, so the items added above appear without any
        // notify call.
        adapter = new ImageLongVerticalAdapter(R.layout.item_image_long_vertical, mediaList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.image_2_pdf);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Back always asks for confirmation; the activity finishes only from the OK button, and
     * cancelling keeps the user on the screen with their images.
     */
    @Override
    public void onBackPressed() {
        AlertDialogBuilder.show(this, getString(R.string.title_tip), getString(R.string.image_2_long_do_exit), getString(R.string.btn_ok), getString(R.string.btn_cancel)).setOnOkButtonClickListener(new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog baseDialogView, View v) {
                finish();
                return false;
            }
        });
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image2pdf;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_2_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The toolbar up arrow goes through the same confirmation as the back key.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.menu_share) {
                DialogHelper.showListDialog(this, Arrays.asList(getString(R.string.add_watermark_pdf_30),getString(R.string.add_watermark_pdf_40),getString(R.string.add_watermark_pdf_50),getString(R.string.add_watermark_pdf_60),getString(R.string.set_pdf_pwd_1)), new ChoiceListener() {
                    @Override
                    public void onChoice(String choice, int choiceIndex) {
                        // Indices follow the order of the list just built: 0 and 1 pass a fixed
                        // type without sharing, 2 asks the server for the type, and 3 shares using
                        // type 1 for VIP users and type 0 otherwise.
                        switch (choiceIndex) {
                            case 0:
                                showFileNameDialog(0, false);
                                break;
                            case 1:
                                showFileNameDialog(1, false);
                                break;
                            case 2:
                                // A user who is not logged in is sent to login and nothing else
                                // happens, so the option has to be picked again afterwards.
                                if (!UserManager.isLoggedIn()) {
                                    LoginActivity.start(Image2PdfActivity.this);
                                } else {
                                    //判断是否是会员
                                    if (UserManager.isVip()) {
                                        //由服务端返回PDF的类型
                                        new HttpUtil().doPost(UrlBuilder.build(ApiUrls.IMAGE_2_PDF), new StringCallBack() {
                                            @Override
                                            public void onFailed(String errorMessage) {
                                                ToastUtil.showError(MApplication.getInstance(), errorMessage);
                                            }
                                            @Override
                                            public void onSuccess(String content) {
                                                try {
                                                    // The decoded response's data string is parsed as
                                                    // the type, e.g. "2" gives showFileNameDialog(2,
                                                    // false); a null StringEntity does nothing, while a
                                                    // null or non-numeric data string makes
                                                    // Integer.parseInt throw, which the catch turns into
                                                    // the network error toast.
                                                    StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(content), StringEntity.class);
                                                    if (stringEntity != null) {
                                                        showFileNameDialog(Integer.parseInt(stringEntity.getData()), false);
                                                    }
                                                } catch (Exception e) {
                                                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.network_error));
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        OpenVipActivity.start(Image2PdfActivity.this);
                                        ToastUtil.showError(MApplication.getInstance(), getString(R.string.network_error));
                                    }
                                }
                                break;
                            case 3:
                                if (UserManager.isVip()) {
                                    showFileNameDialog(1, true);
                                } else {
                                    showFileNameDialog(0, true);
                                }
                                break;
                        }

                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type and share flag are captured in a new PdfNameConfirmListener; nothing is converted until
     * the user confirms a file name.
     */
    private void showFileNameDialog(int type, boolean share) {
        InputDialog.show(this, getString(R.string.share_image_to_file), getString(R.string.file_name_hint), getString(R.string.btn_ok), getString(R.string.btn_cancel)).setOnOkButtonClickListener(new PdfNameConfirmListener(this, type, share));
    }
}
