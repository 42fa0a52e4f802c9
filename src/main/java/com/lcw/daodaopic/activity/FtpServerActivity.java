/*
 * Screen that turns an FTP service on and off by binding to FtpService, and shows the address
 * delivered to it as an FtpAddressEvent. The switch binds the service with auto-create when turned
 * on and unbinds it when turned off. The address arrives later through showFtpAddressEvent on the
 * main thread, which fills the address text and changes the status icon. serviceBound guards every
 * unbind, in stopFtpService and in onDestroy. The copy row shares and copies whatever address is
 * shown, so it only has something to act on after the event has arrived.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.service.FtpService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.FtpAddressEvent;

import util.ShareUtil;
import util.ToastUtil;

import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.view.PressedTextView;

public class FtpServerActivity extends DdpActivity {

    private ImageView statusIcon;
    private PressedTextView addressText;
    /**
     * True only after bindService has returned true and no unbind has followed. Both stop paths
     * check it, because unbindService throws on a connection that is not bound.
     */
    private boolean serviceBound;
    /**
     * The callbacks are empty because the service's binder is never used. The binding is held only
     * so that, with BIND_AUTO_CREATE, the service runs while this screen is bound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 停止开启服务
     */
    private void stopFtpService() {
        if (serviceBound && serviceConnection != null) {
            // The flag is cleared before unbinding, and the address text is emptied afterwards. A
            // later tap on the copy row therefore sees an empty address and shows the hint toast
            // instead.
            serviceBound = false;
            unbindService(serviceConnection);
            statusIcon.setImageResource(2131623962);
            addressText.setText("");
            ToastUtil.showSuccess(MApplication.getInstance(), getString(2131820899));
        }
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, FtpServerActivity.class));
    }

    /**
     * 开启FTP服务
     */
    private void startFtpService() {
        try {
            if (!serviceBound) {
                // bindService returns false when the service cannot be bound. Storing that result
                // leaves serviceBound false, so turning the switch off later does nothing.
                serviceBound = bindService(new Intent(this, FtpService.class), serviceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int bindLayout() {
        return 2131492905;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131820902));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        statusIcon = findViewById(R.id.status_icon);
        addressText = findViewById(R.id.address_text);
        SwitchCompat switchCompat = findViewById(R.id.open_switch);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //开启ftp
                    FtpServerActivity.this.startFtpService();
                } else {
                    //关闭ftp
                    FtpServerActivity.this.stopFtpService();
                }
            }
        });
        findViewById(R.id.copy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address text is empty until an FtpAddressEvent arrives, and stopFtpService
                // empties it again.
                String address = addressText.getText().toString();
                if (!TextUtils.isEmpty(address)) {
                    ShareUtil.shareText(FtpServerActivity.this, address);
                    ClipBoardUtil.copyTextOnClipBoard(FtpServerActivity.this, address);
                    ToastUtil.showInfo(MApplication.getInstance(), getString(2131821457));
                } else {
                    ToastUtil.showInfo(MApplication.getInstance(), getString(2131820900));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558430, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unbinds here as well, so leaving the screen with the switch still on does not leak the
        // service connection.
        if (serviceBound && serviceConnection != null) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else if (item.getItemId() == R.id.help_menu) {
                CommonWebActivity.start(this, getString(2131820585), ApiUrls.FTP_HELP_URL);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the main thread because it updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFtpAddressEvent(FtpAddressEvent event) {
        addressText.setText(event.address);
        statusIcon.setImageResource(2131623963);
        ToastUtil.showSuccess(MApplication.getInstance(), getString(2131820901));
    }
}
