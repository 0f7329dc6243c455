/*
 * Holds app-wide constants and mutable settings, server, login and call-state values in static
 * fields, so every activity and thread in the process shares them. It also offers static helpers:
 * one shared progress HUD, per-digit packing of CURRENT_STATE, phone-number cleanup, task and
 * process queries through ActivityManager, and an app restart.
 */
package com.beltetra.multicall.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltetra.multicall.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Timer;

import org.webrtc.AudioTrack;

public class GLOBAL extends Application {
	private final static String TAG = GLOBAL.class.getSimpleName();
	public final static String CONFIG_PATH = "/telikou/";
	public final static String CONFIG_FILE = "/telikou/config.txt";

	/**
	 * Parallel arrays: the label at an index goes with the locale code at the same index, such as
	 * "English" and "en".
	 */
	public final static String[] LANGUAGES = {"中文(简体)","English","조선말","日本語"};
	public final static String[] LOCALES = {"zh_CN", "en", "ko", "ja"};

	public final static int CLICKED_NONE = 0x00;
	public final static int CLICKED_TALKA = 0x01;
	public final static int CLICKED_TALKB = 0x02;
	public final static int CLICKED_ISOA = 0x03;
	public final static int CLICKED_ISOB = 0x04;
	public final static int CLICKED_TALKA_TALKB = 0x05;

	public final static int STATE_IDLE = 0x00;
	public final static int STATE_TALKA = 0x01;
	public final static int STATE_TALKB = 0x02;
	public final static int STATE_ISOA = 0x03;
	public final static int STATE_ISOB = 0x04;
	public final static int STATE_ANN = 0x05;
	public final static int STATE_AUDIENCE = 2;
	public final static int STATE_ANCHOR = 1;

	public final static int OPERATION_ADD_TALKA = 1;
	public final static int OPERATION_ADD_TALKB = 2;
	public final static int OPERATION_ADD_ISOA = 3;
	public final static int OPERATION_ADD_ISOB = 4;

	public final static int MAIN_REQUEST_REJECT_TIME = 5;

	public final static String ROOMNAME_TALKA = "com_beltetra_intercom_talka";
	public final static String ROOMNAME_TALKB = "com_beltetra_intercom_talkb";

	public final static int AUDIENCE = 2;
	public final static int ANCHOR = 1;

	private static Context appContext;
	/**
	 * The one HUD that showProgressBar creates and hideProgressBar dismisses.
	 */
	public static KProgressHUD hud;
	public static AudioTrack MY_PHONE_AUDIO = null;

	public static int FIRIM_OK = 0;
	public static int ACTIVITY_ORIENTATION = 0;
	public static int DISTURB_SETTING = 0;
	public static int HANDFREE_SETTING = 0;
	public static int LANGUAGE_SETTING = 0;

	public static int AUDIO_SDK = 0;
	public static int IS_MAINUSER = 0;
	public static String MAIN_USERID = "";

	public static String LAN_PORT="";
	public static String LAN_IP="";
	public static String INTERNET_HOST="";
	public static int WHICH_SERVER = 0;     //which server to network

	public static String PHONE_NUMBER = "";
	public static String AUTHCODE = "";

	public static Timer MAIN_REQUEST_TIMER = null;
	public static int CURRENT_STATE = STATE_IDLE;
	public static int CURRENT_CLICKED = CLICKED_NONE;

	public static boolean RMK_LONG_PRESSED = false;
	public static Context getAppContext() {
		return appContext;
	}
	public static void setAppContext(Context mAppContext) {
		appContext = mAppContext;
	}

	//get/set current state, one decimal digit per position
	public static void setCurrentState(int which, int value) {
		// Replaces decimal digit which of CURRENT_STATE, 1 being the ones place; value must be 0
		// to 9 to stay in its digit. With 123, which 2, value 5: divider 10, 123/100*10+5 = 15,
		// times 10 = 150, plus 123%10 = 153.
		int divider = (int) Math.pow(10, which-1);             //for set which value
		CURRENT_STATE = (CURRENT_STATE / (divider * 10) * 10 + value) * divider + (CURRENT_STATE % divider);
	}
	public static int getCurrentState(int which) {
		int divider = (int) Math.pow(10, which-1);             //for get which value
		// Reads digit which; for 153 and which 2, 153/10 = 15 and 15%10 = 5.
		return (CURRENT_STATE / divider)%10;
	}

	public static void showProgressBar(Context context, String str) {
		// A HUD is built only when none exists or the current one is hidden, so a call while one
		// shows keeps the old one and its label.
		if (hud == null || !hud.isShowing()) {
			hud = KProgressHUD.create(context)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setDetailsLabel(str)
					.setCancellable(false)
					.setAnimationSpeed(1)
					.setDimAmount(0.5f)
					.show();
		}
	}
	public static void hideProgressBar() {
		try {
			// Exceptions from dismissing are logged and not passed to the caller.
			if (hud == null) return;
			if (hud.isShowing()) hud.dismiss();
		}catch (Exception ex){
			Log.e("sinboss", "非常奇怪");
		}
	}
	public static String getTalkARoomName() {
		// Names are MAIN_USERID followed by a fixed suffix, so they differ per main user id.
		return MAIN_USERID + ROOMNAME_TALKA;
	}
	public static String getTalkBRoomName() {
		return MAIN_USERID + ROOMNAME_TALKB;
	}
	public static String makePhoneNumber(String originNumber) {
		String retNumber = "";
		// Keeps the characters that Character.isDigit accepts, in order: "+1 (23) 4-5" gives
		// "12345".
		for(int i=0; i<originNumber.length(); i++) {
			if(Character.isDigit(originNumber.charAt(i))) {
				retNumber = retNumber + originNumber.charAt(i);
			}
		}
		return retNumber;
	}

	public static boolean isTopActivity(String activity, Context mContext) {
		String runningActivity = null;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task returned is checked; the result is whether its top activity's
		// component string contains the given text.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		if(runningTaskInfo != null) runningActivity = runningTaskInfo.get(0).topActivity.toString();
		if (runningActivity == null) return false;
		else return runningActivity.contains(activity);
	}

	/**
	 * 应用是否在后台
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Looks for this app's own process by package name; returns true when its importance is
		// anything but foreground, and false when it is foreground or absent.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public static void restartAPP(Activity activity) {
		// The badge is reset and all app tasks are finished, then the launcher intent with the
		// "REBOOT" extra is started and a toast shown, all before the process kills itself at the
		// end.
		BadgeUtil.resetBadgeCount(activity.getApplicationContext(), R.mipmap.ic_launcher);  //reset icon!
		ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
		for (ActivityManager.AppTask appTask : appTaskList) {
			appTask.finishAndRemoveTask();
		}

		Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mStartActivity.putExtra("REBOOT", "reboot");
		activity.startActivity(mStartActivity);
		Log.e("sinboss", "LOGOUT Receiver!!!!!");
		Toasty.info(activity.getApplicationContext(), activity.getString(R.string.msg_restart)).show();
		int currentPid = android.os.Process.myPid();
		android.os.Process.killProcess(currentPid);
	}

	/**
	 * 将本应用置顶到最前端
	 * 当本应用位于后台时，则将它切换到最前端
	 */
	public static void setTopApp(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks up to 100 running tasks and moves the first whose top activity is in this package
		// to the front; with none, nothing changes.
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
			if (task.topActivity.getPackageName().equals(context.getPackageName())) {
				am.moveTaskToFront(task.id, 0);
				return;
			}
		}
	}


}
