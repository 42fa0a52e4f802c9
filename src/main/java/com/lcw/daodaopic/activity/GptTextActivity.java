/*
 * Collects a prompt, a style and two numeric settings, posts them to the text-generation endpoint
 * and shows the returned text in a result card with a copy button. The keyboard action and the
 * generate button both lead to generateText, which checks login, shows a loading dialog that
 * cannot be cancelled and builds the request from the current style field and seek-bar positions.
 * A decoded response with code 200 and non-empty data fills the result card; any other parsed
 * result opens OpenVipActivity instead.
 */
package com.lcw.daodaopic.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.StringEntity;

import dialog.LoadingDialog;
import dialog.LoadingDialogUtil;

import java.util.HashMap;
import java.util.Map;

import helper.ResponseDecoder;
import helper.UrlBuilder;
import helper.UserManager;

import util.EventTracker;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.KeyBoardUtil;
import top.tordedor.foundation.view.PressedCardView;

public class GptTextActivity extends DdpActivity {

    private AppCompatSeekBar lengthSeekBar;
    private AppCompatSeekBar countSeekBar;
    private EditText inputEdit;
    private PressedCardView resultCard;
    private TextView resultText;

    /**
     * Sent as the "style" parameter; it stays "wechat" until the radio group reports a change.
     */
    private String style = "wechat";

    /**
     * One HttpUtil instance is kept and reused for every request.
     */
    private HttpUtil httpUtil = new HttpUtil();

    /**
     * Holds the dialog only so it can be made non-cancelable; it is closed through the static
     * LoadingDialog.dismissLoading, not through this field.
     */
    private LoadingDialog loadingDialog;

    public static void launch(AppCompatActivity activity) {
        Intent intent = new Intent(activity, GptTextActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_min_gpt_text;
    }

    @Override
    protected void initView() {
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        mToolbar.setTitle(R.string.gpt_generate_text);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resultCard = findViewById(R.id.result_card);
        resultText = findViewById(R.id.text);

        inputEdit = findViewById(R.id.input_edit);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL arrives for an Enter key press, IME_ACTION_SEARCH for the soft
                // keyboard's search key; other actions fall through and return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A key event is handled only on its press, so a hardware Enter generates once.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        String keyword = inputEdit.getText().toString();
                        // Returning true here consumes the action even though nothing is sent, so
                        // the warning is the only effect.
                        if (TextUtils.isEmpty(keyword)) {
                            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.input_content));
                            return true;
                        }
                        generateText(keyword, style);
                        return true;
                    }
                }
                return false;
            }
        });
        findViewById(R.id.add_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Feedback needs a logged-in user; otherwise the login screen opens and feedback
                // is not reached.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(GptTextActivity.this);
                    return;
                }
                FeedBackActivity.start(GptTextActivity.this);
            }
        });
        findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clipContent = ClipBoardUtil.getClipBoardContent(GptTextActivity.this);
                // An empty clipboard leaves the current input untouched instead of clearing it.
                if (!TextUtils.isEmpty(clipContent)) {
                    inputEdit.setText(clipContent);
                }
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEdit.setText("");
            }
        });
        findViewById(R.id.generate_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = inputEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.input_content));
                    return;
                }
                generateText(content, style);
            }
        });

        RadioGroup radioGroup = findViewById(R.id.style_choice_radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any id other than the two known buttons maps to "dy", including -1, which
                // RadioGroup passes when its check is cleared.
                if (id == R.id.wx_radioButton) {
                    style = "wechat";
                } else if (id == R.id.xhs_radioButton) {
                    style = "xhs";
                } else {
                    style = "dy";
                }
            }
        });

        TextView lengthSeekTextView = findViewById(R.id.length_seek_value);
        lengthSeekBar = findViewById(R.id.length_seekBar);
        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the position in the label; the value sent is read from lengthSeekBar
                // itself when a request is built.
                lengthSeekTextView.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextView countSeekTextView = findViewById(R.id.count_seek_value);
        countSeekBar = findViewById(R.id.count_seekBar);
        countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the position in the label; generateText reads countSeekBar directly and
                // sends that value as "count".
                countSeekTextView.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void initData() {
    }

    /**
     * Both the keyboard action and the generate button call this with the non-empty input and the
     * current style.
     */
    private void generateText(String content, String style) {
        // The event is recorded before the login check, so attempts by logged-out users are
        // counted too.
        EventTracker.trackEvent(EventTracker.EVENT_GPT_TEXT);
        if (!UserManager.isLoggedIn()) {
            LoginActivity.start(this);
            return;
        }
        // The keyboard is closed before the dialog appears so the result card is not hidden behind
        // it.
        KeyBoardUtil.closeKeyboard(inputEdit, this);
        // 加载 loading
        loadingDialog = LoadingDialogUtil.showLoading(this, getString(R.string.generate_title));
        // Blocks dismissal while the request runs; every callback path below closes the dialog.
        loadingDialog.setCancelable(false);
        Map<String, String> params = new HashMap<>();
        params.put("loginId", String.valueOf(UserManager.getUser().getLoginId()));
        params.put("content", content);
        params.put("style", style);
        // The length has a floor of 50: a progress of 30 sends "50", while 120 sends "120".
        params.put("maxNum", String.valueOf(lengthSeekBar.getProgress() < 50 ? 50 : lengthSeekBar.getProgress()));
        // The count is sent as the raw progress with no floor applied.
        params.put("count", String.valueOf(countSeekBar.getProgress()));
        // 执行请求
        httpUtil.doPost(UrlBuilder.build(ApiUrls.GPT_TEXT), params, new StringCallBack() {
            @Override
            public void onFailed(String message) {
                // A failed request only closes the dialog; the user sees no message and the
                // previous result stays visible.
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(String response) {
                // The body is decoded before Gson parses it; a null entity and any code other than
                // 200 are treated the same way.
                StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(response), StringEntity.class);
                if (stringEntity != null && stringEntity.getCode() == 200) {
                    String data = stringEntity.getData();
                    // Code 200 with empty data changes nothing on screen, though the dialog is
                    // still closed below.
                    if (!TextUtils.isEmpty(data)) {
                        resultCard.setVisibility(View.VISIBLE);
                        resultText.setText(data);
                        // The copy listener is replaced on each success and captures this
                        // response's data, so copy always takes the latest result.
                        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipBoardUtil.copyTextOnClipBoard(GptTextActivity.this, data);
                                ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.already_copy));
                            }
                        });
                    }
                } else {
                    // A rejected request is handled by sending the user to the VIP screen rather
                    // than by showing an error.
                    OpenVipActivity.start(GptTextActivity.this);
                }
                // Runs after either branch, so the dialog closes whether a result was shown or the
                // VIP screen was opened.
                LoadingDialog.dismissLoading();
            }
        });
    }
}
