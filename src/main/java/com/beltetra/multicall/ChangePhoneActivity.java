/*
 * Lets the user change the account phone number stored in GLOBAL.PHONE_NUMBER. onCreate fills the
 * current number field and binds to JWebSocketClientService. The button checks the form locally
 * and then sends the change to the server. On success the new number is written to GLOBAL, the
 * service is unbound and its connection closed, and the app's launch activity is started again
 * with a REBOOT extra. onDestroy unbinds again and ignores the error that comes when the binding
 * is already gone.
 */
package com.beltetra.multicall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;

import es.dmoral.toasty.Toasty;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePhoneActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the base this activity uses for later resource lookups such
        // as getString.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }
    @BindView(R.id.btn_change_phone)
    Button btn_change_phone;
    @BindView(R.id.txt_current_phone)
    EditText txt_current_phone;
    @BindView(R.id.txt_new_phone)
    EditText txt_new_phone;
    @BindView(R.id.txt_authcode)
    EditText txt_authcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);

        btn_change_phone.setOnClickListener(this);

        initCustomActionBar();

        // Pre-filled, so the first check in onClick passes unless the user edits this field.
        txt_current_phone.setText(GLOBAL.PHONE_NUMBER);

        // The service reference is only available after onServiceConnected runs, and
        // stopJWebSClientService depends on it.
        bindService();
    }
    /********************************
     * 开启自定义任务栏
     * @return true:成功 false:失败
     ********************************/
    private boolean initCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return false;
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.top_back_center_bar);

        TextView txt_actionbar_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_actionbar_title);
        txt_actionbar_title.setText(getString(R.string.activity_change_phone));

        View img_actionbar_back = actionBar.getCustomView().findViewById(R.id.img_actionbar_back);
        img_actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return true;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_phone)
        {
            // The checks run in order and stop at the first failure: current number equals
            // GLOBAL.PHONE_NUMBER, the code equals GLOBAL.AUTHCODE, the new number is not empty,
            // and the new number differs from the current one. Only an exactly empty string is
            // rejected, so blank spaces pass the third check.
            String current_phone = txt_current_phone.getText().toString();
            if (!current_phone.equals(GLOBAL.PHONE_NUMBER))
            {
                Toasty.error(getApplicationContext(),getString(R.string.msg_different_current_phone)).show();
                return;
            }
            String authcode = txt_authcode.getText().toString();
            if (!authcode.equals(GLOBAL.AUTHCODE))
            {
                Toasty.error(getApplicationContext(),getString(R.string.msg_different_authcode)).show();
                return;
            }
            String new_phone = txt_new_phone.getText().toString();
            if (new_phone.equals(""))
            {
                Toasty.error(getApplicationContext(),getString(R.string.msg_new_phone_no_empty)).show();
                return;
            }
            if (new_phone.equals(current_phone))
            {
                Toasty.error(getApplicationContext(),getString(R.string.msg_same_new_phone)).show();
                return;
            }
            // The server is contacted only after all four local checks pass.
            NET.change_phone(current_phone,new_phone).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Retrofit gives a null body for non-2xx responses.
                        if (response.body() == null) {
                            // Routing through onFailure gives the same connect-error toast and
                            // hides the progress bar.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String responseResult = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseResult);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            Toasty.success(getApplicationContext(), getString(R.string.msg_server_data_success)).show();
                            // GLOBAL is updated before the relaunch, so code that reads
                            // PHONE_NUMBER afterward sees the new number.
                            GLOBAL.PHONE_NUMBER = new_phone;

                            // The service is unbound and its connection closed before the app is
                            // started again.
                            stopJWebSClientService();

                            // Uses the package's own launch intent, so the relaunch goes to the
                            // app's entry activity.
                            Intent intent = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());

                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                            // instance of the launch activity when one exists in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // The launched activity gets a string extra with key REBOOT and value
                            // reboot.
                            intent.putExtra("REBOOT","reboot");
                            startActivity(intent);
                        } else {
                            Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                        }
                        GLOBAL.hideProgressBar();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("login",t.toString());
                    Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                    GLOBAL.hideProgressBar();
                }
            });
        }
    }

    /**
     * Unbinds first and then calls closeConnect on the reference that onServiceConnected stored.
     */
    public void stopJWebSClientService() {

        unbindService(serviceConnection);
        jWebSClientService.closeConnect();
    }

    public JWebSocketClientService jWebSClientService;
    /**
     * The same connection object is passed to bindService and to both unbindService calls, so all
     * three refer to one binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("sinboss", "服务与活动成功绑定");
            JWebSocketClientService.JWebSocketClientBinder binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            // The binder is cast to the service's own binder type to get the service instance
            // directly.
            jWebSClientService = binder.getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("sinboss", "服务与活动成功断开");
        }
    };

    private void bindService() {
        Intent bindIntent = new Intent(this, JWebSocketClientService.class);
        // BIND_AUTO_CREATE creates the service if it is not running when this binding is made.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a successful change stopJWebSClientService has already unbound, and a second
        // unbind throws; that is absorbed here.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            Log.e("sinboss", "可以容忍的错误！！！");
        }
    }
}
