package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.gyf.immersionbar.BarHide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.provider.DaoDaoPicProvider;
import com.yalantis.ucrop.UCrop;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.CustomDialog;
import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.WaitDialog;

import callback.DownloadCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;

import helper.ConfigManager;
import helper.ConfirmDialog;
import helper.DeviceCheck;
import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;
import helper.UserManager;

import util.CacheDirUtil;
import util.DownloadUtil;
import util.EventTracker;
import util.MediaFileUtil;
import util.ShareUtil;
import util.ToastUtil;
import util.WallpaperUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.utils.ScreenUtil;

/**
 * The layout id comes from bindLayout. Views are wired in initView and intent data in initData,
 * both hooks of the base activity.
 */
public class WallPaperPreActivity extends DdpActivity {

    /**
     * Zoomable image view bound in initView. initData loads into it, so it relies on initView
     * having run first.
     */
    private PhotoView photoView;
    /**
     * Read from the CATEGORY_ID extra and kept with the other wallpaper fields.
     */
    private String categoryId;
    /**
     * Put into every saved file name, before a nanoTime suffix, so repeated saves of one wallpaper
     * get distinct names.
     */
    private String wallpaperId;
    /**
     * Preview URL; for PC wallpapers it is also the source of both the resized download and the
     * original-quality request.
     */
    private String thumbUrl;
    /**
     * Full image URL; for phone wallpapers it is the download source, and it is also the image
     * shown in the preview.
     */
    private String downloadUrl;
    /**
     * Bottom action sheet built by showActionDialog; performAction dismisses it on success, so it
     * must have been shown first.
     */
    private CustomDialog bottomDialog;
    /**
     * Chooses between the PC and phone paths: different source URL, target size (860x550 versus
     * 1080x1920) and original-quality endpoint.
     */
    private boolean isPc;
    /**
     * Action string kept across the crop screen so onActivityResult knows what to do with the
     * cropped file.
     */
    private String pendingAction;

    /**
     * Downloads a resized copy of the wallpaper to a new file, then acts on it by action string:
     * it sets the wallpaper, shares the file, or starts a crop for the horizontal, colorful and
     * Leica actions.
     */
    private void performAction(String action) {
        pendingAction = action;
        // Builds the target path as image dir + fixed prefix + wallpaperId + System.nanoTime() +
        // ".jpeg", e.g. id "42" and nano 123 give ".../<prefix>42123.jpeg".
        String fileName = StoragePaths.getImageDir() + "/高清壁纸_" + wallpaperId + System.nanoTime() + ".jpeg";
        if (!TextUtils.isEmpty(fileName)) {
            File downloadFile = new File(fileName);
            // When the target file already exists, the action runs on it straight away; the
            // download below still runs afterwards whatever this branch does.
            if (downloadFile.exists()) {
                if ("ACTION_SET_WALL_PAPER".equals(action)) {
                    WallpaperUtil.setWallpaper(this, fileName, DaoDaoPicProvider.getProviderAuthority(this));
                } else if ("ACTION_SET_H_WALL_PAPER".equals(action)) {
                    HWallPaperActivity.startWithFile(this, fileName);
                } else if ("ACTION_LEICA_PHOTO".equals(action)) {
                    LeiCaWaterMarkActivity.launch(this, Arrays.asList(MediaFileUtil.fromPath(fileName)));
                } else if ("ACTION_SHARE_WALL_PAPER".equals(action)) {
                    ShareUtil.shareImages(this, Arrays.asList(fileName));
                }
                bottomDialog.dismiss();
            }
        }
        String realDownPath;
        if (isPc) {
            realDownPath = thumbUrl.replace("?", "?imageMogr2/thumbnail/" + "!" + 860 + "x" + 550 + "&");
        } else {
            realDownPath = downloadUrl.replace("?", "?imageMogr2/thumbnail/" + "!" + 1080 + "x" + 1920 + "&");
        }
        // Only the success callback does anything; the start, progress and failure callbacks are
        // empty, so a failed download gives no feedback here.
        DownloadUtil.download(realDownPath, new File(fileName), new DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String path) {
                // Uses the path the download reports rather than fileName, so the action works on
                // the file that was actually written.
                if ("ACTION_SET_WALL_PAPER".equals(action)) {
                    WallpaperUtil.setWallpaper(WallPaperPreActivity.this, path, DaoDaoPicProvider.getProviderAuthority(WallPaperPreActivity.this));
                } else if ("ACTION_SET_H_WALL_PAPER".equals(action) || "ACTION_SET_COLORFUL".equals(action) || "ACTION_LEICA_PHOTO".equals(action)) {
                    // Crops into a cache-dir PNG named by the current millis. UCrop starts its
                    // activity with UCrop.REQUEST_CROP, and onActivityResult picks up the result
                    // using pendingAction.
                    UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(CacheDirUtil.getCacheDir() + "/" + System.currentTimeMillis() + ".png"))).start(WallPaperPreActivity.this);
                } else if ("ACTION_SHARE_WALL_PAPER".equals(action)) {
                    ShareUtil.shareImages(WallPaperPreActivity.this, Arrays.asList(path));
                }
                // Dismisses the action sheet after any action, including ACTION_SET_COLORFUL,
                // which only waits for the crop result.
                bottomDialog.dismiss();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Logs a download event, then saves the resized image straight away if storage permission is
     * already held. Otherwise it first asks the user through a dialog and a runtime permission
     * request.
     */
    private void requestLowResDownload() {
        EventTracker.trackEvent(EventTracker.EVENT_WALLPAPER_DOWNLOAD);
        if (DeviceCheck.hasStoragePermission(this)) {
            saveLowResImage();
        } else {
            // Non-cancelable explanation dialog; the system permission request only starts after
            // the OK button.
            AlertDialogBuilder.show(this, R.string.text_permission_tip, R.string.text_permission_request)
                    .setCancelable(false)
                    .setOkButton(R.string.text_ok, new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Requests MANAGE_EXTERNAL_STORAGE through XXPermissions;
                            // saveLowResImage runs only from onGranted.
                            XXPermissions.with(WallPaperPreActivity.this)
                                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            saveLowResImage();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            // "never" means the user chose not to be asked again,
                                            // so a request can no longer show the prompt. Instead
                                            // the code shows a hint and opens the app's permission
                                            // settings page. Otherwise it shows the
                                            // denied-permission dialog.
                                            if (never) {
                                                ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.text_permission_request));
                                                XXPermissions.startPermissionActivity(WallPaperPreActivity.this, permissions);
                                            } else {
                                                new ConfirmDialog().showPermissionDenied(WallPaperPreActivity.this);
                                            }
                                        }
                                    });
                            return false;
                        }
                    })
                    .setCancelButton(R.string.text_cancel, new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Cancel does nothing except return false from the listener.
                            return false;
                        }
                    });
        }
    }

    /**
     * Downloads the resized copy with the same URL rewrite and naming as performAction, with no
     * completion callback, so nothing else happens after the save.
     */
    private void saveLowResImage() {
        if (isPc) {
            DownloadUtil.download(thumbUrl.replace("?", "?" + "imageMogr2/thumbnail/" + "!" + 860 + "x" + 550 + "&")
                    , new File(StoragePaths.getImageDir() + "/高清壁纸_" + wallpaperId + System.nanoTime() + ".jpeg"));
        } else {
            DownloadUtil.download(downloadUrl.replace("?", "?" + "imageMogr2/thumbnail/" + "!" + 1080 + "x" + 1920 + "&")
                    , new File(StoragePaths.getImageDir() + "/高清壁纸_" + wallpaperId + System.nanoTime() + ".jpeg"));
        }
    }

    /**
     * Same permission gate as requestLowResDownload, but on success it goes to the
     * original-quality flow.
     */
    private void requestHighResDownload() {
        EventTracker.trackEvent(EventTracker.EVENT_WALLPAPER_DOWNLOAD);
        if (DeviceCheck.hasStoragePermission(this)) {
            downloadHighResImage();
        } else {
            AlertDialogBuilder.show(this, R.string.text_permission_tip, R.string.text_permission_request)
                    .setCancelable(false)
                    .setOkButton(R.string.text_ok, new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Same XXPermissions request and denial handling as the low-resolution
                            // path.
                            XXPermissions.with(WallPaperPreActivity.this)
                                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            downloadHighResImage();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            if (never) {
                                                ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.text_permission_request));
                                                XXPermissions.startPermissionActivity(WallPaperPreActivity.this, permissions);
                                            } else {
                                                new ConfirmDialog().showPermissionDenied(WallPaperPreActivity.this);
                                            }
                                        }
                                    });
                            return false;
                        }
                    })
                    .setCancelButton(R.string.text_cancel, new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            return false;
                        }
                    });
        }
    }

    /**
     * Requests storage permission again, then for a logged-in user asks the server for an
     * original-quality URL and downloads it. A user who is not logged in is sent to
     * OpenVipActivity instead.
     */
    private void downloadHighResImage() {
        XXPermissions.with(WallPaperPreActivity.this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // PC wallpapers send thumbUrl to the PC endpoint; phone wallpapers send
                        // downloadUrl to the phone endpoint, under a different file-name prefix.
                        if (isPc) {
                            if (UserManager.isLoggedIn()) {
                                Map<String, String> params = new HashMap<>();
                                // The server receives the current picture URL under "picUrl",
                                // after any host rewrite made in initData.
                                params.put("picUrl", thumbUrl);
                                new HttpUtil().doPost(UrlBuilder.build(ApiUrls.PC_ORIGINAL_WALLPAPER), params, new StringCallBack() {
                                    @Override
                                    public void onSuccess(String json) {
                                        // The response is first passed through
                                        // ResponseDecoder.decode and then parsed as a
                                        // StringEntity; its data field is taken as the download
                                        // URL.
                                        StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(json), StringEntity.class);
                                        // A null parse result skips the download without any
                                        // message.
                                        if (stringEntity != null) {
                                            DownloadUtil.download(stringEntity.getData()
                                                    , new File(StoragePaths.getImageDir() + "/电脑超清壁纸_" + wallpaperId + System.nanoTime() + ".jpeg"));
                                        }
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        // Request failures show the error text from the HTTP layer
                                        // as a toast.
                                        ToastUtil.showError(MApplication.getInstance(), error);
                                    }
                                });
                            } else {
                                // Without a login no request is made. The user is taken to the VIP
                                // screen and shown the VIP-first hint.
                                OpenVipActivity.start(WallPaperPreActivity.this);
                                ToastUtil.showInfo(WallPaperPreActivity.this, getString(R.string.text_vip_first));
                            }
                        } else {
                            if (UserManager.isLoggedIn()) {
                                Map<String, String> params = new HashMap<>();
                                params.put("picUrl", downloadUrl);
                                new HttpUtil().doPost(UrlBuilder.build(ApiUrls.ORIGINAL_WALLPAPER), params, new StringCallBack() {
                                    @Override
                                    public void onSuccess(String json) {
                                        // In this branch any exception from decoding, parsing or
                                        // starting the download is caught and shown as the
                                        // VIP-first error toast.
                                        try {
                                            StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(json), StringEntity.class);
                                            if (stringEntity != null) {
                                                DownloadUtil.download(stringEntity.getData()
                                                        , new File(StoragePaths.getImageDir() + "/4K壁纸_" + wallpaperId + System.nanoTime() + ".jpeg"));
                                            }
                                        } catch (Exception e) {
                                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.text_vip_first));
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        ToastUtil.showError(MApplication.getInstance(), error);
                                    }
                                });
                            } else {
                                OpenVipActivity.start(WallPaperPreActivity.this);
                                ToastUtil.showInfo(WallPaperPreActivity.this, getString(R.string.text_vip_first));
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Denial handling matches the other permission requests: settings page if
                        // "never", otherwise the denied dialog.
                        if (never) {
                            ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.text_permission_request));
                            XXPermissions.startPermissionActivity(WallPaperPreActivity.this, permissions);
                        } else {
                            new ConfirmDialog().showPermissionDenied(WallPaperPreActivity.this);
                        }
                    }
                });
    }

    /**
     * Launches the preview screen. The extra keys here must match the ones initData reads, and
     * IS_PC defaults to false there if absent.
     */
    public static void start(Activity activity, String categoryId, String wallpaperId, String thmbUrl, String downloadUrl, boolean isPc) {
        Intent intent = new Intent(activity, WallPaperPreActivity.class);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("ID", wallpaperId);
        intent.putExtra("THUMB_URL", thmbUrl);
        intent.putExtra("DOWNLOAD_URL", downloadUrl);
        intent.putExtra("IS_PC", isPc);
        activity.startActivity(intent);
    }

    private void showActionDialog() {
        bottomDialog = CustomDialog.build(this, R.layout.bottom_download_layout, new CustomDialog.DialogViewBinder() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                v.findViewById(R.id.txtSave).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 根据是否显示过版权提示决定流程
                        if ((Boolean) SPUtil.get(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", true)) {
                            // The trailing null is passed as the notice dialog's second listener;
                            // only the confirm button moves the flow forward.
                            new ConfirmDialog().show(WallPaperPreActivity.this, getString(R.string.text_tip),
                                    getString(R.string.text_copyright_tip), getString(R.string.text_got_it), new OnDialogButtonListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            // 确认后关闭标记，避免再次弹窗
                                            SPUtil.put(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", false);
                                            showSaveOptions();
                                            return false;
                                        }
                                    }, null);
                        } else {
                            showSaveOptions();
                        }
                        // The sheet is dismissed right after the click, while the notice or save
                        // options dialog is already showing.
                        bottomDialog.dismiss();
                    }
                });
                v.findViewById(R.id.txtSetWallPaper).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each remaining option calls performAction with the action string that
                        // its success handler and onActivityResult compare against.
                        performAction("ACTION_SET_WALL_PAPER");
                    }
                });
                v.findViewById(R.id.txtHWallPaper).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performAction("ACTION_SET_H_WALL_PAPER");
                    }
                });
                v.findViewById(R.id.txtSetColorful).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performAction("ACTION_SET_COLORFUL");
                    }
                });
                v.findViewById(R.id.txtLeicaPhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performAction("ACTION_LEICA_PHOTO");
                    }
                });
                v.findViewById(R.id.txtShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performAction("ACTION_SHARE_WALL_PAPER");
                    }
                });
            }
        })
                .setAlign(BaseDialog.Align.BOTTOM);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full-width sheet, sized to its content,
        // aligned to the bottom.
        bottomDialog.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        bottomDialog.show();
    }

    /**
     * Three-item list: position 0 is the resized save, 1 is the original-quality save, and 2
     * (cancel) matches no branch, so choosing it does nothing.
     */
    private void showSaveOptions() {
        DialogHelper.showListDialog(this, getString(R.string.text_save), Arrays.<CharSequence>asList(getString(R.string.text_clear_img), getString(R.string.text_real_original_image), getString(R.string.text_save_cancel)),
                new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int position) {
                        if (position == 0) {
                            requestLowResDownload();
                        } else if (position == 1) {
                            requestHighResDownload();
                        }
                    }
                });
    }

    @Override
    protected int bindLayout() {
        // Layout that holds photoView and the buttons that initView looks up.
        return R.layout.activity_wall_paper_pre;
    }

    @Override
    protected void initData() {
        // All five extras come from start(); missing strings read as null.
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        wallpaperId = getIntent().getStringExtra("ID");
        thumbUrl = getIntent().getStringExtra("THUMB_URL");
        downloadUrl = getIntent().getStringExtra("DOWNLOAD_URL");
        isPc = getIntent().getBooleanExtra("IS_PC", false);
        // 改用更快的CDN
        if ("1".equals(ConfigManager.getParam("PARAMS_WALLPAGER_SPEED"))) {
            // When remote config "PARAMS_WALLPAGER_SPEED" equals "1", the first host in thumbUrl
            // that matches the pattern is replaced in both URLs. The text found in thumbUrl is
            // used for downloadUrl too, so both switch only if they share that host.
            Matcher matcher = Pattern.compile("img[0-9].adesk.com")
                    .matcher(thumbUrl);
            if (matcher.find()) {
                thumbUrl = thumbUrl.replace(matcher.group(), "img.aibizhi.adesk.com");
                downloadUrl = downloadUrl.replace(matcher.group(), "img.aibizhi.adesk.com");
            }
        }
        // 显示图片
        if (!TextUtils.isEmpty(downloadUrl)) {
            // First shows the image through the regular loader; the phone path below may then
            // replace it with a decoded bitmap.
            ImageUtil.loadImage(photoView, downloadUrl);
            if (!isPc) {
                // 手机壁纸得做自适应处理
                WaitDialog.show(this, getString(R.string.text_loading));
                // The bitmap is fetched on the IO pool because ImageUtil.getBitmap blocks; the
                // view is only touched inside runOnUiThread.
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getBitmap can throw ExecutionException or InterruptedException; both
                            // go to the catch below.
                            Bitmap bitmap = ImageUtil.getBitmap(WallPaperPreActivity.this, downloadUrl);
                            int bitmapWidth = bitmap.getWidth();
                            int bitmapHeight = bitmap.getHeight();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading();
                                    try {
                                        // Only portrait images (height > width) up to 5000 px tall
                                        // are rescaled. Landscape and taller images keep the
                                        // loader's display.
                                        if (bitmapHeight > bitmapWidth) {
                                            // 高度小于等于5000的竖图才调整，否则直接原图显示
                                            if (bitmapHeight <= 5000) {
                                                photoView.setImageBitmap(bitmap);
                                                // f is the factor that makes the bitmap as wide as
                                                // the screen, e.g. screen width 1080 and bitmap
                                                // width 720 give f = 1.5.
                                                float f = (ScreenUtil.getScreenWidth(WallPaperPreActivity.this) * 1.0f) / bitmapWidth;
                                                // The scale fills screen height plus twice the
                                                // status bar. For example, screen 2340, status 80
                                                // and bitmap 1080x1920 with f = 1 give (2340 + 160)
                                                // / 1920 ≈ 1.30. The second argument to setScale
                                                // turns on animation.
                                                float scale = (ScreenUtil.getScreenHeight(WallPaperPreActivity.this) + ScreenUtil.getStatusHeight(WallPaperPreActivity.this) * 2) / (bitmapHeight * f);
                                                photoView.setScale(scale, true);
                                            }
                                        }
                                    } catch (Exception | Error e) {
                                        // Exceptions and Errors during display are only printed;
                                        // the screen remains as loaded.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (ExecutionException | InterruptedException e) {
                            // On a failed decode the stack trace is printed and the dialog is
                            // dismissed; nothing else changes.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {
        // The set-wallpaper button opens the action sheet, behind the same storage-permission
        // dialog and request used by the download paths.
        findViewById(R.id.txtSettingWallPaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceCheck.hasStoragePermission(WallPaperPreActivity.this)) {
                    showActionDialog();
                } else {
                    AlertDialogBuilder.show(WallPaperPreActivity.this, R.string.text_permission_tip, R.string.text_permission_request)
                            .setCancelable(false)
                            .setOkButton(R.string.text_ok, new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    XXPermissions.with(WallPaperPreActivity.this)
                                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                                            .request(new OnPermissionCallback() {
                                                @Override
                                                public void onGranted(List<String> permissions, boolean all) {
                                                    showActionDialog();
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions, boolean never) {
                                                    if (never) {
                                                        ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.text_permission_request));
                                                        XXPermissions.startPermissionActivity(WallPaperPreActivity.this, permissions);
                                                    } else {
                                                        new ConfirmDialog().showPermissionDenied(WallPaperPreActivity.this);
                                                    }
                                                }
                                            });
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.text_cancel, new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    return false;
                                }
                            });
                }
            }
        });
        // Bound here, after the button wiring, but before any callback can use it.
        photoView = findViewById(R.id.photoView);
        findViewById(R.id.btnClearImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean) SPUtil.get(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", true)) {
                    new ConfirmDialog().show(WallPaperPreActivity.this, getString(R.string.text_tip),
                            getString(R.string.text_copyright_tip), getString(R.string.text_got_it), new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    SPUtil.put(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", false);
                                    requestLowResDownload();
                                    return false;
                                }
                            }, null);
                } else {
                    requestLowResDownload();
                }
            }
        });
        // The original-image button follows the same notice logic, then starts the
        // original-quality flow.
        findViewById(R.id.btnOriginImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean) SPUtil.get(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", true)) {
                    new ConfirmDialog().show(WallPaperPreActivity.this, getString(R.string.text_tip),
                            getString(R.string.text_copyright_tip), getString(R.string.text_got_it), new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    SPUtil.put(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", false);
                                    requestHighResDownload();
                                    return false;
                                }
                            }, null);
                } else {
                    requestHighResDownload();
                }
            }
        });
        // Resets the base activity's ImmersionBar and hides the status and navigation bars for a
        // full-screen preview.
        mImmersionBar.reset().fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理裁剪结果
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Only a successful UCrop result is handled; UCrop.getOutput reads the destination URI
            // set in performAction.
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                String path = resultUri.getPath();
                // Routes the cropped file by the action saved before the crop. Actions that never
                // start a crop have no branch here.
                if ("ACTION_SET_H_WALL_PAPER".equals(pendingAction)) {
                    HWallPaperActivity.startWithFile(this, path);
                } else if ("ACTION_SET_COLORFUL".equals(pendingAction)) {
                    ImageColorfulActivity.start(this, path);
                } else if ("ACTION_LEICA_PHOTO".equals(pendingAction)) {
                    LeiCaWaterMarkActivity.launch(this, Arrays.asList(MediaFileUtil.fromPath(path)));
                }
            }
        }
    }
}
