/*
 * Extracts up to six representative colors from a picture with AndroidX Palette and lists them;
 * tapping a row copies its hex code. initData first shows a bundled sample image, then passes any
 * FILE_PATH extra to the same handler that receives picker results over EventBus. Each new picture
 * is decoded off the UI thread, shown at a fixed preview height and analysed, and the colors list
 * shared with the adapter is refilled in place. The export menu hands the picked file path, which
 * is null while only the sample is shown, and the current colors to the export pages.
 */
package com.lcw.daodaopic.activity;

import androidx.palette.graphics.Palette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.ImageColorfulAdapter;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import event.ClosePageEvent;
import event.ImageSelectedEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.ColorFormat;
import util.EventTracker;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.ImageUtil;

/**
 * 色彩提取
 **/
public class ImageColorfulActivity extends DdpActivity {
    //选择图片
    private CardView pickCard;
    private ImageView previewImage;
    //列表
    private ImageColorfulAdapter adapter;
    /**
     * Set only when a picture arrives through onImageSelectedEvent, so it stays null while the
     * sample image is shown.
     */
    private String filePath;
    /**
     * Shared with the adapter, so extractPalette clears and refills this same list instead of
     * replacing it.
     */
    private List<Integer> colors = new ArrayList<>();
    
    @Override
    protected int bindLayout() {
        return R.layout.activity_color_palette;
    }
    
    @Override
    protected void initData() {
        //提取颜色
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.apple);
        // showPreview uses previewImage and the palette callback uses adapter, so initView must
        // already have run.
        showPreview(bitmap);
        extractPalette(bitmap);
        String filePath = getIntent().getStringExtra("FILE_PATH");
        if (!TextUtils.isEmpty(filePath)) {
            ImageSelectedEvent selectedEvent = new ImageSelectedEvent(
                    "TYPE_IMAGE_COLOR",
                    Arrays.asList(
                            new MediaFile[]{MediaFileUtil.fromPath(filePath)}
                    )
            );
            // The handler is called directly instead of through a posted event, so a path passed
            // at launch goes through the same path as a picker result.
            onImageSelectedEvent(selectedEvent);
        }
    }
    
    /**
     * 分析图片颜色
     */
    private void extractPalette(Bitmap bitmap) {
        //颜色提取
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // Every non-null swatch is kept as a fallback for when the six named targets yield
                // fewer than six distinct colors.
                List<Integer> swatchColors = new ArrayList<>();
                List<Palette.Swatch> swatches = palette.getSwatches();
                for (int i = 0; i < swatches.size(); i++) {
                    if (null != swatches.get(i)) {
                        swatchColors.add(swatches.get(i).getRgb());
                    }
                }
                //颜色去重
                HashSet<Integer> hashSet = new HashSet<>();
                // Each named color falls back to 0 when Palette finds none; the set drops
                // duplicates, and the remove(0) below drops the missing ones.
                int vibrant = palette.getVibrantColor(0);
                int lightMuted = palette.getLightMutedColor(0);
                int darkVibrant = palette.getDarkVibrantColor(0);
                int muted = palette.getMutedColor(0);
                int dominant = palette.getDominantColor(0);
                int darkMuted = palette.getDarkMutedColor(0);
                hashSet.add(vibrant);
                hashSet.add(lightMuted);
                hashSet.add(darkVibrant);
                hashSet.add(muted);
                hashSet.add(dominant);
                hashSet.add(darkMuted);
                hashSet.remove(0);
                // Topped up from the swatches until six. When all six targets are distinct nothing
                // is added, so the list never exceeds six. Example: with four distinct targets and
                // swatches A, B and C, A and B are added, or C too if A or B repeats a target.
                if (hashSet.size() < 6) {
                    for (int i = 0; i < swatchColors.size(); i++) {
                        hashSet.add(swatchColors.get(i));
                        if (hashSet.size() == 6) {
                            break;
                        }
                    }
                }
                colors.clear();
                // The order comes from HashSet iteration, not from the target order above.
                colors.addAll(hashSet);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    
    /**
     * 预览图显示
     */
    private void showPreview(Bitmap bitmap) {
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        // The preview height is fixed at 260dp and the width follows the aspect ratio: a 1000x500
        // bitmap with a 780 px container gives rate 0.641 and a width of 1560.
        int containerH = DisplayUtil.dip2px(this, 260);
        RelativeLayout.LayoutParams paramsP = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        float rate = bitmapH * 1.0f / containerH;
        paramsP.width = (int) (bitmapW / rate);
        paramsP.height = containerH;
        previewImage.setLayoutParams(paramsP);
        previewImage.setImageBitmap(bitmap);
    }
    
    @Override
    protected void initView() {
        //初始化ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.color_palette);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true);
        
        //事件统计
        EventTracker.trackEvent(
                EventTracker.COLOR_PALETTE
        );
        //选择图片
        pickCard = findViewById(R.id.pickCard);
        previewImage = findViewById(R.id.previewImage);
        // Opens the picker with the same type tag that onImageSelectedEvent checks, so selections
        // meant for other pages are ignored.
        pickCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启图片选择器
                MediaPickerActivity.start(
                        ImageColorfulActivity.this,
                        0,
                        "TYPE_IMAGE_COLOR",
                        1
                );
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImageColorfulAdapter(R.layout.item_color_hex, colors);
        // Each row scales in over 700 ms, and isFirstOnly(false) repeats the animation whenever a
        // row is bound again.
        adapter.setDuration(700);
        adapter.isFirstOnly(false);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clipboard receives '#' followed by the hex form of the stored int color.
                String hex = ColorFormat.toHexString(colors.get(position));
                ClipBoardUtil.copyTextOnClipBoard(MApplication.getInstance(), "#" + hex);
                ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.already_copy));
            }
        });
    }
    
    /**
     * 监听选择的图片数据
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // Only events with this page's tag are handled; only the first media file is used, and it
        // is decoded on the calculator pool with 1080 by 1080 as the size arguments.
        if ("TYPE_IMAGE_COLOR".equals(event.type)) {
            ThreadManager.getCalculator().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        filePath = event.mediaFiles.get(0).getPath();
                        Bitmap bitmap = ImageUtil.getBitmap(
                                ImageColorfulActivity.this,
                                filePath,
                                1080,
                                1080
                        );
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Preview and palette work is posted back to the UI thread; a
                                // decode failure only logs and leaves the previous image and
                                // colors in place.
                                showPreview(bitmap);
                                extractPalette(bitmap);
                            }
                        });
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.menu_export_card:
                    //导出色彩名片
                    ImageColorfulExportCardActivity.start(this, filePath, colors);
                    break;
                case R.id.menu_export_color:
                    //导出色彩
                    ImageColorfulExportColorActivity.start(this, filePath);
                    break;
            }
        }
        return true;
    }
    
    /**
     * 监听关闭页面事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closePageEvent(ClosePageEvent event) {
        // Closes the page on any ClosePageEvent, whatever it contains.
        finish();
    }
    
    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageColorfulActivity.class);
        intent.putExtra("FILE_PATH", path);
        activity.startActivity(intent);
    }
}
