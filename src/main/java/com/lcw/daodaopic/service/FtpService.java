/*
 * Runs an embedded Apache FTP server from an Android service and keeps the service in the
 * foreground with a notification that opens FtpServerActivity. onCreate picks a local IPv4
 * address, and startFtpServer configures one password-protected user rooted at the storage root
 * and starts listening on port 5858. The login URL, including the fresh password, is posted on the
 * default EventBus as an FtpAddressEvent. The ftpServer field holds the running server so that a
 * restart or onDestroy can stop it.
 */
package com.lcw.daodaopic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.FtpServerActivity;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import event.FtpAddressEvent;

import helper.StoragePaths;

import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.impl.DefaultConnectionConfig;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * FTP服务
 *
 */

public class FtpService extends Service {

    private static final String TAG = FtpService.class.getSimpleName();

    private FtpServiceBinder binder = new FtpServiceBinder();
    private FtpServer ftpServer;
    private int notificationId = 89758;

    private String getLocalIpAddress() {
        // A setting may name the address to serve on (tests keep the server on 127.0.0.1).
        if (System.getProperty("daodaopic.ftp.address") != null) {
            return System.getProperty("daodaopic.ftp.address");
        }
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumInetAddress = intf.getInetAddresses(); enumInetAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * Builds the notification and also posts it under notificationId. On Android O and later, it
     * first registers a channel whose id is TAG, the same id the builder uses.
     */
    private Notification buildNotification(String title, String content) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, FtpServerActivity.class);
        // notificationId doubles as the request code, and FLAG_CANCEL_CURRENT replaces any earlier
        // intent with that code.
        PendingIntent pi = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, TAG)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentIntent(pi)
                .build();
        notificationManager.notify(notificationId, notification);
        return notification;
    }

    /**
     * Builds a fresh server factory on each call, so users and settings from a previous run are
     * not carried over.
     */
    private void startFtpServer(String localIp, int port) {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory factory = new ListenerFactory();
        factory.setServerAddress(localIp);
        factory.setPort(port);
        // Anonymous logins are refused: only the user below, with a password made for this run.
        ConnectionConfig connectionConfig = new DefaultConnectionConfig(false, 500, 10, 10, 3, 10);
        serverFactory.setConnectionConfig(connectionConfig);
        serverFactory.addListener("default", factory.createListener());

        BaseUser baseUser = new BaseUser();
        // The password is a 64-bit random number, 0 to 2^64−1, written in base 36, so it is at
        // most 13 characters. It is regenerated on every call.
        String password = new BigInteger(64, new SecureRandom()).toString(36);
        baseUser.setName("ftp");
        baseUser.setPassword(password);
        baseUser.setEnabled(true);
        // The idle timeout is in seconds.
        baseUser.setMaxIdleTime(3000);
        baseUser.setHomeDirectory(StoragePaths.getRootPath());
        List<Authority> authorities = new ArrayList<>();
        // Grants write access on top of the read access a BaseUser has by default.
        authorities.add(new WritePermission());
        baseUser.setAuthorities(authorities);
        try {
            serverFactory.getUserManager().save(baseUser);
        } catch (FtpException e) {
            e.printStackTrace();
        }

        // Stops any server from an earlier call before the field is replaced, so the old listener
        // does not keep the port.
        if (ftpServer != null) {
            ftpServer.stop();
        }
        ftpServer = serverFactory.createServer();
        try {
            ftpServer.start();
            // The URL repeats the literal 5858 and looks up the address again, rather than using
            // the port and localIp parameters. It matches only because onCreate passes those same
            // values.
            EventBus.getDefault().post(new FtpAddressEvent("ftp://ftp:" + password + "@" + getLocalIpAddress() + ":5858"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startFtpServer(getLocalIpAddress(), 5858);
        // The address is looked up once more here for the notification text.
        startForeground(notificationId, buildNotification(getString(R.string.app_name), String.format(getString(R.string.ftp_service_running), getLocalIpAddress() + ":" + 5858)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request removes the foreground state and its notification, while the FTP
        // server keeps running.
        stopForeground(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops the server only if it was created and is still running.
        if (ftpServer != null && !ftpServer.isStopped()) {
            ftpServer.stop();
        }
        stopForeground(true);
        super.onDestroy();
    }


    /**
     * Has no members, so a bound client receives only a handle that shows the service is bound.
     */
    public class FtpServiceBinder extends Binder {

    }
}
