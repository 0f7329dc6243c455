/*
 * Runs as a foreground service with a minimal-importance notification so the process keeps
 * running, and logs a counter once per second. onCreate registers the notification channel before
 * startForeground uses it, then starts the Timer. onDestroy cancels that Timer and asks the system
 * to start the service again, so each new instance begins its own count from 1. onBind returns
 * null, so clients can only start the service, not bind to it.
 */
package com.beltetra.multicall.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.beltetra.multicall.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description: 常驻service服务
 **/
public class PermanentService extends Service {
    public static final String ACTION_REGISTER_LISTENER = "action_register_listener";

    Timer timer = new Timer();
    int ticker = 1;


    @Override
    public void onCreate() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id "permanent" must match the one passed to the Notification.Builder below,
        // or the foreground notification has no channel to post to.
        manager.createNotificationChannel(new NotificationChannel("permanent", "MultiCall", NotificationManager.IMPORTANCE_MIN));
        startForeground(1, new Notification.Builder(this, "permanent").setSmallIcon(R.mipmap.ic_launcher).build());
        Log.e("sinboss", "permanentService oncreate");

        // 每秒输出一次计数日志
        TimerTask task = new TimerTask() {
            public void run() {
                Log.e("sinboss", "permanentService" + ticker);
                ticker++;
            }

        };
        // The first tick fires after one second and then every second on the Timer's own thread,
        // so the first log line reads "permanentService1".
        timer.schedule(task, 1000, 1000);

        super.onCreate();
    }

    /**
     * 不需要交互的service，所以返回null
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("sinboss", "permanentService onbind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("sinboss", "permanentService onstartcommand");
        // 以固定的flags值1调用父类实现
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onDestroy() {
        Log.e("sinboss", "permanentService ondestory");
        // Each instance starts its own ticker in onCreate, so it ends with the instance.
        timer.cancel();
        startService(new Intent(this, PermanentService.class));        // 服务被销毁时再启动自己
        super.onDestroy();
    }

}
