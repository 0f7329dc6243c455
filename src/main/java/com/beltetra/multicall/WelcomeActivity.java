/*
 * Acts as the launch screen: it gathers permissions, loads saved settings into GLOBAL, asks the
 * server for the latest app version and then hands over to registration or login. onCreate
 * registers a call-state listener and either proceeds at once when seven permissions are already
 * held or asks for them. In the second case onRequestPermissionsResult continues down the same
 * readSettings-then-gotoNext path. readSettings runs first so that NET.initNetService has been
 * given the selected server before NET.get_version is called. Both a parsed answer and a failed
 * request end in a Timer task that opens the next activity, except when an update is needed or
 * this activity is not the task root.
 */
package com.beltetra.multicall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.beltetra.multicall.disturb.CustomPhoneStateListener;
import com.beltetra.multicall.entity.ServerAddress;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.global.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Request code echoed back to onRequestPermissionsResult; it covers all ten requested
     * permissions, not only audio.
     */
    private  final int             RECORD_AUDIO_PERMISSION_REQUEST = 10;
    private  CustomPhoneStateListener customPhoneStateListener;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    private void registerPhoneStateListener()
    {
        customPhoneStateListener = new  CustomPhoneStateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Log.e("sinboss", "Welcome Create");

        // Registered on every create, before the permission check, for call-state changes only.
        registerPhoneStateListener();

        // Seven permissions let startup skip the request. The request itself asks for ten, adding
        // both storage permissions and the one that ends calls for do-not-disturb.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
         && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
         && checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
         && checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
         && checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
         && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
         && checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {

            readSettings();
            gotoNext();
        } else {
            // 请求录音和读取电话信息权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                                                                 Manifest.permission.READ_PHONE_STATE,
                                                                 Manifest.permission.CALL_PHONE,
                                                                 Manifest.permission.READ_SMS,
                                                                 Manifest.permission.READ_PHONE_NUMBERS,
                                                                 Manifest.permission.READ_CONTACTS,
                                                                 Manifest.permission.RECEIVE_SMS,
                                                                 Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                 Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                 Manifest.permission.ANSWER_PHONE_CALLS}, RECORD_AUDIO_PERMISSION_REQUEST);
        }
        // Crash reporting is set up in both branches, right after the permission step starts, not
        // after it completes.
        initBugly();
    }

    private void readSettings() {
        // Copies saved preferences into the GLOBAL statics so later code reads them from there.
        GLOBAL.LANGUAGE_SETTING = MySharedPreference.getLanguageSetting(getApplicationContext());
        GLOBAL.ACTIVITY_ORIENTATION = MySharedPreference.getOrientationSetting(getApplicationContext());
        GLOBAL.HANDFREE_SETTING = MySharedPreference.getHandfreeSetting(getApplicationContext());
        GLOBAL.DISTURB_SETTING = MySharedPreference.getDisturbSetting(getApplicationContext());

        GLOBAL.AUDIO_SDK = MySharedPreference.getIntParameter("audio_sdk", getApplicationContext());

        List<ServerAddress> serverList = MySharedPreference.getServerList(getApplicationContext());
        String ip_address = "";
        String port = "";
        // If several entries are marked selected, the loop keeps the last one because it never
        // breaks; a null or empty list leaves both strings empty.
        if( serverList != null) {
            for (int i = 0; i < serverList.size(); ++i) {
                ServerAddress serverAddress = serverList.get(i);
                if (serverAddress.isSELECTED()) {
                    ip_address = serverAddress.getIPADDRESS();
                    port = serverAddress.getPORT();
                }
            }
        }

        // The null check covers a selected entry whose address is null; NET is initialised only
        // for a non-empty address, and the port is passed on even if it is empty.
        if( ip_address != null) {
            if (!ip_address.equals("")) {
                NET.initNetService(ip_address, port, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RECORD_AUDIO_PERMISSION_REQUEST:
                // Only grantResults[0], the RECORD_AUDIO answer, decides whether startup
                // continues, so the other nine may be denied. An empty array counts as denied and
                // leaves the user on this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readSettings();
                    gotoNext();
                } else {
                    Log.e("sinboss", "Permission denied");
                }
                break;
        }
    }

    private boolean isNewPhone() {
        // An empty stored auth code marks a device that has not registered yet, which sends it to
        // RegisterActivity instead of LoginActivity.
        return MySharedPreference.getAuthCode(getApplicationContext()).isEmpty();
    }

    private void gotoNext() {
        // The task runs on the Timer's own thread with no delay. It cancels the timer after its
        // first run, so the one-second period never brings a second launch.
        final  Timer timer = new Timer();
        final  TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(isNewPhone()) {
                    startActivity(new Intent(WelcomeActivity.this, RegisterActivity.class));
                } else {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                }
                finish();
                timer.cancel();
            }
        };

        // Shown before the request; each path that goes on to the timer hides it first.
        GLOBAL.showProgressBar(this, getString(R.string.msg_loading));
        NET.get_version().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody responsebody = response.body();
                    // A non-2xx answer has no body; it goes on like a failed request.
                    if(responsebody == null){
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonString = responsebody.string();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A missing version_code or download_url key throws JSONException, which the
                    // catch below turns into the failure path.
                    String strversioncode = jsonObject.getString("version_code");
                    String downloadurl = jsonObject.getString("download_url");

                    String strversion_name = "";
                    try {
                        strversion_name = Utils.getVersionName(WelcomeActivity.this);
                    } catch ( Exception e) {
                        e.printStackTrace();
                    }

                    // Versions are compared part by part, numbers as numbers, so "1.10" comes after
                    // "1.9". If getVersionName throws, the name stays "", which sorts before any
                    // non-empty code, and the update dialog appears.
                    if( Utils.compareVersions(strversion_name, strversioncode) < 0) {
                        // The dialog can't be cancelled, so the only way out is the button. It
                        // opens download_url in a viewing app and finishes this activity without
                        // going on to login.
                        new AlertDialog.Builder(WelcomeActivity.this)
                                .setTitle(getString(R.string.update_title))
                                .setMessage(getString(R.string.update_content))
                                .setPositiveButton(getString(R.string.update_okbutton), (dialogInterface, i) -> {
                                    Intent intentUrl = new Intent();
                                    intentUrl.setAction(Intent.ACTION_VIEW);
                                    intentUrl.setData(Uri.parse(downloadurl));
                                    startActivity(intentUrl);
                                    finish();
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        GLOBAL.hideProgressBar();

                        // When this activity is not the root of its task, it finishes without
                        // starting registration or login.
                        if( !isTaskRoot()) {
                            Log.e("sinboss", "What happened!!!");
                            finish();
                            return;
                        }
                        // Devices whose manufacturer string is xiaomi, ignoring case, may first
                        // get a notice before the timer starts; all others schedule it directly.
                        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                            show_xiaomi_notice_message(timer, task);
                        } else {
                            timer.schedule(task, 0, 1000);
                        }
                    }
                    // Set to 1 only after a response was parsed; the failure path sets 0.
                    GLOBAL.FIRIM_OK = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Errors while reading or parsing the body reuse onFailure, so startup
                    // continues just as it does for a failed request.
                    onFailure(call, e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("sinboss:","get_version_fail");

                // Any exception from hiding the progress bar is only logged, so the navigation
                // below still runs.
                try { GLOBAL.hideProgressBar(); } catch(Exception e) {Log.e("sinboss", "非常奇怪啊, HideProgressBar");}
                if( !isTaskRoot()) {
                    Log.e("sinboss", "What happened!!!");
                    finish();
                    return;
                }
                if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                    show_xiaomi_notice_message(timer, task);
                } else {
                    timer.schedule(task, 0, 1000);
                }
                // 0 marks that no version answer was used, whether the request failed or its body
                // could not be read.
                GLOBAL.FIRIM_OK = 0;
            }
        });
    }

    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports are uploaded only from the process whose name equals the package name, or
        // when the name could not be read. A secondary process named like package:service does not
        // upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline, which ends each argument with a NUL character.
     * trim drops a trailing NUL along with spaces, so the package name followed by a NUL becomes
     * the bare name. Returns null if the file can't be read or is empty.
     */
    private String getProcessName(int myPid) {
        String processName = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/" + myPid + "/cmdline"));
            processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("sinboss", "Welcome Onresume");
    }

    private void show_xiaomi_notice_message(Timer timer, TimerTask task) {
        // When Utils.isAllowedFromBackground reports false, the user must confirm a notice that
        // can't be cancelled before the timer is scheduled, so startup waits on the OK button.
        if( !Utils.isAllowedFromBackground(getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_notice))
                    .setMessage(getString(R.string.手机需要权限))
                    .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) -> {
                        timer.schedule(task, 0, 1000);
                    })
                    .setCancelable(false)
                    .show();
        } else {
            timer.schedule(task, 0, 1000);
        }
    }
}
