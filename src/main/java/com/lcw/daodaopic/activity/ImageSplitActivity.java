/*
 * Cuts one image into an equal grid of tiles, shows them in a grid and hands them to SplitTask.
 * initView reads the path and piece count from the intent and chooses the splitter and grid span.
 * initData then decodes the image on a background thread, writes every tile as a PNG to the cache
 * directory, builds one editable entity per tile and refreshes the list on the main thread.
 * Tapping a tile opens a VIP-only editor, whose result returns through updateImageSplitExpandList
 * and replaces that tile's entity. The menu then passes rows, columns and all entities to
 * SplitTask on the IO pool.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.SplitImageAdapter;
import com.lcw.daodaopic.entity.ImageSplitExpandEntity;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.JigsawCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.ImageSplitEvent;

import helper.ConfirmDialog;
import helper.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import split.DefaultImageSplitter;
import split.FourSplitter;
import split.ImageSplitter;
import split.SixSplitter;
import split.ThreeSplitter;
import split.TwoSplitter;

import task.SplitTask;

import util.CacheDirUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;

public class ImageSplitActivity extends DdpActivity {

    private SplitImageAdapter adapter;
    /**
     * Tile file paths in row-major order; the adapter is built on this same list, so filling it in
     * initData and then calling notifyDataSetChanged is what makes the tiles appear.
     */
    private List<String> splitPaths = new ArrayList<>();

    private RecyclerView recyclerView;
    private ImageSplitter splitter;

    /**
     * Set only by updateImageSplitExpandList; until the first ImageSplitEvent both stay 0, and
     * those are the values the tile editor and SplitTask receive.
     */
    private int rows,columns;

    //用户自定义切图
    private List<ImageSplitExpandEntity> expandEntities = new ArrayList<>();

    private String imagePath;

    private ConfirmDialog dialog = new ConfirmDialog();

    /**
     * splitNum must be 2, 3, 4, 6 or 9, the only counts initView maps to a splitter; any other
     * value leaves splitter null and initData fails when it asks for the row and column counts.
     */
    public static void start(Activity activity, String imagePath,int splitNum){
        Intent intent = new Intent(activity, ImageSplitActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        intent.putExtra("SPLIT_NUM", splitNum);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_split;
    }

    @Override
    protected void initData() {
        // 显示 loading 提示
        LoadingDialog2.show(this, getString(R.string.src_loading));

        // Decoding and cutting run on a background pool; the loading dialog shown just above stays
        // up until the main-thread callback at the end dismisses it. This relies on initView
        // having already set imagePath and splitter.
        ThreadManager.getCalculator().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // A camera photo is turned upright before it is cut, as the picker shows it.
                int degree = BitmapUtil.getBitmapDegree(imagePath);
                if (degree != 0) {
                    bitmap = BitmapUtil.rotateBitmapByDegree(bitmap, degree);
                }
                int rowCount = splitter.getRowCount();
                int columnCount = splitter.getColumnCount();

                // Integer division drops the remainder: a 1000 px wide image in 3 columns gives
                // 333 px tiles at x = 0, 333 and 666, and the last pixel column is never used.
                int width = bitmap.getWidth() / columnCount;
                int height = bitmap.getHeight() / rowCount;

                // Tiles are taken row by row: tile i sits in column i % columnCount and row i /
                // columnCount, so in a 3 x 3 grid i = 5 is column 2, row 1.
                for (int i = 0; i < rowCount * columnCount; i++) {
                    Bitmap tileBitmap = Bitmap.createBitmap(bitmap, (i % columnCount) * width, (i / columnCount) * height, width, height);
                    String cacheDir = CacheDirUtil.getCacheDir();
                    // nanoTime keeps names from separate runs apart, and the 1-based tile number
                    // keeps the tiles of one run apart.
                    String cachePath = cacheDir + "/" + System.nanoTime() + "_" + (i + 1) + ".png";
                    BitmapUtil.saveBitmapFile(tileBitmap, cachePath, Bitmap.CompressFormat.PNG, 100);
                    // The path and the entity built below are appended in the same pass, so index
                    // i in splitPaths and expandEntities always refers to the same tile; the click
                    // handler relies on that when it reads expandEntities.get(position).
                    splitPaths.add(cachePath);
                    // The tile is already on disk, so its pixels can be freed; only the cache path
                    // is kept.
                    if (!tileBitmap.isRecycled()) {
                        tileBitmap.recycle();
                    }

                    // Each tile's starting entity holds three entries with the tile path in the
                    // middle and ratioType 0; the editor receives it and may send back a
                    // replacement.
                    List<String> list = new ArrayList<>();
                    list.add("+");
                    list.add(cachePath);
                    list.add("+");

                    ImageSplitExpandEntity expandEntity = new ImageSplitExpandEntity();
                    expandEntity.ratioType = 0;
                    expandEntity.filePathList = list;
                    expandEntities.add(expandEntity);
                }

                // The toast, adapter refresh and dialog dismissal touch the UI, so they are posted
                // back to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLong(MApplication.getInstance(), getString(R.string.src_load_complete));
                        adapter.notifyDataSetChanged();
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        int splitNum = getIntent().getIntExtra("SPLIT_NUM",0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.image_split_fragment_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);

        // The grid span follows the piece count: 2 and 4 use two columns, while 3, 6 and 9 use
        // three.
        switch (splitNum){
            case 4:
                splitter = new FourSplitter();
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                break;

            case 6:
                splitter = new SixSplitter();
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                break;

            case 9:
                splitter = new DefaultImageSplitter();
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                break;

            case 3:
                splitter = new ThreeSplitter();
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                break;

            case 2:
                splitter = new TwoSplitter();
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                break;
        }

        // The adapter gets the splitPaths list, which is still empty here and is filled later by
        // initData.
        adapter = new SplitImageAdapter(R.layout.item_selected_image_v3,splitPaths,splitNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Editing a tile needs a login first, then VIP status; a non-VIP user is sent to
                // the upgrade screen with a notice.
                if(!UserManager.isLoggedIn()) {
                    LoginActivity.start(ImageSplitActivity.this);
                    return;
                }
                if (UserManager.isVip()) {
                    ImageSplitExpandActivity.launch(ImageSplitActivity.this, position, rows, columns,expandEntities.get(position));
                } else {
                    OpenVipActivity.start(ImageSplitActivity.this);
                    ToastUtil.show(MApplication.getInstance(),getString(R.string.img_edit_vip));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks first; the activity only finishes when the OK button is pressed.
        AlertDialogBuilder.show(ImageSplitActivity.this,getString(R.string.src_tip),getString(R.string.src_exit),getString(R.string.src_confirm),getString(R.string.src_cancel)).setOnOkButtonClickListener(new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog dialog, View v) {
                finish();
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_image_split, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the cache directory that holds the tile PNGs written in initData.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null){
            int itemId=item.getItemId();

            // The toolbar up arrow goes through onBackPressed, so it gets the same exit
            // confirmation.
            if (itemId == android.R.id.home) {
                onBackPressed();

            } else if (itemId == R.id.start_split) {
                showOptionsDialog();
            }
        }
        // True is returned for every item, whether handled or not.
        return true;
    }

    private void showOptionsDialog(){
        DialogHelper.showListDialog(this, Arrays.<CharSequence>asList(getString(R.string.main_split_all),getString(R.string.main_diy_split),getString(R.string.main_split_save)), new ChoiceListener() {
            @Override
            public void onChoice(String text, int position) {
                // Positions 0 and 1 both end in startSplit; position 1 first checks login and then
                // VIP status. Any other position does nothing.
                switch (position){
                    case 0:
                        startSplit();
                        break;
                    case 1:
                        if(!UserManager.isLoggedIn()) {
                            LoginActivity.start(ImageSplitActivity.this);
                            return;
                        }
                        if(UserManager.isVip()){
                            startSplit();
                        }else {
                            OpenVipActivity.start(ImageSplitActivity.this);
                            ToastUtil.show(MApplication.getInstance(),getString(R.string.img_split_vip));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void startSplit(){
        // The task gets rows, columns and expandEntities as they stand now, including any entities
        // replaced by the tile editor.
        LoadingDialog2.show(this, getString(R.string.src_progress_str));
        ThreadManager.getIO().execute(new SplitTask(this, rows , columns, expandEntities, new JigsawCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String taskCacheDir) {
                // The task runs on the IO pool, so its callbacks are posted to the main thread
                // before touching dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        // The OK listener on the success prompt opens the record screen.
                        dialog.show(ImageSplitActivity.this, getString(R.string.src_save_success), new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                RecordActivity.startRecord(ImageSplitActivity.this);
                                return false;
                            }
                        },null);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        ToastUtil.showLong(MApplication.getInstance(), getString(R.string.src_error));
                    }
                });
            }
        }));
    }

    /**
     * Runs on the main thread, so the entity list is changed on the same thread as the click
     * handler that reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateImageSplitExpandList(ImageSplitEvent event){
        rows = event.borderWidth;
        columns = event.bgColor;
        // Removing at the index and inserting at the same index swaps in the edited entity without
        // shifting the others; the index must lie within the list or remove throws
        // IndexOutOfBoundsException.
        expandEntities.remove(event.index);
        expandEntities.add(event.index,event.entity);
    }

}
