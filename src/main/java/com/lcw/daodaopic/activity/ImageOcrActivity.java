/*
 * Lets a user run text recognition on one local image and pick recognised lines by tapping or
 * smearing over boxes drawn on it. initData loads the image from the path extra on an IO thread,
 * scales it to fit the drawing view and writes the scaled copy back over the same file. That file
 * is what gets uploaded, so the returned box coordinates match the bitmap that is drawn. The
 * result button uploads the file, posts its URL for recognition and fills wordsResults; once the
 * list is filled, the same button opens the result screen with the list serialised to JSON. The
 * touch handlers and the toggle button change only the selected flags in wordsResults, then call
 * drawResultBoxes, which repaints every box onto a fresh copy of the bitmap.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.BaiDuOcrEntity;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.view.DrawableView;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.ImageSelectedEvent;

import helper.ResponseDecoder;
import helper.UploadUtil;
import helper.UrlBuilder;
import helper.UserManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedTextView;

/**
 * 图片文字识别界面
 */
public class ImageOcrActivity extends DdpActivity {

    /**
     * Its click handler starts an upload while wordsResults is empty and opens the result screen
     * once it holds entries; its text changes after a successful recognition.
     */
    private PressedTextView resultButton;
    private DrawableView drawView;
    private String imagePath;
    /**
     * Holds the decoded image until the view is measured, then its scaled copy; drawResultBoxes
     * copies it rather than drawing on it, so it stays free of boxes.
     */
    private Bitmap bitmap;
    /**
     * Recognised lines with their boxes and selected flags; replaced as a whole on each successful
     * recognition and shared by the touch, toggle, result and drawing code.
     */
    private List<BaiDuOcrEntity.WordsResult> wordsResults = new ArrayList<>();

    @Override
    protected int bindLayout() {
        return 2131492943;
    }

    @Override
    protected void initData() {
        //获取图片路径
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        // The dialog is dismissed once the bitmap has been loaded; if loading throws, it is
        // dismissed and the screen is closed.
        LoadingDialog2.show(this, getString(2131820802));
        // A blank path, or a file that does not exist, closes the screen without loading anything.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Decoding runs on the IO thread; any exception thrown here or before the
                        // UI post is caught below and ends the screen.
                        bitmap = ImageUtil.getBitmap(ImageOcrActivity.this, imagePath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posting to the view defers sizing until after layout, so
                                // getWidth and getHeight return measured sizes; the dismiss on the
                                // following line runs before this posted runnable does.
                                drawView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawView.getLayoutParams();
                                        //计算缩放大小
                                        int measuredWidth = drawView.getWidth();
                                        int measuredHeight = drawView.getHeight();
                                        int width = bitmap.getWidth();
                                        int height = bitmap.getHeight();
                                        // The smaller ratio fits the whole image inside the view
                                        // with its aspect kept, e.g. a 3000x2000 image in a
                                        // 1080x1500 view gives min(0.36, 0.75) = 0.36, so the view
                                        // is resized to 1080x720.
                                        float minScale = Math.min((measuredWidth * 1.0f / width), (measuredHeight * 1.0f / height));
                                        layoutParams.width = ((int) (width * minScale));
                                        layoutParams.height = ((int) (height * minScale));
                                        drawView.setLayoutParams(layoutParams);
                                        //重新设置图片
                                        bitmap = BitmapUtil.scaleBitmap(bitmap, minScale);
                                        drawView.setImageBitmap(bitmap);
                                        //保存缩放后的图片
                                        BitmapUtil.saveBitmapFile(bitmap, imagePath, Bitmap.CompressFormat.JPEG, 100);
                                    }
                                });
                                LoadingDialog.dismissLoading();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(2131820657);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_tishi)).setText("温馨提示：文字识别（OCR）为实验功能，优先对高级版用户开放。");
        drawView = findViewById(R.id.draw_view);
        // Smearing only ever selects: each box containing a reported point is marked selected and
        // none is cleared, so dragging across lines gathers them.
        drawView.setTouchMoveListener(new DrawableView.TouchMoveListener() {
            @Override
            public void onTouchMove(float x, float y) {
                for (BaiDuOcrEntity.WordsResult wordsResult : wordsResults) {
                    BaiDuOcrEntity.WordsResult.Location location = wordsResult.getLocation();
                    int left = location.getLeft();
                    int top = location.getTop();
                    int width = location.getWidth();
                    int height = location.getHeight();
                    if (x >= left && x <= left + width && y >= top && y <= top + height) {
                        wordsResult.setSelected(true);
                    }
                }
                drawResultBoxes();
            }
        });
        //全选或取消全选
        findViewById(R.id.btn_reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any entry is selected the click clears all of them, otherwise it selects all;
                // e.g. with one of three selected, one click clears all three and a second click
                // selects all three. With no entries it only redraws.
                boolean existSelect = false;
                for (BaiDuOcrEntity.WordsResult wordsResult : wordsResults) {
                    if (wordsResult.isSelected()) {
                        existSelect = true;
                        break;
                    }
                }
                for (BaiDuOcrEntity.WordsResult wordsResult : wordsResults) {
                    if (existSelect) {
                        wordsResult.setSelected(false);
                    } else {
                        wordsResult.setSelected(true);
                    }
                }
                drawResultBoxes();
            }
        });
        //识别文字/查看结果
        resultButton = findViewById(R.id.btn_result);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: not logged in opens login, not VIP shows a toast and opens
                // the VIP page, and only then is recognition or the result screen reached.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(ImageOcrActivity.this);
                } else {
                    if (!UserManager.isVip()) {
                        //打开VIP页面
                        ToastUtil.show(MApplication.getInstance(), getString(2131821576));
                        OpenVipActivity.start(ImageOcrActivity.this);
                        return;
                    }
                    // An empty list means recognition has produced no lines yet, so the click
                    // uploads; otherwise the whole list, selected flags included, is passed so the
                    // result screen can tell which lines were picked.
                    if (wordsResults.isEmpty()) {
                        uploadImage(imagePath);
                    } else {
                        //查看结果
                        ImageOcrResultActivity.start(ImageOcrActivity.this, GsonUtil.beanToGson(wordsResults));
                    }
                }
            }
        });
        //文字识别涂抹选择
        drawView.setOnTouchListener(new View.OnTouchListener() {

            private int downX;
            private int downY;
            private int upX;
            private int upY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ((int) motionEvent.getX());
                        downY = ((int) motionEvent.getY());
                        break;
                    // A tap toggles every box that contains the point where the finger lifts, so a
                    // point inside two overlapping boxes flips both.
                    case MotionEvent.ACTION_UP:
                        upX = ((int) motionEvent.getX());
                        upY = ((int) motionEvent.getY());
                        for (BaiDuOcrEntity.WordsResult wordsResult : wordsResults) {
                            BaiDuOcrEntity.WordsResult.Location location = wordsResult.getLocation();
                            int left = location.getLeft();
                            int top = location.getTop();
                            int width = location.getWidth();
                            int height = location.getHeight();
                            if (upX >= left && upX <= left + width && upY >= top && upY <= top + height) {
                                if (wordsResult.isSelected()) {
                                    wordsResult.setSelected(false);
                                } else {
                                    wordsResult.setSelected(true);
                                }
                            }
                        }
                        // Before recognition there are no boxes to hit, so a lift only shows a
                        // warning that recognition must run first.
                        if (wordsResults.isEmpty()) {
                            ToastUtil.showWarning(MApplication.getInstance(), "请先进行文字识别喵～");
                        }
                        drawResultBoxes();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still receives it.
                return false;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // Only the first picked file is used; its path replaces the one that a later upload reads.
        imagePath = event.mediaFiles.get(0).getPath();
        ImageUtil.loadImage(drawView, imagePath);

    }

    private void uploadImage(String imagePath) {
        // The file is uploaded under the aiocr tag, and only the returned URL is passed on to
        // recognition.
        UploadUtil.upload(ImageOcrActivity.this, imagePath, "aiocr", new UploadCallback() {

            @Override
            public void onUploaded(String url) {
                //执行识别操作
                recognizeImage(url);
            }
        });
    }

    /**
     * 跳转
     */
    public static void start(Activity activity, String imagePath) {
        // The path travels as the IMAGE_PATH extra that initData reads.
        Intent intent = new Intent(activity, ImageOcrActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    /**
     * 识别图片上的文字
     */
    private void recognizeImage(String url) {
        // An empty URL from the upload stops here with an error toast and no request.
        if (!TextUtils.isEmpty(url)) {
            LoadingDialog2.show(this, getString(2131820802));
            Map<String, String> params = new HashMap<>();
            params.put("imageUrl", url);
            new HttpUtil().doPost(UrlBuilder.build(ApiUrls.IMAGE_OCR), params, new StringCallBack() {
                @Override
                public void onFailed(String e) {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccess(String response) {
                    // The response is decoded and parsed into a wrapper, and the wrapper's data
                    // string is parsed a second time into the recognition entity.
                    String decode = ResponseDecoder.decode(response);
                    StringEntity stringEntity = GsonUtil.gsonToBean(decode, StringEntity.class);
                    if (stringEntity != null) {
                        BaiDuOcrEntity baiDuOcrEntity = GsonUtil.gsonToBean(stringEntity.getData(), BaiDuOcrEntity.class);
                        // Only a non-empty list of lines replaces wordsResults; a null or empty
                        // result keeps any earlier entries and shows a warning instead.
                        if (baiDuOcrEntity != null && baiDuOcrEntity.getWords_result() != null && !baiDuOcrEntity.getWords_result().isEmpty()) {
                            wordsResults.clear();
                            wordsResults.addAll(baiDuOcrEntity.getWords_result());
                            drawResultBoxes();
                            // From here on the button opens the result screen instead of uploading
                            // again, since wordsResults is no longer empty.
                            resultButton.setText("查看文字");
                        } else {
                            //没识别到文字
                            ToastUtil.showWarning(MApplication.getInstance(), "未识别到文字喵～");
                        }
                    }
                    // Dismissed whether or not lines were found, including when the wrapper fails
                    // to parse.
                    LoadingDialog.dismissLoading();
                }
            });
        } else {
            ToastUtil.showError(MApplication.getInstance(), getString(2131821556));
        }
    }

    /**
     * 画识别区域
     */
    private void drawResultBoxes() {
        // Wrapped in runOnUiThread so a caller on any thread can trigger the repaint, which
        // touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drawing on a mutable copy keeps the base bitmap unmarked, so each call repaints
                // all boxes from scratch and a deselected box leaves no trace.
                Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(copyBitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                for (int i = 0; i < wordsResults.size(); i++) {
                    BaiDuOcrEntity.WordsResult.Location location = wordsResults.get(i).getLocation();
                    // Boxes arrive as left, top, width and height; e.g. left 10, top 20, width
                    // 100, height 30 gives the rectangle from 10,20 to 110,50.
                    Rect rect = new Rect(location.getLeft(), location.getTop(), location.getLeft() + location.getWidth(), location.getTop() + location.getHeight());
                    // Selected lines are filled and the others outlined with a 4-pixel stroke;
                    // style and colour are set on every pass because one paint is shared across
                    // the loop.
                    if (wordsResults.get(i).isSelected()) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(getResources().getColor(top.tordedor.foundation.R.color.blue_66_108ee9));
                    } else {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(getResources().getColor(com.king.app.dialog.R.color.colorAccent));
                    }
                    canvas.drawRect(rect, paint);
                }
                drawView.setImageBitmap(copyBitmap);
            }
        });
    }
}
