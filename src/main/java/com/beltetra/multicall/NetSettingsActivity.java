/*
 * Lets the user keep a list of server addresses stored through MySharedPreference, choose one and
 * apply it. onCreate loads the list or seeds it, and marks as selected each entry that matches
 * NET.BASE_URL and NET.BASE_PORT. It shows the list in a swipe list whose menu deletes an entry or
 * opens NetSettingsDetailActivity to edit it; the add button opens that same screen. Every return
 * from the detail screen reloads the list from storage through refreshServerList. The action-bar
 * OK button saves the list and resets audio_sdk to 0, then either restarts the whole app or, when
 * whereActivity is 1, stops the bound websocket service. serverlist is the single list shared by
 * the adapter, the menu handlers and the OK handler.
 */
package com.beltetra.multicall;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.beltetra.multicall.entity.ServerAddress;
import com.beltetra.multicall.global.DisplayUtil;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.listadapter.NetSettingsListAdapter;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class NetSettingsActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request code used for both add and edit launches of the detail screen. onActivityResult
     * checks only this code, so the result code plays no part in whether the list is reloaded.
     */
    private final int REQUEST_EDIT_INFO = 111;
    NetSettingsListAdapter adapter;
    /**
     * Entries shown in the list. The SELECTED flags here can differ from storage until OK or
     * refreshServerList saves them. refreshServerList clears and refills this same instance rather
     * than replacing it.
     */
    List<ServerAddress> serverlist = new ArrayList<>();
    int which = 0;
    /**
     * Read from the launching intent. A value of 1 binds the websocket service here and makes OK
     * stop that service instead of restarting the app.
     */
    int whereActivity = 0;

    boolean saved = false;

    //webSocket客户端服务
    public JWebSocketClientService jWebSClientService;
    //用于绑定Service,获取Service对象。
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("sinboss","服务与活动成功绑定");
            // jWebSClientService stays null until this callback runs, because bindService connects
            // asynchronously.
            jWebSClientService =  (( JWebSocketClientService.JWebSocketClientBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("sinboss","服务与活动成功断开");
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString call in this screen resolves through the context that
        // LanguageUtils.wrapContext returns.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_INFO:{

                // Runs after both add and edit, including when the user backs out, because only
                // the request code is checked. It reloads from storage so that entries saved by
                // the detail screen appear.
                refreshServerList();

            }break;
        }
    }
    @BindView(R.id.list_netsettings)
    SwipeMenuListView list_netsettings;
    @BindView(R.id.btn_addnew)
    ImageButton  btn_addnew;
    @BindView(R.id.txt_addnew)
    TextView txt_addnew;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netsettings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        ButterKnife.bind(NetSettingsActivity.this);
        initCustomActionBar();
        // getServerList yields null when nothing is stored. In that case a single default entry
        // built from NET.BASE_URL and NET.BASE_PORT is created, selected and saved at once.
        serverlist = MySharedPreference.getServerList(getApplicationContext());
        if(serverlist==null) {
            ServerAddress address = new ServerAddress();
            address.setPORT(NET.BASE_PORT);
            address.setIPADDRESS(NET.BASE_URL);
            address.setSELECTED(true);
            address.setID("0");
            address.setExtra(getString(R.string.默认服务器));
            serverlist = new ArrayList<>();
            serverlist.add(address);
            MySharedPreference.setServerList(serverlist, getApplicationContext());
        }
        //将当前使用的服务器标记为选中
        for(int i = 0; i< serverlist.size(); i++){
            ServerAddress  add = serverlist.get(i);
            // Selection is recomputed from the address currently in use rather than from the
            // stored flag, and these flags are not saved here. If no entry matches, none is
            // selected and OK refuses until the user picks one.
            if(add.getIPADDRESS().equals(NET.BASE_URL) && add.getPORT().equals(NET.BASE_PORT)){
                add.setSELECTED(true);
            }else{
                add.setSELECTED(false);
            }
        }
        btn_addnew.setOnClickListener(this);
        txt_addnew.setOnClickListener(this);
        whereActivity = getIntent().getIntExtra("whereActivity", 0);
        // Binding happens only for whereActivity 1, and onDestroy unbinds under the same
        // condition.
        if(whereActivity ==1) {
            bindService();
        }
        adapter = new NetSettingsListAdapter(NetSettingsActivity.this,
                R.layout.item_netsettings,serverlist);
        list_netsettings.setAdapter(adapter);
        // Items are added delete first, then edit, so onMenuItemClick receives index 0 for delete
        // and index 1 for edit. If this order changes, that switch must change with it.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            // create "删除" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setTitleColor(Color.RED);
            // set item width
                deleteItem.setWidth(DisplayUtil.dip2px(50F,NetSettingsActivity.this));
            // set item title
                deleteItem.setTitle(R.string.删除);
            // set item title fontsize
                deleteItem.setTitleSize(16);

            // add to menu
                menu.addMenuItem(deleteItem);

            // create "编辑" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setTitleColor(Color.CYAN);
            // set item width
                openItem.setWidth(DisplayUtil.dip2px(50F,NetSettingsActivity.this));
            // set item title
                openItem.setTitle(R.string.编辑);
            // set item title fontsize
                openItem.setTitleSize(16);
            // add to menu
                menu.addMenuItem(openItem);
            }
        };
// set creator
        list_netsettings.setMenuCreator(creator);
        // listener item click event
        list_netsettings.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        Log.e("sinboss", position+"  first");
                        // Keeps at least one entry, so refreshServerList always has an entry 0 to
                        // fall back to.
                        if(serverlist.size()==1){
                            Toasty.error(getApplicationContext(), getString(R.string.至少要有一个服务器信息)).show();
                            return false;
                        }
                        new AlertDialog.Builder(NetSettingsActivity.this)
                                .setTitle(getString(R.string.dialog_title_notice))
                                .setMessage(getString(R.string.确定要删除吗))
                                .setPositiveButton(getString(R.string.dialog_ok), (dialog, ok) -> {
                            // position is the one captured when the menu was tapped. The list is
                            // saved and then reloaded, so refreshServerList can select the first
                            // entry if the removed one was the selected one.
                            serverlist.remove(position);
                            MySharedPreference.setServerList(serverlist,getApplicationContext());
                            refreshServerList();
                        })
                                .setNegativeButton(getString(R.string.dialog_cancel), null)
                                .setCancelable(true)
                                .show();
                        break;
                    case 1:
                        Log.e("sinboss","second");
                        Intent intent = new Intent(NetSettingsActivity.this,NetSettingsDetailActivity.class);
                        ServerAddress add = serverlist.get(position);
                        intent.putExtra("ip",add.getIPADDRESS());
                        intent.putExtra("extra",add.getExtra());
                        intent.putExtra("port",add.getPORT());
                        intent.putExtra("id",add.getID());
                        // 0 tells the detail screen to prefill its fields from these extras and to
                        // update the stored entry whose ID equals id.
                        intent.putExtra("new_contact", 0);
                        startActivityForResult(intent, REQUEST_EDIT_INFO);
                        break;

                }

                return false;
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try absorbs the exception that unbindService throws when stopJWebSClientService has
        // already unbound the service.
        if(whereActivity ==1) {
            try {
                unbindService(serviceConnection);
            }catch (Exception e){
                Log.e("sinboss","可以容忍的错误！！！");
            }
        }
    }
    /**
     * Returns false and installs nothing when the theme provides no action bar. The OK handler
     * reads the serverlist field at click time, so it sees the list that onCreate loads after this
     * call.
     */
    private boolean initCustomActionBar() {
        ActionBar mActionbar = getSupportActionBar();
        if (mActionbar == null) {
            return false;
        }
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setCustomView(R.layout.top_back_center_right_bar);
        TextView title = (TextView) mActionbar.getCustomView().findViewById(R.id.txt_actionbar_title);
        title.setText(getString(R.string.activity_netsettings));
        mActionbar.getCustomView().findViewById(R.id.img_actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setVisibility(View.VISIBLE);
        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_del).setVisibility(View.INVISIBLE);


        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查是否已经选中服务器
                boolean isSelectServer = false;
                for(int i=0; i< serverlist.size(); i++){
                    ServerAddress address = serverlist.get(i);
                    if(address.isSELECTED()){
                        isSelectServer = true;
                        break;
                    }
                }
                if(!isSelectServer){
                    Toasty.error(getApplicationContext(),getString(R.string.请选择服务器)).show();
                    return;
                }
                // With whereActivity 1, saving waits for confirmation and ends by stopping the
                // socket service, without a restart. Otherwise the list is saved and the app is
                // restarted straight away.
                if(whereActivity ==1) {
                    new AlertDialog.Builder(NetSettingsActivity.this)
                            .setTitle(getString(R.string.dialog_title_notice))
                            .setMessage(getString(R.string.选择服务器之后需要重启应用您确定选择吗))
                            .setPositiveButton(getString(R.string.dialog_ok), (dialog, ok) -> {
                        MySharedPreference.setServerList(serverlist, getApplicationContext());
                        //将播放器恢复至默认
                        MySharedPreference.setIntParameter("audio_sdk", 0,getApplicationContext());
                        saved = true;
                        stopJWebSClientService();
                    })
                            .setNegativeButton(getString(R.string.dialog_cancel), null)
                            .setCancelable(true)
                            .show();
                }else{
                    MySharedPreference.setServerList(serverlist,getApplicationContext());
                    //将播放器恢复至默认
                    MySharedPreference.setIntParameter("audio_sdk", 0,getApplicationContext());

                    restartAPP();
                }

            }
        });

        return true;
    }

    /**
     * Finishes and removes every task of this app, starts the launch activity again with a REBOOT
     * extra, then kills the current process. startActivity must come before killProcess, because
     * nothing after killProcess runs.
     */
    private void restartAPP(){
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask task : appTaskList) {
            task.finishAndRemoveTask();
        }

        Intent restartIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartIntent.putExtra("REBOOT", "reboot");
        startActivity(restartIntent);
        Log.e("sinboss","LOGOUT Receiver!!!!!");
        Toasty.info(getApplicationContext(),getString(R.string.msg_restart)).show();
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Unbinds first, then closes the connection. jWebSClientService is set only after
     * onServiceConnected has run. A second OK finds the service already unbound, and unbindService
     * then throws; that is absorbed here.
     */
    public void stopJWebSClientService() {
        try {
            unbindService(serviceConnection);
        }catch (Exception e){
            Log.e("sinboss","可以容忍的错误！！！");
        }
        jWebSClientService.closeConnect();
    }
    private void bindService() {
        Intent bindIntent = new Intent(NetSettingsActivity.this, JWebSocketClientService.class);
        bindService(bindIntent,serviceConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_addnew ||
                v.getId() == R.id.txt_addnew){
            Intent intent = new Intent(NetSettingsActivity.this,NetSettingsDetailActivity.class);
            intent.putExtra("new_contact", 1);
            startActivityForResult(intent, REQUEST_EDIT_INFO);
        }
    }

    /**
     * Reloads from storage into the same serverlist instance. If no stored entry is selected,
     * entry 0 is selected and the list is saved again. Example: with A (selected), B and C,
     * deleting A leaves B and C unselected, so B becomes selected and is saved.
     */
    public void refreshServerList() {
        List<ServerAddress> list = MySharedPreference.getServerList(getApplicationContext());
        serverlist.clear();
        serverlist.addAll(list);
        boolean isSelect = false;
        //如果删除的是当前设置的请编辑了当前设置的，需要将第一个改成默认
        for(int i =0;i<list.size();i++){
            ServerAddress sel = list.get(i);
            if(sel.isSELECTED()){
                isSelect =true;
                break;
            }
        }
        if(!isSelect){
            serverlist.get(0).setSELECTED(true);
            MySharedPreference.setServerList(serverlist, getApplicationContext());
        }
        redrawServerListView();
    }
    /**
     * Builds a new adapter over serverlist on each call rather than reusing the existing one.
     */
    public void redrawServerListView() {
        adapter = new NetSettingsListAdapter(NetSettingsActivity.this,
                R.layout.item_netsettings,serverlist);
        list_netsettings.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list_netsettings.invalidate();
    }

    /**
     * Marks only the entry at index which as selected and clears all the others; an index outside
     * 0 to size minus 1 leaves none selected. Nothing is saved until OK. Example: which 2 in a
     * list of three selects the third entry.
     */
    public void selectServer(int which) {
        //改变选择的服务器
        for(int i=0; i< serverlist.size(); i++){
            ServerAddress address = serverlist.get(i);
            if(i==which){
                address.setSELECTED(true);
            }else{
                address.setSELECTED(false);
            }

        }
        redrawServerListView();

    }
}
