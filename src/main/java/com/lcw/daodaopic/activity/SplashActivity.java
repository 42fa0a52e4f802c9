/*
 * Routes app launch through an optional splash image. bindLayout sends the user to the protocol
 * screen or straight to the main screen unless the user isn't VIP and a stored splash config
 * exists, parses, has content and is marked shown. When the splash stays, initView shows one
 * randomly chosen entry's image, read from the cache file if present or else from the network
 * while it downloads into the cache. initData then starts a countdown that opens the main screen
 * when it ends. The skip button and onDestroy cancel that timer.
 */
package com.lcw.daodaopic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.SplashBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.Random;

import helper.ConfigManager;
import helper.UserManager;

import net.csdn.roundview.RoundTextView;

import util.CacheDirUtil;
import util.FileUtil;

import top.tordedor.foundation.utils.GsonUtil;

public class SplashActivity extends DdpActivity {

    private RoundTextView skipButton;

    private ImageView splashImage;

    private SplashBean splashBean;

    private CountDownTimer countDownTimer;

    /**
     * Default delay, replaced by the config's delay time in initData before the countdown starts.
     */
    private long delayMillis = 3 * 1000;

    /**
     * The routing happens here. A layout id is still returned on every path, even after finish(),
     * because the method must return one.
     */
    @Override
    protected int bindLayout() {
        setTheme(R.style.SplashTheme);
        if (!ConfigManager.isProtocolAgreed()) {
            ProtocolActivity.start(this);
            finish();
        } else {
            String json = ConfigManager.getParam("PARAMS_SPLASH_CONTENT");
            if (TextUtils.isEmpty(json) || UserManager.isVip()) {
                startActivity(new Intent(this, NewMainActivity.class));
                finish();
                return R.layout.activity_splash;
            }
            splashBean = GsonUtil.gsonToBean(json, SplashBean.class);
            // A config with a null or empty content list is treated like no config, so later code
            // can index content without a size check.
            if (splashBean != null && (splashBean.getContent() == null || splashBean.getContent().isEmpty())) {
                splashBean = null;
            }
            if (splashBean == null || !splashBean.isShown()) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                startActivity(new Intent(this, NewMainActivity.class));
                finish();
            }
        }
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        mImmersionBar
                .reset()
                .navigationBarColor(R.color.theme_color)
                .fitsSystemWindows(false)
                .fullScreen(true)
                .init();
        skipButton = findViewById(R.id.splash_skipButton);
        splashImage = findViewById(R.id.splash_image);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                startActivity(new Intent(SplashActivity.this, NewMainActivity.class));
                finish();
            }
        });
        if (splashBean != null && splashBean.isShown()) {
            int position;
            // A config without content is dropped before this, so size is at least 1 here.
            int size = splashBean.getContent().size();
            Random random = new Random();
            position = random.nextInt(size);
            final String httpUrl = splashBean.getContent().get(position).getImageUrl();
            // The cache file name comes from the URL, so the same image URL maps to the same file
            // across launches.
            final String filePath = CacheDirUtil.getCacheDir() + '/' + FileUtil.getFileName(httpUrl);

            // If the file isn't cached yet, Glide shows the remote image now while OkGo downloads
            // it, tagged with the URL; once the file is saved, the image is reloaded from it.
            if (!new File(filePath).exists()) {
                // The isDestroyed checks keep Glide from loading into a destroyed screen,
                // including when the download finishes after the user has left.
                if (!isDestroyed()) {
                    Glide
                            .with(MApplication.getInstance())
                            .load(httpUrl)
                            .into(splashImage);
                }

                // 缓存图片
                OkGo
                        .<File>get(httpUrl)
                        .tag(httpUrl)
                        .execute(new FileCallback(CacheDirUtil.getCacheDir(), FileUtil.getFileName(httpUrl)) {
                            @Override
                            public void onSuccess(Response<File> response) {
                                if (!isDestroyed()) {
                                    Glide
                                            .with(MApplication.getInstance())
                                            .load(filePath)
                                            .into(splashImage);
                                }
                            }

                        });
            } else {
                if (!isDestroyed()) {
                    Glide
                            .with(MApplication.getInstance())
                            .load(filePath)
                            .into(splashImage);
                }
            }

            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the entry's link, using the same random index as the image; an
                    // empty link does nothing.
                    String url = splashBean.getContent().get(position).getHttpUrl();
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            });
        }
    }


    @Override
    protected void initData() {
        if (splashBean != null && splashBean.isShown()) {
            delayMillis = splashBean.getDelayTime();
            // The timer ticks every 300 ms, and each tick shows whole seconds via +1000 and
            // integer division: 2700 ms left shows 3, and 300 ms left shows 1.
            countDownTimer = new CountDownTimer(delayMillis, 300) {
                @Override
                public void onTick(long millisUntilFinished) {
                    skipButton.setText("跳过 " + (millisUntilFinished + 1000) / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // isFinishing prevents a second launch of the main screen when this screen is
                    // already closing.
                    if (!isFinishing()) {
                        startActivity(new Intent(SplashActivity.this, NewMainActivity.class));
                        finish();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
