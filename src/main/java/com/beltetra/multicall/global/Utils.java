package com.beltetra.multicall.global;

import android.app.AppOpsManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.beltetra.multicall.gvoice.GvoiceManager;

import java.lang.reflect.Method;

public class Utils {
    /**
     * Xiaomi's app-op for starting activities from the background.
     */
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;
    private static final int POLL_INTERVAL = 500;
    private static Handler pollHandler = null;

    public static String getVersionName(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Compares two dotted version names part by part, numbers as numbers, so "1.10" comes after
     * "1.9"; a missing part counts as 0, and a part that is not a number compares as text.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int d = p.matches("\\d{1,9}") && q.matches("\\d{1,9}") ? Integer.compare(Integer.parseInt(p), Integer.parseInt(q)) : p.compareTo(q);
            if (d != 0) return d;
        }
        return 0;
    }

    public static void logI(String msg) {
        Log.i("multicall", msg);
    }

    private static final Runnable POLLER = new Runnable() {
        @Override
        public void run() {
            GvoiceManager.getInstance().getVoiceEngine().Poll();
            pollHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Polls the voice engine every 500 ms on the main thread from now on; the engine hands over
     * its join and quit results only when polled. A later call restarts the one loop.
     */
    public static void poll() {
        if (pollHandler == null) pollHandler = new Handler(Looper.getMainLooper());
        pollHandler.removeCallbacks(POLLER);
        pollHandler.post(POLLER);
    }

    /**
     * Asks Xiaomi's hidden app-op whether this app may start activities from the background; any
     * other phone, or a failed look-up, counts as not allowed.
     */
    public static boolean isAllowedFromBackground(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = ops.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("multicall", "background start check failed", e);
            return false;
        }
    }

    /**
     * Plays a raw sound resource the given number of times, one after another.
     */
    public static void playWakeupAudio(Context context, int resId, int times) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) return;
        final int[] left = {times};
        player.setOnCompletionListener(mp -> {
            if (--left[0] > 0) {
                mp.seekTo(0);
                mp.start();
            } else {
                mp.release();
            }
        });
        player.start();
    }
}
