/*
 * Builds an animated GIF from a list of image files, first as a looping preview in the cache
 * directory and then, on request, as a file in the image directory. The image list arrives as JSON
 * in the launch Intent and is parsed back in initData. Preview and export each run on an IO
 * thread: every image is decoded, scaled to the width held in targetWidth, added as a frame, and
 * the encoded bytes are copied from memory to a file. Two seek bars control playback speed and
 * output width, and their changes past the defaults depend on login and VIP status. Only the
 * export path reads both bars; the preview is built once and its speed is changed through the
 * shown GifDrawable.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.MediaFile;

import dialog.BaseDialog;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.ActionCallback;

import ad.AdLoader;

import helper.ConfirmDialog;
import helper.UserManager;

import listener.OnDialogButtonListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import helper.StoragePaths;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import util.FileUtil;
import util.MediaFileUtil;
import util.CacheDirUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.AnimatedGifEncoder;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;

/**
 * 图片转GIF
 */
public class Image2GifActivity extends DdpActivity {

    /**
     * Images to turn into frames, in frame order; filled from the Intent extra and read by both
     * encoding passes.
     */
    private List<MediaFile> mediaFiles;

    private GifImageView gifPreview;
    /**
     * Drawable of the current preview, set once the preview file loads; it stays null until then,
     * so the speed bar has nothing to change before the preview appears.
     */
    private GifDrawable gifDrawable;
    /**
     * Frame width in pixels used by both the preview and the export; the resolution bar sets it to
     * 360, 480, 640, 720 or 1080, and 480 matches that bar's free default position of 2.
     */
    private int targetWidth = 480;

    private DiscreteSeekBar speedSeekBar;
    private DiscreteSeekBar resolutionSeekBar;

    /**
     * Serializes the list to JSON so it can travel as a String extra under the same key that
     * initData reads.
     */
    public static void start(Activity activity, List<MediaFile> imageFileS){
        Intent intent = new Intent(activity, Image2GifActivity.class);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(imageFileS));
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image2_gif;
    }

    /**
     * Parses the image list back from the Intent and closes the screen if it is missing or empty,
     * since there would be no frames to encode; otherwise builds the preview GIF in the
     * background.
     */
    @Override
    protected void initData() {
        mediaFiles = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
        if(mediaFiles == null || mediaFiles.isEmpty()){
            finish();
        }else{
            LoadingDialog2.show(this, getString(R.string.loading_for_create));
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    ByteArrayOutputStream boas = null;
                    // The name is based on the current time in milliseconds and sits in the cache
                    // directory, which onDestroy clears, so the preview is not kept.
                    String outPath = CacheDirUtil.getCacheDir()+"/"+System.currentTimeMillis()+".gif";
                    try{
                        boas = new ByteArrayOutputStream();
                        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                        // The encoder writes to an in-memory buffer, and the bytes reach a file
                        // only after finish has run.
                        encoder.start(boas);//start,addFrame,finish顺序执行
                        // Preview frames use white as the transparent colour, while the export
                        // uses a different colour resource.
                        encoder.setTransparent(getApplication().getResources().getColor(R.color.white));
                        encoder.setRepeat(0);//0：重复
                        // Fixed 1200 ms per frame; the preview's speed is changed afterwards
                        // through GifDrawable.setSpeed rather than by re-encoding.
                        encoder.setDelay(1200);

                        // Largest frame width and height seen so far; they become the GIF's size
                        // after the loop.
                        int outW = 0;
                        int outH = 0;
                        for(int i = 0; i < mediaFiles.size(); i++){
                            Bitmap bitmap = BitmapFactory.decodeFile(mediaFiles.get(i).getPath());
                            int fixWidth = bitmap.getWidth();
                            int fixHeight = bitmap.getHeight();
                            // Keeps the aspect ratio at the target width, for example a 1000x800
                            // image at width 480 gives 800 / (1000/480) = 384, so the frame is
                            // 480x384.
                            int targetHeight = (int)( fixHeight / (fixWidth*1.0f/targetWidth));
                            int targetWidth = Image2GifActivity.this.targetWidth;
                            if(outW < targetWidth){
                                outW = targetWidth;
                            }
                            // With frames of 480x384 and 480x640 the GIF height ends up as 640.
                            if(outH < targetHeight){
                                outH = targetHeight;
                            }
                            Bitmap targetBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(bitmap, targetWidth, targetHeight);
                            encoder.addFrame(targetBitmap);
                        }
                        // Called only after every frame has been added, because the height is
                        // known only after all images are measured.
                        encoder.setSize(outW, outH);
                        encoder.finish();

                        fos = new FileOutputStream(outPath);
                        boas.writeTo(fos);
                        boas.flush();
                        fos.flush();

                        // The preview must be set on the UI thread; the drawable is kept so the
                        // speed bar can act on it later.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                Uri uri = Uri.fromFile(new File(outPath));
                                if(uri == null){
                                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.toast_for_failed));
                                }else{
                                    gifPreview.setImageURI(uri);
                                    gifDrawable = (GifDrawable) gifPreview.getDrawable();
                                }
                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(boas != null){
                            try{
                                boas.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(fos != null){
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs in finally, so the loading dialog is dismissed whether encoding
                        // succeeded or an exception was only printed.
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

    /**
     * Sets up the toolbar and both seek bars. Neither bar re-encodes the preview: speed acts only
     * on the shown drawable, and resolution changes only the width used by a later export.
     */
    @Override
    protected void initView() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_img_2_gif);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回按钮

        gifPreview = (GifImageView) findViewById(R.id.img_preview);
        final TextView speedText = (TextView) findViewById(R.id.tv_speed);
        speedSeekBar = (DiscreteSeekBar) findViewById(R.id.seek_speed);
        speedSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Non-logged-in and non-VIP users are put back at position 1 (normal speed) and
                // sent to log in or to buy VIP.
                if(!UserManager.isLoggedIn()){
                    seekBar.setProgress(1);
                    LoginActivity.start(Image2GifActivity.this);
                }else if(!UserManager.isVip()){
                    seekBar.setProgress(1);
                    ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.toast_for_vip_must));
                    OpenVipActivity.start(Image2GifActivity.this);
                }else{
                    // For VIP users the position is the playback multiplier, for example 3 plays
                    // the preview three times faster.
                    if(gifDrawable != null){
                        speedText.setText(String.valueOf(seekBar.getProgress()));
                        gifDrawable.setSpeed(seekBar.getProgress());
                    }
                }
            }
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {}
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}
        });

        final TextView resolutionText = (TextView) findViewById(R.id.tv_resolution);
        resolutionSeekBar = (DiscreteSeekBar) findViewById(R.id.seek_resolution);
        resolutionSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Maps positions 1 to 5 onto frame widths; any other position leaves targetWidth
                // and the labels as they were.
                switch (seekBar.getProgress()){
                    case 1:
                        targetWidth = 360;
                        resolutionText.setText("360p");
                        seekBar.setIndicatorFormatter("360p");
                        break;
                    case 2:
                        targetWidth = 480;
                        resolutionText.setText("480p");
                        seekBar.setIndicatorFormatter("480p");
                        break;
                    case 3:
                        targetWidth = 640;
                        resolutionText.setText("640p");
                        seekBar.setIndicatorFormatter("640p");
                        break;
                    case 4:
                        targetWidth = 720;
                        resolutionText.setText("720p");
                        seekBar.setIndicatorFormatter("720p");
                        break;
                    case 5:
                        targetWidth = 1080;
                        resolutionText.setText("1080p");
                        seekBar.setIndicatorFormatter("1080p");
                        break;
                }
            }
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // A non-VIP user is put back at position 2 (480p), while a user who is not logged
                // in keeps the chosen position and is sent to log in.
                if(!UserManager.isLoggedIn()){
                    LoginActivity.start(Image2GifActivity.this);
                }else if(!UserManager.isVip()){
                    seekBar.setProgress(2);
                    ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.toast_for_vip_must));
                    OpenVipActivity.start(Image2GifActivity.this);
                }
            }
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return true;
    }

    /**
     * Clears the cache directory, which holds the preview GIF, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null)
        {
            switch (item.getItemId()){
                case android.R.id.home://toolbar返回键
                    this.onBackPressed();//执行返回
                    break;
                // Exports at once only at the free defaults (480p, speed 1); any other setting
                // needs VIP and loads an ad before the export runs.
                case R.id.action_done:
                    if(!UserManager.isLoggedIn()){
                        LoginActivity.start(this);
                    }else if(resolutionSeekBar.getProgress() == 2 && speedSeekBar.getProgress() == 1){
                        //480p、原速
                        exportGif();
                    }else if(UserManager.isVip()){
                        //VIP
                        AdLoader adLoader = new AdLoader();
                        adLoader.load(new ActionCallback() {
                            @Override
                            public void onAction() {
                                exportGif();
                            }
                        });
                    }else{
                        ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.toast_for_vip_must));
                        OpenVipActivity.start(this);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Encodes the same frames again with the chosen width and speed, writes them to a uniquely
     * named file in the image directory, and then offers to open the record screen.
     */
    private void exportGif(){
        LoadingDialog2.show(this, getString(R.string.loading_for_create));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                ByteArrayOutputStream boas = null;
                String filePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName()+".gif";
                try{
                    boas = new ByteArrayOutputStream();
                    AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                    encoder.start(boas);//start,addFrame,finish顺序执行
                    encoder.setRepeat(0);//0：重复
                    // Divides the base 1200 ms frame delay by the speed position, for example
                    // position 2 gives 600 ms per frame.
                    encoder.setDelay(1200/speedSeekBar.getProgress());
                    encoder.setTransparent(getApplication().getResources().getColor(R.color.bg_transparent_00000000));

                    int outW = 0;
                    int outH = 0;
                    for(int i = 0; i < mediaFiles.size(); i++){
                        Bitmap bitmap = BitmapFactory.decodeFile(mediaFiles.get(i).getPath());
                        int fixWidth = bitmap.getWidth();
                        int fixHeight = bitmap.getHeight();
                        // Same aspect-ratio scaling as the preview, but at whatever width the
                        // resolution bar last set.
                        int targetHeight = (int)( fixHeight / (fixWidth*1.0f/targetWidth));
                        int targetWidth = Image2GifActivity.this.targetWidth;
                        if(outW < targetWidth){
                            outW = targetWidth;
                        }
                        if(outH < targetHeight){
                            outH = targetHeight;
                        }
                        Bitmap targetBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(bitmap, targetWidth, targetHeight);
                        encoder.addFrame(targetBitmap);
                    }
                    encoder.setSize(outW, outH);
                    encoder.finish();

                    fos = new FileOutputStream(filePath);
                    boas.writeTo(fos);
                    boas.flush();
                    fos.flush();


                    // The media scan lets the gallery see the new file; the dialog's first button
                    // opens the record screen and the second only closes the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //通知图库更新
                            MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{filePath}, null);
                            ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.show(Image2GifActivity.this, getString(R.string.dialog_gif_done), new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    RecordActivity.startRecord(Image2GifActivity.this);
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

                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(boas != null){
                        try{
                            boas.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(fos != null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // As with the preview, the loading dialog is closed on both success and
                    // failure.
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
