package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.MediaPickerAdapter;
import com.lcw.daodaopic.adapter.MediaPickerPreAdapter;
import com.lcw.daodaopic.entity.MediaFile;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;
import event.ImageSelectedEvent;
import helper.ImageCountUtil;
import helper.StoragePaths;
import selection.MediaSelectionManager;
import top.tordedor.foundation.manager.ThreadManager;
import util.CacheDirUtil;
import util.FileUtil;
import util.MediaDataHolder;
import util.MediaFileUtil;
import util.ToastUtil;
import top.tordedor.foundation.utils.GsonUtil;

/**
 * The media picker most tools take their input from. It lists the device's media of one kind
 * (the mode: 0 still images, 1 videos, 2 GIFs, 3 all images, 4 images and videos), newest first,
 * from the media store (or, where there is none, from a walk of the shared storage), and lets
 * the user tick up to a limit, in order; the picked files show in a strip at the bottom where they
 * can be reordered or dropped. On confirm it opens the tool that the request's type tag names
 * with the picked files, or, for a tag with no tool of its own, posts an
 * {@link ImageSelectedEvent} with the tag to the screen that asked. A request with a crop size
 * ({@link #startWithSize}) and the crop tools first crop the picked image with uCrop.
 */
public class MediaPickerActivity extends DdpActivity {

    /**
     * The values callers pass as the mode of start(); they are also what accepts() switches on.
     */
    private static final int MODE_IMAGE = 0;
    private static final int MODE_VIDEO = 1;
    private static final int MODE_GIF = 2;
    private static final int MODE_IMAGE_ALL = 3;
    private static final int MODE_IMAGE_VIDEO = 4;

    /**
     * Intent keys; callers outside this class may use the same strings.
     */
    private static final String EXTRA_TYPE = "TYPE";
    private static final String EXTRA_MAX_COUNT = "max_selected_num";
    private static final String EXTRA_MODE = "MEDIA_MODE";
    private static final String EXTRA_CROP_WIDTH = "CROP_WIDTH";
    private static final String EXTRA_CROP_HEIGHT = "CROP_HEIGHT";

    /** Crop tools: the cropped image is the result and is saved to the image folder. */
    private static final String TYPE_COMPRESS_CROP = "TYPE_IMAGE_COMPRESS_CROP";
    /**
     * The string as callers send it; it must match exactly for the crop flow to apply.
     */
    private static final String TYPE_CUSTOM_CUT_RATIO = "TYPE_IMAGE_CUSTOM_CUT_RADIO";

    /**
     * A shared selection that other screens, such as the preview, also change; this is why
     * onResume rereads it.
     */
    private final MediaSelectionManager selection = MediaSelectionManager.getInstance();
    /**
     * The grid's backing list; it is only replaced on the UI thread once loading ends.
     */
    private final List<MediaFile> mediaFiles = new ArrayList<>();
    /**
     * This screen's copy of the selection for the strip. Dragging reorders this copy, and the new
     * order is written back when a drag ends.
     */
    private final List<MediaFile> selectedFiles = new ArrayList<>();

    private String type;
    private int mode;
    private float cropWidth;
    private float cropHeight;

    private MediaPickerAdapter adapter;
    private MediaPickerPreAdapter selectedAdapter;
    private TextView emptyView;
    private Button confirmButton;

    /**
     * Opens the picker.
     *
     * @param mode     0 still images, 1 videos, 2 GIFs, 3 all images (GIFs too), 4 images and videos
     * @param type     the request's tag: it names the tool to open, or comes back in the event
     * @param maxCount how many files may be ticked
     */
    public static void start(Activity activity, int mode, String type, int maxCount) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivity(intent);
    }

    /**
     * Picks one image and crops it to the aspect ratio width:height (free crop when either is 0)
     * before it is handed on under the tag.
     */
    public static void startWithSize(Activity activity, String type, float width, float height) {
        // One file only, since the crop takes a single image. The crop extras are always present,
        // so needsCrop() is true even for 0 × 0, which means a free crop.
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_IMAGE);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_MAX_COUNT, 1);
        intent.putExtra(EXTRA_CROP_WIDTH, width);
        intent.putExtra(EXTRA_CROP_HEIGHT, height);
        activity.startActivity(intent);
    }

    /** Video to GIF over a chosen time range. */
    public static void startVideoToGifByTime(Activity activity) {
        start(activity, MODE_VIDEO, "TYPE_VIDEO_2_GIF", 1);
    }

    /** Video to GIF at a chosen frame rate. */
    public static void startVideoToGifByFps(Activity activity) {
        start(activity, MODE_VIDEO, "TYPE_VIDEO_2_GIF_FPS", 1);
    }

    /** Cutting a video by time: the frame screen, where a moment of the video is chosen and saved. */
    public static void startCutVideoByTime(Activity activity) {
        start(activity, MODE_VIDEO, "TYPE_VIDEO_CUT", 1);
    }

    /** Images to one GIF. */
    public static void startImage2Gif(Activity activity) {
        start(activity, MODE_IMAGE, "TYPE_IMAGE_2_GIF", ImageCountUtil.getMaxCount());
    }

    /** A GIF to its frames. */
    public static void startGif2Image(Activity activity) {
        start(activity, MODE_GIF, "TYPE_GIF_2_IMAGE", 1);
    }

    /**
     * One image for the grid split. The asking screen keeps the number of pieces and opens the
     * split itself when the "TYPE_IMAGE_SPILT" pick comes back.
     */
    public static void startImageSplit(Activity activity, int splitNum) {
        start(activity, MODE_IMAGE, "TYPE_IMAGE_SPILT", 1);
    }

    /**
     * One image for the QQ photo-wall split; as with {@link #startImageSplit}, the asking screen
     * keeps the number and handles the "TYPE_IMAGE_QQ_SPILT" pick.
     */
    public static void startQqSplit(Activity activity, int splitNum) {
        start(activity, MODE_IMAGE, "TYPE_IMAGE_QQ_SPILT", 1);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_media_picker;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.media_picker_toolbar);
        toolbar.setTitle(R.string.media_picker_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = findViewById(R.id.media_picker_empty);
        confirmButton = findViewById(R.id.media_picker_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        RecyclerView grid = findViewById(R.id.media_picker_list);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MediaPickerAdapter(R.layout.item_media_picker, mediaFiles, selection);
        grid.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                if (view.getId() == R.id.iv_photo) {
                    // The photo opens the preview of the whole list, where it can be ticked too.
                    MediaDataHolder.previewList = new ArrayList<>(mediaFiles);
                    MediaPreActivity.start(MediaPickerActivity.this, position, true);
                } else {
                    // The check (2131296766) and the selected overlay (2131296762) tick or untick.
                    toggleSelection(position);
                }
            }
        });

        RecyclerView strip = findViewById(R.id.media_picker_selected_list);
        strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new MediaPickerPreAdapter(R.layout.item_media_picker_pre, selectedFiles);
        strip.setAdapter(selectedAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(selectedAdapter));
        touchHelper.attachToRecyclerView(strip);
        // A long press on a picked file drags it to another place; the order is the pick order.
        selectedAdapter.enableDragItem(touchHelper, R.id.iv_photo, true);
        selectedAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Writes the dragged order back to the selection and redraws the grid so its pick
                // numbers follow.
                selection.setSelectedList(selectedFiles);
                adapter.notifyDataSetChanged();
            }
        });
        selectedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Drops taps on positions that are no longer in the list.
                if (position < 0 || position >= selectedFiles.size()) {
                    return;
                }
                if (view.getId() == R.id.iv_photo) {
                    MediaDataHolder.previewList = new ArrayList<>(selectedFiles);
                    MediaPreActivity.start(MediaPickerActivity.this, position, true);
                } else {
                    // The remove button (2131296762) drops the file from the selection.
                    selection.removeMedia(selectedFiles.get(position));
                    refreshSelection();
                }
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra(EXTRA_TYPE);
        // A switch on a null String throws, so a missing tag becomes "" and falls to the default
        // branch in openTool.
        if (type == null) {
            type = "";
        }
        // With no mode given, the picker lists still images.
        mode = intent.getIntExtra(EXTRA_MODE, MODE_IMAGE);
        cropWidth = intent.getFloatExtra(EXTRA_CROP_WIDTH, 0f);
        cropHeight = intent.getFloatExtra(EXTRA_CROP_HEIGHT, 0f);
        // The shared selection takes this request's limit (1 when absent) before anything reads
        // it.
        selection.startSelection(intent.getIntExtra(EXTRA_MAX_COUNT, 1));
        // Runs before loading so the button shows the count and limit right away.
        refreshSelection();
        loadMedia();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview may have changed the selection.
        refreshSelection();
    }

    /** Ticks or unticks the file at the grid position; past the limit a toast says so. */
    private void toggleSelection(int position) {
        // Null for a stale position, which is then ignored.
        MediaFile mediaFile = adapter.getMediaFileAt(position);
        if (mediaFile == null) {
            return;
        }
        if (selection.isSelected(mediaFile)) {
            selection.removeMedia(mediaFile);
        } else if (!selection.addMedia(mediaFile)) {
            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.media_picker_max_count));
            return;
        }
        refreshSelection();
    }

    /** Redraws the grid's numbers, the strip of picked files and the confirm button's count. */
    private void refreshSelection() {
        // A copy, not the selection's own list, so the strip's adapter holds this activity's list.
        selectedFiles.clear();
        selectedFiles.addAll(selection.getSelectedList());
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (confirmButton != null) {
            confirmButton.setText(getString(R.string.confirm) + " (" + selection.getSelectedCount() + "/"
                    + selection.getMaxCount() + ")");
        }
    }

    private void confirm() {
        List<MediaFile> picked = selection.getSelectedList();
        if (picked.isEmpty()) {
            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.start_select_file));
            return;
        }
        // Only the first picked file is cropped; any other picks are not passed on.
        if (needsCrop()) {
            startCrop(picked.get(0).getPath());
            return;
        }
        deliver(picked);
    }

    /** Opens the tool the tag names, or posts the pick for the screen that asked; then closes. */
    private void deliver(List<MediaFile> picked) {
        // Either a tool screen opens or the event is posted, never both; the picker closes in
        // either case.
        if (!openTool(picked)) {
            EventBus.getDefault().post(new ImageSelectedEvent(type, picked));
        }
        finish();
    }

    private boolean needsCrop() {
        // Checks for the extra rather than its value, so a request from startWithSize crops even
        // with sizes of 0.
        return isCropTool() || getIntent().hasExtra(EXTRA_CROP_WIDTH);
    }

    private boolean isCropTool() {
        return TYPE_COMPRESS_CROP.equals(type) || TYPE_CUSTOM_CUT_RATIO.equals(type);
    }

    /**
     * Starts uCrop on the picked image. The crop tools write the result to the image folder as a
     * saved file; the other requests write it to the scratch folder and hand it on.
     */
    private void startCrop(String path) {
        // Crop tools keep the cropped file as the saved result; other requests get a scratch file
        // in the cache folder.
        String dir = isCropTool() ? StoragePaths.getImageDir() : CacheDirUtil.getImageCacheDir();
        File output = new File(dir, FileUtil.generateFileName() + ".png");
        UCrop.Options options = new UCrop.Options();
        // PNG at quality 100, so the crop adds no lossy step before the next tool.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        UCrop crop = UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(output));
        // Both sides must be positive for a fixed ratio; otherwise the user crops freely.
        if (cropWidth > 0 && cropHeight > 0) {
            crop = crop.withAspectRatio(cropWidth, cropHeight);
        } else {
            options.setFreeStyleCropEnabled(true);
        }
        crop.withOptions(options).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a crop with no data, are ignored here.
        if (requestCode != UCrop.REQUEST_CROP || resultCode != RESULT_OK || data == null) {
            // A cancelled crop leaves the picker open with its selection.
            return;
        }
        Uri output = UCrop.getOutput(data);
        // With no output path the picker stays open with its selection.
        if (output == null || TextUtils.isEmpty(output.getPath())) {
            return;
        }
        String path = output.getPath();
        // For crop tools the cropped file is the end result. It is indexed for galleries and the
        // picker closes without opening a tool or posting an event.
        if (isCropTool()) {
            MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{path}, null);
            ToastUtil.showSuccess(MApplication.getInstance(), getString(R.string.saved_success));
            finish();
            return;
        }
        List<MediaFile> cropped = new ArrayList<>();
        // The single cropped file replaces the picks and goes through the same tag routing as an
        // uncropped pick.
        cropped.add(MediaFileUtil.fromPath(path));
        deliver(cropped);
    }

    /**
     * Opens the tool screen for the tags that have one.
     *
     * @return false for tags the asking screen handles itself (and tags with no tool in the app)
     */
    private boolean openTool(List<MediaFile> picked) {
        // Tools that take one file get the first pick only; the others get the whole list in pick
        // order.
        String path = picked.get(0).getPath();
        switch (type) {
            case "TYPE_IMAGE_RENAME":
            case "TYPE_IMAGE_QUICK_COMPRESS":
            case "TYPE_IMAGE_ROTATE":
            case "TYPE_IMAGE_INVERSE":
            case "TYPE_IMAGE_SKETCH":
            case "TYPE_IMAGE_OLDER":
            case "TYPE_IMAGE_MIRROR":
            case "TYPE_IMAGE_FORMAT_CONVERT":
                // These tags share the batch screen, which reads the tag to choose the action.
                ImageBatchActionActivity.start(this, picked, type);
                return true;
            case "TYPE_IMAGE_LONG_JIGSAW_VERTICAL":
                ImageLongJigsawActivity.start(this, "LONG_TYPE_VERTICAL", picked);
                return true;
            case "TYPE_IMAGE_LONG_JIGSAW_HORIZONTAL":
                ImageLongJigsawActivity.start(this, "LONG_TYPE_HORIZONTAL", picked);
                return true;
            case "TYPE_IMAGE_MOVIE":
                ImageLongJigsawActivity.start(this, "LONG_TYPE_MOVIE", picked);
                return true;
            case "TYPE_IMAGE_TEMPLATE_JIGSAW":
                ImageTemplateJigsawActivity.start(this, picked);
                return true;
            case "TYPE_IMAGE_SHAPE_TEMPLATE_JIGSAW":
                ImageShapeTemplateJigsawActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_POSTER":
                PosterMakerActivity.start(this, picked);
                return true;
            case "TYPE_IMAGE_MD5":
                UpdateMd5Activity.start(this, picked);
                return true;
            case "TYPE_IMAGE_CLEAR_EXIF":
                ImageExifEditActivity.start(this, picked);
                return true;
            case "TYPE_IMAGE_COMPRESS_COMPRESS":
                ImageCompressActivity.start(this, picked);
                return true;
            case "TYPE_IMAGE_COMPRESS_SCALE":
                ImageScaleActivity.start(this, picked);
                return true;
            case "TYPE_IMAGE_MARK":
                // The marker screen is given its output path here: a new JPEG name in the image
                // folder.
                ImageMarkerActivity.start(this, path, StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg");
                return true;
            case "TYPE_IMAGE_MOSAIC":
                ImageMosaicActivity.launch(this, picked);
                return true;
            case "TYPE_IMAGE_FILL":
                ImageBorderActivity.launch(this, path);
                return true;
            case "TYPE_IMAGE_WATER_MARK":
                // The camera watermark screen has no start(); it reads the picks as IMAGE_LIST.
                startActivity(new Intent(this, CameraWaterMarkActivity.class)
                        .putExtra("IMAGE_LIST", GsonUtil.beanToGson(picked)));
                return true;
            case "TYPE_IMAGE_WATER_MARK_LEICA":
                LeiCaWaterMarkActivity.launch(this, picked);
                return true;
            case "TYPE_IMAGE_WECHAT_SPILT":
                ImageWechatSplitActivity.start(this, picked);
                return true;
            case "TYPE_IMAGE_CLEAR_WATER_MARK":
                ImageClearWaterMarkActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_CUSTOM_SPILT":
                ImageCustomSplitActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_2_PDF":
                Image2PdfActivity.launch(this, picked);
                return true;
            case "TYPE_IMAGE_2_URL":
                Image2UrlActivity.launch(this, path);
                return true;
            case "TYPE_IMAGE_2_OCR":
                ImageOcrActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_MAKE_USER_HEADER":
                ImageUserHeaderActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_SEG_HAND":
                ImageSegHandActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
            case "TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR":
                // Both tags open the same screen, and the tag is passed on so it can tell them
                // apart.
                ImageSegActivity.start(this, null, path, type);
                return true;
            case "TYPE_IMAGE_2_GIF":
                Image2GifActivity.start(this, picked);
                return true;
            case "TYPE_GIF_2_IMAGE":
                Gif2ImageActivity.start(this, path);
                return true;
            case "TYPE_GIF_2_VIDEO":
                Gif2VideoActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_MIRROR_GIF":
                GifMirrorActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_ROTATE_GIF":
                GifRotateActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_BACK_GIF":
                GifBackActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_CROP_GIF":
                GifCropActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_COMPRESS_GIF":
                GifCompressActivity.start(this, path);
                return true;
            case "TYPE_IMAGE_WATER_MARK_GIF":
                GifWaterMarkActivity.launch(this, path);
                return true;
            case "TYPE_VIDEO_2_GIF":
            case "TYPE_VIDEO_2_GIF_FPS":
                Video2GifActivity.start(this, path);
                return true;
            case "TYPE_VIDEO_2_FRAME":
            case "TYPE_VIDEO_CUT":
                Video2FrameActivity.start(this, path);
                return true;
            default:
                // Tags such as "TYPE_IMAGE_SPILT" and "TYPE_IMAGE_QQ_SPILT" land here and go back
                // to the asking screen by event.
                return false;
        }
    }

    // ---- loading -------------------------------------------------------------------------------

    private void loadMedia() {
        LoadingDialog2.show(this, getString(R.string.loading_data));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaFile> found = queryMedia();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the finishing check, so the dialog never stays on
                        // screen.
                        LoadingDialog.dismissLoading();
                        // If the screen is closing when the query ends, the results are dropped.
                        if (isFinishing()) {
                            return;
                        }
                        mediaFiles.clear();
                        mediaFiles.addAll(found);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(mediaFiles.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The files of this picker's kind, newest first: the media store's images and/or videos, or,
     * when the media store cannot be asked or knows none, the files found on the shared storage.
     */
    private List<MediaFile> queryMedia() {
        List<MediaFile> result = new ArrayList<>();
        boolean queried = false;
        if (mode != MODE_VIDEO) {
            // The images table is asked in every mode except video only; GIFs are in it too and
            // are sorted out by accepts().
            queried = queryStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, result);
        }
        if (mode == MODE_VIDEO || mode == MODE_IMAGE_VIDEO) {
            // |= so an answer from either table counts as queried.
            queried |= queryStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, result);
        }
        // Falls back to walking the storage when neither table answered or nothing passed the
        // filters. Partial results are cleared first so the two sources are never mixed.
        if (!queried || result.isEmpty()) {
            result.clear();
            scanFolder(Environment.getExternalStorageDirectory(), result, 0);
        }
        // Both tables are merged, so the store's own ordering no longer holds and the list is
        // sorted again, newest first.
        Collections.sort(result, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile a, MediaFile b) {
                return Long.compare(b.getModified(), a.getModified());
            }
        });
        return result;
    }

    /** @return false when the media store gave no answer for this table */
    private boolean queryStore(Uri table, boolean video, List<MediaFile> out) {
        Cursor cursor = null;
        try {
            // A null projection asks for all columns; any column the table lacks has index -1 and
            // is skipped below.
            cursor = getContentResolver().query(table, null, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return false;
            }
            int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int mimeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int widthColumn = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
            int heightColumn = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
            int modifiedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            while (cursor.moveToNext()) {
                String path = dataColumn < 0 ? null : cursor.getString(dataColumn);
                // Rows with no path, of another kind, or whose file is gone are left out.
                if (TextUtils.isEmpty(path) || !accepts(path) || !new File(path).isFile()) {
                    continue;
                }
                MediaFile mediaFile = MediaFileUtil.fromPath(path);
                if (idColumn >= 0) {
                    Uri uri = ContentUris.withAppendedId(table, cursor.getLong(idColumn));
                    mediaFile.setUri(uri.toString());
                }
                if (nameColumn >= 0 && !TextUtils.isEmpty(cursor.getString(nameColumn))) {
                    mediaFile.setTitle(cursor.getString(nameColumn));
                }
                if (mimeColumn >= 0 && !TextUtils.isEmpty(cursor.getString(mimeColumn))) {
                    mediaFile.setMimeType(cursor.getString(mimeColumn));
                }
                // Size and date only replace what fromPath set when the store's value is positive.
                if (sizeColumn >= 0 && cursor.getLong(sizeColumn) > 0) {
                    mediaFile.setSize(cursor.getLong(sizeColumn));
                }
                if (widthColumn >= 0) {
                    mediaFile.setWidth(cursor.getInt(widthColumn));
                }
                if (heightColumn >= 0) {
                    mediaFile.setHeight(cursor.getInt(heightColumn));
                }
                if (modifiedColumn >= 0 && cursor.getLong(modifiedColumn) > 0) {
                    mediaFile.setModified(cursor.getLong(modifiedColumn));
                }
                // Duration is read only from the video table.
                if (video && durationColumn >= 0) {
                    mediaFile.setDuration(cursor.getLong(durationColumn));
                }
                out.add(mediaFile);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Walks a folder for files of this picker's kind, skipping hidden folders and Android/. */
    private void scanFolder(File dir, List<MediaFile> out, int depth) {
        File[] children = dir.listFiles();
        // listFiles() is null for unreadable folders. The start folder is depth 0, so files at
        // most nine levels down are found.
        if (children == null || depth > 8) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            // Hidden files and folders are skipped at every level; Android/ only directly under
            // the start folder.
            if (name.startsWith(".") || (depth == 0 && "Android".equals(name))) {
                continue;
            }
            if (child.isDirectory()) {
                scanFolder(child, out, depth + 1);
            } else if (child.length() > 0 && accepts(child.getAbsolutePath())) {
                out.add(MediaFileUtil.fromPath(child.getAbsolutePath()));
            }
        }
    }

    /** Whether a file belongs in this picker's list. */
    private boolean accepts(String path) {
        switch (mode) {
            case MODE_VIDEO:
                return MediaFileUtil.isVideo(path);
            case MODE_GIF:
                return MediaFileUtil.isGif(path);
            case MODE_IMAGE_ALL:
                return MediaFileUtil.isImage(path);
            case MODE_IMAGE_VIDEO:
                return MediaFileUtil.isImage(path) || MediaFileUtil.isVideo(path);
            default:
                // MODE_IMAGE and any unknown mode list images other than GIFs.
                return MediaFileUtil.isImage(path) && !MediaFileUtil.isGif(path);
        }
    }
}
