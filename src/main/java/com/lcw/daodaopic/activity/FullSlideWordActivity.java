/*
 * Full-screen marquee that scrolls one line of text from right to left, repeating without end.
 * start passes the text, size, speed, colours and orientation as intent extras. initView finds the
 * views and hides the system bars. initData uses those views, so it relies on initView having run
 * first; it applies the extras and starts the animation.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.gyf.immersionbar.BarHide;
import com.lcw.daodaopic.R;

import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.ScreenUtil;

public class FullSlideWordActivity extends DdpActivity {

    private View canvasView;
    private TextView textView;

    public static void start(Activity activity, String words, int fontSize, int duration, int textColor, int canvasColor, int orientation) {
        Intent intent = new Intent(activity, FullSlideWordActivity.class);
        intent.putExtra("TEXT", words);
        intent.putExtra("TEXT_SIZE", fontSize);
        intent.putExtra("TEXT_SPEED", duration);
        intent.putExtra("TEXT_COLOR", textColor);
        intent.putExtra("CANVAS_COLOR", canvasColor);
        intent.putExtra("CANVAS_ORIENTATION", orientation);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return 2131492906;
    }

    @Override
    protected void initData() {
        String text = getIntent().getStringExtra("TEXT");
        // The size is in pixels because it is applied with COMPLEX_UNIT_PX below. The default is
        // 60dp converted to pixels.
        int textSize = getIntent().getIntExtra("TEXT_SIZE", DisplayUtil.dip2px(this, 60));
        // TEXT_SPEED becomes the duration of one pass in milliseconds, so a larger value scrolls
        // more slowly.
        int textSpeed = getIntent().getIntExtra("TEXT_SPEED", DisplayUtil.dip2px(this, 3000));
        int textColor = getIntent().getIntExtra("TEXT_COLOR", Color.WHITE);
        int canvasColor = getIntent().getIntExtra("CANVAS_COLOR", Color.BLACK);
        int orientation = getIntent().getIntExtra("CANVAS_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setRequestedOrientation(orientation);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        canvasView.setBackgroundColor(canvasColor);
        // Measures the text with the size just set. The animation can then end exactly when the
        // text's last character leaves the left edge.
        float tvLen = textView.getPaint().measureText(textView.getText().toString());
        // Moves the text from x = screen width, just off the right edge, to x = -text width, just
        // off the left edge. For example, on a 1080px screen with 600px of text, each pass travels
        // 1680px.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                ScreenUtil.getScreenWidth(this), -tvLen,
                0, 0);
        translateAnimation.setDuration(textSpeed);
        translateAnimation.setRepeatCount(Integer.MAX_VALUE);
        textView.setAnimation(translateAnimation);
        translateAnimation.start();
    }

    @Override
    protected void initView() {
        canvasView = findViewById(R.id.canvas_layout);
        textView = findViewById(R.id.text_view);
        mImmersionBar.reset().titleBar(canvasView).transparentStatusBar().transparentNavigationBar()
                .fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }
}
