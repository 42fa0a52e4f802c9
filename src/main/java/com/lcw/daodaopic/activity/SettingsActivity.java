/*
 * Runs the settings screen: it shows and edits the image, video and PDF save folders, the share
 * password and an image-display preference, and it offers cache clearing, update status and links
 * to account, support and policy pages. initView looks up the views, stores the ones later methods
 * need in fields, and attaches one click handler per row. initData then fills the three path
 * labels, so it depends on initView having assigned those fields first. onResume refreshes the VIP
 * label and the update badge each time the screen comes back. Several rows share one gate: a
 * logged-out user is sent to LoginActivity and the handler returns at once.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.VersionEntity;

import java.io.File;

import helper.ActivityConfig;
import helper.ConfigManager;
import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import net.csdn.roundview.RoundTextView;

import org.apache.commons.lang3.StringUtils;

import util.CacheDirUtil;
import util.ShareUtil;
import util.ToastUtil;

import dialog.AlertDialogBuilder;
import dialog.InputDialog;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;
import dialog.BaseDialog;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

/**
 * 设置
 */

public class SettingsActivity extends DdpActivity {

    /**
     * Launches this screen from any Activity with a plain explicit Intent and no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /**
     * Update badge, shown only while the cached server versionCode is higher than the installed
     * one; checkUpdate sets it to VISIBLE or GONE.
     */
    private RoundTextView updateBadge;
    /**
     * VIP label whose text is rewritten in onResume, so it updates after the user returns from the
     * login or purchase screens.
     */
    private RoundTextView vipStatusView;
    /**
     * Label for the image folder; initData, the edit dialog and the reset row all write to it, and
     * each keeps it equal to the value stored in StoragePaths.
     */
    private TextView imagePathView;
    /**
     * Label for the video folder, kept in step with StoragePaths the same way as the image label.
     */
    private TextView videoPathView;
    /**
     * Label for the PDF folder, kept in step with StoragePaths the same way as the image label.
     */
    private TextView pdfPathView;
    /**
     * Switch that mirrors the SETTINGS_SHOW_IMAGE preference; it changes only when the user
     * confirms the restart dialog.
     */
    private SwitchCompat showImageSwitch;

    @Override
    protected int bindLayout() {
        return R.layout.activity_settings;
    }

    /**
     * type picks the folder: "image" and "video" match exactly, and any other value, including
     * "pdf", falls through to the PDF folder. The same three-way choice is repeated when saving,
     * so both branches must stay in step.
     */
    private void showPathDialog(String type) {
        View view = View.inflate(this, R.layout.alertdialog_edittext,null);
        EditText editText = view.findViewById(R.id.et_update);
        if ("image".equals(type)) {
            editText.setText(StoragePaths.getImageDir());
        } else if ("video".equals(type)) {
            editText.setText(StoragePaths.getVideoDir());
        } else {
            editText.setText(StoragePaths.getPdfDir());
        }
        AlertDialogBuilder builder = AlertDialogBuilder.build(this);
        builder.setCustomView(view)
                .setTitle(R.string.hint)
                .setMessage(R.string.path)
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View v) {
                        // deleteWhitespace strips every whitespace character, even inside the
                        // path; for example, "/sdcard/My Pics/" becomes "/sdcard/MyPics/" before
                        // the slash check.
                        String newPath = StringUtils.deleteWhitespace(editText.getText().toString());
                        if (!TextUtils.isEmpty(newPath)) {
                            // Removes at most one trailing slash, so "/sdcard/MyPics/" is stored
                            // as "/sdcard/MyPics", while "/a//" only becomes "/a/".
                            if (newPath.endsWith("/")) {
                                newPath = newPath.substring(0, newPath.length() - 1);
                            }
                            File newFile = new File(newPath);
                            // A missing folder is created together with any missing parents; the
                            // new value is saved only if that succeeds or the folder already
                            // exists.
                            if (!newFile.exists()) {
                                if (!newFile.mkdirs()) {
                                    ToastUtil.show(MApplication.getInstance(), getString(R.string.make_folder_error));
                                    // Creation failure returns true after the toast, as the
                                    // empty-path case does, while the success path returns false.
                                    return true;
                                }
                            }
                            // The stored path and its label are updated together, so the label
                            // always shows what StoragePaths now holds.
                            if ("image".equals(type)) {
                                StoragePaths.setImageDir(newPath);
                                imagePathView.setText(newPath);
                            } else if ("video".equals(type)) {
                                StoragePaths.setVideoDir(newPath);
                                videoPathView.setText(newPath);
                            } else {
                                StoragePaths.setPdfDir(newPath);
                                pdfPathView.setText(newPath);
                            }
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.modify_success));
                            return false;
                        }
                        ToastUtil.show(MApplication.getInstance(), getString(R.string.empty_path));
                        return true;
                    }
                })
                .setCancelButton(R.string.cancel);
        builder.show();
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so getSupportActionBar returns this toolbar;
        // onOptionsItemSelected handles the up arrow's android.R.id.home click.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateBadge = findViewById(R.id.tv_badge);
        TextView verView = findViewById(R.id.tv_version);
        // Fills the current_version format string with the installed version name.
        verView.setText(String.format(getString(R.string.current_version), AppUtil.getAppVersionName(this)));
        vipStatusView = findViewById(R.id.tv_vip_status);
        imagePathView = findViewById(R.id.tv_image_path);
        videoPathView = findViewById(R.id.tv_video_path);
        pdfPathView = findViewById(R.id.tv_pdf_path);
        findViewById(R.id.ll_edit_image_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathDialog("image");
            }
        });
        findViewById(R.id.ll_edit_video_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathDialog("video");
            }
        });
        findViewById(R.id.ll_edit_pdf_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathDialog("pdf");
            }
        });
        findViewById(R.id.ll_clear_picture_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to CacheDirUtil's default folder and then reads the label back from
                // StoragePaths; unlike the edit dialog, this path does not check or create the
                // folder.
                StoragePaths.setImageDir(CacheDirUtil.getDefaultImageDir());
                imagePathView.setText(StoragePaths.getImageDir());
                ToastUtil.show(MApplication.getInstance(), getString(R.string.reset_success));
            }
        });
        findViewById(R.id.ll_clear_video_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoragePaths.setVideoDir(CacheDirUtil.getDefaultVideoDir());
                videoPathView.setText(StoragePaths.getVideoDir());
                ToastUtil.show(MApplication.getInstance(), getString(R.string.reset_success));
            }
        });
        findViewById(R.id.ll_clear_pdf_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoragePaths.setPdfDir(CacheDirUtil.getDefaultPdfDir());
                pdfPathView.setText(StoragePaths.getPdfDir());
                ToastUtil.show(MApplication.getInstance(), getString(R.string.reset_success));
            }
        });
        findViewById(R.id.ll_clean_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Glide requires clearMemory to run on the main thread, so it runs here in the
                // click handler, before the background task is started.
                Glide.get(SettingsActivity.this).clearMemory();
                // The disk cache must be cleared off the main thread
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(SettingsActivity.this).clearDiskCache();
                        // The toast is posted back to the UI thread, because this code runs on the
                        // IO executor after the disk cache has been cleared.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(MApplication.getInstance(), getString(R.string.clear_cache_success));
                            }
                        });
                    }
                });
            }
        });
        findViewById(R.id.ll_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to login; logged-in VIP users go to UserActivity, and all
                // other users go to OpenVipActivity.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(SettingsActivity.this);
                    return;
                }
                if (UserManager.isVip()) {
                    UserActivity.start(SettingsActivity.this);
                } else {
                    OpenVipActivity.start(SettingsActivity.this);
                }
            }
        });
        findViewById(R.id.ll_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual tap passes true, so an available update also opens the dialog, not just
                // the badge.
                checkUpdate(true);
            }
        });
        findViewById(R.id.ll_copy_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception is caught and printed; if opening the app throws, the clipboard
                // copy and the toast are skipped.
                try {
                    ShareUtil.openWechat(SettingsActivity.this);
                    ClipBoardUtil.copyTextOnClipBoard(SettingsActivity.this, getString(R.string.wx_hao_ying));
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.copy_success));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.ll_follow_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.show(
                        SettingsActivity.this,
                        getString(R.string.hint),
                        getString(R.string.wx_follow_hint)
                )
                        .setOnOkButtonClickListener(new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View v) {
                                // Here the install check guards only the app launch; the text is
                                // copied and the toast shown whether or not the app is installed.
                                if (ShareUtil.isWechatInstalled(SettingsActivity.this)) {
                                    ShareUtil.openWechat(SettingsActivity.this);
                                }
                                ClipBoardUtil.copyTextOnClipBoard(SettingsActivity.this, getString(R.string.wx_hao_ying));
                                ToastUtil.show(MApplication.getInstance(), getString(R.string.copy_success_follow));
                                return false;
                            }
                        });
            }
        });
        findViewById(R.id.ll_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(SettingsActivity.this);
                    return;
                }
                SupportActivity.start(SettingsActivity.this);
            }
        });

        TextView qqTextView = findViewById(R.id.tv_group);
        String qqGroup = ConfigManager.getParam("PARAMS_KEY_QQ_GROUP_NUM");
        // The group label is formatted only when the config value is non-empty; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(qqGroup)) {
            qqTextView.setText(String.format(getString(R.string.qq_group), qqGroup));
        }
        findViewById(R.id.ll_join_qq_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.joinQqGroup(SettingsActivity.this);
            }
        });
        findViewById(R.id.ll_involved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each policy row opens the same web screen with a title string and a URL constant
                // from ApiUrls.
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.user_agreement), ApiUrls.USER_AGREEMENT_URL);
            }
        });
        findViewById(R.id.ll_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.privacy_policy), ApiUrls.PRIVACY_POLICY_URL);
            }
        });
        findViewById(R.id.ll_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.copyright_statement), ApiUrls.COPYRIGHT_URL);
            }
        });
        findViewById(R.id.ll_site_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.site_policy), ApiUrls.SITE_POLICY_URL);
            }
        });
        findViewById(R.id.ll_ftp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(SettingsActivity.this);
                    return;
                }
                FtpServerActivity.launch(SettingsActivity.this);
            }
        });
        findViewById(R.id.ll_set_ad_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires login first; the FTP row above also requires login but not VIP.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(SettingsActivity.this);
                    return;
                }
                if (UserManager.isVip()) {
                    try {
                        // The target screen is resolved by class name at run time. A non-VIP user,
                        // an empty name and an unknown class all end in the same not_open toast.
                        String className = ActivityConfig.getAdImageActivity();
                        if (!TextUtils.isEmpty(className)) {
                            startActivity(new Intent(SettingsActivity.this, Class.forName(className)));
                        } else {
                            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.not_open));
                        }
                    } catch (ClassNotFoundException e) {
                        ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.not_open));
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.not_open));
                }
            }
        });
        findViewById(R.id.ll_format).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.ll_set_interstitial_ad_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(SettingsActivity.this);
                    return;
                }
                if (UserManager.isVip()) {
                    try {
                        // Same flow as the ad-image row, but it uses the interstitial class name
                        // and the interstitial_not_open message.
                        String className = ActivityConfig.getInterstitialAdActivity();
                        if (!TextUtils.isEmpty(className)) {
                            startActivity(new Intent(SettingsActivity.this, Class.forName(className)));
                        } else {
                            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.interstitial_not_open));
                        }
                    } catch (ClassNotFoundException e) {
                        ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.interstitial_not_open));
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.interstitial_not_open));
                }
            }
        });
        TextView sharePicPwdView = findViewById(R.id.tv_shrea_pic_pwd);
        // Shows the currently stored share password; the three handlers below always write the
        // label and ConfigManager together.
        sharePicPwdView.setText(ConfigManager.getSharePassword());
        findViewById(R.id.tv_reset_share_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset writes the default_share_password string resource, not a value read back
                // from ConfigManager.
                sharePicPwdView.setText(getString(R.string.default_share_password));
                ConfigManager.setSharePassword(getString(R.string.default_share_password));
                ToastUtil.show(MApplication.getInstance(), getString(R.string.reset_share_password));
            }
        });
        findViewById(R.id.tv_delete_share_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete stores an empty string rather than clearing the key, so later reads see
                // "".
                sharePicPwdView.setText("");
                ConfigManager.setSharePassword("");
                ToastUtil.show(MApplication.getInstance(), getString(R.string.delete_share_password));
            }
        });
        findViewById(R.id.ll_edit_share_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.show(
                        SettingsActivity.this,
                        getString(R.string.set_share_password),
                        getString(R.string.input_share_password),
                        getString(R.string.please_input_something),
                        getString(R.string.cancel)
                )
                        .setOnOkButtonClickListener(new OnInputConfirmListener() {
                            @Override
                            public boolean onInputConfirm(BaseDialog dialog, View v, String inputStr) {
                                // The input is stored exactly as typed, with no whitespace
                                // stripping, unlike the folder dialog.
                                sharePicPwdView.setText(inputStr);
                                ConfigManager.setSharePassword(inputStr);
                                return false;
                            }
                        });
            }
        });
        showImageSwitch = findViewById(R.id.sb_show_image_state);
        // Reads the preference with a default of true, so a fresh install starts with the switch
        // on; the cast assumes the stored value is a Boolean.
        showImageSwitch.setChecked((Boolean) SPUtil.get(this, "SETTINGS_SHOW_IMAGE", true));
        // Clicking the row, not the switch, opens the confirmation dialog; cancelling with not_now
        // leaves both the switch and the preference unchanged.
        findViewById(R.id.ll_show_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.show(
                        SettingsActivity.this,
                        getString(R.string.hint),
                        getString(R.string.restart_to_apply)
                )
                        .setOkButton(R.string.confirm)
                        .setCancelButton(R.string.not_now)
                        .setOnOkButtonClickListener(new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View v) {
                                // Inverts the current switch state and persists the new value
                                // under the same key that initView reads.
                                if (showImageSwitch.isChecked()) {
                                    showImageSwitch.setChecked(false);
                                    SPUtil.put(SettingsActivity.this, "SETTINGS_SHOW_IMAGE", false);
                                } else {
                                    showImageSwitch.setChecked(true);
                                    SPUtil.put(SettingsActivity.this, "SETTINGS_SHOW_IMAGE", true);
                                }
                                // Restart so the new setting takes effect
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // new Handler() with no arguments binds to the current
                                        // thread's looper, which is the main thread here, so the
                                        // restart runs there 500 ms after the click.
                                        AppUtil.restartApp(SettingsActivity.this);
                                    }
                                }, 500);
                                return false;
                            }
                        });
            }
        });
    }

    @Override
    protected void initData() {
        // Reads all three folders from StoragePaths; initView must have assigned these label
        // fields before this call.
        imagePathView.setText(StoragePaths.getImageDir());
        videoPathView.setText(StoragePaths.getVideoDir());
        pdfPathView.setText(StoragePaths.getPdfDir());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the contact menu item uses the same login gate
        // as the contact row.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_contact_us) {
            if (!UserManager.isLoggedIn()) {
                LoginActivity.start(this);
                return true;
            }
            SupportActivity.start(this);
        }
        // Returns true for every item, including ids not matched above, so no item is passed on to
        // the superclass.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a purchase or login finished on another screen shows up as soon
        // as the user comes back.
        if (UserManager.isVip()) {
            vipStatusView.setText(getString(R.string.enable_vip));
        } else {
            vipStatusView.setText(getString(R.string.vip));
        }
        // Passes false, so resuming refreshes only the badge and never opens the update dialog.
        checkUpdate(false);
    }

    /**
     * Reads the cached version JSON and shows the badge when the server's versionCode is higher
     * than the installed one. With showDialog true, as on a manual tap, it also opens the update
     * dialog; onResume passes false so only the badge changes.
     */
    private void checkUpdate(boolean showDialog) {
        // An empty value, or JSON that fails to parse into a bean, returns without touching the
        // badge, so it keeps its current visibility.
        String versionJson = ConfigManager.getParam("PARAMS_KEY_VERSION");
        if (!TextUtils.isEmpty(versionJson)) {
            VersionEntity bean = GsonUtil.gsonToBean(versionJson, VersionEntity.class);
            if (bean != null) {
                int curVerCode = AppUtil.getAppVersionCode(MApplication.getInstance());
                int newVerCode = bean.getVersionCode();
                // For example, installed code 12 with cached code 13 shows the badge; 13 against
                // 13, or 14 against 13, hides it.
                if (curVerCode < newVerCode) {
                    updateBadge.setVisibility(View.VISIBLE);
                    if (showDialog) {
                        // The dialog receives the new version code, the release notes, the APK
                        // URL, the bean's lanzous value, a backup URL and whether the dialog can
                        // be cancelled, all taken from the cached JSON.
                        new ConfirmDialog()
                                .show(
                                        SettingsActivity.this,
                                        newVerCode,
                                        bean.getVersionContent(),
                                        bean.getApkUrl(),
                                        bean.getLanzous(),
                                        bean.getBackupUrl(),
                                        bean.isCancelable()
                                );
                    }
                } else {
                    updateBadge.setVisibility(View.GONE);
                }
            }
        }
    }
}
