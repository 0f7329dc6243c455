/*
 * Login screen that sends the stored phone number and auth code to the server and routes the user
 * by the reply code. onCreate fills the phone field from MySharedPreference and shows the version
 * label. onClick dispatches the login button, the network-settings link and the call-me link. With
 * no saved auth code, login goes straight to RegisterActivity. Otherwise NET.login is enqueued,
 * and its callback parses the JSON reply, stores session values in GLOBAL, saves the server list
 * and opens one of two main activities depending on GLOBAL.AUDIO_SDK.
 */
package com.beltetra.multicall;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.login_txt_phone) TextView txt_phone;
    @BindView(R.id.txt_callme) TextView txt_callme;
    @BindView(R.id.txt_net_settings) TextView txt_net_settings;
    @BindView(R.id.txt_version) TextView txt_version;
    private final int RECORD_AUDIO_PERMISSION_REQUEST = 10;
    String machine_phone_number = "";
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The login button is found directly rather than bound, so it only needs to come after
        // setContentView.
        Button buttonLogin = (Button) findViewById(R.id.login_btn_login);
        ButterKnife.bind(this);
        buttonLogin.setOnClickListener(this);
        txt_callme.setOnClickListener(this);
        txt_net_settings.setOnClickListener(this);

        String phone_number = MySharedPreference.getPhoneNumber(getApplicationContext());
        txt_phone.setText(phone_number);

        try {
            // If reading the version name throws, the label keeps its layout text.
            txt_version.setText(getString(R.string.login_lbl_version)+Utils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on this screen ends the app: each of the app's tasks is finished and removed, then
        // the process exits. System.exit does not return, so super.onKeyDown runs only for other
        // keys.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask appTask : am.getAppTasks()) {
                appTask.finishAndRemoveTask();
            }
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.login_btn_login){
            // The number is taken from the field, so any edit the user made is what gets sent and
            // saved.
            final String phone_number = txt_phone.getText().toString();
            String authcode = MySharedPreference.getAuthCode(getApplicationContext());
            // The auth code is checked before the phone number, so a device without an auth code
            // goes to registration even when the number is empty.
            if(authcode == null || authcode.isEmpty()){
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("phone_number", phone_number);

                startActivity(intent);
                finish();
                return;
            }

            if(phone_number == null || phone_number.isEmpty()){
                return;
            }

            final String authcode1 = authcode;
            GLOBAL.showProgressBar(this, getString(R.string.msg_logining));
            // The number is saved before the reply arrives, so it persists even when login fails.
            MySharedPreference.setPhoneNumber(phone_number, getApplicationContext());
            Call<ResponseBody> call = NET.login(phone_number, authcode1);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Retrofit gives a null body for unsuccessful HTTP statuses, so those
                        // replies are reported as connection errors.
                        if(response.body() == null){
                            Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                            GLOBAL.hideProgressBar();
                            return;
                        }

                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        // These values are discarded, but getString still throws JSONException
                        // when msg or version_code is missing. That skips all handling below and
                        // lands in the catch, with no toast.
                        jsonObject.getString("msg");
                        jsonObject.getString("version_code");

                        try {
                            Utils.getVersionName(LoginActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Codes 200 and 107 both lead into the app, 105 leads to registration and
                        // 106 shows the payment message. Any other code shows a data error.
                        if(code.equals("200") || code.equals("107")){
                            GLOBAL.PHONE_NUMBER = phone_number;
                            GLOBAL.AUTHCODE = authcode1;
                            // is_main must be an integer string. parseInt throws
                            // NumberFormatException otherwise, and the catches below only cover
                            // IOException and JSONException.
                            GLOBAL.IS_MAINUSER = Integer.parseInt(jsonObject.getString("is_main"));
                            GLOBAL.MAIN_USERID = jsonObject.getString("main_userid");
                            String serverinfos = jsonObject.getString("serverinfos");
                            // A serverinfos value that reads as the string "null" skips the list
                            // update, leaving the previously saved list in place.
                            if(!serverinfos.equals("null")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(serverinfos);
                                    List<ServerAddress> serverList = new ArrayList<ServerAddress>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        ServerAddress serverAddress = new ServerAddress();
                                        serverAddress.fromJSON(jo);
                                        serverList.add(serverAddress);
                                    }
                                    // Marks an entry as selected only when both its IP and its
                                    // port equal NET.BASE_URL and NET.BASE_PORT, and clears the
                                    // mark on all the others. For example, with entries A
                                    // (matching both) and B (matching only the IP), A becomes
                                    // selected and B does not.
                                    for(int i=0;i<serverList.size();i++){
                                        ServerAddress serverAddress = serverList.get(i);
                                        if(serverAddress.getIPADDRESS().equals(NET.BASE_URL) && serverAddress.getPORT().equals(NET.BASE_PORT)){
                                            serverAddress.setSELECTED(true);
                                        }else{
                                            serverAddress.setSELECTED(false);
                                        }
                                    }
                                    MySharedPreference.setServerList(serverList, getApplicationContext());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // With "remain" at 10, for example, a notice dialog comes first: OK
                            // opens the main screen and Cancel stays here. At 11 the main screen
                            // opens directly.
                            if(Integer.parseInt(jsonObject.getString("remain")) <= 10){
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(getString(R.string.dialog_title_notice))
                                        .setMessage(getString(R.string.dialog_pay_money_asap))
                                        .setPositiveButton(getString(R.string.dialog_ok), (dialog1, which) -> {
                                    // AUDIO_SDK 0 opens QQMainActivity; any other value opens
                                    // TelikouMainActivity.
                                    if(GLOBAL.AUDIO_SDK == 0){
                                        startActivity(new Intent(LoginActivity.this, QQMainActivity.class));
                                    }else{
                                        startActivity(new Intent(LoginActivity.this, TelikouMainActivity.class));
                                    }
                                    })
                                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                                        .show();
                            }else{
                                if(GLOBAL.AUDIO_SDK == 0){
                                    startActivity(new Intent(LoginActivity.this, QQMainActivity.class));
                                }else{
                                    startActivity(new Intent(LoginActivity.this, TelikouMainActivity.class));
                                }
                            }
                        }else if(code.equals("105")){
                            // Unlike the success path, this path finishes the login screen, so it
                            // does not stay in the back stack.
                            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                            intent.putExtra("phone_number", phone_number);
                            startActivity(intent);
                            finish();
                        }else if(code.equals("106")){
                            Toasty.error(getApplicationContext(), getString(R.string.msg_pay_money)).show();
                        }else{
                            Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after any handled code and after a caught IOException or
                    // JSONException.
                    GLOBAL.hideProgressBar();
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Called for network-level failures such as no connection or a timeout, which
                    // are all reported as connection errors.
                    Log.e("login", t.toString());
                    Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                    GLOBAL.hideProgressBar();
                }
            });
        }else if(view.getId() == R.id.txt_net_settings){
            Intent intent = new Intent(this, NetSettingsActivity.class);
            intent.putExtra("whereActivity", 0);
            startActivity(intent);
        }else if(view.getId() == R.id.txt_callme){
            startActivity(new Intent(this, CallMeActivity.class));
        }
    }
}
