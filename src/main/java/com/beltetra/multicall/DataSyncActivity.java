/*
 * Loads the user's profile into a form, checks the edited fields, and sends them to the server by
 * one of two paths picked by GLOBAL.IS_MAINUSER. onCreate binds the views, shows the host-number
 * controls only when IS_MAINUSER is 0, and starts refreshInfo to fill the fields. When IS_MAINUSER
 * is 0, the send button posts the member's info together with a host number. For any other value
 * it first fetches the contact list and calls do_host_datasync only if the list does not have
 * exactly one entry. The import controls ask for contacts permission, then open a contact picker
 * whose last pick fills the host-number field.
 */
package com.beltetra.multicall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.entity.ServerAddress;
import com.beltetra.multicall.global.CopyContactsListMultiple;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;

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

public class DataSyncActivity extends AppCompatActivity implements View.OnClickListener
{
    @BindView(R.id.btn_send_data)
    Button btn_send_data;

    @BindView(R.id.txt_username)
    EditText txt_username;

    @BindView(R.id.txt_phone)
    EditText txt_phone;

    @BindView(R.id.txt_extra)
    EditText txt_extra;

    /**
     * Shown, checked and sent only when GLOBAL.IS_MAINUSER is 0. In the other case it stays hidden
     * and its text is read but never sent.
     */
    @BindView(R.id.txt_host_number)
    EditText txt_host_number;


    @BindView(R.id.txt_import)
    TextView txt_import;

    @BindView(R.id.btn_import)
    ImageButton btn_import;




    /**
     * Request code given to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private final int PERMISSION_READ_CONTACTS = 32;
    /**
     * Request code for the contact picker that intentToContact starts; onActivityResult acts only
     * on results carrying this value.
     */
    private final int INTENT_READ_CONTACTS = 48;


    /**
     * Passes the base context through LanguageUtils.wrapContext before the activity uses it, so
     * strings and resources are looked up from the returned context.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sync);
        // Must come after setContentView: the bindings search the inflated layout, and the
        // @BindView fields stay null until this runs.
        ButterKnife.bind(this);


        btn_send_data.setOnClickListener(this);
        btn_import.setOnClickListener(this);
        txt_import.setOnClickListener(this);

        initCustomActionBar();


        // The same phone value is sent by both send paths, and onClick compares the entered name
        // against it.
        txt_phone.setText(GLOBAL.PHONE_NUMBER);

        // 电话号码不可编辑
        txt_phone.setInputType(InputType.TYPE_NULL);

        // 0 selects the member layout, with the import row and host-number field. Any other value
        // hides them, and onClick then takes the host branch.
        if ( GLOBAL.IS_MAINUSER == 0 ) {
            findViewById(R.id.layout_import).setVisibility(View.VISIBLE);
            findViewById(R.id.textview3).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_host_number).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_import).setVisibility(View.GONE);

            findViewById(R.id.textview3).setVisibility(View.GONE);
            findViewById(R.id.txt_host_number).setVisibility(View.GONE);
        }


        // 重新刷新其实数据
        refreshInfo();
    }


    /**
     * Shows a progress bar and fetches the profile asynchronously. Only code "200" fills the
     * fields. Every exit of both callbacks, including caught parse errors, hides the progress bar
     * again.
     */
    private void refreshInfo() {
        GLOBAL.showProgressBar(this, getString(R.string.msg_loading));

        Call<ResponseBody> call = NET.get_profile(GLOBAL.PHONE_NUMBER);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if ( response.body() == null ) {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                        GLOBAL.hideProgressBar();
                        return ;
                    }
                    // The response body can be read only once, so its text is kept in result and
                    // parsed from there.
                    String result = response.body().string();
                    JSONObject obj = new JSONObject(result);
                    // getString throws JSONException when a key is missing. That skips to the
                    // catch, which prints the trace and shows no toast.
                    String code = obj.getString("code");
                    String msg = obj.getString("msg");
                    if ( code.equals("200") ) {
                        String realname = obj.getString("realname");
                        String extra = obj.getString("extra");
                        String main_phone_number = obj.getString("main_phone_number");

                        // A name equal to the phone number is shown as empty. onClick rejects such
                        // a name anyway, so the user has to type a different one before sending.
                        if ( realname.equals(GLOBAL.PHONE_NUMBER) ) {
                            txt_username.setText("");
                        } else {
                            txt_username.setText(realname);
                        }
                        txt_extra.setText(extra);

                        if (GLOBAL.IS_MAINUSER == 0) {
                            // org.json returns a JSON null from getString as the text "null", so
                            // that text is treated like an empty value.
                            if ( main_phone_number == null || main_phone_number.equals("") || main_phone_number.equals("null") ) {
                                txt_host_number.setText("");
                            } else {
                                txt_host_number.setText(main_phone_number);
                            }
                        }
                    } else {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GLOBAL.hideProgressBar();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("login", t.toString());
                Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                GLOBAL.hideProgressBar();
            }
        });

    }



    /**
     * Puts the custom bar layout in place with this screen's title and a back icon that only
     * finishes the activity. Returns false without changes when there is no action bar.
     */
    private boolean initCustomActionBar () {
        ActionBar bar = getSupportActionBar();
        if ( bar == null ) return false;

        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.top_back_center_bar);

        TextView txt_actionbar_title = (TextView) bar.getCustomView().findViewById(R.id.txt_actionbar_title);
        txt_actionbar_title.setText(getString(R.string.activity_datasync));

        View img_actionbar_back = bar.getCustomView().findViewById(R.id.img_actionbar_back);
        img_actionbar_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish() ;
            }
        });


        return true;
    }



    @Override
    public void onClick(View v)
    {
        // Every check below runs before any network call. The first failure shows a toast and
        // returns, so nothing is sent.
        if ( v.getId() == R.id.btn_send_data ) {
            String username = txt_username.getText().toString();
            String phone = txt_phone.getText().toString();
            String extra = txt_extra.getText().toString();
            String host_number = txt_host_number.getText().toString();
            Log.e("sinboss", host_number);
            // The empty check at the member step applies to the value makePhoneNumber returns, not
            // to the raw text.
            host_number = GLOBAL.makePhoneNumber(host_number);
            Log.e("sinboss", host_number);


            if ( username.equals("") ) {
                Toasty.error(getApplicationContext(), getString(R.string.msg_name_no_empty)).show();
                return ;
            }
            // Compares the text exactly: with phone "5551234", the name "5551234" is rejected,
            // while " 5551234" with a space passes.
            if ( username.equals(phone) ) {
                Toasty.error(getApplicationContext(), getString(R.string.msg_name_cannot_same_as_phone)).show();
                return ;
            }

            if ( extra.equals("") ) {
                Toasty.error(getApplicationContext(), getString(R.string.msg_extra_no_empty)).show();
                return ;
            }


            if ( GLOBAL.IS_MAINUSER == 0 ) {
                if ( host_number.equals("") ) {
                    Toasty.error(getApplicationContext(), getString(R.string.msg_host_number_no_empty)).show();
                    return ;
                }


                // Posts name, phone, extra and the host number. A "200" reply shows success and
                // closes the screen without setting a result.
                Call<ResponseBody> call = NET.send_member_info(username, phone, extra, host_number);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if ( response.body() == null ) {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                                GLOBAL.hideProgressBar();
                                return ;
                            }
                            String result = response.body().string();
                            JSONObject obj = new JSONObject(result);
                            String code = obj.getString("code");
                            String msg = obj.getString("msg");
                            if ( code.equals("200") ) {
                                Toasty.success(getApplicationContext(), getString(R.string.msg_server_data_success)).show();

                                finish();
                            } else if ( code.equals("108") ) {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_no_host_for_datasync)).show();
                            } else if ( code.equals("107") ) {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_already_in_group)).show();
                            } else if ( code.equals("106") ) {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_not_host)).show();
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
                        Log.e("login", t.toString());
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                        GLOBAL.hideProgressBar();
                    }
                });
            } else {
                // 主机发送同步
                // 判断从机的同步地址是否已发送
                // 已发送就同步

                // 未发送 提示它们 请先同步地址


                GLOBAL.showProgressBar(this, getString(R.string.msg_loading));
                // Asks for the contact list of this phone, with an empty second argument. The
                // reply decides whether the host sync may go ahead.
                Call<ResponseBody> call = NET.get_contacts(GLOBAL.PHONE_NUMBER, "");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Hidden first, so the progress bar is cleared on every outcome of
                            // this response, including the early returns.
                            GLOBAL.hideProgressBar();
                            if ( response.body() == null ) {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                                return ;
                            }

                            String result = response.body().string();
                            JSONObject obj = new JSONObject(result);
                            String code = obj.getString("code");
                            String msg = obj.getString("msg");
                            if ( code.equals("200") ) {
                                // getString also accepts a nested array, returning it as JSON
                                // text, so "data" may hold either an array or a string containing
                                // one.
                                JSONArray array = new JSONArray( obj.getString("data") );
                                // Exactly one entry stops with a wait message. Any other length
                                // goes ahead, for example 3 entries, and also an empty array.
                                if ( array.length() == 1 ) {
                                    Toasty.error(getApplicationContext(), getString(R.string.请等待子机发来同步地址)).show();
                                    return ;
                                }
                                do_host_datasync(username, extra);
                            } else {
                                Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                            }

                        } catch (IOException e2) {
                            e2.printStackTrace();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        GLOBAL.hideProgressBar();
                    }
                });
            }
        } else if ( v.getId() == R.id.btn_import || v.getId() == R.id.txt_import ) {
            // From API 23 on, contacts access is granted at run time, so it is checked first.
            // Older versions grant it at install, so the picker opens directly.
            if (Build.VERSION.SDK_INT >= 23)
            {
                int ret = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                if ( ret != PackageManager.PERMISSION_GRANTED  ) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);
                } else {
                    intentToContact();
                }
            }
            else
            {
                intentToContact();
            }
        }
    }



    /**
     * Turns each saved ServerAddress into JSON through toJSON and collects them in one array. A
     * null list sends "[]". The array is posted with this phone, name and extra. On code "200" it
     * sets result code 1 and finishes, so the opener can tell that the host sync succeeded.
     */
    private void do_host_datasync(String username, String extra ) {
        List<ServerAddress> sas = MySharedPreference.getServerList(getApplicationContext());
        JSONArray array = new JSONArray();
        if ( sas != null ) {
            for (int i = 0; i < sas.size(); i++)
                array.put(sas.get(i).toJSON());
        }

        // The whole server list travels as one JSON text parameter, produced by array.toString().
        Call<ResponseBody> call = NET.data_sync(GLOBAL.PHONE_NUMBER, username, extra, array.toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if ( response.body() == null ) {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                        GLOBAL.hideProgressBar();
                        return ;
                    }
                    String result = response.body().string();
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    String msg = obj.getString("msg");
                    if ( code.equals("200") ) {
                        Toasty.info(getApplicationContext(), getString(R.string.msg_server_data_success)).show();

                        // The result has to be set before finish so the caller receives it. This
                        // is the only path in this class that sets a result.
                        setResult(1);
                        finish();
                    } else {
                        Toasty.info(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GLOBAL.hideProgressBar();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("login", t.toString());
                Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                GLOBAL.hideProgressBar();
            }
        });
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if ( requestCode == PERMISSION_READ_CONTACTS ) {
            // Only the first result is read because exactly one permission was requested. An
            // interrupted request gives none, which counts as a refusal.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                intentToContact();
            } else {
                Toasty.error(DataSyncActivity.this, getString(R.string.msg_permission_error)).show();
            }
        }
        // Called for every request code, so permission results for other codes still get the base
        // class handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens CopyContactsListMultiple with fromWhich set to 1 and waits for its result under
     * INTENT_READ_CONTACTS.
     */
    private void intentToContact () {
        Intent intent = new Intent(this, CopyContactsListMultiple.class);
        intent.putExtra("fromWhich", 1);
        startActivityForResult(intent, INTENT_READ_CONTACTS);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not examined. Only a non-null intent carrying extras is processed.
        if ( requestCode == INTENT_READ_CONTACTS ) {
            if ( data == null ) return ;
            Bundle bund = data.getExtras();
            if ( bund == null ) return ;

            // Each entry is "number\nname", and only the last entry is used. Example:
            // "5551234\nAnn" splits into host_number "5551234" and host_name "Ann".
            ArrayList<String> arr = bund.getStringArrayList("GET_CONTACT");
            if ( arr.size() == 0 ) return;

            String str_param = arr.get(arr.size() - 1);
            String host_number = str_param.substring(0, str_param.indexOf("\n"));
            String host_name = str_param.substring(str_param.indexOf("\n") + 1);

            // Only the number is shown. The send path passes it through makePhoneNumber before
            // checking and sending it.
            txt_host_number.setText(host_number);
        }
    }
}
