/*
 * Settings screen that keeps working copies of the global orientation, audio, language,
 * do-not-disturb and hands-free values, lets the user change them by toggles or child screens, and
 * writes them to GLOBAL and shared preferences only when Save is pressed. Orientation and language
 * come back from child activities as result codes, while audio can only be switched on after the
 * server answers a GET on /config. The main-user role is changed over HTTP, but asking to become
 * main first sends a websocket request and waits up to five seconds for a reply that reaches the
 * local broadcast receiver. Outgoing socket messages go through the bound service, so every send
 * assumes onServiceConnected has already run.
 */
package com.beltetra.multicall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;
import com.beltetra.multicall.websocketclient.WebSocketMessageManager;
import com.beltetra.multicall.websocketclient.WebSocketMessageReceiver;

import es.dmoral.toasty.Toasty;

import io.tallevia.tallevia_android.utils.CustomHttpClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled by ButterKnife.bind in onCreate and null before it, so no listener or switch update
     * may run earlier.
     */
    @BindView(R.id.btn_settings_save) Button btn_settings_save;
    @BindView(R.id.layout_display) ConstraintLayout layout_display;
    @BindView(R.id.layout_language) ConstraintLayout layout_language;
    @BindView(R.id.layout_contacts) ConstraintLayout layout_contacts;
    @BindView(R.id.layout_netsetting) ConstraintLayout layout_netsetting;
    @BindView(R.id.layout_disturb) ConstraintLayout layout_disturb;
    @BindView(R.id.layout_handfree) ConstraintLayout layout_handfree;
    @BindView(R.id.layout_main) ConstraintLayout layout_main;
    @BindView(R.id.layout_datasync) ConstraintLayout layout_datasync;
    @BindView(R.id.layout_callme) ConstraintLayout layout_callme;
    @BindView(R.id.layout_audiosdk) ConstraintLayout layout_audiosdk;

    @BindView(R.id.switch_audiosdk) Switch switch_audiosdk;
    @BindView(R.id.switch_disturb) Switch switch_disturb;
    @BindView(R.id.switch_handfree) Switch switch_handfree;
    @BindView(R.id.switch_main) Switch switch_main;
    /**
     * Working copies of the saved settings, loaded from GLOBAL in onCreate and changed by clicks
     * and child results; only the Save branch of onClick writes them back, so leaving any other
     * way drops the edits.
     */
    private int orientation;
    private int audiosdk;
    private int language;
    private int disturb;
    private int handfree;
    /**
     * Request codes matched in onActivityResult, where the child's result code carries the chosen
     * value itself rather than a success flag.
     */
    private final int REQUEST_DISPLAY = 0;
    private final int REQUEST_LANGUAGE = 1;
    private final int REQUEST_HANDFREE = 2;
    private final int REQUEST_DISTURB = 3;
    private final int REQUEST_USER = 4;
    private final int REQUEST_AUDIOSDK = 5;
    private final int REQUEST_DATASYNC = 6;
    /**
     * Set during Save when orientation, audio or language differ from their stored values.
     */
    private boolean bRestart = false;

    /**
     * Registered in doRegisterReceiver and unregistered in onDestroy, so socket messages reach
     * this screen only in between.
     */
    WebSocketMessageReceiver webSocketMessageReceiver;
    /**
     * Assigned in onServiceConnected after bindService, and null until then, so every sendMsg call
     * needs the binding to have completed.
     */
    public JWebSocketClientService jWebSClientService;

    /**
     * Built in onCreate from the server base URL and a Basic auth header, and disposed in
     * onDestroy.
     */
    private CustomHttpClient httpClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, makes every resource lookup in this activity go through
        // the context that LanguageUtils returns.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // All Activity with keep screen on(Waiting or video)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding must come before the switch and listener setup below, which use the bound
        // fields.
        ButterKnife.bind(this);

        initCustomActionBar();

        // 数据初始化
        orientation = GLOBAL.ACTIVITY_ORIENTATION;
        // Plain int copies: GLOBAL keeps its own values until Save writes these back.
        audiosdk = GLOBAL.AUDIO_SDK;
        language = GLOBAL.LANGUAGE_SETTING;
        disturb = GLOBAL.DISTURB_SETTING;
        handfree = GLOBAL.HANDFREE_SETTING;

        // Each stored flag is 1 for on, and any other value, including 0, shows the switch off.
        if (audiosdk == 1) {
            switch_audiosdk.setChecked(true);
        } else {
            switch_audiosdk.setChecked(false);
        }

        if (disturb == 1) {
            switch_disturb.setChecked(true);
        } else {
            switch_disturb.setChecked(false);
        }

        if (handfree == 1) {
            switch_handfree.setChecked(true);
        } else {
            switch_handfree.setChecked(false);
        }

        // The role switch reads GLOBAL directly because the role changes through the server, not
        // through Save.
        if (GLOBAL.IS_MAINUSER == 1) {
            switch_main.setChecked(true);
        } else {
            switch_main.setChecked(false);
        }

        layout_display.setOnClickListener(this);
        layout_language.setOnClickListener(this);
        layout_contacts.setOnClickListener(this);
        layout_netsetting.setOnClickListener(this);
        layout_disturb.setOnClickListener(this);
        layout_handfree.setOnClickListener(this);
        layout_main.setOnClickListener(this);
        layout_datasync.setOnClickListener(this);
        layout_callme.setOnClickListener(this);
        layout_audiosdk.setOnClickListener(this);
        // A row and its switch lead to the same branch in onClick, so tapping either one toggles
        // the same value.
        switch_audiosdk.setOnClickListener(this);
        switch_disturb.setOnClickListener(this);
        switch_handfree.setOnClickListener(this);
        switch_main.setOnClickListener(this);
        btn_settings_save.setOnClickListener(this);

        String TALLEVIA_URL = "https://" + NET.BASE_URL + ":" + NET.TALLEVIA_PORT;
        String TALLEVIA_SECRET = NET.TALLEVIA_SECRET;
        // The header is Basic followed by the Base64 of a fixed user name, a colon and
        // NET.TALLEVIA_SECRET; trim drops the trailing newline that Base64.DEFAULT appends.
        httpClient = new CustomHttpClient(TALLEVIA_URL, "Basic " + Base64.encodeToString(("OPENVIDUAPP:" + TALLEVIA_SECRET).getBytes(), Base64.DEFAULT).trim());

        // Binding is asynchronous, so jWebSClientService is still null when onCreate returns.
        bindService();
        doRegisterReceiver();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void doRegisterReceiver() {
        webSocketMessageReceiver = new WebSocketMessageReceiver(new WebSocketMessageReceiver.OnMessageReceiveListener() {
            @Override
            public void handleBinaryMessage(int messageType, byte[] newData) {
            }

            @Override
            public void handleStringMessage(int messageType, List<String> messageContent) {
                switch (messageType) {
                    case WebSocketMessageManager.MSG_CHANGE_USER_ROLE:
                        // The first item must be an integer string; only 0 changes the switch
                        // here, and any other value leaves it as it is.
                        int is_main = Integer.parseInt(messageContent.get(0));
                        if (is_main == 0) {
                            switch_main.setChecked(false);
                        }
                        break;
                    case WebSocketMessageManager.MSG_ALLOW_CHANGE_ROLE:
                        // A reply arrived, so the five-second refusal timer started in onClick is
                        // cancelled before it can fire.
                        GLOBAL.hideProgressBar();
                        if (GLOBAL.MAIN_REQUEST_TIMER != null) {
                            GLOBAL.MAIN_REQUEST_TIMER.cancel();
                        }
                        String msg = messageContent.get(0);
                        Log.e("sinboss", "allow result:= " + msg);
                        // 1 means approved with a notice and 2 goes ahead without one; both then
                        // ask the server to make this user main, and any other text counts as a
                        // refusal.
                        if (msg.equals("1")) {
                            Toasty.info(SettingsActivity.this, getString(R.string.主机同意)).show();
                            http_change_role(1);
                        } else if (msg.equals("2")) {
                            http_change_role(1);
                        } else {
                            switch_main.setChecked(false);
                            Toasty.error(SettingsActivity.this, getString(R.string.主机拒绝)).show();
                        }
                        break;
                    case WebSocketMessageManager.MSG_WANT_CHANGE_ROLE:
                        break;
                    default:
                }
            }
        });
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; a registration
        // failure is only logged and leaves the screen without socket messages.
        IntentFilter intentFilter = new IntentFilter("com.beltetra.multicall.content");
        try {
            ContextCompat.registerReceiver(this, webSocketMessageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sinboss", "在忍一次");
        }
    }


    /**
     * Replaces the title with a custom centred layout and hides its back image; when the theme
     * gives no action bar it returns false and changes nothing.
     */
    private boolean initCustomActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (null == mActionBar) {
            return false;
        }
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.top_back_center_bar);

        TextView mTextView = (TextView) mActionBar.getCustomView().findViewById(R.id.txt_actionbar_title);
        mTextView.setText(getString(R.string.activity_settings));
        View mImgView = mActionBar.getCustomView().findViewById(R.id.img_actionbar_back);
        mImgView.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Save compares each restart-relevant staged value with GLOBAL before overwriting it, so
        // each comparison must stay ahead of its assignment.
        if (v.getId() == R.id.btn_settings_save) {
            bRestart = false;
            if (!bRestart) {
                // Once one change sets bRestart the later checks are skipped, but every value is
                // still written.
                bRestart = GLOBAL.ACTIVITY_ORIENTATION != orientation;
            }
            GLOBAL.ACTIVITY_ORIENTATION = orientation;
            MySharedPreference.setOrientationSetting(GLOBAL.ACTIVITY_ORIENTATION, getApplicationContext());

            if (!bRestart) {
                bRestart = GLOBAL.AUDIO_SDK != audiosdk;
            }
            GLOBAL.AUDIO_SDK = audiosdk;
            MySharedPreference.setIntParameter("audio_sdk", GLOBAL.AUDIO_SDK, getApplicationContext());

            if (!bRestart) {
                bRestart = GLOBAL.LANGUAGE_SETTING != language;
            }
            GLOBAL.LANGUAGE_SETTING = language;
            MySharedPreference.setLanguageSetting(GLOBAL.LANGUAGE_SETTING, getApplicationContext());
            // Language 0 stores no locale name; any other value indexes LOCALES from 1, so
            // language 2 stores LOCALES[1].
            if (language != 0) {
                MySharedPreference.setLocaleName(GLOBAL.LOCALES[language - 1], getApplicationContext());
            }
            // Hands-free and do-not-disturb changes never set bRestart.
            GLOBAL.HANDFREE_SETTING = handfree;
            MySharedPreference.setHandfreeSetting(GLOBAL.HANDFREE_SETTING, getApplicationContext());

            GLOBAL.DISTURB_SETTING = disturb;
            MySharedPreference.setDisturbSetting(GLOBAL.DISTURB_SETTING, getApplicationContext());


            // With a restart-relevant change the socket service is unbound and its connection
            // closed instead of finishing; otherwise the screen just closes.
            if (bRestart) {
                stopJWebSClientService();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.layout_display) {
            Intent intent_display = new Intent(this, DisplayActivity.class);
            // The current staged value goes out as an extra and comes back as the result code.
            intent_display.putExtra("orientation", orientation);
            startActivityForResult(intent_display, REQUEST_DISPLAY);
        } else if (v.getId() == R.id.layout_language) {
            Intent intent_language = new Intent(this, LanguageActivity.class);
            intent_language.putExtra("language", language);
            startActivityForResult(intent_language, REQUEST_LANGUAGE);
        } else if (v.getId() == R.id.layout_contacts) {
            Intent intent_contacts = new Intent(this, ContactActivity.class);
            intent_contacts.putExtra("fromWhich", 2); // Settings
            startActivity(intent_contacts);
        } else if (v.getId() == R.id.layout_netsetting) {
            Intent intent_netsetting = new Intent(this, NetSettingsActivity.class);
            intent_netsetting.putExtra("whereActivity", 1); // Settings
            startActivity(intent_netsetting);
        } else if (v.getId() == R.id.layout_audiosdk || v.getId() == R.id.switch_audiosdk) {
            // Turning audio off is immediate, but turning it on waits for the server, so in that
            // case the flag changes only in the callbacks.
            if (audiosdk == 1) {
                audiosdk = 0;
                switch_audiosdk.setChecked(false);
            } else {
                // 先向服务器请求 /config，成功才打开音频开关
                GLOBAL.showProgressBar(this,getString(R.string.msg_loading));
                try {
                    // A success answer turns audio on. An error status, or no answer at all, leaves
                    // it off.
                    httpClient.httpCall(
                            "/config", "GET", "application/json",
                            null, new Callback() {

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // A non-success status goes through onFailure so both error
                                    // paths share one UI reset; a 404, for example, is logged as
                                    // HTTP 404.
                                    if (!response.isSuccessful()) {
                                        onFailure(call, new IOException("HTTP " + response.code()));
                                        return;
                                    }
                                    String responseString = response.body().string();

                                    Log.e("sinboss", "responseString: " + responseString);

                                    // The callbacks may run off the main thread, so the field and
                                    // the switch are changed through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            audiosdk = 1;
                                            switch_audiosdk.setChecked(true);

                                            GLOBAL.hideProgressBar();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("sinboss", "Error POST /config", e);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            audiosdk = 0;
                                            switch_audiosdk.setChecked(false);
                                            Toasty.error(getApplicationContext(), getString(R.string.目前服务器没有音频接口)).show();

                                            GLOBAL.hideProgressBar();
                                        }
                                    });
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.layout_disturb || v.getId() == R.id.switch_disturb) {
            // The value flips between 0 and 1, then the switch is set from the new value, which
            // realigns it with the flip the Switch made on its own click.
            if (disturb == 1) {
                disturb = 0;
            } else {
                disturb = 1;
            }
            if (disturb == 1) {
                switch_disturb.setChecked(true);
            } else {
                switch_disturb.setChecked(false);
            }

        } else if (v.getId() == R.id.layout_handfree || v.getId() == R.id.switch_handfree) {
            if (handfree == 1) {
                handfree = 0;
            } else {
                handfree = 1;
            }
            if (handfree == 1) {
                switch_handfree.setChecked(true);
            } else {
                switch_handfree.setChecked(false);
            }
        } else if (v.getId() == R.id.layout_main || v.getId() == R.id.switch_main) {
            // 弹出对话框等待用户确认
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_notice))
                    .setMessage((GLOBAL.IS_MAINUSER == 0) ? getString(R.string.msg_change_to_main) : getString(R.string.msg_change_to_sub))
                    .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
                        // iTmp is the requested role, the opposite of the current one.
                        int iTmp = (GLOBAL.IS_MAINUSER == 1) ? 0 : 1;
                        // Giving up the main role needs no approval and goes straight to the
                        // server.
                        if (iTmp == 0) {
                            http_change_role(iTmp);
                        } else {
                            // 主动申请主机，需要等待5秒或者主机同意！
                            GLOBAL.showProgressBar(this, getString(R.string.等待主机确认中));
                            // The request carries only this phone number; the answer arrives as
                            // MSG_ALLOW_CHANGE_ROLE in the receiver.
                            String message = WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_WANT_CHANGE_ROLE, Arrays.asList(GLOBAL.PHONE_NUMBER));
                            jWebSClientService.sendMsg(message);
                            // The timer is shared through GLOBAL, so a pending earlier request is
                            // cancelled before a new one starts.
                            if (GLOBAL.MAIN_REQUEST_TIMER != null) {
                                GLOBAL.MAIN_REQUEST_TIMER.cancel();
                            }
                            GLOBAL.MAIN_REQUEST_TIMER = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Timer threads have no Looper, and showing a Toast needs one,
                                    // so the refusal is shown on the UI thread and this one ends.
                                    SettingsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toasty.info(SettingsActivity.this, getString(R.string.主机拒绝)).show();
                                            GLOBAL.hideProgressBar();
                                            switch_main.setChecked(false);
                                        }
                                    });
                                    GLOBAL.MAIN_REQUEST_TIMER.cancel();
                                }
                            };
                            // The first run comes after 5000 ms; the task cancels
                            // GLOBAL.MAIN_REQUEST_TIMER on that run, so it normally fires only
                            // once.
                            GLOBAL.MAIN_REQUEST_TIMER.schedule(task, 5000, 1000);
                        }

                    })
                    .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> {
                        // A tap on the switch has already flipped it, so declining puts it back to
                        // the stored role.
                        if (GLOBAL.IS_MAINUSER == 1) {
                            switch_main.setChecked(true);
                        } else {
                            switch_main.setChecked(false);
                        }
                    })
                    .setOnCancelListener(dialog -> switch_main.setChecked(GLOBAL.IS_MAINUSER == 1))
                    .setCancelable(true)
                    .show();
        } else if (v.getId() == R.id.layout_datasync) {
            Intent it = new Intent(SettingsActivity.this, DataSyncActivity.class);
            // A result code of 1 from this screen triggers a data-sync message in
            // onActivityResult.
            startActivityForResult(it, REQUEST_DATASYNC);
        } else if (v.getId() == R.id.layout_callme) {
            Intent intent_callme = new Intent(SettingsActivity.this, CallMeActivity.class);
            startActivity(intent_callme);
        }
    }

    private void http_change_role(int is_main) {
        // The progress bar shown here is hidden on every exit path of both callbacks.
        GLOBAL.showProgressBar(this, getString(R.string.msg_loading));

        String PHONE_PATH = GLOBAL.PHONE_NUMBER;

        // Retrofit delivers these callbacks on the main thread on Android, so the switch and toast
        // calls run directly.
        retrofit2.Call<ResponseBody> call = NET.update_user_role(PHONE_PATH, String.valueOf(is_main));
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // An empty body counts as a connection error and leaves the role unchanged.
                    if (response.body() == null) {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                        switch_main.setChecked(GLOBAL.IS_MAINUSER == 1);
                        GLOBAL.hideProgressBar();
                        return;
                    }

                    String body = response.body().string();
                    JSONObject object = new JSONObject(body);
                    // Both code and msg must be present; a missing key throws JSONException and
                    // jumps to the catch, which skips the role update.
                    String code = object.getString("code");
                    object.getString("msg");
                    // Only code 200 changes the role: GLOBAL is updated first, then other clients
                    // are told the new role over the socket.
                    if (code.equals("200")) {
                        Toasty.info(getApplicationContext(), getString(R.string.msg_server_data_success)).show();
                        String MAIN_USERID = object.getString("main_userid");
                        GLOBAL.IS_MAINUSER = is_main;
                        GLOBAL.MAIN_USERID = MAIN_USERID;
                        if (is_main == 1) {
                            switch_main.setChecked(true);
                        } else {
                            switch_main.setChecked(false);
                        }
                        String msg = WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_CHANGE_USER_ROLE, Arrays.asList(GLOBAL.PHONE_NUMBER, String.valueOf(GLOBAL.IS_MAINUSER)));
                        jWebSClientService.sendMsg(msg);

                    } else {
                        Toasty.info(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after either exception too, so the progress bar never stays up and the
                // switch shows the real role. The null-body branch does both before returning.
                switch_main.setChecked(GLOBAL.IS_MAINUSER == 1);
                GLOBAL.hideProgressBar();
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // On a network failure the switch goes back to the stored role, which undoes the
                // user's tap.
                Log.e("login", t.toString());
                Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                switch_main.setChecked(GLOBAL.IS_MAINUSER == 1);
                GLOBAL.hideProgressBar();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is the chosen value itself. The display and language screens return it
        // on the system back key too, so leaving them keeps the staged value.
        if (requestCode == REQUEST_DISPLAY) {
            orientation = resultCode;
        } else if (requestCode == REQUEST_LANGUAGE) {
            language = resultCode;
        } else if (requestCode == REQUEST_AUDIOSDK) {
            audiosdk = resultCode;
        } else if (requestCode == REQUEST_DATASYNC) {
            // Only result 1 sends the sync request, and that send needs jWebSClientService to be
            // bound.
            if (resultCode == 1) {
                String message = WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_DATA_SYNC, Arrays.asList(GLOBAL.PHONE_NUMBER));
                jWebSClientService.sendMsg(message);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * closeConnect is called through the field, which unbinding does not clear.
     */
    public void stopJWebSClientService() {
        Log.e("sinboss", "WebSocketTest : SettingActivity 服务结束");
        unbindService(serviceConnection);
        jWebSClientService.closeConnect();
    }

    /**
     * 绑定服务
     **/
    private void bindService() {
        Intent bindIntent = new Intent(this, JWebSocketClientService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, and the result reaches
        // serviceConnection later.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("sinboss", "服务与活动成功绑定");
            // The cast assumes the service hands back its own JWebSocketClientBinder.
            JWebSocketClientService.JWebSocketClientBinder binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("sinboss", "服务与活动成功断开");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws if stopJWebSClientService already unbound the connection; the catch
        // keeps teardown from crashing, but any step after the failing one is skipped.
        try {
            httpClient.dispose();
            unregisterReceiver(webSocketMessageReceiver);
            unbindService(serviceConnection);
        } catch (Exception e) {

            Log.e("sinboss", "可以容忍的错误！！！");
        }
    }

}
