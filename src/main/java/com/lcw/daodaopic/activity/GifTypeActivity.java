/*
 * Menu screen for GIF tools. Each button starts MediaPickerActivity through one of its static
 * starters, passing a tool type string where the generic start is used; one button opens the GIF
 * search-and-download screen instead. Closing the screen clears the shared cache directory. An
 * event handler on the main thread reacts only to selection events of the compress-crop type: it
 * copies the first selected file into the image directory as a PNG, runs the media scan on it and
 * shows a confirm dialog.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import java.io.File;

import event.ImageSelectedEvent;

import helper.ConfirmDialog;
import helper.StoragePaths;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;

public class GifTypeActivity extends DdpActivity {

    @Override
    protected int bindLayout() {
        return R.layout.activity_gif_type;
    }

    /**
     * Nothing to load here; all setup happens in initView.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // The toolbar acts as the action bar with an up arrow. The menu-item handling that uses
        // the up arrow is not part of this class.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gif_type_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Video to GIF, image to GIF and GIF to image use dedicated MediaPickerActivity starters.
        // The other picker buttons call start with a type string.
        findViewById(R.id.gif_video2gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.startVideoToGifByTime(GifTypeActivity.this);
            }
        });
        findViewById(R.id.gif_gif2video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type string passed to start is what tells the picker which tool follows.
                MediaPickerActivity.start(GifTypeActivity.this, 2, "TYPE_GIF_2_VIDEO", 1);
            }
        });
        findViewById(R.id.gif_image2gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.startImage2Gif(GifTypeActivity.this);
            }
        });
        findViewById(R.id.gif_gif2image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.startGif2Image(GifTypeActivity.this);
            }
        });
        findViewById(R.id.gif_compress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(GifTypeActivity.this, 2, "TYPE_IMAGE_COMPRESS_GIF", 1);
            }
        });
        findViewById(R.id.gif_type_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(GifTypeActivity.this, 2, "TYPE_IMAGE_ROTATE_GIF", 1);
            }
        });
        // View ids and type strings don't share names here: gif_speed sends the BACK type,
        // gif_category the CROP type and gif_cartoon the MIRROR type.
        findViewById(R.id.gif_speed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(GifTypeActivity.this, 2, "TYPE_IMAGE_BACK_GIF", 1);
            }
        });
        findViewById(R.id.gif_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(GifTypeActivity.this, 2, "TYPE_IMAGE_CROP_GIF", 1);
            }
        });
        findViewById(R.id.gif_cartoon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(GifTypeActivity.this, 2, "TYPE_IMAGE_MIRROR_GIF", 1);
            }
        });
        findViewById(R.id.gif_water_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(GifTypeActivity.this, 2, "TYPE_IMAGE_WATER_MARK_GIF", 1);
            }
        });
        findViewById(R.id.gif_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifDownloadActivity.start(GifTypeActivity.this);
            }
        });
        findViewById(R.id.gif_avi2bmp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other start calls, the second argument here is 1 rather than 2.
                MediaPickerActivity.start(GifTypeActivity.this, 1, "TYPE_VIDEO_2_FRAME", 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the shared cache synchronously on the calling thread. The tool screens instead
        // delete it on an IO thread.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    /**
     * Only the compress-crop type is handled. event.mediaFiles must hold at least one file,
     * because only the first is read. Copying and scanning happen here on the main thread, and the
     * copy is saved with a .png extension.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        if ("TYPE_IMAGE_COMPRESS_CROP".equals(event.type)) {
            String savePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
            FileUtil.copyFile(new File(event.mediaFiles.get(0).getPath()), new File(savePath));
            MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{savePath}, null);
            ConfirmDialog dialog = new ConfirmDialog();
            // The message reports a result that is not a GIF. The first button opens
            // RecordActivity, and null is passed for the second listener.
            dialog.show(GifTypeActivity.this, getString(R.string.result_not_gif), new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            RecordActivity.startRecord(GifTypeActivity.this);
                            return false;
                        }
                    },
                    null);
        }
    }

}
