/*
 * Edits WebDAV connection settings and backup folders, then uploads a local folder to the server.
 * Each setting is changed in an input dialog, saved to ConfigManager and shown in a text view. The
 * sync button reads the values back from those views, except the password, which comes from
 * ConfigManager because its view shows a mask. It joins the server URL and cloud folder into one
 * base URL and runs the upload on ThreadManager's IO executor. The upload goes one level deep,
 * creates remote folders as needed and puts only files the server lacks. It reports progress
 * through ShowToastEvent posts on EventBus, and isSyncing refuses a second start while a run is
 * active.
 */
package com.lcw.daodaopic.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import helper.ConfigManager;
import helper.StoragePaths;

import dialog.BaseDialog;

import dialog.InputDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import listener.OnDialogShowListener;
import listener.OnInputConfirmListener;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.NetUtil;

import util.ToastUtil;

import webdav.WebDavClient;

import webdavimpl.OkHttpWebDavClient;

/**
 * @Description WebDav备份
 */
public class BackUpActivity extends DdpActivity {


    /**
     * These views double as the source of the sync parameters, so what they display is what gets
     * uploaded to.
     */
    private TextView webDavUrlView;
    private TextView webDavAccountView;
    private TextView webDavPasswordView;
    private TextView localDirView;
    private TextView cloudDirView;
    private TextView syncButton;
    private CheckBox autoSyncCheckBox;
    /**
     * Set to true on the worker thread when the first local entry is reached, and back to false on
     * completion or error. It is read on the main thread to refuse a second sync.
     */
    private boolean isSyncing;

    @Override
    protected int bindLayout() {
        return R.layout.activity_back_up;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.text_web_dav));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webDavUrlView = findViewById(R.id.text_web_dav_url_value);
        webDavAccountView = findViewById(R.id.text_web_dav_account_value);
        webDavPasswordView = findViewById(R.id.text_web_dav_password_value);
        localDirView = findViewById(R.id.text_local_dir_value);
        cloudDirView = findViewById(R.id.text_cloud_dir_value);
        syncButton = findViewById(R.id.text_sync_btn);

        findViewById(R.id.item_view_web_dav_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The extra button fills the field with a preset server URL; the user still
                // confirms with OK.
                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入WebDAV网址");
                inputDialog.setMessage("如：https://dav.jianguoyun.com/dav/");
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.cancel));
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.confirm));
                inputDialog.setOtherButton("默认坚果云");
                inputDialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                        webDavUrlView.setText(inputText);
                        // Saved as typed, with no check, so an empty URL is stored too; the sync
                        // step later rejects it.
                        ConfigManager.setWebDavUrl(inputText);
                        return false;
                    }
                });
                inputDialog.setOnOtherButtonClickListener(new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                        inputDialog.setInputText("https://dav.jianguoyun.com/dav/");
                        return true;
                    }
                });
                // Pre-fills the field with the stored value each time the dialog opens.
                inputDialog.setOnShowListener(new OnDialogShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {
                        inputDialog.setInputText(ConfigManager.getWebDavUrl());
                    }
                });
                inputDialog.show();
            }
        });

        findViewById(R.id.item_view_web_dav_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入WebDAV账号");
                inputDialog.setMessage("");
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.cancel));
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.confirm));
                inputDialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                        webDavAccountView.setText(inputText);
                        ConfigManager.setWebDavAccount(inputText);
                        return false;
                    }
                });
                inputDialog.setOnShowListener(new OnDialogShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {
                        inputDialog.setInputText(ConfigManager.getWebDavAccount());
                    }
                });
                inputDialog.show();
            }
        });

        findViewById(R.id.item_view_web_dav_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The password dialog is not pre-filled. On confirm, a non-empty password is shown
                // as a fixed mask and an empty one as empty text, and the raw value is always
                // stored.
                InputDialog.show(BackUpActivity.this, "请输入WebDAV密码", "请注意是应用密码",
                        BackUpActivity.this.getString(R.string.confirm), BackUpActivity.this.getString(R.string.cancel))
                        .setOnOkButtonClickListener(new OnInputConfirmListener() {
                            @Override
                            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                                if (!TextUtils.isEmpty(inputText)) {
                                    webDavPasswordView.setText("******");
                                } else {
                                    webDavPasswordView.setText(inputText);
                                }
                                ConfigManager.setWebDavPassword(inputText);
                                return false;
                            }
                        });
            }
        });

        findViewById(R.id.item_view_local_dir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入本地备份目录");
                inputDialog.setMessage("请输入完整路径，如：/storage/emulated/0/Pictures/图叨叨");
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.cancel));
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.confirm));
                inputDialog.setOtherButton("同步本地图片目录");
                inputDialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                        // Empty input is ignored here, unlike the URL and account dialogs, so the
                        // previous folder is kept.
                        if (!TextUtils.isEmpty(inputText)) {
                            localDirView.setText(inputText);
                            ConfigManager.setLocalBackupDir(inputText);
                        }
                        return false;
                    }
                });
                inputDialog.setOnOtherButtonClickListener(new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                        // Fills the field with the app's image folder as a quick default.
                        inputDialog.setInputText(StoragePaths.getImageDir());
                        return true;
                    }
                });
                inputDialog.setOnShowListener(new OnDialogShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {
                        inputDialog.setInputText(ConfigManager.getLocalBackupDir());
                    }
                });
                inputDialog.show();
            }
        });

        findViewById(R.id.item_view_cloud_dir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入云端备份目录");
                inputDialog.setMessage("如：/图叨叨，需要在云端先建立文件夹");
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.cancel));
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.confirm));
                inputDialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                        // As with the local folder, an empty entry leaves the stored cloud folder
                        // unchanged.
                        if (!TextUtils.isEmpty(inputText)) {
                            cloudDirView.setText(inputText);
                            ConfigManager.setCloudBackupDir(inputText);
                        }
                        return false;
                    }
                });
                inputDialog.setOnShowListener(new OnDialogShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {
                        inputDialog.setInputText(ConfigManager.getCloudBackupDir());
                    }
                });
                inputDialog.show();
            }
        });

        // Initial display comes from ConfigManager; the password view shows the mask only when a
        // password is stored.
        webDavUrlView.setText(ConfigManager.getWebDavUrl());
        webDavAccountView.setText(ConfigManager.getWebDavAccount());
        if (TextUtils.isEmpty(ConfigManager.getWebDavPassword())) {
            webDavPasswordView.setText(ConfigManager.getWebDavPassword());
        } else {
            webDavPasswordView.setText("******");
        }
        localDirView.setText(ConfigManager.getLocalBackupDir());
        cloudDirView.setText(ConfigManager.getCloudBackupDir());

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refuses a new start while a worker is already inside the upload loop.
                if (isSyncing) {
                    ToastUtil.show(MApplication.getInstance(), "正在同步云文件，无需重复操作");
                    return;
                }
                // The checkbox below sets this flag; when it is on, sync proceeds only on a Wi-Fi
                // connection.
                if (ConfigManager.isWifiOnlySync() && !NetUtil.isWifiConnection(BackUpActivity.this)) {
                    ToastUtil.show(MApplication.getInstance(), "当前网络环境不允许此操作");
                    return;
                }

                String localDirString = localDirView.getText().toString();
                String webDavUrlString = webDavUrlView.getText().toString();
                // The server URL loses a trailing slash, and the cloud folder gains a leading one
                // and loses a trailing one, so the join has exactly one slash. For example,
                // base/dav/ and pics/ become base/dav/pics. A cloud folder of just / shrinks to
                // empty, so uploads go to the server URL itself.
                if (!TextUtils.isEmpty(webDavUrlString) && webDavUrlString.endsWith("/")) {
                    webDavUrlString = webDavUrlString.substring(0, webDavUrlString.length() - 1);
                }
                String cloudDirString = cloudDirView.getText().toString();
                if (!TextUtils.isEmpty(cloudDirString) && !cloudDirString.startsWith("/")) {
                    cloudDirString = "/" + cloudDirString;
                }
                if (!TextUtils.isEmpty(cloudDirString) && cloudDirString.endsWith("/")) {
                    cloudDirString = cloudDirString.substring(0, cloudDirString.length() - 1);
                }
                String webDavUrl = webDavUrlString + cloudDirString;

                String webDavAccount = webDavAccountView.getText().toString();
                // Read from ConfigManager because the password view holds the mask, not the real
                // value.
                String webDavPassword = ConfigManager.getWebDavPassword();

                // An empty cloud folder is allowed and means the server URL itself; a failed check
                // posts a toast and starts no worker.
                if (TextUtils.isEmpty(localDirString) ||
                        TextUtils.isEmpty(webDavUrlString) || TextUtils.isEmpty(webDavUrlString) ||
                        TextUtils.isEmpty(webDavAccount) || TextUtils.isEmpty(webDavPassword)) {
                    isSyncing = false;
                    EventBus.getDefault().post(new ShowToastEvent("WebDAV连接失败，参数填写不完整"));
                    return;
                }

                // Network and file I/O run off the main thread; only EventBus posts report back.
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {

                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // 5 * 60 * 1000 ms is 300000 ms, so reads, writes and connects may each
                        // wait five minutes, room for slow uploads of large files.
                        builder.readTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
                        builder.writeTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
                        builder.connectTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);

                        // A fresh client with the saved credentials is built for every sync run.
                        WebDavClient sardine = new OkHttpWebDavClient(builder.build());
                        sardine.setCredentials(webDavAccount, webDavPassword);

                        try {
                            File localDirFile = new File(localDirString);
                            // A missing or non-directory local path ends the run silently: no
                            // toast, and isSyncing stays false.
                            if (!(localDirFile.exists() && localDirFile.isDirectory())) {
                                return;
                            }
                            File[] files = localDirFile.listFiles();
                            //本地图片目录列表
                            boolean isStartSync = false;
                            // The start toast and isSyncing are raised on the first entry only, so
                            // an empty folder produces no toast at all.
                            for (File file : files) {
                                //上传开始
                                if (!isStartSync) {
                                    isSyncing = true;
                                    isStartSync = true;
                                    EventBus.getDefault().post(new ShowToastEvent("WebDAV配置保存成功，开始同步云文件"));
                                }
                                // Subfolders are mirrored by name, ending in a slash. Only their
                                // plain files are uploaded; deeper folders are skipped.
                                if (file.isDirectory()) {
                                    //文件夹
                                    if (!sardine.exists(webDavUrl + "/" + file.getName() + "/")) {
                                        sardine.createDirectory(webDavUrl + "/" + file.getName() + "/");
                                    }
                                    File[] subFiles = file.listFiles();
                                    for (File subFile : subFiles) {
                                        if (!subFile.isDirectory()) {
                                            // Presence is checked by name only, so a remote file
                                            // with the same name is never replaced even if the
                                            // local copy changed.
                                            if (!sardine.exists(webDavUrl + "/" + file.getName() + "/" + subFile.getName())) {
                                                sardine.put(webDavUrl + "/" + file.getName() + "/" + subFile.getName(),
                                                        readFileBytes(new File(subFile.getAbsolutePath())));
                                            }
                                        }
                                    }
                                } else {
                                    //图片
                                    if (!sardine.exists(webDavUrl + "/")) {
                                        sardine.createDirectory(webDavUrl + "/");
                                    }
                                    if (!sardine.exists(webDavUrl + "/" + file.getName())) {
                                        sardine.put(webDavUrl + "/" + file.getName(),
                                                readFileBytes(new File(file.getAbsolutePath())));
                                    }
                                }
                            }
                            //上传结束
                            if (isStartSync) {
                                isSyncing = false;
                                EventBus.getDefault().post(new ShowToastEvent("云文件同步成功"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isSyncing = false;
                            EventBus.getDefault().post(new ShowToastEvent("WebDAV连接失败：" + e.getMessage()));
                        }
                    }
                });
            }
        });

        autoSyncCheckBox = findViewById(R.id.checkbox_auto_sync);
        // The listener is attached before setChecked, so restoring the saved state below fires it
        // and writes back the value it just read.
        autoSyncCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ConfigManager.setWifiOnlySync(isChecked);
            }
        });
        autoSyncCheckBox.setChecked(ConfigManager.isWifiOnlySync());
    }

    @Override
    protected void initData() {

    }

    /**
     * Reads the whole file into memory in 4096-byte chunks and returns it as one array; an empty
     * file gives an empty array. Open and read errors propagate to the sync loop, while close
     * errors are only printed.
     */
    public byte[] readFileBytes(File file) throws Exception {
        ByteArrayOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            byte[] buffer = new byte[4096];
            int n = 0;
            outputStream = new ByteArrayOutputStream();
            inputStream = new FileInputStream(file);
            while (-1 != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
            return outputStream.toByteArray();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect; the input stream close is the one
                // that releases the file.
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The backup menu supplies backup_action_settings, handled below.
        getMenuInflater().inflate(R.menu.backup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null){
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else if(item.getItemId() == R.id.backup_action_settings) {
                // Opens the WebDAV manual in the in-app web screen, with a title from string
                // resources.
                CommonWebActivity.start(this, getString(R.string.text_web_dav_manual),
                        ApiUrls.WEB_DAV_MANUAL_URL);
            }
        }
        // Unlike AiShowActivity, this hands every item on to the base class and returns its
        // result.
        return super.onOptionsItemSelected(item);

    }
}
