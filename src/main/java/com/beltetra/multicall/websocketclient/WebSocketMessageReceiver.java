/*
 * Receives broadcasts carrying WebSocket traffic and passes them to a listener. For string
 * messages it decodes through WebSocketMessageManager. When a talk or iso start arrives while the
 * app is in the background, it wakes the screen, plays a sound and keeps relaunching
 * WelcomeActivity until the app is in the foreground. It then forwards the decoded type and
 * parameters. Binary broadcasts forward only the DATA_TYPE extra.
 */
package com.beltetra.multicall.websocketclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.beltetra.multicall.R;
import com.beltetra.multicall.WelcomeActivity;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebSocketMessageReceiver extends BroadcastReceiver {
	private static final String TAG = WebSocketMessageManager.class.getSimpleName();

	public interface OnMessageReceiveListener {
		void handleStringMessage(int messageID, List<String> params);
		void handleBinaryMessage(int messageID, byte[] data);
	}

	private OnMessageReceiveListener onMessageReceiveListener;
	private Timer       wakeupTimer = null;

	public WebSocketMessageReceiver(OnMessageReceiveListener listener) {
		this.onMessageReceiveListener = listener;
	}

	public void onReceive(Context context, Intent intent) {
		// The "message_type" extra must be present; values other than the two handled here are
		// ignored.
		String type = intent.getStringExtra("message_type");
		if (type.equals("StringMessage")) {                                     // 接收到字符串消息
			WebSocketMessageManager.parseWebSocketMessage(intent.getStringExtra("message"));
			if ((WebSocketMessageManager.getMessageType() == WebSocketMessageManager.MSG_START_ISOA ||
					WebSocketMessageManager.getMessageType() == WebSocketMessageManager.MSG_START_ISOB ||
							WebSocketMessageManager.getMessageType() == WebSocketMessageManager.MSG_START_TALKA ||
							WebSocketMessageManager.getMessageType() == WebSocketMessageManager.MSG_START_TALKB)
					&& GLOBAL.isBackground(context.getApplicationContext())) {
				// 唤醒屏幕
				PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
				if (pm == null)
					return;
				// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"messagelisenter:bright");
				wl.acquire(3000);
				wl.release();

				// 铃声提醒
				Utils.playWakeupAudio(context.getApplicationContext(), R.raw.wakeup, 2);
				Log.e("sinboss", "background -- service");

				// 将程序切换到前台
				if (wakeupTimer != null)
					wakeupTimer.cancel();
				wakeupTimer = new Timer();
				TimerTask wakeupTask = new TimerTask() {
					public void run() {
				     	if (!GLOBAL.isBackground(context.getApplicationContext())) {
				     		wakeupTimer.cancel();
				     		return;
						}
					    Intent intent = new Intent(context, WelcomeActivity.class);
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				};
				// The first launch happens after 500 ms and repeats every 3 s. For example, if the
				// user brings the app forward at 2 s, the tick at 3.5 s sees the foreground state
				// and cancels the loop.
				wakeupTimer.schedule(wakeupTask, 500, 3000);

			}
			// The listener receives the manager's shared list, which the next parse clears.
			onMessageReceiveListener.handleStringMessage(WebSocketMessageManager.getMessageType(),
					WebSocketMessageManager.getMessageParams());
		} else if (type.equals("BinaryMessage")) {                              // 接收到二进制消息
			int dataType = intent.getIntExtra("DATA_TYPE", 0);
			// The data argument is always null here; only the type number reaches the listener,
			// defaulting to 0 when the extra is missing.
			onMessageReceiveListener.handleBinaryMessage(dataType, null);
		}
	}

}
