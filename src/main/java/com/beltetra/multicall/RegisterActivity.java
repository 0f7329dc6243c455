/*
 * Login screen that registers the entered phone number and auth code with the server and, on
 * success, records the session in GLOBAL and preferences and opens the voice screen. onClick
 * drives the flow: it saves the credentials, shows a progress bar and enqueues NET.register, and
 * the Retrofit callback parses the JSON reply and branches on its code field. Codes 200 and 107
 * store the user fields, the server list with the current server marked, and a device identifier.
 * They then start QQMainActivity or TelikouMainActivity according to GLOBAL.AUDIO_SDK, after a
 * reminder dialog when remain is 10 or less. Other codes show an error toast, and the back key
 * ends the whole app.
 */
package com.beltetra.multicall;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.entity.ServerAddress;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.global.Utils;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity  extends AppCompatActivity implements View.OnClickListener{

    @BindView(R.id.login_txt_phone) TextView txt_phone;
    @BindView(R.id.login_txt_authcode) TextView txt_authcode;
    @BindView(R.id.txt_callme) TextView txt_callme;
    @BindView(R.id.txt_net_settings) TextView txt_net_settings;
    @BindView(R.id.txt_version) TextView txt_version;
    private final int RECORD_AUDIO_PERMISSION_REQUEST = 10;

    String machine_phone_number = "";

    /**
     * Resource lookups such as getString go through the context handed to super here, so the
     * strings follow whatever LanguageUtils.wrapContext returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtils.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must come after setContentView, because the binding looks views up under the window's
        // decor view. It must also come before the listener calls below, which use the bound
        // fields.
        ButterKnife.bind(this);
        ((Button) findViewById(R.id.login_btn_login)).setOnClickListener(this);
        txt_callme.setOnClickListener(this);
        txt_net_settings.setOnClickListener(this);

        // If reading the version name fails, the error is only printed and the label keeps its
        // layout text.
        try {
            txt_version.setText(getString(R.string.login_lbl_version) + Utils.getVersionName(RegisterActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e){
        // Back finishes every task of this app and then ends the process with System.exit, so for
        // the back key the call to super below is never reached; other keys fall through to it.
        if(keycode == KeyEvent.KEYCODE_BACK){
            //先获取activity管理类
            ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            //通过getAppTasks来获取，安卓对于内存的管理
            List<ActivityManager.AppTask> mAppTaskList = mActivityManager.getAppTasks();
            for (ActivityManager.AppTask task: mAppTaskList) {
                //调用finishAndRemoveTask方法会将当前App中的所有的activity remove掉
                task.finishAndRemoveTask();
            }
            System.exit(0); //退出当前App进程
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.login_btn_login) {
            final String phone_number = txt_phone.getText().toString();
            final String authcode = txt_authcode.getText().toString();
            // An empty field ends the click silently, before the progress bar, the saved
            // preferences or the request.
            if(phone_number == null || phone_number.isEmpty() || authcode == null || authcode.isEmpty())
                return;
            // 登录操作
            GLOBAL.showProgressBar(RegisterActivity.this, getString(R.string.msg_registering));

            // Credentials are saved before the server answers, so they stay stored even when
            // registration is rejected or the request fails.
            MySharedPreference.setPhoneNumber(phone_number, getApplicationContext());
            MySharedPreference.setAuthCode(authcode, getApplicationContext());

            Call<ResponseBody> call = NET.register(phone_number, authcode);
            // Retrofit runs the request off the main thread and delivers onResponse and onFailure
            // on the Android main thread, which lets these callbacks show toasts and dialogs and
            // start activities.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body, as on a non-2xx status where Retrofit puts the content in
                        // errorBody instead, is reported as a connection error.
                        if(response.body() == null) {
                            Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                            GLOBAL.hideProgressBar();
                        } else {
                            // An IOException here, or a JSONException from any missing key below,
                            // goes to the outer catches, which only print the trace.
                            String result = response.body().string();
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            // The value read here is not used, so this line matters only in that a
                            // missing version_code key throws.
                            json.getString("version_code");
                            try {
                                Utils.getVersionName(RegisterActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both 200 and 107 count as success and take the same path.
                            if (code.equals("200") || code.equals("107")) {
                                String is_main = json.getString("is_main");

                                GLOBAL.PHONE_NUMBER = phone_number;
                                // is_main must be an integer string; parseInt throws
                                // NumberFormatException for anything else, and neither catch below
                                // covers that type.
                                GLOBAL.IS_MAINUSER = Integer.parseInt(is_main);
                                GLOBAL.MAIN_USERID = json.getString("main_userid");
                                GLOBAL.AUTHCODE = authcode;

                                String data_servers = json.getString("serverinfos");
                                // org.json's getString returns the text null for a JSON null
                                // value, so in that case the server list is skipped and the stored
                                // list stays as it was.
                                if(!data_servers.equals("null")) {
                                    // If any entry fails to parse, the JSONException jumps past
                                    // setServerList, so nothing is saved instead of a partial
                                    // list.
                                    try {
                                        JSONArray servers = new JSONArray(data_servers);
                                        List<ServerAddress> l_servers = new ArrayList<>();
                                        for(int i = 0; i < servers.length(); i++) {
                                            JSONObject ojb = servers.getJSONObject(i);
                                            ServerAddress server = new ServerAddress();
                                            server.fromJSON(ojb);
                                            l_servers.add(server);
                                        }
                                        for(int k = 0; k < l_servers.size(); k++) {
                                            ServerAddress server = l_servers.get(k);
                                            // An entry is marked only when both its address and
                                            // its port equal NET.BASE_URL and NET.BASE_PORT. For
                                            // example, with three entries where only the second
                                            // matches both, exactly one is selected; with no
                                            // match, none is.
                                            if (server.getIPADDRESS().equals(NET.BASE_URL) && server.getPORT().equals(NET.BASE_PORT))
                                                server.setSELECTED(true);
                                            else
                                                server.setSELECTED(false);

                                        }
                                        MySharedPreference.setServerList(l_servers, getApplicationContext());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                int readPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                                // Without READ_PHONE_STATE the callback returns here, so no
                                // identifier is stored, no next screen starts and hideProgressBar
                                // below is not reached.
                                if (readPermission != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }

                                String uid = "";
                                // On Android 10 (Q) and later ANDROID_ID is read, and earlier
                                // versions use the SIM serial. If the result is null,
                                // Build.PRODUCT joined with Build.ID is stored instead.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    uid = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                }
                                else {
                                    uid = telephonyManager.getSimSerialNumber();
                                }
                                if(uid == null)
                                    uid = Build.PRODUCT + Build.ID;
                                MySharedPreference.setIMEI(uid, getApplicationContext());

                                // The comparison includes 10: a remain of 10 shows the reminder
                                // dialog, while 11 goes straight to the voice screen.
                                if(Integer.parseInt(json.getString("remain")) <= 10) {
                                    new AlertDialog.Builder(RegisterActivity.this)
                                            .setTitle(getString(R.string.dialog_title_notice))
                                            .setMessage(getString(R.string.dialog_pay_money_asap))
                                            .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                                // Only OK continues to the voice screen; Cancel has
                                                // a null listener, so it just closes the dialog and
                                                // the user stays here.
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // An AUDIO_SDK of 0 selects QQMainActivity, and any
                                                    // other value selects TelikouMainActivity.
                                                    if (GLOBAL.AUDIO_SDK == 0)
                                                        startActivity(new Intent(RegisterActivity.this, QQMainActivity.class));
                                                    else
                                                        startActivity(new Intent(RegisterActivity.this, TelikouMainActivity.class));
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.dialog_cancel), null)
                                            .show();

                                } else {
                                    // Makes the same screen choice as the dialog's OK button, but
                                    // without the reminder.
                                    if (GLOBAL.AUDIO_SDK == 0)
                                        startActivity(new Intent(RegisterActivity.this, QQMainActivity.class));
                                    else
                                        startActivity(new Intent(RegisterActivity.this, TelikouMainActivity.class));
                                }
                            } else if (code.equals("105"))
                            {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_error_authcode)).show();
                            }
                            else if (code.equals("106"))
                            {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_pay_money)).show();
                            } else if (code.equals("108"))
                            {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_already_register)).show();
                            } else {
                                // Any other code shows the server's own msg text.
                                Toasty.error(getApplicationContext(), msg).show();
                            }
                            // Reached after every code branch, including the success path once it
                            // has started the next screen or shown the dialog.
                            GLOBAL.hideProgressBar();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network-level failures, such as no connection or a timeout, arrive here
                    // instead of in onResponse.
                    Log.e("login", t.toString());
                    Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                    GLOBAL.hideProgressBar();
                }
            });
        } else if(v.getId() == R.id.txt_net_settings) {
            Intent intent = new Intent(RegisterActivity.this, NetSettingsActivity.class);
            intent.putExtra("whereActivity", 0);
            startActivity(intent);
        } else if(v.getId() == R.id.txt_callme) {
            startActivity(new Intent(RegisterActivity.this, CallMeActivity.class));
        }
    }
}
