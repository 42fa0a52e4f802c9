package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.FeedBackActivity;
import com.lcw.daodaopic.activity.LoginActivity;
import com.lcw.daodaopic.activity.OpenVipActivity;
import com.lcw.daodaopic.activity.OthersAppActivity;
import com.lcw.daodaopic.activity.RecordActivity;
import com.lcw.daodaopic.activity.SettingsActivity;
import com.lcw.daodaopic.activity.SupportActivity;
import com.lcw.daodaopic.activity.UserActivity;
import com.lcw.daodaopic.entity.LoginEntity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.LoginSuccessEvent;
import event.LogoutEvent;
import helper.UrlBuilder;
import helper.UserManager;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * The main screen's "mine" tab: the account header (avatar, name, VIP state) and entries for the
 * VIP page, the saved records, support, feedback, the developer's other apps and the settings.
 * The account header opens login when signed out, the user page for a VIP and the VIP page
 * otherwise, as the settings screen does; VIP and support need a signed-in user. The header is
 * refreshed on resume, after a sign-in and after a sign-out.
 */
public class MineFragment extends EventBusFragment {

    private ImageView avatarView;
    private TextView nameView;
    private TextView vipStatusView;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        vipStatusView = view.findViewById(R.id.tv_vip_status);

        view.findViewById(R.id.ll_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = requireActivity();
                // Order matters: a signed-out user gets login first, then a VIP gets the user page
                // and anyone else the VIP page.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(activity);
                } else if (UserManager.isVip()) {
                    UserActivity.start(activity);
                } else {
                    OpenVipActivity.start(activity);
                }
            }
        });
        view.findViewById(R.id.ll_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    OpenVipActivity.start(requireActivity());
                }
            }
        });
        view.findViewById(R.id.ll_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordActivity.startRecord(requireActivity());
            }
        });
        view.findViewById(R.id.ll_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    SupportActivity.start(requireActivity());
                }
            }
        });
        view.findViewById(R.id.ll_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.start(requireActivity());
            }
        });
        view.findViewById(R.id.ll_other_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersAppActivity.start(requireActivity());
            }
        });
        view.findViewById(R.id.ll_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.start(requireActivity());
            }
        });
        // Filled once the views exist; onResume fills it again after returning from login or the
        // user page.
        showUser(UserManager.getUser());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made on other screens while this tab was hidden.
        showUser(UserManager.getUser());
    }

    /** @return whether a user is signed in; opens the login screen when not */
    private boolean checkLogin() {
        // VIP and support call this first; the other entries open without a user.
        if (UserManager.isLoggedIn()) {
            return true;
        }
        LoginActivity.start(requireActivity());
        return false;
    }

    /** Fills the header for the user, or for a guest when user is null. */
    private void showUser(LoginEntity.DataBean user) {
        // Events can arrive from onCreate on, before the views exist; then nothing is drawn.
        if (nameView == null) {
            return;
        }
        // A guest sees the login text, no VIP label and the launcher icon.
        if (user == null) {
            nameView.setText(R.string.txt_login);
            vipStatusView.setVisibility(View.GONE);
            avatarView.setImageResource(R.mipmap.ic_launcher);
            return;
        }
        // The nickname is preferred; a null or empty one falls back to the username.
        String name = !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : user.getUsername();
        nameView.setText(name);
        vipStatusView.setVisibility(View.VISIBLE);
        // A VIP sees enable_vip, anyone else the vip text.
        vipStatusView.setText(user.isVip() ? R.string.enable_vip : R.string.vip);
        if (!TextUtils.isEmpty(user.getUserHeader())) {
            // The avatar is loaded as a 400 thumbnail, with the launcher icon while loading.
            ImageUtil.loadImage(avatarView, UrlBuilder.getThumbnailUrl(user.getUserHeader(), 400), R.mipmap.ic_launcher);
        } else {
            avatarView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // Reads the stored user, which the sign-in has just saved.
        showUser(UserManager.getUser());
    }

    /** NewMainActivity clears the stored user on this event; the header shows a guest either way. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        showUser(null);
    }
}
