/*
 * Hosts the app's main screen: a swipeable pager of tab fragments kept in step with a bubble
 * bottom navigation bar, and the entry point for launching tools. initView builds three or four
 * tabs from a stored setting, and that same showImageTab flag later sets the tab mode given to
 * SettingsUtil and whether the images tab may be shown. When storage permission is held, getData
 * may start analytics and crash reporting, creates cache folders and copies any image shared in by
 * another app to a file before opening the watermark screen with it. EventBus events posted
 * elsewhere drive toasts, tab jumps, logout and tool launches. A tool tag is routed to its screen
 * after a storage permission check and, for some tools, a login and VIP check.
 */
package com.lcw.daodaopic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.gauravk.bubblenavigation.BubbleToggleView;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.MainPagerAdapter;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import listener.DialogClickListener;
import dialog.Dialog;
import dialog.MessageDialog;
import stats.StatsReporter;
import event.AuthorizeInfoEvent;
import event.JumpMainTabEvent;
import event.LogoutEvent;
import event.OpenToolEvent;
import event.ParamsUpdateEvent;

import fragment.ExploreFragment;
import fragment.HomeFragment;
import fragment.MineFragment;
import fragment.ToolsFragment;

import helper.ConfigManager;
import helper.DialogBuilder;
import helper.ImageCountUtil;
import helper.DeviceCheck;
import helper.UserManager;

import util.CacheDirUtil;
import util.FilePickerUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.SettingsUtil;
import util.ToastUtil;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.LogUtil;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.view.HackyViewPager;

/**
 * Overrides DdpActivity's bindLayout, initView and getData hooks and uses the inherited
 * mImmersionBar field for status bar styling.
 */
public class NewMainActivity extends DdpActivity {

    private BubbleNavigationConstraintView bottomNavigation;

    private HackyViewPager viewPager;

    private BubbleToggleView imagesTab;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Whether this instance built the images tab. It is read once from preferences in initView and
     * then reused by initSdks and updateParamsEvent, so a changed setting only shows once the
     * activity is created again.
     */
    private boolean showImageTab = true;

    /**
     * Opens this screen from another activity with a plain intent that carries no extras.
     */
    public static void start(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, NewMainActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_new_main;
    }

    @Override
    protected void initView() {
        viewPager = (HackyViewPager) findViewById(R.id.vp_main_content);

        // Keeps up to three pages on each side alive; with at most four tabs, every fragment stays
        // created while switching.
        viewPager.setOffscreenPageLimit(3);

        bottomNavigation = (BubbleNavigationConstraintView) findViewById(R.id.bottom_navigation_view_linear);

        imagesTab = (BubbleToggleView) findViewById(R.id.btl_main_images);

        MainPagerAdapter adapter;

        // The preference falls back to true when the key was never written.
        showImageTab = (boolean) SPUtil.get(this, "SETTINGS_SHOW_IMAGE", true);

        if (showImageTab) {

            // Each fragment's list position is its page index, which both listeners below treat as
            // the matching bottom navigation item index.
            List<Fragment> fragments = Arrays.asList(
                    ToolsFragment.newInstance(),
                    MineFragment.newInstance(),
                    ExploreFragment.newInstance(),
                    HomeFragment.newInstance());

            adapter = new MainPagerAdapter(fragments, getSupportFragmentManager());
        } else {
            // The images tab view is removed and ExploreFragment is left out, so both the
            // navigation bar and the pager lose one entry, and HomeFragment moves from index 3 to
            // index 2.
            bottomNavigation.removeView(imagesTab);

            List<Fragment> fragments = Arrays.asList(
                    ToolsFragment.newInstance(),
                    MineFragment.newInstance(),
                    HomeFragment.newInstance());

            adapter = new MainPagerAdapter(fragments, getSupportFragmentManager());
        }

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Mirrors a swipe onto the navigation bar, then reapplies the status bar style for
                // the page now shown.
                bottomNavigation.setCurrentActiveItem(i);
                setupStatusBar();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The reverse direction: tapping a navigation item moves the pager to the same index, so
        // together with onPageSelected the two stay in step whichever one the user touches.
        bottomNavigation.setNavigationChangeListener((view, position) -> viewPager.setCurrentItem(position));

        findViewById(R.id.tv_record_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record button opens the record screen directly, without the permission check
                // used for tools.
                RecordActivity.startRecord(NewMainActivity.this);
            }
        });
    }

    @Override
    protected void getData() {
        // Without storage permission only the launch report below runs; the folders, SDK setup and
        // shared-image handling all need permission.
        if (DeviceCheck.hasStoragePermission(this)) {
            // SDKs start only when the remote parameter is the string "1". With the literal on the
            // left, a null parameter simply skips this instead of throwing.
            if ("1".equals(ConfigManager.getParam("PARAMS_HIDE_ACTION"))) {
                initSdks();
            }

            //创建所需目录
            CacheDirUtil.createDirs();

            //是否有别的应用分享的图片
            handleSendIntent(getIntent());
        }

        // The launch is reported on every getData call, whether or not permission is held.
        StatsReporter statsReporter = new StatsReporter();
        statsReporter.reportLaunch();
    }

    /**
     * The empty body skips the superclass call, so neither the activity nor its fragment manager
     * writes anything into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A share sent to an already running instance arrives here rather than through getData.
        // Unlike that path, this call is not gated by the storage permission check.
        handleSendIntent(intent);
    }

    //收到分享图片
    private void handleSendIntent(Intent intent) {
        // A null intent means there is nothing to inspect.
        if (intent == null) {
            return;
        }

        // Get intent, action and MIME type
        String action = intent.getAction();

        String type = intent.getType();

        // Only ACTION_SEND with a MIME type starting with image/ is handled. Other actions, other
        // types and a missing type are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                // The shared content URI comes from EXTRA_STREAM; without it there is nothing to
                // copy.
                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    return;
                }

                // Copying runs on the IO pool so reading a possibly large stream does not block
                // the main thread; only the screen launch is posted back to the UI thread.
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        //保存图片到图片目录下
                        try {
                            // The copy is placed in the image cache directory under a name from
                            // FileUtil.generateFileName, and it always gets a .jpg suffix whatever
                            // the source format.
                            File image = new File(CacheDirUtil.getImageCacheDir() + File.separator + FileUtil.generateFileName() + ".jpg");

                            InputStream is = getContentResolver().openInputStream(imageUri);

                            OutputStream os = new FileOutputStream(image);
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte buffer[] = new byte[1024];
                            int length = 0;

                            while ((length = is.read(buffer)) > 0) {
                                os.write(buffer, 0, length);
                            }

                            os.flush();
                            os.close();
                            is.close();

                            //发送到肋卡界面
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs on the main thread only after the whole file was
                                    // written and closed, so the watermark screen receives a
                                    // one-element list holding the copied file's absolute path.
                                    LeiCaWaterMarkActivity.launch(NewMainActivity.this,
                                            MediaFileUtil.toMediaFiles(Arrays.asList(image.getAbsolutePath())));
                                }
                            });

                        } catch (IOException e) {
                            // A failed open, read or write only prints the stack trace; the user
                            // sees no message and no screen opens.
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar style is reapplied on every resume as well as on every page change.
        setupStatusBar();

        StatsReporter statsReporter = new StatsReporter();
        // A resume report is sent each time the activity comes back to the foreground.
        statsReporter.reportResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showToastEvent(ShowToastEvent showToastEvent) {
        // Null or empty messages are dropped. The toast uses the application context rather than
        // this activity.
        if (!TextUtils.isEmpty(showToastEvent.msg)) {
            ToastUtil.showLong(MApplication.getInstance(), showToastEvent.msg);
        }
    }

    /**
     * 选择要转换的文件的请求码
     */
    public static final int REQUEST_CODE_PICK_PDF = 2000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the PDF pick request are handled, and resultCode is not checked. A
        // result without data, as from a cancelled picker, gets the open-error toast.
        if (requestCode == REQUEST_CODE_PICK_PDF) {

            if (data != null && data.getData() != null) {

                // PickiT resolves the picked content URI to a file path and reports through these
                // callbacks; only the completion callback acts on the result.
                PickiT fs = new PickiT(this, new PickiTCallbacks() {
                    @Override
                    public void PickiTonStartListener() {

                    }

                    @Override
                    public void PickiTonCompleteListener(String s, boolean b, boolean b1, boolean b2, String s1) {
                        // The resolved path s must look like a PDF to MediaFileUtil, otherwise the
                        // same open-error toast as for missing data is shown.
                        if (MediaFileUtil.isPdfFile(s)) {
                            Pdf2ImageActivity.start(NewMainActivity.this, s);
                        } else {
                            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_open_file_error));
                        }
                    }

                    @Override
                    public void PickiTonMultipleCompleteListener(ArrayList<String> arrayList, boolean b, String s) {

                    }

                    @Override
                    public void PickiTonUriReturned() {

                    }

                    @Override
                    public void PickiTonProgressUpdate(int i) {

                    }
                }, NewMainActivity.this);

                // PickiT takes the device API level alongside the URI to resolve.
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;

                fs.getPath(data.getData(), currentapiVersion);
            } else {
                ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_open_file_error));
            }
        }
    }

    /**
     * Init all required SDKs
     *
     */
    private void initSdks() {
        // One fixed channel name is passed to both analytics setup calls.
        String channel = "common";

        // preInit runs before init, and both get the same key and channel; init receives null for
        // its last argument.
        UMConfigure.preInit(MApplication.getInstance(), "YOUR_UMENG_APP_KEY", channel);
        UMConfigure.init(MApplication.getInstance(), "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Page views are collected automatically, not reported by hand.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);


        // Hands the tab layout chosen by showImageTab to SettingsUtil as one of its two tab modes.
        if (showImageTab) {
            SettingsUtil.setTabMode(SettingsUtil.TAB_MODE_WITH_IMAGE);
        } else {
            SettingsUtil.setTabMode(SettingsUtil.TAB_MODE_WITHOUT_IMAGE);
        }

        // Debug builds turn on logging in LogUtil and FFmpeg and skip crash reporting entirely.
        // Release builds turn both off and start crash reporting.
        if (AppUtil.isDebug(MApplication.getInstance())) {
            LogUtil.isDebug(true);
            RxFFmpegInvoke.getInstance().setDebug(true);
        } else {
            LogUtil.isDebug(false);
            RxFFmpegInvoke.getInstance().setDebug(false);

            // The login id is attached only when a user object exists.
            if (UserManager.getUser() != null) {
                CrashReport.setUserId(MApplication.getInstance(), String.valueOf(UserManager.getUser().getLoginId()));
            }

            CrashReport.initCrashReport(MApplication.getInstance(), "YOUR_BUGLY_APP_ID", false);
        }

    }

    /**
     * 显示授权信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAuthorizeInfo(AuthorizeInfoEvent authorizeInfoEvent) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        // The dialog is built and shown on the main thread, as the subscription requires.
        dialogBuilder.showAuthorizeDialog(this);
    }


    /**
     * 退出登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        // Only clears the user through UserManager; the tabs and the pager are left as they are.
        UserManager.logout();
    }

    /**
     * 跳转主页标签事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpMainTabEvent(JumpMainTabEvent jumpMainTabEvent) {
        // The index is used as given, so its meaning depends on the page list built in initView.
        // Index 3 is HomeFragment with four pages but lies past the end with three.
        viewPager.setCurrentItem(jumpMainTabEvent.index);
    }

    /**
     * 更新参数事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateParamsEvent(ParamsUpdateEvent paramsUpdateEvent) {
        // The tab is visible only when the remote parameter is "1" and the local setting kept the
        // tab; otherwise it is set to GONE. If initView removed the view, only the detached view
        // changes.
        if ("1".equals(ConfigManager.getParam("PARAMS_SHOW_IMAGE")) && showImageTab) {
            imagesTab.setVisibility(View.VISIBLE);
        } else {
            imagesTab.setVisibility(View.GONE);
        }
    }

    private void setupStatusBar() {
        // reset() clears earlier immersion settings, then dark status bar text and the app
        // background colour for the navigation bar are applied together.
        mImmersionBar.reset().statusBarDarkFont(true).navigationBarColor(R.color.app_bg).init();
    }

    @Override
    public void onBackPressed() {
        // The app exits only if the previous toast-showing press was less than 2000 ms ago.
        // Example: a press at t=10000 shows the toast and stores 10000; a press at 11500 passes
        // 12000 > 11500 and finishes, while one at 12500 shows the toast again and restarts the
        // window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.app_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Maps a tool tag string to the screen that runs the tool, and any tag not listed shows the
     * tools-update toast. Picker tools pass an int mode, a type string and a selection limit: many
     * multi-image tools use ImageCountUtil.getMaxCount(), others fix it at 1, 9 or 15.
     */
    private void openToolByTag(String tag) {
        switch (tag) {

            case "2-3":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_MOVIE", ImageCountUtil.getMaxCount());
                break;

            case "3-13":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_INVERSE", ImageCountUtil.getMaxCount());
                break;

            case "3-14":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_OLDER", ImageCountUtil.getMaxCount());
                break;

            case "3-9":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_RENAME", ImageCountUtil.getMaxCount());
                break;

            case "2-4":
                // This picker has a fixed limit of nine images rather than the configurable
                // maximum.
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_TEMPLATE_JIGSAW", 9);
                break;

            case "3-8":
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_MIRROR", ImageCountUtil.getMaxCount());
                break;

            case "4-9":
                MediaPickerActivity.start(this, 2, "TYPE_IMAGE_MIRROR_GIF", 1);
                break;

            // This tag and the next both open the same OthersAppActivity screen.
            case "more-app":
                OthersAppActivity.start(this);
                break;

            case "taobao":
                OthersAppActivity.start(this);
                break;

            case "5-6":
                // checkVip may itself open the login or VIP screen; the picker opens only when it
                // returns true.
                if (checkVip(MApplication.getInstance().getString(R.string.toast_vip_change_md5))) {
                    MediaPickerActivity.start(this, 4, "TYPE_IMAGE_MD5", ImageCountUtil.getMaxCount());
                }
                break;

            case "5-5":
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_FORMAT_CONVERT", ImageCountUtil.getMaxCount());
                break;

            case "4-7":
                MediaPickerActivity.start(this, 2, "TYPE_IMAGE_ROTATE_GIF", 1);
                break;

            case "4-8":
                MediaPickerActivity.start(this, 2, "TYPE_IMAGE_BACK_GIF", 1);
                break;

            // Two tags share the GIF crop picker.
            case "4-5":
            case "5-4":
                MediaPickerActivity.start(this, 2, "TYPE_IMAGE_CROP_GIF", 1);
                break;

            case "4-6":
                MediaPickerActivity.start(this, 2, "TYPE_IMAGE_COMPRESS_GIF", 1);
                break;

            case "5-7":
                if (checkVip(MApplication.getInstance().getString(R.string.toast_zip_pro_tip))) {
                    MediaPickerActivity.start(this, 4, "TYPE_IMAGE_VIDEO_ZIP", ImageCountUtil.getMaxCount());
                }
                break;

            case "4-2":
                MediaPickerActivity.start(this, 2, "TYPE_GIF_2_VIDEO", 1);
                break;

            case "4-3":
                MediaPickerActivity.startVideoToGifByTime(this);
                break;

            case "4-4":
                MediaPickerActivity.startCutVideoByTime(this);
                break;

            case "5-8":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_CLEAR_EXIF", ImageCountUtil.getMaxCount());
                break;

            case "4-1":
                MediaPickerActivity.startVideoToGifByFps(this);
                break;

            case "2-1":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_LONG_JIGSAW_VERTICAL", ImageCountUtil.getMaxCount());
                break;

            case "2-2":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_LONG_JIGSAW_HORIZONTAL", ImageCountUtil.getMaxCount());
                break;

            case "2-5":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_SHAPE_TEMPLATE_JIGSAW", 1);
                break;

            // Two tags share the compress-crop picker with a single image.
            case "1-5":
            case "5-3":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_COMPRESS_CROP", 1);
                break;

            case "5-1":
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_COMPRESS_COMPRESS", ImageCountUtil.getMaxCount());
                break;

            case "5-2":
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_COMPRESS_SCALE", ImageCountUtil.getMaxCount());
                break;

            case "5-9":
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_QUICK_COMPRESS", ImageCountUtil.getMaxCount());
                break;

            case "3-1":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_MARK", 1);
                break;

            case "3-2":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_WATER_MARK", 9);
                break;

            case "3-3":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_MOSAIC", 1);
                break;

            case "3-4":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_FILL", 1);
                break;

            case "3-5":
                startActivity(new Intent(this, ImageColorfulActivity.class));
                break;

            case "3-6":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_WATER_MARK_LEICA", 15);
                break;

            case "1-7":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_WECHAT_SPILT", 9);
                break;

            case "3-7":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_CLEAR_WATER_MARK", 1);
                break;

            case "1-1":
                ImageSplitChooseNumActivity.start(this, "SPLIT_TYPE_IMAGE");
                break;

            case "1-3":
                startActivity(new Intent(this, ImageQQSplitTypeActivity.class));
                break;

            case "1-4":
                ImageSplitChooseNumActivity.start(this, "SPLIT_TYPE_WORD");
                break;

            // This tag and "1-6" below open the same custom split picker.
            case "1-2":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_CUSTOM_SPILT", 1);
                break;

            case "1-6":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_CUSTOM_SPILT", 1);
                break;

            case "6-1":
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_2_PDF", ImageCountUtil.getMaxCount());
                break;

            case "6-2":
                // Any exception from launching the system picker becomes a toast instead of a
                // crash. A picked file comes back through onActivityResult with
                // REQUEST_CODE_PICK_PDF.
                try {
                    FilePickerUtil.pickFile(this, "application/pdf", REQUEST_CODE_PICK_PDF);
                } catch (Exception e) {
                    ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_open_sys_file_tree_error));
                    e.printStackTrace();
                }
                break;

            case "7-8":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_2_URL", 1);
                break;

            case "6-4":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_2_OCR", 1);
                break;

            case "6-3":
                if (checkVip(MApplication.getInstance().getString(R.string.toast_vip_save_pdf))) {
                    ImageWebCaptureActivity.launchConfiguredActivity(this);
                }
                break;

            case "3-10":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_SKETCH", ImageCountUtil.getMaxCount());
                break;

            case "3-11":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_ROTATE", ImageCountUtil.getMaxCount());
                break;

            case "3-12":
                ImageSegHandPreActivity.start(this);
                break;

            case "8-5":
                ImageWordActivity.start(this);
                break;

            case "8-4":
                SlideWordActivity.start(this);
                break;

            case "8-6":
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_MAKE_USER_HEADER", 1);
                break;

            case "8-8":
                JuPaiActivity.start(this);
                break;

            case "8-9":
                AiShowActivity.start(this);
                break;

            case "7-1":
                WallPaperListActivity.start(this);
                break;

            case "7-6":
                WallPaperPcListActivity.start(this);
                break;

            case "7-7":
                WallPaperVideoListActivity.start(this);
                break;

            case "7-3":
                AvatarListActivity.start(this);
                break;

            case "7-4":
                GifDownloadActivity.start(this);
                break;

            case "7-5":
                SearchImageStrategyActivity.start(this);
                break;

            case "7-2":
                SearchWallPaperListActivity.launch(this);
                break;

            case "4-10":
                MediaPickerActivity.start(this, 2, "TYPE_IMAGE_WATER_MARK_GIF", 1);
                break;

            case "8-1":
                QrCodeActivity.startQrCode(this);
                break;

            case "8-2":
                HWallPaperActivity.start(this);
                break;

            case "3-15":
                ImageHideActivity.start(this);
                break;

            default:
                ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_tools_update_tip));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openToolEvent(OpenToolEvent openToolEvent) {
        // Tools open at once when storage permission is held; otherwise a non-cancelable dialog
        // explains the need first.
        if (DeviceCheck.hasStoragePermission(this)) {
            openToolByTag(openToolEvent.tag);
        } else {
            MessageDialog.show(NewMainActivity.this, R.string.dialog_title_permission, R.string.dialog_message_permission).setCancelable(false).setOkButton(R.string.dialog_permission_ok, new DialogClickListener() {
                @Override
                public boolean onClick(Dialog dialog, View v) {
                    // Requests MANAGE_EXTERNAL_STORAGE through XXPermissions. On grant the same
                    // tag is opened, so the user need not tap the tool again.
                    XXPermissions.with(NewMainActivity.this)
                            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    openToolByTag(openToolEvent.tag);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // When never is true the permission was denied for good, so
                                    // the app's permission page is opened directly with a toast;
                                    // otherwise a dialog offering the settings is shown.
                                    if (never) {
                                        ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_message_permission));
                                        XXPermissions.startPermissionActivity(NewMainActivity.this, permissions);
                                    } else {
                                        DialogBuilder dialogBuilder = new DialogBuilder();
                                        dialogBuilder.showPermissionSettingsDialog(NewMainActivity.this);
                                    }
                                }
                            });
                    return false;
                }
            }).setCancelButton(R.string.dialog_permission_cancel, new DialogClickListener() {
                @Override
                public boolean onClick(Dialog dialog, View v) {
                    return false;
                }
            });
        }
    }

    /**
     * When no user is logged in, this opens the login screen as a side effect and returns false so
     * the caller stops.
     */
    private boolean checkLogin() {
        if (UserManager.isLoggedIn()) {
            return true;
        } else {
            LoginActivity.start(this);
            return false;
        }
    }

    /**
     * Returns true only for a logged-in VIP. A logged-in non-VIP gets the VIP screen plus the msg
     * toast; a logged-out user gets only the login screen, and msg is not shown.
     */
    private boolean checkVip(String msg) {
        if (checkLogin()) {
            if (UserManager.isVip()) {
                return true;
            } else {
                OpenVipActivity.start(this);
                ToastUtil.showLong(MApplication.getInstance(), msg);
            }
        }
        return false;
    }
}
