/*
 * Shows a modal privacy-consent dialog that cannot be dismissed by back key, outside touch or
 * cancel. The body text comes from the "privacyProtocolContent" argument, falling back to a string
 * resource. Inside it, the user-agreement and privacy-policy phrases become blue, underline-free
 * links that open CommonWebActivity. Agreeing records consent in ConfigManager and closes the
 * dialog; disagreeing finishes the host activity.
 */
package com.lcw.daodaopic.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.activity.CommonWebActivity;

import helper.ConfigManager;
import top.tordedor.foundation.utils.DisplayUtil;

public class ProtocolDialog extends DialogFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView protocolContent = view.findViewById(R.id.tv_protocol_content);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle, even an empty one.
        String content = getArguments().getString("privacyProtocolContent", getString(R.string.user_privacy_protocol));
        if (!TextUtils.isEmpty(content)) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(content);

            String textUser = getActivity().getString(R.string.protocol_user);
            // indexOf returns -1 when the phrase is absent; the later guards skip that phrase, so
            // a custom text without it simply shows no link.
            int startUser = content.indexOf(textUser);
            int endUser = content.indexOf(textUser) + textUser.length();

            String textPrivacy = getActivity().getString(R.string.protocol_privacy);
            int startPrivacy = content.indexOf(textPrivacy);
            int endPrivacy = content.indexOf(textPrivacy) + textPrivacy.length();

            if (startUser >= 0) {
                // Link and colour are two separate spans because ProtocolLinkSpan.updateDrawState
                // does not call super, so the default link colour is never applied and the blue
                // comes only from TextColorSpan.
                style.setSpan(new ProtocolLinkSpan(textUser), startUser, endUser, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new TextColorSpan(getActivity().getResources().getColor(R.color.blue_108ee9)), startUser, endUser, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (startPrivacy >= 0) {
                style.setSpan(new ProtocolLinkSpan(textPrivacy), startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new TextColorSpan(getActivity().getResources().getColor(R.color.blue_108ee9)), startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A transparent highlight stops LinkMovementMethod from painting a coloured block over
            // a tapped link; without the movement method the ClickableSpans would not receive
            // clicks at all.
            protocolContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
            protocolContent.setMovementMethod(LinkMovementMethod.getInstance());
            protocolContent.setText(style);
        }
        // Both buttons are wired outside the empty-content check, so the dialog can still be
        // answered when no text is shown.
        view.findViewById(R.id.tv_protocol_agree).setOnClickListener((v) -> onAgreeClicked(v));
        view.findViewById(R.id.tv_protocol_disagree).setOnClickListener((v) -> onDisagreeClicked(v));
    }

    private void onAgreeClicked(View view) {
        // Consent is stored before the dialog closes; dismissDialog may return early, but the flag
        // is already saved.
        ConfigManager.setProtocolAgreed(true);
        dismissDialog();
    }

    private void onDisagreeClicked(View view) {
        // Declining closes the whole host activity rather than the dialog alone.
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content view is set, which
        // is why it happens here before inflation rather than in onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // The listener returns true only for the back key's down event, consuming it; together
        // with the two calls above, the only ways out are the agree and disagree buttons.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKeyDown(dialog, keyCode, event));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // This full-screen width is later replaced in onStart by a margined width.
        wlp.width = DisplayUtil.getScreenWidth(getActivity());
        window.setAttributes(wlp);
        return  inflater.inflate(R.layout.dialog_privacy_protocol, container, false);
    }

    /**
     * The dialog argument is unused; the signature only matches DialogInterface.OnKeyListener.
     */
    private static boolean isBackKeyDown(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // FragmentManager throws IllegalStateException when a transaction is committed after the
        // activity saved its state; here that is caught and logged, so the dialog just does not
        // appear.
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // Returns early when the fragment is detached or the activity is already closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Allowing state loss avoids the same IllegalStateException if dismissal happens after
        // state was saved.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 调整dialog背景大小
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // An empty BitmapDrawable replaces the window's default background so only the layout's
        // own background shows.
        getDialog()
                .getWindow()
                .setBackgroundDrawable(new BitmapDrawable());
        // The width leaves a 36 dp margin on each side: on a 1080 px screen at density 3, 36 dp is
        // 108 px, giving 1080 - 216 = 864 px; the current height is kept.
        getDialog().getWindow() .setLayout(dm.widthPixels - DisplayUtil.dip2px(MApplication.getInstance(),36)*2,
                getDialog().getWindow().getAttributes().height);
    }

    class ProtocolLinkSpan extends ClickableSpan {
        private String text;

        public ProtocolLinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            // The target page is chosen by comparing the span's text to the user-agreement phrase;
            // any other text opens the privacy policy.
            if (this.text.equals(getActivity().getString(R.string.protocol_user))) {
                CommonWebActivity.start(getActivity(), getString(R.string.about_agreement), ApiUrls.USER_AGREEMENT_URL);
            } else {
                CommonWebActivity.start(getActivity(), getString(R.string.about_privacy), ApiUrls.PRIVACY_POLICY_URL);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only turns off the underline; super is not called, so ClickableSpan's default link
            // colour and underline are not applied.
            ds.setUnderlineText(false);
        }
    }

    class TextColorSpan extends ForegroundColorSpan {
        public TextColorSpan(int color) {
            super(color);
        }
    }
}
