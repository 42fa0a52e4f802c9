/*
 * Hosts an in-app browser for capturing web pages as images or printing them. The toolbar menu
 * lets the user open a URL typed or pasted from the clipboard, switch the user agent and reload. A
 * "more" button offers printing or saving a screenshot of the visible page. The pageLoaded flag is
 * cleared by every navigation and set again in onPageFinished, and print and screenshot both wait
 * on it. The page title from the chrome client is cleaned of characters not allowed in file names
 * and then used as the print job name and the screenshot file name.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.MyWebView;

import listener.ChoiceListener;
import listener.OnDialogShowListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.Arrays;

import helper.ActivityConfig;
import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UrlParser;
import helper.UserAgent;
import helper.UserManager;

import org.apache.commons.lang3.StringUtils;

import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ClipBoardUtil;

public class ImageWebCaptureActivity extends DdpActivity {

    private ProgressBar progressBar;
    private MyWebView webView;

    /**
     * Last non-empty page title with file-name-breaking characters removed; it stays null until a
     * title arrives and may be replaced by a timestamp before saving.
     */
    private String pageTitle;
    /**
     * False from any openUrl or reloadPage call until onPageFinished; print and screenshot are
     * refused while it is false.
     */
    private boolean pageLoaded;

    /**
     * Read in onPageFinished; toggled by the floating button, which reloads so the new value takes
     * effect.
     */
    private boolean blockEnabled = true;

    private ConfirmDialog dialogHelper = new ConfirmDialog();

    /**
     * UA选择
     */
    private void showUserAgentDialog() {
        // List positions map to agents by index: 0 phone, 1 PC, 2 tablet. Each choice is saved as
        // the preference read in initView and applied to the live WebView.
        DialogHelper.showListDialog(this, getString(R.string.choice_ua), UserAgent.getAgentOptions(), new ChoiceListener() {
            @Override
            public void onChoice(String content, int index) {
                switch (index) {
                    case 0:
                        UserAgent.saveAgent(UserAgent.AGENT_PHONE);
                        webView.getSettings().setUserAgentString(UserAgent.AGENT_PHONE);
                        break;
                    case 1:
                        UserAgent.saveAgent(UserAgent.AGENT_PC);
                        webView.getSettings().setUserAgentString(UserAgent.AGENT_PC);
                        break;
                    case 2:
                        UserAgent.saveAgent(UserAgent.AGENT_TABLET);
                        webView.getSettings().setUserAgentString(UserAgent.AGENT_TABLET);
                        break;
                }
                // The "（当前）" marker is stripped from the chosen label so the toast names only the
                // agent.
                ToastUtil.show(MApplication.getInstance(), String.format(getString(R.string.tips_ua), content.replace("（当前）","")));
                // The new user agent only reaches the server on the next request, so the page is
                // reloaded.
                reloadPage();
            }
        });
    }

    /**截图保存**/
    private void saveScreenshot(){
        // Shown before capture because encoding and writing the JPEG run on a background thread;
        // every exit path below dismisses it.
        LoadingDialog2.show(this, R.string.saving_screenshot);

        try {
            // Only the WebView's current on-screen size is captured, starting at its scroll
            // position, so the result is the visible viewport. RGB_565 uses half the memory of
            // ARGB_8888, which the JPEG output does not need.
            Bitmap bitmap = captureView(webView, webView.getWidth(), webView.getHeight(), true, Bitmap.Config.RGB_565);

            // captureView returns null when the bitmap could not be allocated.
            if(bitmap == null){
                LoadingDialog.dismissLoading();
                ToastUtil.showLong(MApplication.getInstance(), getString(R.string.save_screenshot_failed));
                return;
            }

            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Builds "<image dir>/<title>(<generated name>).jpg". The title has already
                    // had whitespace and most reserved characters removed by the caller and
                    // onReceivedTitle; "/" is stripped again here.
                    String fileName = StoragePaths.getImageDir()
                            +"/"+pageTitle.replace("/","")
                            +"("+ FileUtil.generateFileName()+")"
                            +".jpg";

                    //保存到目录
                    BitmapUtil.saveBitmapFile(bitmap, fileName, Bitmap.CompressFormat.JPEG, 100);
                    // The bitmap is not used after saving, so its pixel memory is freed at once
                    // instead of waiting for garbage collection.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // Registers the new file with the media scanner so gallery apps can see it.
                    MediaFileUtil.scanFiles(ImageWebCaptureActivity.this, new String[]{fileName}, null);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is judged by the file on disk: a missing or empty file
                            // counts as failure, whatever happened inside the save call.
                            if(new File(fileName).length() > 0){
                                LoadingDialog.dismissLoading();
                                // On success the user is asked whether to open the saved-records
                                // screen; the negative button just closes the dialog.
                                dialogHelper.show(ImageWebCaptureActivity.this, getString(R.string.confirm_show_saved_history), new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(ImageWebCaptureActivity.this);
                                        return false;
                                    }
                                }, new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                });
                            }else{
                                LoadingDialog.dismissLoading();
                                ToastUtil.showLong(MApplication.getInstance(), getString(R.string.save_screenshot_failed));
                            }
                        }
                    });
                }
            });

        }catch (Exception e){
            LoadingDialog.dismissLoading();
            ToastUtil.showLong(MApplication.getInstance(), getString(R.string.save_screenshot_failed));
            e.printStackTrace();
        }
    }

    /**
     * Starts the screen whose class name comes from ActivityConfig through reflection. An empty
     * name or a class that cannot be found shows a "not supported" toast and nothing starts.
     */
    public static void launchConfiguredActivity(Activity fromActivity) {
        try {
            String activityName = ActivityConfig.getStartActivityName();
            if (!TextUtils.isEmpty(activityName)) {
                Intent toHome = new Intent(fromActivity, Class.forName(activityName));
                fromActivity.startActivity(toHome);
            } else {
                ToastUtil.show(MApplication.getInstance(),
                        MApplication.getInstance().getString(R.string.not_support_version));
            }
        } catch (ClassNotFoundException e) {
            ToastUtil.show(MApplication.getInstance(),
                    MApplication.getInstance().getString(R.string.not_support_version));
            e.printStackTrace();
        }
    }

    /**加载**/
    private void openUrl(String url) {
        // Cleared before loading so print and screenshot are blocked until this page finishes. The
        // null check covers calls made after onDestroy has released the view.
        pageLoaded = false;
        if(webView != null) {
            webView.loadUrl(url);
        }
    }

    /**刷新**/
    private void reloadPage() {
        // Same reset as openUrl, so a reload also has to finish before capture is allowed.
        pageLoaded = false;
        if(webView != null) {
            webView.reload();
        }
    }

    /**显示Url输入框**/
    private void showUrlInputDialog(String url) {
        // Pre-filled with the given text; initData passes a parsed clipboard URL, the menu passes
        // "".
        final InputDialog dialog = InputDialog.build(this)
                .setTitle(R.string.input_page_url)
                .setMessage(R.string.current_clipboard)
                .setInputText(url)
                .setOkButton(R.string.confirm)
                .setCancelButton(R.string.cancel)
                .setHintText(getString(R.string.input_page_url_hint));

        dialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
            @Override
            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                // Empty or unparseable input returns true with a toast. A successful load returns
                // false, the same value the other dialogs here return once their action is done.
                if (TextUtils.isEmpty(inputText)){
                    ToastUtil.showLong(MApplication.getInstance(), getString(R.string.empty_url));
                    return true;
                }

                // UrlParser extracts a link from free text; an empty result means no usable link
                // was found.
                String parsedUrl = UrlParser.parse(inputText);
                if (!TextUtils.isEmpty(parsedUrl)) {
                    openUrl(parsedUrl);
                } else {
                    ToastUtil.showLong(MApplication.getInstance(), getString(R.string.invalid_link));
                    return true;
                }

                return false;
            }
        }).setOnOtherButtonClickListener(new OnInputConfirmListener() {
            @Override
            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                // The extra button only copies clipboard text into the field and leaves the dialog
                // open. An empty clipboard leaves the current input unchanged.
                String clipboardText = ClipBoardUtil.getClipBoardContent(MApplication.getInstance());
                if(!TextUtils.isEmpty(clipboardText)){
                    dialog.setInputText(clipboardText);
                }
                return true;
            }
        }).setCancelable(false);
        dialog.setOnShowListener(new OnDialogShowListener(){
            @Override
            public void onShow(BaseDialog baseDialog) {
                // The edit text is set up in the show callback, so the limit is applied once the
                // dialog is showing.
                dialog.getEditText().setMaxLines(5);
            }
        });
        dialog.show();
    }

    /**初始化数据**/
    @Override
    protected void initData() {
        //启动0.22s后检查剪贴板
        try{
            // A Handler created here posts to the UI thread, where the dialog must be shown.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    String clipboardData = ClipBoardUtil.getClipBoardContent(MApplication.getInstance());
                    // Only clipboard text that contains a parseable link triggers the prompt;
                    // anything else is silently ignored.
                    clipboardData = UrlParser.parse(clipboardData);
                    if (!TextUtils.isEmpty(clipboardData)) {
                        showUrlInputDialog(clipboardData);
                    }
                }
            }, 220L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**Web设置**/
    @Override
    protected void initView() {
        //初始化ToolBar
        Toolbar toolbar = findViewById(R.id.web_toolbar);
        // The toolbar becomes the action bar, so the menu inflated in onCreateOptionsMenu and the
        // home arrow are delivered to onOptionsItemSelected.
        toolbar.setTitle(R.string.webpage_capture);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //进度条
        progressBar = findViewById(R.id.web_progressbar);

        // Views are looked up in initView; openUrl, reloadPage and onDestroy all check webView for
        // null.
        webView = findViewById(R.id.web_webview);

        //设置请求头UA
        webView.getSettings().setUserAgentString(UserAgent.getCurrentAgent());

        //设置网页回调
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with an http or https prefix are routed through openUrl so pageLoaded is
                // reset. The method always returns true, so the WebView never handles a navigation
                // itself and links with other schemes are dropped.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        openUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For VIP users with a configured home URL, and while blocking is on, each
                // finished page is followed by a load of that URL.
                String blockUrl = ActivityConfig.getHomeUrl();
                if (UserManager.isVip() && !TextUtils.isEmpty(blockUrl)) {
                    if(blockEnabled){
                        openUrl(blockUrl);
                    }
                }

                // Set after the redirect check, so a page counts as loaded even when another load
                // has just been started.
                pageLoaded = true;

                ToastUtil.showLong(MApplication.getInstance(), getString(R.string.webpage_load_completed));
            }
        });

        //设置进度监听
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Made visible on every progress step so a new load shows the bar again after an
                // earlier one hid it; at 100 it is hidden.
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100 && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // Empty titles keep the previous value. Example: "A/B: C?" becomes "AB C"; spaces
                // are removed later, before saving.
                if(!TextUtils.isEmpty(pageTitle)){
                    ImageWebCaptureActivity.this.pageTitle = pageTitle;
                    ImageWebCaptureActivity.this.pageTitle = ImageWebCaptureActivity.this.pageTitle.replace(":","").replace("?","").replace("<","").replace(">","").replace("|","").replace("*","").replace("/",""); //文件名不能包含这些符号
                }
            }
        });

        //加载首页
        webView.loadUrl("https://www.baidu.com/");

        //打印和截图按钮
        findViewById(R.id.web_img_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions: 0 print, 1 save screenshot, 2 shutdown. The switch handles only
                // positions 0 and 1.
                DialogHelper.showListDialog(ImageWebCaptureActivity.this, getString(R.string.more_function), Arrays.asList(
                        getString(R.string.print_webpage),
                        getString(R.string.save_screenshot),
                        getString(R.string.shutdown)),
                        new ChoiceListener() {
                            @Override
                            public void onChoice(String content, int index) {

                                switch (index) {
                                    case 0:
                                        //打印网页
                                        if(pageLoaded){
                                            // Printing is limited to VIP users; others are sent to
                                            // the upgrade screen with a toast.
                                            if (UserManager.isVip()) {
                                                try {
                                                    // The print adapter renders the WebView's document;
                                                    // the cleaned title serves as the print job name.
                                                    PrintDocumentAdapter mAdapter = webView.createPrintDocumentAdapter(pageTitle);
                                                    PrintManager mPrintManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                                                    mPrintManager.print(pageTitle, mAdapter, null);
                                                } catch (Exception e) {
                                                    ToastUtil.show(MApplication.getInstance(), getString(R.string.print_tips));
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                OpenVipActivity.start(ImageWebCaptureActivity.this);
                                                ToastUtil.show(MApplication.getInstance(), getString(R.string.not_support_version));
                                            }
                                        }else{
                                            ToastUtil.showLong(MApplication.getInstance(), getString(R.string.unable_getting_page_cause_not_completed));
                                        }

                                        break;
                                    case 1:
                                        //保存截图
                                        if(pageLoaded){
                                            String content2;
                                            // Without a title the current time in milliseconds
                                            // becomes the file-name base, and the dialog text uses
                                            // a generic page label instead of the quoted title.
                                            if (TextUtils.isEmpty(pageTitle)){
                                                pageTitle = String.valueOf(System.currentTimeMillis());
                                                content2 = String.format(getString(R.string.screenshot_content), getString(R.string.page_url));

                                            }else{
                                                content2 = String.format(getString(R.string.screenshot_content), "《"+pageTitle+"》");
                                            }

                                            // Runs after the dialog text is built, so the prompt
                                            // shows the title with spaces while the saved file
                                            // name has none. Example: "My Page" becomes "MyPage".
                                            pageTitle = StringUtils.deleteWhitespace(pageTitle);  //去除所有空白符(制表符、空格、换行符)

                                            AlertDialogBuilder.show(ImageWebCaptureActivity.this, getString(R.string.screenshot_title), content2)
                                                    .setOkButton(R.string.save_screenshot_to_img, new OnDialogButtonListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            // The capture starts only after the user confirms,
                                                            // from the dialog's button callback.
                                                            saveScreenshot();
                                                            return false;
                                                        }
                                                    })
                                                    .setCancelButton(R.string.screenshot_cancel);
                                        }else{
                                            ToastUtil.showLong(MApplication.getInstance(), getString(R.string.unable_getting_page_cause_not_completed));
                                        }
                                        break;
                                }
                            }
                        });
            }
        });

        //元素屏蔽开关
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the flag and the icon, then reloads so onPageFinished applies
                // the new setting.
                if(blockEnabled){
                    blockEnabled = false;
                    fab.setImageResource(R.drawable.ic_block_open);
                    ToastUtil.showLong(MApplication.getInstance(), "关闭元素屏蔽功能");
                }else{
                    blockEnabled = true;
                    fab.setImageResource(R.drawable.ic_block_close);
                    ToastUtil.showLong(MApplication.getInstance(), "开启元素屏蔽功能");
                }
                reloadPage();
            }
        });
    }

    /**
     * Returns the layout id for the base class.
     */
    @Override
    protected int bindLayout() {
        //开启WebView全页面绘制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This WebView flag must be set before any WebView is created, which is why it runs
            // here, before the layout containing the WebView is returned.
            WebView.enableSlowWholeDocumentDraw();
        }
        return R.layout.activity_web;
    }

    @Override
    public void onBackPressed() {
        // Exit always needs confirmation; only the positive button finishes the activity.
        AlertDialogBuilder.show(ImageWebCaptureActivity.this, getString(R.string.confirm_to_exit), getString(R.string.confirm_to_exit_message), getString(R.string.yes), getString(R.string.no))
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        ImageWebCaptureActivity.this.finish();
                        return false;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return true;
    }

    //完全断开链接
    @Override
    public void onDestroy() {
        if(webView != null){
            // Loading an empty document first stops scripts and media on the current page before
            // teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            // The view is removed from its parent before destroy(), because a WebView must be
            // detached from the view hierarchy before it is destroyed.
            ViewGroup viewGroup = (ViewGroup)webView.getParent();
            if(viewGroup != null){
                viewGroup.removeView(webView);
            }
            webView.clearHistory();
            webView.destroy();
            // Nulled so the null checks in openUrl and reloadPage skip any later calls.
            webView = null;
        }
        // The superclass runs last, after the WebView has been released.
        super.onDestroy();
    }

    //返回上一级
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key first walks back through WebView history. onBackPressed, and with
        // it the exit prompt, is reached only when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //工具栏
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                // The toolbar's up arrow triggers the same exit confirmation as the back button.
                // Every item, known or not, returns true.
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.web_menu_url:
                    showUrlInputDialog("");
                    break;
                case R.id.web_menu_ua_select:
                    showUserAgentDialog();
                    break;
                case R.id.web_menu_refresh:
                    reloadPage();
                    break;
            }
        }
        return true;
    }

    /**核心代码**/
    public Bitmap captureView(View v, float width, float height, boolean captureAllScreen, Bitmap.Config config) {
        if (!v.isDrawingCacheEnabled()) {
            v.setDrawingCacheEnabled(true);
        }

        Bitmap bmp;
        int w = (int) width;
        int h = (int) height;

        try {
            // Allocation failure is caught as OutOfMemoryError and turns into a null return, which
            // callers must check.
            bmp = Bitmap.createBitmap(w, h, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bmp = null;
        }

        if (bmp != null) {
            // Filled with white first so any area the view does not paint comes out white instead
            // of black.
            bmp.eraseColor(Color.WHITE);
            Canvas c = new Canvas(bmp);
            int l = v.getLeft();
            int t = v.getTop();
            if(captureAllScreen) {
                l = v.getScrollX();
                t = v.getScrollY();
            }
            int state = c.save();
            // A WebView draws its content at its scroll coordinates, so shifting by -scroll brings
            // the visible region to (0,0).
            c.translate(-l, -t);
            // Scale is the requested width over the view's width, pivoting on the shifted origin.
            // With the caller's arguments it is 1; a width of 540 on a 1080-pixel view would give
            // 0.5.
            float offset = width / v.getWidth();
            c.scale(offset, offset, l, t);
            v.draw(c);
            // Restores the canvas from before the translate and scale, so the edge strips below
            // are drawn in bitmap pixels.
            c.restoreToCount(state);
            //清除四条边
            Paint paint = new Paint();
            // One-pixel strips along each edge are drawn with this fully transparent colour.
            paint.setColor(0x00000000);
            c.drawRect(0, 0, 1, height, paint);//左
            c.drawRect(width -1, 0, width, height, paint);//右
            c.drawRect(0, 0 , width, 1, paint);//上
            c.drawRect(0, height -1 , width, height, paint);//下
            //释放
            c.setBitmap(null);
        }
        // The canvas no longer holds the bitmap; the caller owns it and must recycle it, as
        // saveScreenshot does after saving.
        return bmp;
    }
}
