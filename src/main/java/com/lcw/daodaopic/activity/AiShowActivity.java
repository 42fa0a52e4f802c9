/*
 * Shows four before-and-after image comparisons, each in a SlideMaskView, plus links to another
 * screen and a web page. initView looks up the four views and posts a runnable to each. The
 * runnable runs once the view has been measured; it decodes a pair of drawables, shrinks the view
 * to the right-hand picture's aspect ratio inside its measured box, then hands both drawables to
 * the view. The options menu closes the screen on the up arrow and routes the other items to an
 * external viewer or OthersAppActivity.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.SlideMaskView;

/**
 * @Description AI功能集合
 */
public class AiShowActivity extends DdpActivity {


    /**
     * Each of the four fields is assigned in initView before its runnable is posted, so the posted
     * code always reads a looked-up view.
     */
    private SlideMaskView slideMaskFirst;
    private SlideMaskView slideMaskSecond;
    private SlideMaskView slideMaskThird;
    private SlideMaskView slideMaskFourth;

    /**
     * Convenience launcher; callers pass the current Activity and get a plain explicit intent with
     * no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, AiShowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        // Supplies the layout resource through the bindLayout hook of DdpActivity; every view
        // looked up in initView must exist in this layout.
        return R.layout.activity_ai_show;
    }

    @Override
    protected void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("AI图像智能处理");
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns this toolbar after setSupportActionBar, so the order
        // matters; the arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        slideMaskFirst = findViewById(R.id.slideMaskFirst);
        slideMaskSecond = findViewById(R.id.slideMaskSecond);
        slideMaskThird = findViewById(R.id.slideMaskThird);
        slideMaskFourth = findViewById(R.id.slideMaskFourth);

        findViewById(R.id.text_watermark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersAppActivity.start(AiShowActivity.this);
            }
        });

        // post defers the work until after layout, because getWidth and getHeight return 0 before
        // the view is measured, which would make the scale 0 and collapse the view.
        slideMaskFirst.post(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawableLeft = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_3));
                BitmapDrawable drawableRight = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_3_a));
                // 设置背景大小等适配
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideMaskFirst.getLayoutParams();
                int cWidth = slideMaskFirst.getWidth();
                int cHeight = slideMaskFirst.getHeight();
                //获取图片宽高
                int picWidth = drawableRight.getBitmap().getWidth();
                int picHeight = drawableRight.getBitmap().getHeight();
                // The 1.0f factor forces float division. Min of the two ratios fits the whole
                // picture inside the box without distortion: a 1000x800 box and a 500x500 picture
                // give scaleW 2.0, scaleH 1.6, scale 1.6, so the view becomes 800x800.
                float scaleW = 1.0f * cWidth / picWidth;
                float scaleH = 1.0f * cHeight / picHeight;
                float scale = Math.min(scaleW, scaleH);
                params.width = (int)(scale * picWidth);
                params.height = (int)(scale * picHeight);
                // Reassigning the params asks the parent to lay the view out again at the fitted
                // size.
                slideMaskFirst.setLayoutParams(params);

                // The drawables, arrow and white divider are set after resizing, so the view draws
                // into its final bounds.
                slideMaskFirst.setDrawableLeft(drawableLeft);
                slideMaskFirst.setDrawableRight(drawableRight);
                slideMaskFirst.setArrowVisible(true);
                slideMaskFirst.setDelimiterColor(Color.WHITE);
            }
        });

        // Same fit-and-assign steps as the first view, using the ic_ai_up_1 pair.
        slideMaskSecond.post(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawableLeft = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_1));
                BitmapDrawable drawableRight = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_1_a));
                // 设置背景大小等适配
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideMaskSecond.getLayoutParams();
                int cWidth = slideMaskSecond.getWidth();
                int cHeight = slideMaskSecond.getHeight();
                //获取图片宽高
                int picWidth = drawableRight.getBitmap().getWidth();
                int picHeight = drawableRight.getBitmap().getHeight();
                float scaleW = 1.0f * cWidth / picWidth;
                float scaleH = 1.0f * cHeight / picHeight;
                float scale = Math.min(scaleW, scaleH);
                params.width = (int)(scale * picWidth);
                params.height = (int)(scale * picHeight);
                slideMaskSecond.setLayoutParams(params);

                slideMaskSecond.setDrawableLeft(drawableLeft);
                slideMaskSecond.setDrawableRight(drawableRight);
                slideMaskSecond.setArrowVisible(true);
                slideMaskSecond.setDelimiterColor(Color.WHITE);
            }
        });

        // Same steps for the third view, with the ic_ai_up_2 pair.
        slideMaskThird.post(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawableLeft = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_2));
                BitmapDrawable drawableRight = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_2_a));
                // 设置背景大小等适配
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideMaskThird.getLayoutParams();
                int cWidth = slideMaskThird.getWidth();
                int cHeight = slideMaskThird.getHeight();
                //获取图片宽高
                int picWidth = drawableRight.getBitmap().getWidth();
                int picHeight = drawableRight.getBitmap().getHeight();
                float scaleW = 1.0f * cWidth / picWidth;
                float scaleH = 1.0f * cHeight / picHeight;
                float scale = Math.min(scaleW, scaleH);
                params.width = (int)(scale * picWidth);
                params.height = (int)(scale * picHeight);
                slideMaskThird.setLayoutParams(params);

                slideMaskThird.setDrawableLeft(drawableLeft);
                slideMaskThird.setDrawableRight(drawableRight);
                slideMaskThird.setArrowVisible(true);
                slideMaskThird.setDelimiterColor(Color.WHITE);
            }
        });

        // Same steps for the fourth view, with the ic_ai_up_5 pair.
        slideMaskFourth.post(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawableLeft = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_5));
                BitmapDrawable drawableRight = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(AiShowActivity.this.getResources(), R.drawable.ic_ai_up_5_a));
                // 设置背景大小等适配
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideMaskFourth.getLayoutParams();
                int cWidth = slideMaskFourth.getWidth();
                int cHeight = slideMaskFourth.getHeight();
                //获取图片宽高
                int picWidth = drawableRight.getBitmap().getWidth();
                int picHeight = drawableRight.getBitmap().getHeight();
                float scaleW = 1.0f * cWidth / picWidth;
                float scaleH = 1.0f * cHeight / picHeight;
                float scale = Math.min(scaleW, scaleH);
                params.width = (int)(scale * picWidth);
                params.height = (int)(scale * picHeight);
                slideMaskFourth.setLayoutParams(params);

                slideMaskFourth.setDrawableLeft(drawableLeft);
                slideMaskFourth.setDrawableRight(drawableRight);
                slideMaskFourth.setArrowVisible(true);
                slideMaskFourth.setDelimiterColor(Color.WHITE);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the about menu; its two item ids are the ones handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null){
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else if(item.getItemId() == R.id.about_action_settings) {
                // ACTION_VIEW lets the system pick an app able to show the web page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mp.weixin.qq.com/s/example"));
                startActivity(intent);
            } else if(item.getItemId() == R.id.about_action_web) {
                OthersAppActivity.start(this);
            }
        }
        // Returns true for every item, including unmatched ones, so the base class never sees menu
        // clicks from this screen.
        return true;
    }
}
