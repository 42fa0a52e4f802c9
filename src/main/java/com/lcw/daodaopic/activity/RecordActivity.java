/*
 * Lists the user's images, videos and GIFs on three swipeable tabs, loading them once storage
 * access is confirmed, and lets the user select, delete and share files. Selection mode lives in
 * the MediaSelectionManager singleton; this activity switches it on and off and posts EventBus
 * events (FileDeletedEvent, TabSwitchEvent, SharedFilesEvent) for subscribers elsewhere. Menu
 * visibility is derived from selection mode only when the menu is rebuilt, either through
 * invalidateOptionsMenu here or on a MenuRefreshEvent. A MediaReloadEvent reruns the permission
 * check and the three loads, and PagerStateEvent locks or unlocks tab switching.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.MediaPagerAdapter;
import com.lcw.daodaopic.entity.MediaFile;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.MediaLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import event.FileDeletedEvent;
import event.MediaReloadEvent;
import event.MenuRefreshEvent;
import event.PagerStateEvent;
import event.SharedFilesEvent;
import event.TabSwitchEvent;

import fragment.MediaListFragment;

import helper.ConfirmDialog;
import helper.DeviceCheck;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import task.FileDeleteTask;
import task.LoadGifTask;
import task.LoadImageTask;
import task.LoadVideoTask;

import util.FileUtil;
import util.ShareUtil;
import util.CacheDirUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ZipUtil;
import top.tordedor.foundation.view.HackyViewPager;

import selection.MediaSelectionManager;

public class RecordActivity extends DdpActivity {
    private SlidingTabLayout tabLayout;
    private HackyViewPager viewPager;
    /**
     * Pages in tab order: newInstance(0), (1) and (2) receive the image, video and GIF lists
     * respectively from loadMediaData.
     */
    private MediaListFragment firstFragment, secondFragment, thirdFragment;
    /**
     * Index of the visible page. It starts from the "TYPE" extra and follows page changes, and the
     * select-all action sends it so the selection can target this page.
     */
    private int currentTab;
    /**
     * Created once in the constructor and reused for each delete confirmation.
     */
    private ConfirmDialog dialogHelper;

    public static void startRecord(Activity act) {
        act.startActivity(new Intent(act, RecordActivity.class));
    }

    /**
     * type becomes the initial tab index, so it is expected to be 0, 1 or 2 to match the three
     * pages.
     */
    public static void startRecordWithType(Activity act, int type) {
        Intent intent = new Intent(act, RecordActivity.class);
        intent.putExtra("TYPE", type);
        act.startActivity(intent);
    }

    public RecordActivity() {
        super();
        this.dialogHelper = new ConfirmDialog();
    }

    /**
     * Shows a loading dialog, then schedules the three loaders at 200, 500 and 800 ms. Each result
     * is posted to the UI thread, given to its fragment, and followed by a call to
     * LoadingDialog.dismissLoading.
     */
    private void loadMediaData() {
        LoadingDialog2.show(this, getString(R.string.loading_data));
        ThreadManager.getCalculator().schedule(200, TimeUnit.MILLISECONDS).execute(new LoadImageTask(new MediaLoadCallback() {
            public void onResult(final List<MediaFile> files) {
                RecordActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        firstFragment.setData(files);
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        }));
        ThreadManager.getCalculator().schedule(500, TimeUnit.MILLISECONDS).execute(new LoadVideoTask(this, new MediaLoadCallback() {
            public void onResult(final List<MediaFile> files) {
                RecordActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        secondFragment.setData(files);
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        }));
        ThreadManager.getCalculator().schedule(800, TimeUnit.MILLISECONDS).execute(new LoadGifTask(new MediaLoadCallback() {
            public void onResult(final List<MediaFile> files) {
                RecordActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        thirdFragment.setData(files);
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        }));
    }

    /**
     * Loads at once if DeviceCheck reports storage permission; otherwise a non-cancelable
     * explanation comes first, and "later" closes it without loading anything.
     */
    private void requestStoragePermission() {
        if (DeviceCheck.hasStoragePermission(this)) {
            loadMediaData();
        } else {
            AlertDialogBuilder.show(this, R.string.storage_permission, R.string.storage_permission_content).setCancelable(false).setOkButton(R.string.authorize, new OnDialogButtonListener() {
                public boolean onClick(BaseDialog dialog, View v) {
                    // Only MANAGE_EXTERNAL_STORAGE is requested; a grant leads straight to
                    // loading.
                    XXPermissions.with(RecordActivity.this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
                        public void onGranted(List<String> permissions, boolean never) {
                            loadMediaData();
                        }

                        public void onDenied(List<String> permissions, boolean never) {
                            // When never is true, a toast is shown and the permission settings
                            // page is opened; otherwise a denied dialog is shown and nothing
                            // loads.
                            if (never) {
                                ToastUtil.show(MApplication.getInstance(), getString(R.string.storage_permission_content));
                                XXPermissions.startPermissionActivity(RecordActivity.this, permissions);
                                return;
                            }
                            new ConfirmDialog().showPermissionDenied(RecordActivity.this);
                        }
                    });
                    return false;
                }
            }).setCancelButton(R.string.later, new OnDialogButtonListener() {
                public boolean onClick(BaseDialog dialog, View v) {

                    return false;
                }
            });
        }
    }

    /**
     * Resets every tab title to 17sp and then enlarges the selected one to 20sp, so exactly one
     * title stands out; position must be a valid tab index.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTitleView(i).setTextSize(17f);
        }
        tabLayout.getTitleView(position).setTextSize(20f);
    }

    @Override
    protected void initData() {
        requestStoragePermission();
    }

    /**
     * Builds the three pages and starts on the tab given by the "TYPE" extra.
     */
    @Override
    protected void initView() {
        currentTab = getIntent().getIntExtra("TYPE", 0);
        Toolbar myToolBar = findViewById(R.id.toolBar);
        myToolBar.setTitle(R.string.text_tj);
        setSupportActionBar(myToolBar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tabLayout = findViewById(R.id.slidingTabLayout);
        viewPager = findViewById(R.id.hackyViewPager);
        // A limit of 3 keeps all three fragments alive, so each keeps the list loadMediaData gave
        // it even while off screen.
        viewPager.setOffscreenPageLimit(3);
        MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(this, getSupportFragmentManager());
        firstFragment = MediaListFragment.newInstance(0);
        secondFragment = MediaListFragment.newInstance(1);
        thirdFragment = MediaListFragment.newInstance(2);
        pagerAdapter.addFragment(firstFragment, 0);
        pagerAdapter.addFragment(secondFragment, 1);
        pagerAdapter.addFragment(thirdFragment, 2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Registered before setCurrentTab so that jumping to the requested tab also updates
        // currentTab and the highlight.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTab = position;
                highlightTab(position);
            }
        });
        tabLayout.setCurrentTab(currentTab);
        // Called explicitly because opening on page 0, which is already current, fires no
        // page-change callback.
        highlightTab(currentTab);
    }

    protected int bindLayout() {
        return R.layout.activity_record;
    }

    /**
     * In selection mode, back only leaves selection mode, posts the same FileDeletedEvent used
     * when entering it, and rebuilds the menu; otherwise the screen closes.
     */
    public void onBackPressed() {
        if (MediaSelectionManager.getInstance().isSelectionMode()) {
            MediaSelectionManager.getInstance().setSelectionMode(false);
            EventBus.getDefault().post(new FileDeletedEvent());
            invalidateOptionsMenu();
            return;
        }
        finish();
    }

    /**
     * Items are addressed by position: item 0 shows only outside selection mode and items 1 to 3
     * only inside it, so menu_record must keep at least four items in that order.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        if (MediaSelectionManager.getInstance().isSelectionMode()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
        }
        return true;
    }

    /**
     * The selection manager is a singleton, so its mode is cleared here so the next screen using
     * it does not start in selection mode.
     */
    protected void onDestroy() {
        MediaSelectionManager.getInstance().setSelectionMode(false);
        super.onDestroy();
    }

    /**
     * Toggles clickability of each tab title and swiping on the pager together, so when disabled
     * the user cannot change pages by either route.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPagerTabState(PagerStateEvent event) {
        // 设置顶部 TabLayout 的可点击状态
        LinearLayout tabLayoutChild = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayoutChild.getChildCount(); i++) {
            // The cast above assumes the tab layout's first child is the LinearLayout that holds
            // one view per tab.
            tabLayoutChild.getChildAt(i).setClickable(event.enabled);
        }
        viewPager.setPagingEnabled(event.enabled);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.selectionMode) {
            // Entering selection mode does not rebuild the menu here; the menu changes once it is
            // invalidated, such as on a MenuRefreshEvent.
            MediaSelectionManager.getInstance().setSelectionMode(true);
            EventBus.getDefault().post(new FileDeletedEvent());
        } else if (item.getItemId() == R.id.selectAll) {
            // Carries currentTab so "select all" can be tied to the visible page.
            EventBus.getDefault().post(new TabSwitchEvent(currentTab));
        } else if (item.getItemId() == R.id.deleteSelected) {
            final List<MediaFile> selectedFiles = MediaSelectionManager.getInstance().getSelectedList();
            // A null or empty selection only shows a warning.
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                dialogHelper.showDeleteDialog(this, selectedFiles, new OnDialogButtonListener() {
                    public boolean onClick(BaseDialog dialog, View v) {
                        // After confirmation, the selection is announced, selection mode is ended,
                        // and deletion runs on an IO thread with a warning toast.
                        EventBus.getDefault().post(new SharedFilesEvent(selectedFiles));
                        MediaSelectionManager.getInstance().setSelectionMode(false);
                        ThreadManager.getIO().execute(new FileDeleteTask(RecordActivity.this, selectedFiles));
                        ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.deleting));
                        return false;
                    }
                });
            } else {
                ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.start_select_file));
            }
        } else if (item.getItemId() == R.id.shareSelected) {
            final List<MediaFile> selectedFiles = MediaSelectionManager.getInstance().getSelectedList();
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                DialogHelper.showListDialog(this, getString(R.string.share_option), new String[]{getString(R.string.individual_shares), getString(R.string.compressed_shares)}, new ChoiceListener() {
                    @Override
                    public void onChoice(String title, int index) {
                        if (index == 0) {
                            // Individual sharing is capped at 200 paths; e.g. 201 selected files
                            // shows a warning and shares nothing.
                            if (selectedFiles.size() <= 200) {
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < selectedFiles.size(); i++) {
                                    list.add(selectedFiles.get(i).getPath());
                                }
                                ShareUtil.shareFiles(RecordActivity.this, list);
                            } else {
                                ToastUtil.showWarning(RecordActivity.this, getString(R.string.max_200));
                            }
                        } else if (index == 1) {
                            LoadingDialog2.show(RecordActivity.this, getString(R.string.waitting));
                            // Zips on an IO thread: each file is copied into a fresh cache folder
                            // named by a generated name, the folder is zipped to a sibling ".zip",
                            // and only that archive is shared.
                            ThreadManager.getIO().execute(new Runnable() {
                                public void run() {
                                    String filePath = FileUtil.generateFileName();
                                    String outPath = CacheDirUtil.getCacheDir() + "/" + filePath;
                                    if (!new File(outPath).exists()) {
                                        new File(outPath).mkdirs();
                                    }
                                    String outZip = CacheDirUtil.getCacheDir() + "/" + filePath + ".zip";
                                    for (int i = 0; i < selectedFiles.size(); i++) {
                                        FileUtil.copyFile(new File(selectedFiles.get(i).getPath()), new File(outPath + "/" + FileUtil.getFileName(selectedFiles.get(i).getPath())));
                                    }
                                    try {
                                        ZipUtil.zipFolder(outPath, outZip);
                                        LoadingDialog.dismissLoading();
                                        List<String> paths = Arrays.asList(outZip);
                                        ShareUtil.shareFiles(RecordActivity.this, paths);
                                    } catch (Exception e) {
                                        RecordActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                LoadingDialog.dismissLoading();
                                                ToastUtil.showError(MApplication.getInstance(), getString(R.string.zip_error));
                                            }
                                        });
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                ToastUtil.showWarning(this, getString(R.string.start_select_file));
            }
        }
        return true;
    }

    /**
     * Reruns the permission check and, once access is confirmed, reloads all three pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadMediaDataEvent(MediaReloadEvent event) {
        initData();
    }

    /**
     * Rebuilding the menu makes onCreateOptionsMenu read selection mode again and switch which
     * items are visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMenuEvent(MenuRefreshEvent event) {
        invalidateOptionsMenu();
    }
}
