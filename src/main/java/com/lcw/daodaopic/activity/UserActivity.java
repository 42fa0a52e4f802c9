/*
 * Shows the signed-in user's profile and lets them change their avatar and nickname, bind WeChat,
 * open the VIP or device screens, log out, or delete the account. initView finds the views and
 * wires every click handler. onResume and each successful profile update call refreshUserInfo,
 * which fills the views from the account cached in UserManager. A new avatar comes back from the
 * media picker as an ImageSelectedEvent and then passes through three chained callbacks: token
 * fetch, Qiniu upload and profile update. The WeChat broadcast receiver is tracked by a flag so
 * that onDestroy unregisters it only when one was registered.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.LoginEntity;
import com.lcw.daodaopic.entity.StringEntity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import listener.OnDialogButtonListener;
import listener.OnDialogShowListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;
import dialog.InputOptions;

import dialog.AlertDialogBuilder;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingTipDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import event.ImageSelectedEvent;
import event.LogoutEvent;

import helper.ConfirmDialog;
import helper.UrlBuilder;
import helper.UserManager;

import net.csdn.roundview.RoundImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import util.FileUtil;
import util.ToastUtil;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.MD5;

/**
 * The view fields are assigned only in initView, so any method that touches them, refreshUserInfo
 * above all, depends on initView having run first.
 */
public class UserActivity extends DdpActivity {
    private RoundImageView avatar;
    private TextView nickName;
    private TextView phoneText;
    private TextView userName;
    private TextView vipStatus;
    private TextView wechatStatus;
    private TextView deviceCount;
    private ImageView vipIcon;

    /**
     * Set together with wxReceiverRegistered in bindWechat. onDestroy checks both, so an activity
     * that never started a WeChat bind unregisters nothing.
     */
    private BroadcastReceiver wxReceiver;
    private boolean wxReceiverRegistered;
    /**
     * Kept as a field because the receiver's callback needs the same API object to register the
     * app id again.
     */
    private IWXAPI wxApi;

    /**
     * Registers the app with the WeChat SDK and listens for the SDK's refresh broadcast so it can
     * register again. It then sends a SendAuth request. The flag is set before registerReceiver so
     * that onDestroy knows a receiver needs removing.
     */
    private void bindWechat() {
        LoadingTipDialog.show(this, 2131820802);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxReceiverRegistered = true;
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        };
        // The receiver stays registered until onDestroy and re-runs registerApp each time this
        // broadcast arrives.
        registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        SendAuth.Req req = new SendAuth.Req();
        // The scope string tells WeChat which permission the authorization request asks the user
        // to grant.
        req.scope = "snsapi_userinfo";
        // sendReq hands the request to the WeChat app and returns at once. Any authorization
        // result arrives outside this method.
        wxApi.sendReq(req);
        LoadingDialog.dismissLoading();
    }

    /**
     * Nothing is loaded here. Profile data is read from UserManager by refreshUserInfo on every
     * resume.
     */
    @Override
    protected void initData() {

    }

    /**
     * Copies the cached account into the views. A text view is overwritten only when the cached
     * value is non-empty, so a blank username or nickname leaves the previous text in place. When
     * no login entity is cached, only the WeChat row is updated.
     */
    private void refreshUserInfo() {
        if (UserManager.getLoginEntity() != null) {
            if (!TextUtils.isEmpty(UserManager.getUsername())) {
                userName.setText(UserManager.getUsername());
            }
            // isDestroyed guards the image load because this method also runs from network
            // callbacks, which can arrive after the activity has been destroyed. The thumbnail URL
            // is built from the user's stored header URL.
            if (UserManager.getLoginEntity() != null && !(UserManager.getUser() == null) && !TextUtils.isEmpty(UserManager.getUser().getUserHeader()) && !isDestroyed()) {
                ImageUtil.loadImage(avatar,
                        UrlBuilder.getThumbnailUrl(UserManager.getUser().getUserHeader(), 400), 2131623949);
            }
            if (!TextUtils.isEmpty(UserManager.getNickname())) {
                nickName.setText(UserManager.getNickname());
                phoneText.setText(UserManager.getNickname());
            }
            if (UserManager.getLoginEntity() != null && !(UserManager.getUser() == null) && !TextUtils.isEmpty(UserManager.getUser().getUserHeader()) && !isDestroyed()) {
                ImageUtil.loadImage(avatar,
                        UrlBuilder.getThumbnailUrl(UserManager.getUser().getUserHeader(), 400), 2131623949);
            }
            // VIP users see their device count and the VIP icon. For everyone else the icon is set
            // to GONE, so it takes no space in the layout, and the device count text is left as it
            // was.
            if (UserManager.isVip()) {
                deviceCount.setText(String.valueOf(UserManager.getDeviceCount()));
                vipStatus.setText(getString(2131821184));
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipStatus.setText(getString(2131821616));
                vipIcon.setVisibility(View.GONE);
            }
        }
        // An empty or null WeChat open id counts as unbound. This check runs even when no login
        // entity is cached.
        if (TextUtils.isEmpty(UserManager.getWechatOpenId())) {
            wechatStatus.setText(2131821606);
        } else {
            wechatStatus.setText(2131821604);
        }
    }

    /**
     * Posts the new nickname to the profile-update endpoint. The reply is parsed as a LoginEntity,
     * cached with UserManager.saveLoginEntity, and shown again through refreshUserInfo. If parsing
     * yields null, nothing changes and no message appears. A failed request shows the failure
     * text.
     */
    private void updateNickname(final String nickname) {
        final HttpUtil httpUtil = new HttpUtil();
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        httpUtil.doPost(UrlBuilder.build(ApiUrls.UPDATE_USER_INFO), params, new StringCallBack() {
            @Override
            public void onFailed(String msg) {
                ToastUtil.show(MApplication.getInstance(), msg);
            }

            @Override
            public void onSuccess(String result) {
                LoginEntity loginEntity = GsonUtil.gsonToBean(result, LoginEntity.class);
                if (loginEntity != null) {
                    UserManager.saveLoginEntity(loginEntity);
                    refreshUserInfo();
                    // The toast shows the message the server put in its reply.
                    ToastUtil.show(MApplication.getInstance(), loginEntity.getMessage());
                }
            }
        });
    }

    // Fetches an upload token, uploads the image to Qiniu, then saves its URL as the user's avatar
    private void uploadAvatar(final String path) {
        // Declared final because the same instance is reused inside the upload completion callback
        // to send the profile update.
        final HttpUtil httpUtil = new HttpUtil();
        httpUtil.doGet(UrlBuilder.build(ApiUrls.UPLOAD_TOKEN), new StringCallBack() {
            @Override
            public void onFailed(String msg) {
                ToastUtil.show(MApplication.getInstance(), msg);
            }

            @Override
            public void onSuccess(String result) {
                // The data field of the token response carries the upload token that is passed to
                // put below.
                final StringEntity uploadEntity = GsonUtil.gsonToBean(result, StringEntity.class);
                // A missing body or any code other than 200 ends the flow here, before anything is
                // uploaded.
                if (uploadEntity == null || uploadEntity.getCode() != 200) {
                    ToastUtil.show(MApplication.getInstance(), getString(2131821477));
                    return;
                }
                UploadManager uploadManager = helper.UploadUtil.qiniuUploadManager();
                // The object key is the MD5 of the local path plus System.nanoTime, followed by
                // the file's suffix. Picking the same file twice therefore still gives two
                // different keys; a path ending in .jpg, for example, yields a hash followed by
                // that suffix.
                uploadManager.put(new File(path),
                        MD5.md5To32(path + System.nanoTime()) + FileUtil.getFileSuffix(path),
                        uploadEntity.getData(), new UpCompletionHandler() {

                            @Override
                            public void complete(String key, final ResponseInfo info, final JSONObject response) {
                                // The toast, dialog dismissal and later view refresh are posted to
                                // the UI thread, so they run there whichever thread calls the
                                // completion handler.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info.isOK()) {
                                            try {
                                                // The saved avatar URL joins the image domain with
                                                // the key read from Qiniu's response, not with the
                                                // key built above.
                                                String qiNiuUrl = ApiUrls.IMAGE_DOMAIN + response.getString("key");
                                                Map<String, String> params = new HashMap<>();
                                                params.put("userHeader", qiNiuUrl);
                                                httpUtil.doPost(UrlBuilder.build(ApiUrls.UPDATE_USER_INFO), params, new StringCallBack() {
                                                    @Override
                                                    public void onFailed(String msg) {
                                                        ToastUtil.show(MApplication.getInstance(), msg);
                                                    }

                                                    @Override
                                                    public void onSuccess(String result) {
                                                        LoginEntity loginEntity = GsonUtil.gsonToBean(result, LoginEntity.class);
                                                        if (loginEntity != null) {
                                                            UserManager.saveLoginEntity(loginEntity);
                                                            refreshUserInfo();
                                                            ToastUtil.show(MApplication.getInstance(), loginEntity.getMessage());
                                                        }
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            ToastUtil.show(MApplication.getInstance(), getString(2131821476));
                                        }
                                        // Dismisses the loading dialog whether the upload
                                        // succeeded or failed. It does not wait for the profile
                                        // update that may still be in flight.
                                        LoadingDialog.dismissLoading();
                                    }
                                });
                            }
                        }, null);
            }
        });
    }

    /**
     * Opens this profile screen from any activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserActivity.class));
    }

    @Override
    protected int bindLayout() {
        return 2131492992;
    }

    @Override
    protected void initView() {
        // The toolbar has to be installed as the support action bar before getSupportActionBar is
        // called. Otherwise that call returns no toolbar to enable the up arrow on.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(2131821613);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vipIcon = findViewById(R.id.iv_vip_icon);
        avatar = findViewById(R.id.iv_avatar);
        nickName = findViewById(R.id.tv_nickname);
        phoneText = findViewById(R.id.tv_phone);
        userName = findViewById(R.id.tv_name);
        vipStatus = findViewById(R.id.tv_vip);
        wechatStatus = findViewById(R.id.tv_binding);
        deviceCount = findViewById(R.id.tv_device_count);

        // Tapping the avatar asks for confirmation and then opens the media picker tagged
        // TYPE_IMAGE_USER_HEADER. onImageSelectedEvent matches that same string when the chosen
        // image comes back.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConfirmDialog().show(UserActivity.this, getString(2131820876),
                        getString(2131820875), getString(2131820874),
                        new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                MediaPickerActivity.start(UserActivity.this, 0, "TYPE_IMAGE_USER_HEADER", 1);
                                return false;
                            }
                        },
                        null);
            }
        });

        // VIP users get the VIP information dialog, and all other users are sent to the purchase
        // screen.
        findViewById(R.id.ll_user_module).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isVip()) {
                    new ConfirmDialog().showVipDialog(UserActivity.this);
                } else {
                    OpenVipActivity.start(UserActivity.this);
                }
            }
        });

        findViewById(R.id.ll_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is prefilled with the nickname currently shown and limited to a
                // single line.
                final InputDialog inputDialog = InputDialog.build(UserActivity.this);
                inputDialog.setTitle(getString(2131820867)).setMessage(getString(2131820736))
                        .setInputText(nickName.getText().toString()).setInputOptions(new InputOptions().setMultiLine(false))
                        .setOkButton(getString(2131820725), new OnInputConfirmListener() {
                            @Override
                            public boolean onInputConfirm(BaseDialog baseDialog, View v, String text) {
                                // Empty input shows a toast and sends nothing. Whitespace-only
                                // text is not empty to TextUtils.isEmpty, so it is sent as is.
                                if (!TextUtils.isEmpty(text)) {
                                    updateNickname(text);
                                } else {
                                    ToastUtil.show(MApplication.getInstance(), getString(2131821523));
                                }
                                return false;
                            }
                        }).setCancelButton(getString(2131820724));
                // place the cursor after the current nickname once the dialog is shown
                inputDialog.setOnShowListener(new OnDialogShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {
                        inputDialog.getEditText().setSelection(nickName.getText().length());
                    }
                });
                inputDialog.show();
            }
        });

        findViewById(R.id.ll_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePwdActivity.start(UserActivity.this);
            }
        });

        findViewById(R.id.ll_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding is offered only while no open id is cached, and it starts only after the
                // user confirms. An account that is already bound just gets a toast.
                if (TextUtils.isEmpty(UserManager.getWechatOpenId())) {
                    new ConfirmDialog().show(UserActivity.this, getString(2131820690),
                            getString(2131821605), getString(2131820728),
                            new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    bindWechat();
                                    return false;
                                }
                            },
                            null);
                } else {
                    ToastUtil.show(MApplication.getInstance(), getString(2131820689));
                }
            }
        });

        // account deletion: two confirmations, then the password, sent as a double MD5
        findViewById(R.id.ll_logout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // First of the two confirmations. Cancelling here, or at the second one, ends the
                // flow without a request.
                new ConfirmDialog().show(UserActivity.this, getString(2131820810),
                        getString(2131820825), getString(2131820728),
                        new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                new ConfirmDialog().show(UserActivity.this,
                                        getString(2131820811),
                                        getString(2131820809),
                                        getString(2131820728),
                                        new OnDialogButtonListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                // After both confirmations, the password prompt is
                                                // shown. Its text is used only to compute the hash,
                                                // and only the hash goes into the request
                                                // parameters.
                                                InputDialog.show(UserActivity.this, getString(2131820867),
                                                        getString(2131820737)).setCancelButton(getString(2131820724)).setOkButton(getString(2131820725), new OnInputConfirmListener() {
                                                    @Override
                                                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String text) {
                                                        if (!TextUtils.isEmpty(text)) {
                                                            String password = MD5.md5To32(MD5.md5To32(text));
                                                            final Map<String, String> params = new HashMap<>();
                                                            params.put("password", password);
                                                            HttpUtil httpUtil = new HttpUtil();
                                                            httpUtil.doPost(UrlBuilder.build(ApiUrls.DELETE_USER), params, new StringCallBack() {
                                                                @Override
                                                                public void onFailed(String msg) {
                                                                    // A failed request is reported by posting a
                                                                    // ShowToastEvent rather than by calling ToastUtil
                                                                    // directly.
                                                                    EventBus.getDefault().post(new ShowToastEvent(msg));
                                                                }

                                                                @Override
                                                                public void onSuccess(String result) {
                                                                    StringEntity stringEntity = GsonUtil.gsonToBean(result, StringEntity.class);
                                                                    if (stringEntity != null) {
                                                                        // Only code 200 counts as a deletion. Posting a
                                                                        // LogoutEvent lets other subscribers clear the
                                                                        // session, and then this screen closes.
                                                                        if (stringEntity.getCode() == 200) {
                                                                            ToastUtil.showSuccess(MApplication.getInstance(), getString(2131821512));
                                                                            EventBus.getDefault().post(new LogoutEvent());
                                                                            finish();
                                                                        } else {
                                                                            // Any other code shows the server's own message, and
                                                                            // the user stays signed in.
                                                                            ToastUtil.show(MApplication.getInstance(), stringEntity.getMessage());
                                                                        }
                                                                    } else {
                                                                        // A reply that could not be parsed gets a generic
                                                                        // error toast instead.
                                                                        ToastUtil.show(MApplication.getInstance(), getString(2131821511));
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // An empty password shows a toast, and no request is
                                                            // sent.
                                                            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(2131821179));
                                                        }
                                                        return false;
                                                    }
                                                });
                                                return false;
                                            }
                                        },
                                        null);
                                return false;
                            }
                        },
                        null);
                return false;
            }
        });

        // Only VIP users can act on this row. Taps from non-VIP users do nothing.
        findViewById(R.id.ll_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isVip()) {
                    // Three devices is the ceiling checked here. A count of exactly 3 shows the
                    // "maximum device count reached" toast; any other count opens
                    // PayDeviceActivity.
                    if (UserManager.getDeviceCount() == 3) {
                        ToastUtil.show(MApplication.getInstance(), "当前已达最大设备数");
                    } else {
                        PayDeviceActivity.start(UserActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_logout item that onOptionsItemSelected handles.
        getMenuInflater().inflate(2131558434, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both checks are needed: the flag shows that registerReceiver ran, and the null check
        // protects the unregister call.
        if (wxReceiverRegistered && wxReceiver != null) {
            // The flag is cleared before unregistering so that this block cannot run a second time
            // for the same receiver.
            wxReceiverRegistered = false;
            unregisterReceiver(wxReceiver);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread for every ImageSelectedEvent, but only events typed
     * TYPE_IMAGE_USER_HEADER are handled. The first media file is read before the type is checked,
     * so every event reaching here must carry at least one file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent imageSelectedEvent) {
        String path = imageSelectedEvent.mediaFiles.get(0).getPath();
        if ("TYPE_IMAGE_USER_HEADER".equals(imageSelectedEvent.type)) {
            // Shows the local image at once, before the upload and profile update finish.
            ImageUtil.loadImage(avatar, path);
            uploadAvatar(path);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is ignored but still reported as handled by the final return.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else if (item.getItemId() == R.id.action_logout) {
                // Logging out asks for confirmation first. Confirming posts a LogoutEvent for
                // other subscribers and closes this screen.
                AlertDialogBuilder.show(this, 2131821608, 2131821610)
                        .setOkButton(2131821611)
                        .setCancelButton(2131821609)
                        .setOnOkButtonClickListener(new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                EventBus.getDefault().post(new LogoutEvent());
                                finish();
                                return true;
                            }
                        });
            }
        }
        // Returning true marks every item as handled, including items matched by neither branch.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so that any change made to the cached account while another
        // screen was on top shows on return.
        refreshUserInfo();
    }
}
