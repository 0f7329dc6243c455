/*
 * Edits one server address or adds a new one, writing directly to the list kept by
 * MySharedPreference. The new_contact extra picks the mode: 1 adds, and 0 edits with the fields
 * prefilled from the ip, port, extra and id extras. On OK an empty IP or port is rejected. An add
 * appends an unselected entry and saves. A changed edit asks for confirmation, updates the entry
 * whose ID equals the original id, saves and sets result 1. The list screen reloads from storage
 * once this activity returns.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.entity.ServerAddress;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class NetSettingsDetailActivity extends AppCompatActivity {
    ActionBar mActionbar;
    @BindView(R.id.netsettings_txt_ip)
    TextView txt_ip;
    @BindView(R.id.netsettings_txt_port)
    TextView txt_port;
    @BindView(R.id.netsettings_txt_extra)
    TextView txt_extra;
    /**
     * Values passed in for an edit. They stay null in add mode, where nothing reads them.
     */
    String org_id = null;
    String org_ip = null;
    String org_port = null;
    String org_extra = null;
    /**
     * 1 means add; 0, which is also the default when the extra is absent, means edit.
     */
    int new_contact = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netsettings_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        ButterKnife.bind(NetSettingsDetailActivity.this);
        new_contact = getIntent().getIntExtra("new_contact",0);
        Intent intent;
        if(new_contact == 0) {
            intent = getIntent();
            org_ip = intent.getStringExtra("ip");
            org_port = intent.getStringExtra("port");
            org_extra = intent.getStringExtra("extra");
            org_id = intent.getStringExtra("id");
            txt_ip.setText(org_ip);
            txt_port.setText(org_port);
            txt_extra.setText(org_extra);
        }
        // Called only after new_contact is read, because the title depends on it.
        initCustomActionBar();
    }
    private boolean initCustomActionBar() {
        mActionbar = getSupportActionBar();
        if (mActionbar == null) {
            return false;
        }
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setCustomView(R.layout.top_back_center_right_bar);
        TextView title = (TextView) mActionbar.getCustomView().findViewById(R.id.txt_actionbar_title);
        if(new_contact == 1) {
            title.setText(getString(R.string.添加服务器信息));
        }else{
            title.setText(getString(R.string.服务器信息));
        }
        mActionbar.getCustomView().findViewById(R.id.img_actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_del).setVisibility(View.INVISIBLE);
        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setVisibility(View.VISIBLE);

        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = txt_ip.getText().toString();
                String port = txt_port.getText().toString();
                String extra = txt_extra.getText().toString();
                // Only emptiness is checked; the IP and port are stored exactly as typed.
                if(ip.equals("")){
                    Toasty.error(getApplicationContext(),getString(R.string.IP地址不能为空)).show();
                    return;
                }
                if(port.equals("")){
                    Toasty.error(getApplicationContext(),getString(R.string.端口不能为空)).show();
                    return;
                }
                if(new_contact == 1){
                    List<ServerAddress> list = MySharedPreference.getServerList(getApplicationContext());
                    // Seeds the same default entry as the list screen, so the first add on empty
                    // storage saves the default entry plus the new one.
                    if(list==null) {
                        ServerAddress address = new ServerAddress();
                        address.setPORT(NET.BASE_PORT);
                        address.setIPADDRESS(NET.BASE_URL);
                        address.setSELECTED(true);
                        address.setID("0");
                        address.setExtra(getString(R.string.默认服务器));
                        list = new ArrayList<>();
                        list.add(address);
                    }
                    ServerAddress address = new ServerAddress();
                    address.setExtra(extra);
                    // New entries start unselected; the selection is chosen on the list screen.
                    address.setSELECTED(false);
                    address.setIPADDRESS(ip);
                    address.setPORT(port);
                    // The current time in milliseconds serves as the ID that later edits match on;
                    // two adds within the same millisecond would get the same ID.
                    address.setID(String.valueOf(System.currentTimeMillis()));
                    list.add(address);
                    MySharedPreference.setServerList(list, getApplicationContext());
                    Toasty.success(getApplicationContext(),getString(R.string.msg_server_data_success)).show();
                    // No result is set on this path; the list screen refreshes on the request code
                    // alone.
                    finish();
                }else{
                    // The list is read once, at click time, and the dialog callback edits and
                    // saves this copy.
                    final List<ServerAddress> list = MySharedPreference.getServerList(getApplicationContext());
                    // If nothing changed, the screen closes without asking or saving.
                    if(org_ip.equals(ip) && org_port.equals(port) && org_extra.equals(extra)){
                        finish();
                    }else {
                        new AlertDialog.Builder(NetSettingsDetailActivity.this)
                                .setTitle(getString(R.string.dialog_title_notice))
                                .setMessage(getString(R.string.确定要修改吗))
                                .setPositiveButton(getString(R.string.dialog_ok), (dialog, ok) -> {
                                    for(int i=0; i< list.size(); i++){
                                        ServerAddress add = list.get(i);
                                        // Only the first entry with the original ID is updated,
                                        // and its SELECTED flag is left as it was. If no entry
                                        // matches, the list is saved unchanged.
                                        if(add.getID().equals(org_id)){
                                            add.setPORT(port);
                                            add.setExtra(extra);
                                            add.setIPADDRESS(ip);
                                            break;
                                        }
                                    }
                                    MySharedPreference.setServerList(list, getApplicationContext());
                                    Toasty.success(getApplicationContext(),getString(R.string.msg_server_data_success)).show();
                                    //通知刷新列表
                                    setResult(1);
                                    finish();
                                })
                                .setNegativeButton(getString(R.string.dialog_cancel), null)
                                .setCancelable(true)
                                .show();

                    }
                }
            }
        });

        return true;
    }

}
