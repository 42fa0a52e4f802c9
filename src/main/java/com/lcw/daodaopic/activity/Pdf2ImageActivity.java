/*
 * Turns each page of a PDF into a JPEG in the app cache and shows the pages in a three-column
 * grid, where they can be previewed, checked and copied to the image directory. The file path
 * comes in through the FILE_PATH extra set by start. initData closes the screen if that path is
 * empty or missing; otherwise it asks for an output quality, and the choice sets the pixel width
 * passed to renderPdfToImages. Rendering runs on the IO thread and appends to mediaFiles, the list
 * the adapter is bound to. Progress text and the final grid refresh are posted back to the UI
 * thread.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.GifFrameAdapter;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.view.DdpGridLayoutManager;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaDataHolder;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;

public class Pdf2ImageActivity extends DdpActivity {

    /**
     * Backing list shared by the grid adapter, the preview hand-off and both menu actions. The
     * render thread fills it, and the grid shows the new pages only once notifyDataSetChanged runs
     * after the last page.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();
    private GifFrameAdapter frameAdapter;
    /**
     * Created in initView and driven from the render thread through showProgressMessage and
     * dismissProgressDialog, both of which skip it while it is null.
     */
    private ProgressDialog progressDialog;

    /**
     * An empty or non-existent path makes the new activity close itself in initData.
     */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, Pdf2ImageActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_pdf_2_image;
    }

    @Override
    protected void initData() {
        // Starts from an empty list so pages from an earlier run do not sit beside the new ones.
        mediaFiles.clear();
        final String filePath = getIntent().getStringExtra("FILE_PATH");
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }

        // The position of each entry is what onChoice switches on: 0 low, 1 mid, 2 high, 3 cancel.
        // Reordering this list changes which width each entry gives.
        List<CharSequence> gifTypeList = Arrays.asList(
                getString(R.string.resolution_low),
                getString(R.string.resolution_mid),
                getString(R.string.resolution_high),
                getString(R.string.cancel)
        );
        final DialogHelper qualityDialog = DialogHelper.build(Pdf2ImageActivity.this);
        // The dialog cannot be dismissed, so the screen only moves on through one of the four
        // entries.
        qualityDialog.setCancelable(false);
        qualityDialog.setMenuList(gifTypeList);
        qualityDialog.setOnChoiceListener(new ChoiceListener() {
            @Override
            public void onChoice(String s, int pos) {
                switch (pos) {
                    case 0:
                        // Low and mid quality fix the rendered page width at 720 and 1080 pixels.
                        renderPdfToImages(filePath, 720);
                        break;
                    case 1:
                        renderPdfToImages(filePath, 1080);
                        break;
                    case 2:
                        // High quality (4096 pixels wide) needs a logged-in VIP user. Otherwise
                        // the login or VIP screen is opened and this screen closes without
                        // rendering.
                        if (!UserManager.isLoggedIn()) {
                            LoginActivity.start(Pdf2ImageActivity.this);
                            finish();
                        } else if (!UserManager.isVip()) {
                            OpenVipActivity.start(Pdf2ImageActivity.this);
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.tip_open_vip));
                            finish();
                        } else {
                            renderPdfToImages(filePath, 4096);
                        }
                        break;
                    case 3:
                        finish();
                        break;
                }
            }
        });
        qualityDialog.show();
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_pdf_2_image);
        toolbar.setTitle(getString(R.string.pdf_2_pic));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView mediaList = findViewById(R.id.pdf_2_image_media_list);
        mediaList.setLayoutManager(new DdpGridLayoutManager(this, 3));
        mediaList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        frameAdapter = new GifFrameAdapter(R.layout.item_select_media, mediaFiles);
        mediaList.setAdapter(frameAdapter);
        frameAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // The preview area opens the pager, while the select icon toggles the checked
                    // flag that the save and select-all menu items read.
                    case R.id.item_media_preview:
                        // The list reaches MediaPreActivity through a static holder, not through
                        // the intent.
                        MediaDataHolder.previewList = mediaFiles;
                        MediaPreActivity.start(Pdf2ImageActivity.this, position, false);
                        break;
                    case R.id.image_select_media:
                        MediaFile mediaFile = mediaFiles.get(position);
                        mediaFile.setChecked(!mediaFile.isChecked());
                        frameAdapter.notifyItemChanged(position);
                        break;
                }
            }
        });
        frameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MediaDataHolder.previewList = mediaFiles;
                MediaPreActivity.start(Pdf2ImageActivity.this, position, false);
            }
        });
        // 显示加载进度
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_loading));
        progressDialog.show();
    }

    /**
     * Renders every page at reqWidth pixels wide, saves each one as a JPEG in the cache dir and
     * adds it to mediaFiles. A reqWidth of -1 keeps the density-based size. Any exception ends the
     * loop, hides the progress dialog and shows the pdf_error toast; pages added before the
     * exception stay in the list.
     */
    private void renderPdfToImages(final String filePath, final int reqWidth) {
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opened read-only from the path. A file that is missing or not a PDF throws
                    // here and lands in the catch below.
                    PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY));
                    final int pageCount = renderer.getPageCount();
                    for (int i = 0; i < pageCount; i++) {
                        PdfRenderer.Page page = renderer.openPage(i);

                        // Page sizes are in points (1/72 inch), and densityDpi / 72 is integer
                        // division. At 440 dpi the factor is 6, so a 612x792 page becomes
                        // 3672x4752 before scaling.
                        int width = getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
                        int height = getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();
                        // Scale to the requested width, keeping the aspect ratio
                        if (reqWidth != -1) {
                            // Height is divided by the same factor that brings the width to
                            // reqWidth. For example, 3672x4752 with reqWidth 720 gives a factor of
                            // 5.1, and the height becomes 931 after truncation.
                            height = (int) (height / ( width * 1.0f / reqWidth) );
                            width = reqWidth;
                        }
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        // Gives the page a white background, so areas the PDF leaves transparent
                        // come out white.
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(bmp, 0, 0, null);
                        Rect r = new Rect(0, 0, width, height);
                        // The page is drawn into the whole bitmap. PdfRenderer allows only one
                        // open page at a time, so the page must be closed before the next
                        // openPage.
                        page.render(bmp, r, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();

                        // The name ends with the zero-based page index, for example "(0).jpg" for
                        // the first page.
                        String path = CacheDirUtil.getCacheDir() + "/" + FileUtil.generateFileName() + "(" + i + ").jpg";
                        BitmapUtil.saveBitmapFile(bmp, path, Bitmap.CompressFormat.JPEG, 100);
                        mediaFiles.add(MediaFileUtil.fromPath(path));
                        // The bitmap is already on disk, so it is freed right away and only one
                        // page bitmap is held at a time.
                        if (!bmp.isRecycled()) {
                            bmp.recycle();
                        }

                        // The progress text gets the one-based page number and the total, for
                        // example 3 and 10 after the third of ten pages.
                        showProgressMessage(String.format(getString(R.string.pdf_render_progress_), i + 1, pageCount));
                    }
                    renderer.close();

                    // The adapter is refreshed on the UI thread only after all pages have been
                    // added.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            frameAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.pdf_error));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    /**
     * Posts the update to the UI thread, since the render loop calls this from the IO thread.
     */
    private void showProgressMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Posted to the UI thread even from UI-thread callers, so the dismiss runs on a later UI pass.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the GIF clip menu; its select-all and save-to-album items are handled below.
        getMenuInflater().inflate(R.menu.menu_gif_clip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.menu_gif_clip_select_all) {
                // Select-all works as a toggle: if any page is checked, all are unchecked,
                // otherwise all are checked. With 1 of 3 pages checked, one press clears all
                // three.
                boolean select = false;
                for (int i = 0; i < mediaFiles.size(); i++) {
                    if (mediaFiles.get(i).isChecked()) {
                        select = true;
                    }
                }
                if (select) {
                    for (int i = 0; i < mediaFiles.size(); i++) {
                        mediaFiles.get(i).setChecked(false);
                    }
                } else {
                    for (int i = 0; i < mediaFiles.size(); i++) {
                        mediaFiles.get(i).setChecked(true);
                    }
                }
                frameAdapter.notifyDataSetChanged();
            } else if (item.getItemId() == R.id.menu_gif_clip_save_to_album) {
                // The paths are collected on the UI thread, so the IO task copies a fixed snapshot
                // of the selection.
                final List<String> selectedPaths = new ArrayList<>();
                for (int i = 0; i < mediaFiles.size(); i++) {
                    if (mediaFiles.get(i).isChecked()) {
                        selectedPaths.add(mediaFiles.get(i).getPath());
                    }
                }
                if (selectedPaths.isEmpty()) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.tip_select_frame));
                    return true;
                }
                LoadingDialog2.show(Pdf2ImageActivity.this, R.string.progress_loading);
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            // Each copy gets a freshly generated name plus its position in the
                            // selection, for example "_0.jpg" for the first one.
                            String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + "_" + i + ".jpg";
                            FileUtil.copyFile(new File(selectedPaths.get(i)), new File(path));
                            // Scanning registers each copy with the media library so that gallery
                            // apps can list it.
                            MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{path}, null);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                ConfirmDialog confirmDialog = new ConfirmDialog();
                                // Once the copies are done, the user is asked whether to open
                                // RecordActivity; the second button's listener does nothing more.
                                confirmDialog.show(Pdf2ImageActivity.this, getString(R.string.tip_go_album_record), new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(Pdf2ImageActivity.this);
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
            }
        }
        // Every menu item, handled or not, is reported as consumed.
        return true;
    }
}
