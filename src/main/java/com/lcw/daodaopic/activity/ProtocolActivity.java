/*
 * Shows the privacy policy and user agreement prompt shown before first use. The hint text is
 * scanned for the two phrase strings, and each match becomes a clickable, accent-colored span that
 * opens the matching web page. Confirming records consent in ConfigManager, opens the main screen
 * and closes this one; exiting only closes it. Both buttons are wired only when the hint text is
 * not empty.
 */
package com.lcw.daodaopic.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.R;

import helper.ConfigManager;

import org.apache.commons.lang3.StringUtils;

public class ProtocolActivity extends DdpActivity {
    public static void start(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, ProtocolActivity.class));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView tvHint = findViewById(R.id.tv_hint);
        String hintTips = tvHint.getText().toString();
        if (!StringUtils.isEmpty(hintTips)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(hintTips);
            String privacyPolicy = getString(R.string.privacy_policy);
            // Only the first occurrence of each phrase is linked. Both phrases must appear in the
            // hint: indexOf gives -1 for a missing one, and setSpan then throws. For example,
            // phrase "Privacy Policy" found at 9 gives the span 9 to 23.
            int privacyPolicyPresetIndex = hintTips.indexOf(privacyPolicy);
            int privacyPolicyEndIndex = hintTips.indexOf(privacyPolicy) + privacyPolicy.length();

            String userAgreement = getString(R.string.user_agreement);
            int userAgreementPresetIndex = hintTips.indexOf(userAgreement);
            int userAgreementEndIndex = hintTips.indexOf(userAgreement) + userAgreement.length();


            ssb.setSpan(new LinkSpan(privacyPolicy), privacyPolicyPresetIndex, privacyPolicyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new LinkSpan(userAgreement), userAgreementPresetIndex, userAgreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置链接文字颜色
            ssb.setSpan(new TextColorSpan(getResources().getColor(com.king.app.dialog.R.color.colorAccent)), privacyPolicyPresetIndex, privacyPolicyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextColorSpan(getResources().getColor(com.king.app.dialog.R.color.colorAccent)), userAgreementPresetIndex, userAgreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is required for ClickableSpan clicks to be delivered; the
            // transparent highlight hides the press background it would otherwise draw.
            tvHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
            tvHint.setMovementMethod(LinkMovementMethod.getInstance());

            tvHint.setText(ssb);


            findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigManager.setProtocolAgreed(true);
                    NewMainActivity.start(ProtocolActivity.this);
                    finish();
                }
            });

            findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mImmersionBar.reset().statusBarDarkFont(true).navigationBarColor(R.color.black).init();
    }

    @Override
    protected int bindLayout() {
        // The theme is set in this hook, ahead of returning the layout, so it is in place before
        // the views are built.
        setTheme(R.style.NavHostFragmentStyle);
        return R.layout.activity_protocol;
    }

    /**
     * Holds the phrase text rather than an address; a click matching the privacy policy string
     * opens the privacy page, and any other text opens the user agreement.
     */
    class LinkSpan extends ClickableSpan {

        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (url.equals(getString(R.string.privacy_policy))) {
                CommonWebActivity.start(ProtocolActivity.this,getString(R.string.Privacy),ApiUrls.PRIVACY_POLICY_URL);
            } else {
                CommonWebActivity.start(ProtocolActivity.this,getString(R.string.ServiceAgreement),ApiUrls.USER_AGREEMENT_URL);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    class TextColorSpan extends ForegroundColorSpan {
        public TextColorSpan(int color) {
            super(color);
        }
    }
}
