/*
 * Runs the main screen of a push-to-talk client with two group talk channels (A and B), two
 * one-to-one ISO channels and a main-user role. onCreate starts JWebSocketClientService and
 * registers a WebSocketMessageReceiver. The activity binds to the service only after the receiver
 * reports that the socket is connected, and then sends talk, ISO and role commands as socket
 * messages. Server replies arrive in handleStringMessage, which updates the per-channel states
 * (idle, audience, anchor) kept in GLOBAL and the shared GLOBAL.CURRENT_CLICKED selection, then
 * restyles buttons and calls the room and audio helpers. Member lists and ISO partners are loaded
 * over HTTP through NET, and are loaded again whenever the server signals a change.
 */
package com.beltetra.multicall;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.disturb.CustomPhoneStateListener;
import com.beltetra.multicall.disturb.SmsListener;
import com.beltetra.multicall.entity.User;
import com.beltetra.multicall.global.AdapterCycle;
import com.beltetra.multicall.global.BadgeUtil;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MyActivityManager;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.global.WrapContentHeightViewPager;
import com.beltetra.multicall.listadapter.MainAListAdapter;
import com.beltetra.multicall.listadapter.MainBListAdapter;
import com.beltetra.multicall.websocketclient.JWebSocketClient;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;
import com.beltetra.multicall.websocketclient.WebSocketMessageManager;
import com.beltetra.multicall.websocketclient.WebSocketMessageReceiver;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the single click, long-click and touch listener for its buttons; the order in which
 * Android calls these three callbacks decides tap-to-toggle versus press-and-hold behaviour.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Channel A talk button: a tap switches talking on or off, while a long press talks only until
     * the finger is lifted.
     */
    @BindView(R.id.main_btn_talkA)
    Button btn_talkA;
    @BindView(R.id.main_btn_talkB)
    Button btn_talkB;
    @BindView(R.id.main_btn_settings)
    Button btn_settings;
    @BindView(R.id.main_btn_rmk)
    Button btn_rmk;
    /**
     * ISO A starts only on a long press and ends when the finger is lifted (see onTouch); no click
     * listener is set on it.
     */
    @BindView(R.id.main_btn_isoA)
    Button btn_isoA;
    @BindView(R.id.main_btn_isoB)
    Button btn_isoB;
    /**
     * Shows talkAList through talkAadapter; this device's own number is never put into that list.
     */
    @BindView(R.id.listA)
    ListView listA;
    @BindView(R.id.listB)
    ListView listB;
    /**
     * Pages through four TextViews for the ISO A partner; all four share the id ID_ISOA, so
     * onClick treats a tap on any page the same way.
     */
    @BindView(R.id.pageviewer_isoa)
    WrapContentHeightViewPager pageviewer_isoa;
    @BindView(R.id.pageviewer_isob)
    WrapContentHeightViewPager pageviewer_isob;

    /**
     * Asks to add members to channel A; onClick lets only a main user through, and only while RMK
     * is not held.
     */
    @BindView(R.id.btn_addtalka)
    ImageButton btn_addtalka;
    @BindView(R.id.btn_addtalkb)
    ImageButton btn_addtalkb;

    /**
     * Visible only while GLOBAL.IS_MAINUSER is 1.
     */
    @BindView(R.id.lbl_main_symbol)
    TextView lbl_main_symbol;

    /**
     * Shown only when GLOBAL.HANDFREE_SETTING is 1; a tap flips the speakerphone through
     * setSpeekModleTemp.
     */
    @BindView(R.id.img_mute)
    ImageView img_mute;


    /**
     * Intent used to start JWebSocketClientService; kept as a field after onCreate.
     */
    private Intent mIntent;
    private CustomPhoneStateListener customPhoneStateListener;
    private SmsListener smsListener;
    /**
     * ISO A partner data from the server; the telephone is null when no partner is set, which
     * makes the pages show "+", turns a page tap into an add request and makes a long press on
     * btn_isoA show an error.
     */
    private String isoA_telephone;
    private String isoA_username;
    private String isoA_extra;
    private String isoB_telephone;
    private String isoB_username;
    private String isoB_extra;

    /**
     * Given by setId to every ISO A page view, so onClick matches any of them with one comparison
     * next to the resource ids.
     */
    private final int ID_ISOA = 100;
    private final int ID_ISOB = 101;
    /**
     * ISO page views; each update writes a view and its _temp copy together.
     */
    TextView txt_isoa_username;
    TextView txt_isoa_extra;
    TextView txt_isob_username;
    TextView txt_isob_extra;
    TextView txt_isoa_username_temp;
    TextView txt_isoa_extra_temp;
    TextView txt_isob_username_temp;
    TextView txt_isob_extra_temp;
    Timer playAudioTimer = null;

    /**
     * Null until onServiceConnected; the talk toggles and onLongClick check it before sending.
     */
    private JWebSocketClientService jWebSClientService;
    WebSocketMessageReceiver webSocketMessageReceiver;
    /**
     * Set to true once bound with a usable socket and the login has been sent; set to false when
     * the service disconnects.
     */
    private boolean bServiceBound = false;

    /**
     * Members of each talk channel other than this device; refreshListA and refreshListB refill
     * these lists in place.
     */
    List<User> talkAList = new ArrayList<>();
    List<User> talkBList = new ArrayList<>();

    MainAListAdapter talkAadapter = null;
    MainBListAdapter talkBadapter = null;
    /**
     * Set by a long press on a talk button; when true, the release in onTouch switches talking off
     * again and the click that follows is ignored.
     */
    boolean TALKA_LONG_PRESSED = false;
    boolean TALKB_LONG_PRESSED = false;
    /**
     * True from a sent ISO start request until the finger is lifted; it blocks repeated long
     * presses and tells onTouch to send the stop.
     */
    boolean ISOA_LONG_PRESSED = false;
    boolean ISOB_LONG_PRESSED = false;
    /**
     * True for three seconds after the first Back press; a second press within that time shuts the
     * app down.
     */
    boolean BACK_CLICKED = false;
    /**
     * Whether this device's own number was in the last list loaded for that channel; the toggles
     * refuse to start talking without it.
     */
    private boolean inTalkA = false;
    private boolean inTalkB = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Number of the user whose role-change request is showing, and the dialog for that request,
     * which a timer closes after five seconds if nobody answers.
     */
    private String tempRequestNumber = "";
    private AlertDialog requestDialog = null;

    @Override
    public boolean onKeyDown(final int keyCode,
                             final KeyEvent event) {
        // Back never reaches the default handler: the first press arms BACK_CLICKED and a second
        // press within three seconds shuts the app down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BACK_CLICKED) {
                // 结束app
                BadgeUtil.resetBadgeCount(getApplicationContext(), R.mipmap.ic_launcher);
                // Unbinds and closes the socket before the app tasks are finished and the process
                // exits.
                stopJWebSClientService();
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
                for (ActivityManager.AppTask appTask : appTaskList) {
                    appTask.finishAndRemoveTask();
                }
                // Ends the process after every app task in the list has been finished and removed.
                System.exit(0);
            }else{
                // The timer runs once after 3000 ms and then cancels itself, so its repeat period
                // is never used; BACK_CLICKED is written from the timer thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BACK_CLICKED = false;
                        timer.cancel();
                    }
                }, 3000L, 3000L);
                BACK_CLICKED = true;
                Toasty.info(getApplicationContext(), getString(R.string.msg_one_more_back)).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Sets the launcher badge to 8; the exit path in onKeyDown resets it.
        BadgeUtil.setBadgeCount(getApplicationContext(), 8, R.mipmap.ic_launcher);
        // Clears the RMK hold flag on return, as onPause does on leaving, so delete mode never
        // carries over from another screen.
        GLOBAL.RMK_LONG_PRESSED = false;

        //判断显示lbl_main_symbol
        if(GLOBAL.IS_MAINUSER == 1){
            lbl_main_symbol.setVisibility(View.VISIBLE);
            // Main users see RMK, whose long press also stops all talks; other users see DEL, and
            // for them the hold only arms deletion of ISO partners.
            btn_rmk.setText("RMK");
        }else{
            lbl_main_symbol.setVisibility(View.INVISIBLE);
            btn_rmk.setText("DEL");
        }
        //判断img_mute
        if(GLOBAL.HANDFREE_SETTING == 1){
            img_mute.setVisibility(View.VISIBLE);
        }else{
            img_mute.setVisibility(View.INVISIBLE);
        }

        // setSpeekModle runs once on a timer thread one second later, and then the timer cancels
        // itself.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setSpeekModle();
                timer.cancel();
            }
        }, 1000, 1000);

        // The three HTTP loads run each time the screen comes to the front and may finish in any
        // order.
        refreshListA();
        refreshListB();
        refreshISOInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("multicall", "on create");

        // ACTIVITY_ORIENTATION 0 selects the portrait layout and any other value the landscape
        // one; the orientation is forced only when the opposite one is currently requested.
        if(GLOBAL.ACTIVITY_ORIENTATION==0){
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_main_port);
        }else{
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_main_land);
        }
        //KEEP SCREEN ON
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //锁屏时也显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Butter Knife must bind before any @BindView field is used; all the listener setup below
        // depends on it.
        ButterKnife.bind(this);
        // Settings open only on a long press of this button.
        btn_settings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                return false;
            }
        });
        // The RMK, talk and ISO buttons all use this activity as listener; onTouch returns false
        // so that long-click and click still fire after a touch.
        btn_rmk.setOnLongClickListener(this);
        btn_rmk.setOnTouchListener(this);
        btn_talkA.setOnClickListener(this);
        btn_talkB.setOnClickListener(this);
        btn_talkA.setOnTouchListener(this);
        btn_talkA.setOnLongClickListener(this);
        btn_talkB.setOnTouchListener(this);
        btn_talkB.setOnLongClickListener(this);
        btn_isoA.setOnLongClickListener(this);
        btn_isoB.setOnLongClickListener(this);
        btn_isoA.setOnTouchListener(this);
        btn_isoB.setOnTouchListener(this);
        btn_addtalka.setOnClickListener(this);
        btn_addtalkb.setOnClickListener(this);
        // Builds four ISO A pages in the order extra_temp, username, extra, username_temp and
        // shows index 1, the username page, first; the outer pages always receive the same texts
        // as the inner ones.
        List<View> list = new ArrayList<View>();
        txt_isoa_username = new TextView(this);
        // Every page gets ID_ISOA, so a tap on any of them goes to the ISO A branch of onClick.
        txt_isoa_username.setId(ID_ISOA);
        initTextView(txt_isoa_username);
        txt_isoa_username.setText("+");
        txt_isoa_extra = new TextView(this);
        txt_isoa_extra.setId(ID_ISOA);
        initTextView(txt_isoa_extra);
        txt_isoa_extra.setText("+");
        txt_isoa_username_temp = new TextView(this);
        txt_isoa_username_temp.setId(ID_ISOA);
        initTextView(txt_isoa_username_temp);
        txt_isoa_username_temp.setText("+");
        txt_isoa_extra_temp = new TextView(this);
        txt_isoa_extra_temp.setId(ID_ISOA);
        initTextView(txt_isoa_extra_temp);
        txt_isoa_extra_temp.setText("+");
        list.add(txt_isoa_extra_temp);
        list.add(txt_isoa_username);
        list.add(txt_isoa_extra);
        list.add(txt_isoa_username_temp);
        // AdapterCycle receives the pager itself as well as the page list.
        AdapterCycle adapter = new AdapterCycle(this, pageviewer_isoa, list);
        pageviewer_isoa.setAdapter(adapter);
        pageviewer_isoa.setCurrentItem(1, true);
        txt_isoa_extra_temp.setOnClickListener(this);
        txt_isoa_extra.setOnClickListener(this);
        txt_isoa_username_temp.setOnClickListener(this);
        txt_isoa_username.setOnClickListener(this);
        // Same four-page setup for ISO B, with every page using the id ID_ISOB.
        List<View> list_b = new ArrayList<View>();
        txt_isob_username = new TextView(this);
        txt_isob_username.setId(ID_ISOB);
        initTextView(txt_isob_username);
        txt_isob_username.setText("+");
        txt_isob_extra = new TextView(this);
        txt_isob_extra.setId(ID_ISOB);
        initTextView(txt_isob_extra);
        txt_isob_extra.setText("+");
        txt_isob_username_temp = new TextView(this);
        txt_isob_username_temp.setId(ID_ISOB);
        initTextView(txt_isob_username_temp);
        txt_isob_username_temp.setText("+");
        txt_isob_extra_temp = new TextView(this);
        txt_isob_extra_temp.setId(ID_ISOB);
        initTextView(txt_isob_extra_temp);
        txt_isob_extra_temp.setText("+");
        list_b.add(txt_isob_extra_temp);
        list_b.add(txt_isob_username);
        list_b.add(txt_isob_extra);
        list_b.add(txt_isob_username_temp);
        AdapterCycle adapter_b = new AdapterCycle(this, pageviewer_isob, list_b);
        pageviewer_isob.setAdapter(adapter_b);
        pageviewer_isob.setCurrentItem(1, true);
        txt_isob_extra_temp.setOnClickListener(this);
        txt_isob_extra.setOnClickListener(this);
        txt_isob_username_temp.setOnClickListener(this);
        txt_isob_username.setOnClickListener(this);
        img_mute.setOnClickListener(this);

        //初始化listA和listB
        talkAadapter = new MainAListAdapter(this, R.layout.item_main_list, talkAList);
        // The adapters wrap the talk lists that refreshListA and refreshListB change in place
        // before calling notifyDataSetChanged, so these list objects must not be replaced.
        listA.setAdapter(talkAadapter);
        talkBadapter = new MainBListAdapter(this, R.layout.item_main_list, talkBList);
        listB.setAdapter(talkBadapter);

        //基础初始化
        startJWebSClientService();//启动webscoket的连接初始化
        doRegisterReceiver();//注册webscoket的广播

        // The call-state listener registered here and the SMS receiver below are removed in
        // onDestroy; the SMS receiver is also removed on logout.
        registerPhoneStateListener();

        // Register  sms receiver
        this.registerSmsReceiver();
    }

    /**
     * Sets 7 px vertical padding and white, centred 16 sp text; the padding is in raw pixels, not
     * dp.
     */
    private void initTextView(TextView txt) {
        txt.setPadding(0, 7, 0, 7);
        txt.setTextColor(Color.WHITE);
        txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        txt.setTextSize(16);
    }


    //刷新ISO信息
    private void refreshISOInfo(){
        // On Android, Retrofit calls onResponse on the main thread, so the callback sets the views
        // directly.
        Call<ResponseBody> call = NET.get_iso_info(GLOBAL.PHONE_NUMBER);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyStr = null;
                try {
                    // A null body, as on a non-2xx status, shows a connection error and keeps the
                    // cached ISO data.
                    if (response.body() == null) {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                        return;
                    } else {
                        bodyStr = response.body().string();
                    }
                    // Expects an object with code, msg and data; only code "200" is accepted.
                    // getString also accepts a nested data object because it returns that object's
                    // text.
                    JSONObject jsonBody = new JSONObject(bodyStr);
                    String code = jsonBody.getString("code");
                    String msg = jsonBody.getString("msg");
                    if (code.equals("200")) {
                        JSONObject jsonData = new JSONObject(jsonBody.getString("data"));
                        isoA_telephone = jsonData.getString("isoa_phone_number");
                        isoA_username = jsonData.getString("isoa_username");
                        isoA_extra = jsonData.getString("isoa_extra");
                        isoB_telephone = jsonData.getString("isob_phone_number");
                        isoB_username = jsonData.getString("isob_username");
                        isoB_extra = jsonData.getString("isob_extra");

                        // org.json returns the text "null" for a JSON null, so that text marks an
                        // unset partner; the fields are then set to a real null, which onClick and
                        // onLongClick test.
                        if(isoA_telephone.equals("null")){
                            isoA_telephone = null;
                            isoA_username = null;
                            isoA_extra = null;
                            txt_isoa_username.setText("+");
                            txt_isoa_extra.setText("+");
                            txt_isoa_extra_temp.setText("+");
                            txt_isoa_username_temp.setText("+");
                        }else {
                            // The username pair shows the name and the extra pair shows the extra
                            // value.
                            txt_isoa_username.setText(isoA_username);
                            txt_isoa_extra.setText(isoA_extra);
                            txt_isoa_username_temp.setText(isoA_username);
                            txt_isoa_extra_temp.setText(isoA_extra);
                        }
                        if(isoB_telephone.equals("null")){
                            isoB_telephone = null;
                            isoB_username = null;
                            isoB_extra = null;
                            txt_isob_username.setText("+");
                            txt_isob_extra.setText("+");
                            txt_isob_extra_temp.setText("+");
                            txt_isob_username_temp.setText("+");
                        }else {
                            txt_isob_username.setText(isoB_username);
                            txt_isob_extra.setText(isoB_extra);
                            txt_isob_username_temp.setText(isoB_username);
                            txt_isob_extra_temp.setText(isoB_extra);
                        }

                    }else {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                }catch (IOException e){
                    // Parse and read errors are only printed; the fields keep whatever was set
                    // before the exception.
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing on screen.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    //更新B列表
    private void refreshListB(){
        Call<ResponseBody> call = NET.get_talkb_list(GLOBAL.PHONE_NUMBER);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyStr = null;
                try {
                    if (response.body() == null) {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                        return;
                    } else {
                        bodyStr = response.body().string();
                    }
                    JSONObject jsonBody = new JSONObject(bodyStr);
                    String code = jsonBody.getString("code");
                    String msg = jsonBody.getString("msg");
                    if (code.equals("200")) {
                        JSONArray jsonDatas = new JSONArray(jsonBody.getString("data"));
                        // The list is cleared and inTalkB reset before the loop, so a list without
                        // this device's number leaves talking on B blocked.
                        talkBList.clear();
                        inTalkB = false;
                        for (int i = 0; i < jsonDatas.length(); i++) {
                            JSONObject jsonData = (JSONObject) jsonDatas.get(i);
                            String friendNumber = jsonData.getString("phone_number");
                            // This device's own entry is not shown; it only marks membership.
                            if(GLOBAL.PHONE_NUMBER.equals(friendNumber)){
                                inTalkB = true;
                            }else {
                                User f = new User();
                                // A contact_name of "null" falls back to the phone number as the
                                // display name.
                                if(jsonData.getString("contact_name").equals("null")){
                                    f.setUsername(jsonData.getString("phone_number"));
                                }else{
                                    f.setUsername(jsonData.getString("contact_name"));
                                }
                                f.setId(jsonData.getString("id"));
                                f.setTelephone(jsonData.getString("phone_number"));
                                f.setExtra(jsonData.getString("contact_extra"));
                                talkBList.add(f);
                            }
                        }
                        talkBadapter.notifyDataSetChanged();
                    } else {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    //更新A列表
    private void refreshListA(){
        Call<ResponseBody> call = NET.get_talka_list(GLOBAL.PHONE_NUMBER);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyStr = null;
                try {
                    if (response.body() == null) {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                        return;
                    } else {
                        bodyStr = response.body().string();
                    }
                    JSONObject jsonBody = new JSONObject(bodyStr);
                    String code = jsonBody.getString("code");
                    String msg = jsonBody.getString("msg");
                    if (code.equals("200")) {
                        JSONArray jsonDatas = new JSONArray(jsonBody.getString("data"));
                        talkAList.clear();
                        inTalkA = false;
                        // For example, data holding this device's number and an entry with phone
                        // 555 and contact_name "null" gives inTalkA = true and one row whose
                        // username is 555.
                        for (int i = 0; i < jsonDatas.length(); i++) {
                            JSONObject jsonData = (JSONObject) jsonDatas.get(i);
                            String friendNumber = jsonData.getString("phone_number");
                            if(GLOBAL.PHONE_NUMBER.equals(friendNumber)){
                                inTalkA = true;
                            }else {
                                User f = new User();
                                if(jsonData.getString("contact_name").equals("null")){
                                    f.setUsername(jsonData.getString("phone_number"));
                                }else{
                                    f.setUsername(jsonData.getString("contact_name"));
                                }
                                f.setId(jsonData.getString("id"));
                                f.setTelephone(jsonData.getString("phone_number"));
                                f.setExtra(jsonData.getString("contact_extra"));
                                talkAList.add(f);
                            }
                        }
                        // The adapter is notified once, after the whole list has been rebuilt.
                        talkAadapter.notifyDataSetChanged();
                    } else {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the RMK hold when the screen leaves the front, so taps on ISO pages are not
        // treated as deletions afterwards.
        GLOBAL.RMK_LONG_PRESSED = false;
    }

    @Override
    protected void onDestroy() {
        Log.e("multicall", "MainActivity 死了");
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(customPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // These calls throw when a receiver or the binding is already gone, as after MSG_LOGOUT;
        // the catch absorbs that.
        try {
            unregisterReceiver(webSocketMessageReceiver);
            unregisterReceiver(smsListener);
            unbindService(serviceConnection);
        } catch (Exception e) {
            Log.e("multicall", "可以容忍的错误！！！");
        }
    }

    /**
     * Asks the server to remove userid from channel A on behalf of this device's number; the list
     * changes only when MSG_DEL_TALKA returns and triggers refreshListA. There is no null check on
     * the service, so it must already be bound.
     */
    public void deleteTalkA(String userid) {
        jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_DEL_TALKA, Arrays.asList(GLOBAL.PHONE_NUMBER, userid)));
        Log.e("multicall", "sending del_talka");
    }

    public void deleteTalkB(String userid) {
        jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_DEL_TALKB, Arrays.asList(GLOBAL.PHONE_NUMBER, userid)));
        Log.e("multicall", "sending del_talkb");
    }

    /**
     * Dispatches on view id; the ISO pages use ID_ISOA and ID_ISOB instead of resource ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_btn_settings) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (v.getId() == R.id.main_btn_talkA) {
            // After a long press, talking was started by onLongClick and stopped on release by
            // onTouch; the click that follows is swallowed here, and this is the only place the
            // flag is cleared.
            if (TALKA_LONG_PRESSED) {
                TALKA_LONG_PRESSED = false;
                return;
            }
            Log.e("multicall", "clicked");
            toggle_talka();
        } else if (v.getId() == R.id.main_btn_talkB) {
            if (TALKB_LONG_PRESSED) {
                TALKB_LONG_PRESSED = false;
                return;
            }
            toggle_talkb();
        } else if (v.getId() == ID_ISOA) {
            // With a partner set, a tap deletes that partner only while RMK is held and this
            // device is not in an ISO A call, and does nothing otherwise; with no partner, a tap
            // opens the contact picker unless RMK is held.
            if(isoA_telephone!=null) {
                if(GLOBAL.RMK_LONG_PRESSED){
                    if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_ISOA) {
                        Log.e("multicall", "cannot delete isoa while isoa ing");
                        return;
                    }
                    // The partner fields are not cleared here; MSG_DEL_ISOA from the server
                    // triggers refreshISOInfo, which clears them.
                    jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_DEL_ISOA, Arrays.asList(GLOBAL.PHONE_NUMBER, isoA_telephone)));
                    Log.e("multicall", "sending del_ISOa");
                }
            }else{
                if(GLOBAL.RMK_LONG_PRESSED){
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ContactActivity.class);
                intent.putExtra("fromWhich", 1);
                intent.putExtra("operation", GLOBAL.OPERATION_ADD_ISOA);
                startActivity(intent);
            }
        } else if (v.getId() == ID_ISOB) {
            if(isoB_telephone!=null) {
                if(GLOBAL.RMK_LONG_PRESSED){
                    if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_ISOB) {
                        Log.e("multicall", "cannot delete isob while isob ing");
                        return;
                    }
                    jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_DEL_ISOB, Arrays.asList(GLOBAL.PHONE_NUMBER, isoB_telephone)));
                    Log.e("multicall", "sending del_ISOb");
                }
            }else{
                if(GLOBAL.RMK_LONG_PRESSED){
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ContactActivity.class);
                intent.putExtra("fromWhich", 1);
                intent.putExtra("operation", GLOBAL.OPERATION_ADD_ISOB);
                startActivity(intent);
            }
        } else if(v.getId() == R.id.btn_addtalka){
            if(GLOBAL.RMK_LONG_PRESSED){
                return;
            }
            // Only the main user (IS_MAINUSER 1) may edit the talk lists and others get a notice;
            // an RMK hold takes precedence and ignores the tap completely.
            if(GLOBAL.IS_MAINUSER==0){
                Toasty.info(getApplicationContext(), getString(R.string.msg_no_change_talks)).show();
                return;
            }
            Intent intent = new Intent(MainActivity.this, ContactActivity.class);
            intent.putExtra("fromWhich", 1);
            intent.putExtra("operation", GLOBAL.OPERATION_ADD_TALKA);
            startActivity(intent);
        }else if(v.getId() == R.id.btn_addtalkb){
            if(GLOBAL.RMK_LONG_PRESSED){
                return;
            }
            if(GLOBAL.IS_MAINUSER==0){
                Toasty.info(getApplicationContext(), getString(R.string.msg_no_change_talks)).show();
                return;
            }
            Intent intent = new Intent(MainActivity.this, ContactActivity.class);
            intent.putExtra("fromWhich", 1);
            intent.putExtra("operation", GLOBAL.OPERATION_ADD_TALKB);
            startActivity(intent);
        }else if(v.getId() == R.id.img_mute){
            // Switches the speakerphone relative to its current state, not to the stored setting.
            setSpeekModleTemp();
        }else if(v.getId() == R.id.main_btn_rmk){
            // RMK acts on long press and in onTouch; a plain click only logs.
            Log.e("multicall","click");
        }


    }

    @Override
    public boolean onLongClick(View v) {
        // Every long press sends a message, so none is taken before the service is bound.
        if (jWebSClientService == null)
            return false;
        // The flag is set before toggling, so the release in onTouch and the click after it know
        // this was a hold.
        if (v.getId() == R.id.main_btn_talkA) {
            TALKA_LONG_PRESSED = true;
            toggle_talka();
        } else if (v.getId() == R.id.main_btn_talkB) {
            TALKB_LONG_PRESSED = true;
            toggle_talkb();
        } else if (v.getId() == R.id.main_btn_isoA) {
            // Checks run in this order: no partner, hold already active, CURRENT_CLICKED already
            // ISO A, busy in ISO B; any match returns without sending.
            if(isoA_telephone == null){
                Toasty.error(getApplicationContext(), getString(R.string.msg_no_isomember)).show();
                return false;
            }
            if(ISOA_LONG_PRESSED){
                return false;
            }
            if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_ISOA) {
                Log.e("multicall", "严重错误：start iso A");
                return false;
            }
            if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_ISOB) {
                Toasty.info(getApplicationContext(), getString(R.string.msg_on_busy)).show();
                return false;
            }
            // Sends stops for any talk this device is speaking on; it reads CURRENT_CLICKED, so it
            // must run before the next line overwrites it.
            before_start_iso_send_stop_talk();
            GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_ISOA;
            // CURRENT_CLICKED is set before the server confirms; a busy reply (MSG_START_ISOA with
            // 0) resets it to NONE.
            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_START_ISOA, Arrays.asList(GLOBAL.PHONE_NUMBER, isoA_telephone)));
            Log.e("multicall", "WebSocketTest : 发送 isoa 成功");
            // Marks the hold, so onTouch sends MSG_STOP_ISOA on release and further long presses
            // are ignored.
            ISOA_LONG_PRESSED = true;
        } else if (v.getId() == R.id.main_btn_isoB) {
            if(isoB_telephone == null){
                Toasty.error(getApplicationContext(), getString(R.string.msg_no_isomember)).show();
                return false;
            }
            if(ISOB_LONG_PRESSED){
                return false;
            }
            if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_ISOB) {
                Log.e("multicall", "严重错误：start iso B");
                return false;
            }
            if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_ISOA) {
                Toasty.info(getApplicationContext(), getString(R.string.msg_on_busy)).show();
                return false;
            }
            before_start_iso_send_stop_talk();
            GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_ISOB;
            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_START_ISOB, Arrays.asList(GLOBAL.PHONE_NUMBER, isoB_telephone)));
            Log.e("multicall", "WebSocketTest : 发送 isob 成功");
            ISOB_LONG_PRESSED = true;
        } else if (v.getId() == R.id.main_btn_rmk) {
            //长按消除所有会议室
            GLOBAL.RMK_LONG_PRESSED = true;
            // Only a main user's hold stops all talks; for any user the hold sets
            // RMK_LONG_PRESSED, which turns taps on ISO pages into deletions until release.
            if(GLOBAL.IS_MAINUSER==1) {
                jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_STOP_ALL_TALK, Arrays.asList(GLOBAL.PHONE_NUMBER)));
            }
            // Both ISO buttons return to their idle look and stop blinking.
            btn_isoA.setBackgroundResource(R.drawable.iso_button_selector);
            stopFlick(btn_isoA);
            btn_isoB.setBackgroundResource(R.drawable.iso_button_selector);
            stopFlick(btn_isoB);
            Log.e("multicall", "sending stop_all_talk");
        }
        // Returning false leaves the press unconsumed, so a click can still follow on release; the
        // talk branches rely on that click to clear their flags in onClick.
        return false;
    }

    /**
     * Only starts the service; binding waits for MSG_SOCKET_CONNECTED from the receiver.
     */
    private void startJWebSClientService() {
        mIntent = new Intent(this, JWebSocketClientService.class);
        Log.e("multicall", "WebSocketTest : 服务开始");
        startService(mIntent);
    }

    /**
     * unbindService throws when the activity was never bound, such as before case 0 arrived. That
     * is logged, and the socket is closed once the service is known.
     */
    public void stopJWebSClientService() {
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                Log.e("multicall", "I'm very sorry!!! WebSocketTest");
            }
            Log.e("multicall", "WebSocketTest : 服务结束");
        }
        if (jWebSClientService != null)
            jWebSClientService.closeConnect();
    }

    /**
     * 监听与JWebSocketClientService的绑定状态，回调在主线程中执行。
     **/
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("multicall", "WebSocketTest : 服务与活动成功绑定");
            // The cast expects the binder to be the JWebSocketClientBinder of the service in this
            // process.
            JWebSocketClientService.JWebSocketClientBinder binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();

            JWebSocketClient client = jWebSClientService.client;
            // An unusable socket or a missing phone number restarts the app instead of logging in,
            // and bServiceBound stays false.
            if (client == null || client.isClosed() || GLOBAL.PHONE_NUMBER == null || GLOBAL.PHONE_NUMBER.isEmpty()) {
                //连接不可用就直接重新启动程序
                GLOBAL.restartAPP(MainActivity.this);
            } else {
                bServiceBound = true;
                //绑定成功后就发送一个登录的通知
                try {
                    // The login carries the phone number and AUTHCODE; if the socket has closed
                    // since the check above, WebsocketNotConnectedException is only printed.
                    jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_LOGIN, Arrays.asList(GLOBAL.PHONE_NUMBER, GLOBAL.AUTHCODE)));
                    Log.e("multicall", "WebSocketTest : 发送Login通知");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Android calls this when the service's process is lost, not after unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("multicall", "WebSocketTest : 服务与活动成功断开");
            bServiceBound = false;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; this runs each time
     * MSG_SOCKET_CONNECTED arrives.
     */
    private void bindService() {
        Log.e("multicall", "WebSocketTest : 服务与活动绑定");
        bindService(new Intent(this, JWebSocketClientService.class), serviceConnection, BIND_AUTO_CREATE);

    }


    /**
     * Every server message for this screen arrives here as a what code plus a list of string
     * arguments; a dynamically registered receiver runs on the main thread, so the views are
     * updated directly.
     */
    private void doRegisterReceiver() {
        webSocketMessageReceiver = new WebSocketMessageReceiver(new WebSocketMessageReceiver.OnMessageReceiveListener() {

            @Override
            public void handleStringMessage(int what, List<String> objArray) {
                switch (what) {
                    // The service reports that the socket is up; only then is the activity bound,
                    // and the login follows in onServiceConnected.
                    case WebSocketMessageManager.MSG_SOCKET_CONNECTED:
                        Log.e("WebSocketTest", "here");
                        //如果已经从服务器连接上了就bind当前的activity到service服务
                        MainActivity.this.bindService();
                        break;
                    // Teardown order: socket and binding, then both receivers, then the shared
                    // selection and state are reset to idle before the restart, so the next start
                    // finds GLOBAL idle.
                    case WebSocketMessageManager.MSG_LOGOUT:
                        try {
                            stopJWebSClientService();
                        } catch (Exception e) {
                            Log.e("multicall", "可以允许");
                        }
                        unregisterReceiver(webSocketMessageReceiver);
                        unregisterReceiver(smsListener);
                        try {
                            unbindService(serviceConnection);
                        } catch (Exception e) {
                            Log.e("multicall", "可以容忍的错误！！！");
                        }
                        GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                        GLOBAL.CURRENT_STATE = GLOBAL.STATE_IDLE;
                        GLOBAL.restartAPP(MainActivity.this);

                        break;
                    // The role comes from CURRENT_CLICKED: a device that pressed A, alone or
                    // together with B, becomes ANCHOR with a steady button, and every other member
                    // becomes AUDIENCE with a blinking button. For example, a device holding
                    // CLICKED_TALKB when A starts joins A's room as AUDIENCE.
                    case WebSocketMessageManager.MSG_START_TALKA:
                        Log.e("multicall","received start talka");
                        // The room is joined only on the first start while A is idle; later starts
                        // only work out the role again.
                        if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKA)==GLOBAL.STATE_IDLE){
                            //进入房间并设置状态
                            if(main_joinroom(GLOBAL.getTalkARoomName())){
                                //设置状态
                                if(GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA_TALKB){
                                    GLOBAL.setCurrentState(GLOBAL.STATE_TALKA,GLOBAL.STATE_AUDIENCE);
                                    btn_talkA.setBackgroundResource(R.drawable.talk_button_pressed);
                                    startFlick(btn_talkA);
                                }else{
                                    GLOBAL.setCurrentState(GLOBAL.STATE_TALKA,GLOBAL.STATE_ANCHOR);
                                    btn_talkA.setBackgroundResource(R.drawable.talk_button_pressed);
                                    stopFlick(btn_talkA);
                                }
                            }else{
                                Log.e("multicall", "严重错误， 进去房间失败， talka");
                            }
                        }else{
                            //设置状态
                            if(GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA_TALKB){
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKA,GLOBAL.STATE_AUDIENCE);
                                btn_talkA.setBackgroundResource(R.drawable.talk_button_pressed);
                                startFlick(btn_talkA);
                            }else{
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKA,GLOBAL.STATE_ANCHOR);
                                btn_talkA.setBackgroundResource(R.drawable.talk_button_pressed);
                                stopFlick(btn_talkA);
                            }
                        }
                        // Applies mic and speaker for the new role, and the audio mode again one
                        // second later.
                        manageMicAndSpeaker();
                        break;
                    // Same handling as MSG_START_TALKA, for channel B and the CLICKED_TALKB
                    // selections.
                    case WebSocketMessageManager.MSG_START_TALKB:
                        Log.e("multicall","received start talkb");
                        if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKB)==GLOBAL.STATE_IDLE){
                            //进入房间并设置状态
                            if(main_joinroom(GLOBAL.getTalkBRoomName())){
                                //设置状态
                                if(GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKB&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA_TALKB){
                                    GLOBAL.setCurrentState(GLOBAL.STATE_TALKB,GLOBAL.STATE_AUDIENCE);
                                    btn_talkB.setBackgroundResource(R.drawable.talk_button_pressed);
                                    startFlick(btn_talkB);
                                }else{
                                    GLOBAL.setCurrentState(GLOBAL.STATE_TALKB,GLOBAL.STATE_ANCHOR);
                                    btn_talkB.setBackgroundResource(R.drawable.talk_button_pressed);
                                    stopFlick(btn_talkB);
                                }
                            }else{
                                Log.e("multicall", "严重错误， 进去房间失败， talka");
                            }
                        }else{
                            //设置状态
                            if(GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKB&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA_TALKB){
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKB,GLOBAL.STATE_AUDIENCE);
                                btn_talkB.setBackgroundResource(R.drawable.talk_button_pressed);
                                startFlick(btn_talkB);
                            }else{
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKB,GLOBAL.STATE_ANCHOR);
                                btn_talkB.setBackgroundResource(R.drawable.talk_button_pressed);
                                stopFlick(btn_talkB);
                            }
                        }
                        manageMicAndSpeaker();
                        break;
                    // Ends or downgrades this device's part in channel A after someone stops
                    // talking on it.
                    case WebSocketMessageManager.MSG_STOP_TALKA:
                        // objArray(0) is parsed as an integer and decides whether the room is
                        // left; text that is not a number throws NumberFormatException out of the
                        // handler.
                        Log.e("multicall","received stop talka:"+Integer.parseInt(objArray.get(0)));
                        //自己的状态
                        if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKA)==GLOBAL.STATE_ANCHOR&&(GLOBAL.CURRENT_CLICKED==GLOBAL.CLICKED_TALKA||GLOBAL.CURRENT_CLICKED==GLOBAL.CLICKED_TALKA_TALKB)){
                            // Reached while this device is still anchor and still has A selected,
                            // so the stop came from another speaker and is ignored. A device that
                            // stopped itself has already moved CURRENT_CLICKED off A in
                            // toggle_talka, so its own echo takes the else branch.
                            Log.e("multicall","other participant's stopa");
                        }else {
                            // An anchor without A selected has its mic turned off before the room
                            // is decided.
                            if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKA)==GLOBAL.STATE_ANCHOR&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA_TALKB){
                                enableRoomMic(GLOBAL.getTalkARoomName(),false);
                            }
                            // 0 leaves the room and sets A back to idle; any other value keeps
                            // this device listening as AUDIENCE with a blinking button.
                            if(Integer.parseInt(objArray.get(0))==0){
                                main_leaveroom(GLOBAL.getTalkARoomName());
                                btn_talkA.setBackgroundResource(R.drawable.talk_button_normal);
                                stopFlick(btn_talkA);
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKA,GLOBAL.STATE_IDLE);
                            }else{
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKA,GLOBAL.STATE_AUDIENCE);
                                btn_talkA.setBackgroundResource(R.drawable.talk_button_pressed);
                                startFlick(btn_talkA);
                            }
                        }
                        break;
                    // Same handling as MSG_STOP_TALKA, for channel B.
                    case WebSocketMessageManager.MSG_STOP_TALKB:
                        Log.e("multicall","received stop talkb:"+Integer.parseInt(objArray.get(0)));
                        //自己的状态
                        if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKB)==GLOBAL.STATE_ANCHOR&&(GLOBAL.CURRENT_CLICKED==GLOBAL.CLICKED_TALKB||GLOBAL.CURRENT_CLICKED==GLOBAL.CLICKED_TALKA_TALKB)){
                            Log.e("multicall","other participant's stopb");
                        }else {
                            if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKB)==GLOBAL.STATE_ANCHOR&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKB&&GLOBAL.CURRENT_CLICKED!=GLOBAL.CLICKED_TALKA_TALKB){
                                enableRoomMic(GLOBAL.getTalkBRoomName(),false);
                            }
                            if(Integer.parseInt(objArray.get(0))==0){
                                main_leaveroom(GLOBAL.getTalkBRoomName());
                                btn_talkB.setBackgroundResource(R.drawable.talk_button_normal);
                                stopFlick(btn_talkB);
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKB,GLOBAL.STATE_IDLE);
                            }else{
                                GLOBAL.setCurrentState(GLOBAL.STATE_TALKB,GLOBAL.STATE_AUDIENCE);
                                btn_talkB.setBackgroundResource(R.drawable.talk_button_pressed);
                                startFlick(btn_talkB);
                            }
                        }
                        break;
                    // objArray holds, in order: 0 when the partner is busy (any other number means
                    // accepted), a display text or "null", and the room id to join.
                    case WebSocketMessageManager.MSG_START_ISOA:
                        Log.e("multicall","received start isoa");
                        int isoA = Integer.parseInt(objArray.get(0));
                        if(isoA==0){
                            //对方正在忙线
                            GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                            ISOA_LONG_PRESSED = false;
                            Toasty.info(getApplicationContext(),getString(R.string.msg_on_pair_busy)).show();
                            Log.e("multicall","对方正在忙线");
                        }else{
                            // Rooms this device only listens to are left first, so the ISO
                            // conditions below can be met; anchor talk rooms are not touched here.
                            before_start_iso_stop_talk();
                            // ISO A is taken only when no ISO or ANN is active and this device is
                            // not speaking on either talk channel; otherwise the handler only
                            // logs.
                            if(GLOBAL.getCurrentState(GLOBAL.STATE_ISOA)==GLOBAL.STATE_IDLE&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_ISOB)==GLOBAL.STATE_IDLE&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_ANN)==GLOBAL.STATE_IDLE&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_TALKA)!=GLOBAL.STATE_ANCHOR&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_TALKB)!=GLOBAL.STATE_ANCHOR
                            ){
                                GLOBAL.setCurrentState(GLOBAL.STATE_ISOA,GLOBAL.STATE_ANCHOR);
                                GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_ISOA;
                                btn_isoA.setBackgroundResource(R.drawable.iso_button_pressed);
                                // A name from the server replaces all four page texts until
                                // MSG_STOP_ISOA restores the cached partner values.
                                if(!objArray.get(1).equals("null")) {
                                    txt_isoa_username.setText(objArray.get(1));
                                    txt_isoa_extra.setText(objArray.get(1));
                                    txt_isoa_username_temp.setText(objArray.get(1));
                                    txt_isoa_extra_temp.setText(objArray.get(1));
                                }
                                //自己进去这个房间
                                String roomA = objArray.get(2);
                                main_joinroom(roomA);
                            }else{
                                Log.e("multicall", "严重错误");
                            }
                        }
                        break;
                    // Same handling as MSG_START_ISOA, for ISO B.
                    case WebSocketMessageManager.MSG_START_ISOB:
                        Log.e("multicall","received start isob");
                        boolean isBackground = GLOBAL.isBackground(getApplicationContext());
                        int isoB = Integer.parseInt(objArray.get(0));
                        if(isoB==0){
                            //对方正在忙线
                            GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                            ISOB_LONG_PRESSED = false;
                            Toasty.info(getApplicationContext(), getString(R.string.msg_on_pair_busy)).show();
                            Log.e("multicall","对方正在忙线");
                        }else{
                            before_start_iso_stop_talk();
                            if(GLOBAL.getCurrentState(GLOBAL.STATE_ISOA)==GLOBAL.STATE_IDLE&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_ISOB)==GLOBAL.STATE_IDLE&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_ANN)==GLOBAL.STATE_IDLE&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_TALKA)!=GLOBAL.STATE_ANCHOR&&
                                    GLOBAL.getCurrentState(GLOBAL.STATE_TALKB)!=GLOBAL.STATE_ANCHOR
                            ){
                                GLOBAL.setCurrentState(GLOBAL.STATE_ISOB,GLOBAL.STATE_ANCHOR);
                                GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_ISOB;
                                btn_isoB.setBackgroundResource(R.drawable.iso_button_pressed);
                                if(!objArray.get(1).equals("null")) {
                                    txt_isob_extra_temp.setText(objArray.get(1));
                                    txt_isob_extra.setText(objArray.get(1));
                                    txt_isob_username_temp.setText(objArray.get(1));
                                    txt_isob_username.setText(objArray.get(1));
                                }
                                //自己进去这个房间
                                String roomB = objArray.get(2);
                                Log.e("multicall","start_isob "+roomB);
                                main_joinroom(roomB);
                            }else{
                                Log.e("multicall", "严重错误");
                            }
                        }
                        break;
                    // objArray(0) is the room to leave. State, selection and audio are reset
                    // whichever side ended the call, and the pages go back to the cached partner
                    // data or "+".
                    case WebSocketMessageManager.MSG_STOP_ISOA:
                        btn_isoA.setBackgroundResource(R.drawable.iso_button_selector);
                        String roomA = objArray.get(0);
                        //让自己从这个房间出来
                        main_leaveroom(roomA);
                        GLOBAL.setCurrentState(GLOBAL.STATE_ISOA,GLOBAL.STATE_IDLE);
                        GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                        manageMicAndSpeaker();
                        if(isoA_telephone == null){
                            txt_isoa_username.setText("+");
                            txt_isoa_extra.setText("+");
                            txt_isoa_extra_temp.setText("+");
                            txt_isoa_username_temp.setText("+");
                        }else {
                            txt_isoa_username.setText(isoA_username);
                            txt_isoa_extra.setText(isoA_extra);
                            txt_isoa_username_temp.setText(isoA_username);
                            txt_isoa_extra_temp.setText(isoA_extra);
                        }
                        break;
                    // Same handling as MSG_STOP_ISOA, for ISO B.
                    case WebSocketMessageManager.MSG_STOP_ISOB:
                        btn_isoB.setBackgroundResource(R.drawable.iso_button_selector);
                        String roomB = objArray.get(0);
                        //让自己从这个房间出来
                        main_leaveroom(roomB);
                        Log.e("multicall","stop isob "+roomB);
                        GLOBAL.setCurrentState(GLOBAL.STATE_ISOB,GLOBAL.STATE_IDLE);
                        GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                        manageMicAndSpeaker();
                        if(isoB_telephone == null){
                            txt_isob_username.setText("+");
                            txt_isob_extra.setText("+");
                            txt_isob_extra_temp.setText("+");
                            txt_isob_username_temp.setText("+");
                        }else {
                            txt_isob_username.setText(isoB_username);
                            txt_isob_extra.setText(isoB_extra);
                            txt_isob_username_temp.setText(isoB_username);
                            txt_isob_extra_temp.setText(isoB_extra);
                        }
                        break;
                    // Membership messages carry no list, so the affected list is loaded again over
                    // HTTP.
                    case WebSocketMessageManager.MSG_ADD_TALKA:
                    case WebSocketMessageManager.MSG_DEL_TALKA:
                        refreshListA();
                        break;
                    case WebSocketMessageManager.MSG_ADD_TALKB:
                    case WebSocketMessageManager.MSG_DEL_TALKB:
                        refreshListB();
                        break;
                    case WebSocketMessageManager.MSG_ADD_ISOA:
                    case WebSocketMessageManager.MSG_ADD_ISOB:
                    case WebSocketMessageManager.MSG_DEL_ISOA:
                    case WebSocketMessageManager.MSG_DEL_ISOB:
                        refreshISOInfo();
                        break;
                    // Leaves only rooms that are not idle, and clears CURRENT_CLICKED only when it
                    // names a talk selection, so an ISO call in progress keeps its selection.
                    case WebSocketMessageManager.MSG_STOP_ALL_TALK:
                        Log.e("multicall","强制结束！！！");
                        if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKA)!=GLOBAL.STATE_IDLE){
                            main_leaveroom(GLOBAL.getTalkARoomName());
                            GLOBAL.setCurrentState(GLOBAL.STATE_TALKA,GLOBAL.STATE_IDLE);
                        }
                        if(GLOBAL.getCurrentState(GLOBAL.STATE_TALKB)!=GLOBAL.STATE_IDLE){
                            main_leaveroom(GLOBAL.getTalkBRoomName());
                            GLOBAL.setCurrentState(GLOBAL.STATE_TALKB,GLOBAL.STATE_IDLE);
                        }
                        if(GLOBAL.CURRENT_CLICKED==GLOBAL.CLICKED_TALKA||GLOBAL.CURRENT_CLICKED==GLOBAL.CLICKED_TALKB||GLOBAL.CURRENT_CLICKED==GLOBAL.CLICKED_TALKA_TALKB){
                            GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                        }
                        // Both talk buttons are reset whatever state they were in.
                        btn_talkA.setBackgroundResource(R.drawable.talk_button_normal);
                        stopFlick(btn_talkA);
                        btn_talkB.setBackgroundResource(R.drawable.talk_button_normal);
                        stopFlick(btn_talkB);
                        break;
                    // objArray(0) is 1 for the main user and anything else otherwise; objArray(1)
                    // is the main user's id, which toggle_talka and toggle_talkb require to be
                    // set.
                    case WebSocketMessageManager.MSG_CHANGE_USER_ROLE:
                        GLOBAL.IS_MAINUSER = Integer.parseInt(objArray.get(0));
                        GLOBAL.MAIN_USERID = objArray.get(1);
                        //然后去刷新list吧
                        refreshListA();
                        refreshListB();
                        if(GLOBAL.IS_MAINUSER == 1){
                            lbl_main_symbol.setVisibility(View.VISIBLE);
                            btn_rmk.setText("RMK");
                        }else{
                            lbl_main_symbol.setVisibility(View.INVISIBLE);
                            btn_rmk.setText("DEL");
                        }
                        break;
                    // Same as MSG_CHANGE_USER_ROLE, and the ISO partners are loaded again as well.
                    case WebSocketMessageManager.MSG_DATA_SYNC:
                        GLOBAL.IS_MAINUSER = Integer.parseInt(objArray.get(0));
                        GLOBAL.MAIN_USERID = objArray.get(1);
                        if(GLOBAL.IS_MAINUSER == 1){
                            lbl_main_symbol.setVisibility(View.VISIBLE);
                            btn_rmk.setText("RMK");
                        }else{
                            lbl_main_symbol.setVisibility(View.INVISIBLE);
                            btn_rmk.setText("DEL");
                        }
                        //然后去刷新list吧
                        refreshListA();
                        refreshListB();
                        refreshISOInfo();
                        break;
                    // objArray(0) is the requesting number and objArray(1) is shown after it; the
                    // dialog is built on the activity that MyActivityManager reports as current,
                    // so it appears over whichever screen is in front.
                    case WebSocketMessageManager.MSG_WANT_CHANGE_ROLE:
                        tempRequestNumber = objArray.get(0);
                        // The dialog cannot be dismissed by the user without choosing; only the
                        // buttons or the timer below close it.
                        requestDialog = new AlertDialog.Builder(MyActivityManager.getInstance().getCurrentActivity()).setTitle(getString(R.string.dialog_title_notice)).setMessage(objArray.get(0)+" "+objArray.get(1)+"，"+getString(R.string.申请切换为主机您是否同意)).setPositiveButton(getString(R.string.同意), (dialog, which) -> {
                            // Yes answers MSG_ALLOW_CHANGE_ROLE with "1" and No answers with "0";
                            // either answer also stops the auto-close timer.
                            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_ALLOW_CHANGE_ROLE, Arrays.asList(objArray.get(0),"1")));
                            if(GLOBAL.MAIN_REQUEST_TIMER!=null)
                                GLOBAL.MAIN_REQUEST_TIMER.cancel();
                        }).setNegativeButton(getString(R.string.拒绝), (dialog, which) -> {
                            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_ALLOW_CHANGE_ROLE, Arrays.asList(objArray.get(0),"0")));
                            if(GLOBAL.MAIN_REQUEST_TIMER!=null)
                                GLOBAL.MAIN_REQUEST_TIMER.cancel();
                        }).setCancelable(false).show();
                        // A timer from an earlier request is cancelled, so only the latest dialog
                        // is closed automatically.
                        if(GLOBAL.MAIN_REQUEST_TIMER!=null)
                            GLOBAL.MAIN_REQUEST_TIMER.cancel();
                        GLOBAL.MAIN_REQUEST_TIMER = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run()
                            {
                                // TimerTask runs off the main thread, so the dialog is cancelled
                                // through runOnUiThread; a dialog that times out sends no answer.
                                runOnUiThread(() -> requestDialog.cancel());
                                GLOBAL.MAIN_REQUEST_TIMER.cancel();
                            }
                        };
                        // The first run comes after 5000 ms; the task then cancels its timer, so
                        // the 1000 ms period never repeats.
                        GLOBAL.MAIN_REQUEST_TIMER.schedule(task, 5000, 1000);
                        break;
                    default:
                        break;
                }
            }

            // Binary frames are ignored on this screen.
            @Override
            public void handleBinaryMessage(int what, byte[] objArray) {

            }

        });
        // Listens only for the app's own "content" action; RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering it. If registration fails, the error is logged and the screen runs
        // without server messages.
        IntentFilter filter = new IntentFilter("com.beltetra.multicall.content");
        try{
            ContextCompat.registerReceiver(this, webSocketMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("multicall","在忍一次");
        }

    }

    /**
     * Acts only on release: an ISO hold sends its stop, a talk hold switches talking off, and RMK
     * drops its hold flag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.main_btn_isoA) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // Cancel resets the button look and then falls through to the release handling, so
                // a cancelled hold also ends the call.
                case MotionEvent.ACTION_CANCEL:
                    btn_isoA.setBackgroundResource(R.drawable.iso_button_selector);
                case MotionEvent.ACTION_UP:
                    // The stop is sent only if the long press actually sent a start; a short tap
                    // releases with the flag false and sends nothing.
                    if (ISOA_LONG_PRESSED) {
                        GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                        jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_STOP_ISOA, Arrays.asList(GLOBAL.PHONE_NUMBER, isoA_telephone)));
                        Log.e("multicall", "WebSocketTest : 发送 结束 isoa 成功");
                    }
                    ISOA_LONG_PRESSED = false;
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.main_btn_isoB) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    btn_isoB.setBackgroundResource(R.drawable.iso_button_selector);
                case MotionEvent.ACTION_UP:
                    if (ISOB_LONG_PRESSED) {
                        GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
                        jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_STOP_ISOB, Arrays.asList(GLOBAL.PHONE_NUMBER, isoB_telephone)));
                        Log.e("multicall", "WebSocketTest : 发送 结束 isob 成功");
                    }
                    ISOB_LONG_PRESSED = false;
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.main_btn_talkA) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Only a hold switches talking off on release, which turns the start in
                    // onLongClick into push-to-talk; a tap is handled in onClick instead.
                    if (TALKA_LONG_PRESSED) {
                        toggle_talka();
                    }
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.main_btn_talkB) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (TALKB_LONG_PRESSED) {
                        toggle_talkb();
                    }
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.main_btn_rmk) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("multicall","close speaker");
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releasing RMK ends delete mode for the ISO pages.
                    GLOBAL.RMK_LONG_PRESSED = false;
                    break;
                default:
                    break;
            }
        }
        //如果不加这个返回false，长按结束了之后就不会触发onclick
        return false;
    }

    /**
     * CURRENT_CLICKED records which talk channels this device speaks on: NONE, TALKA, TALKB or
     * TALKA_TALKB. Stopping removes A from it before the stop is sent; starting needs a free
     * selection, a main user, membership in A and at least one other member. For example,
     * CLICKED_TALKB followed by a start on A gives CLICKED_TALKA_TALKB, and toggling A again gives
     * CLICKED_TALKB.
     */
    private void toggle_talka() {
        // Nothing is sent or changed before the service is bound.
        if (jWebSClientService == null)
            return;
        if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA || GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA_TALKB) {
            if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA) {
                GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
            } else if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA_TALKB) {
                GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_TALKB;
            }
            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_STOP_TALKA, Arrays.asList(GLOBAL.PHONE_NUMBER)));
            Log.e("multicall", "WebSocketTest : 发送 结束 talka 成功");
        } else {
            // Any selection other than NONE or TALKB, such as CLICKED_ISOA or CLICKED_ISOB, blocks
            // the start; in the next check the text "null" from the server counts as having no
            // main user.
            if (GLOBAL.CURRENT_CLICKED != GLOBAL.CLICKED_NONE && GLOBAL.CURRENT_CLICKED != GLOBAL.CLICKED_TALKB) {
                Toasty.info(getApplicationContext(), getString(R.string.msg_on_busy)).show();
                return;
            }
            //判断是否有主机
            if(GLOBAL.MAIN_USERID==null||GLOBAL.MAIN_USERID.equals("null")){
                Toasty.info(getApplicationContext(), getString(R.string.msg_no_mainuser)).show();
                return;
            }
            //判断自己是否在talkA
            if(inTalkA){
                // talkAList leaves out this device, so a size of 0 means no one else is in A.
                if(talkAList.size()==0){
                    Toasty.info(getApplicationContext(), getString(R.string.msg_empty_talka)).show();
                    return;
                }
                if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_NONE) {
                    GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_TALKA;
                } else if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKB) {
                    GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_TALKA_TALKB;
                }
                // The selection is updated before sending; the room and role are set when
                // MSG_START_TALKA comes back.
                jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_START_TALKA, Arrays.asList(GLOBAL.PHONE_NUMBER)));
                Log.e("multicall", "WebSocketTest : 发送 talka 成功");
            }else{
                Toasty.info(getApplicationContext(), getString(R.string.msg_no_talka)).show();
            }
        }
    }

    /**
     * Works like toggle_talka for channel B, with TALKA as the selection that may already be held.
     */
    private void toggle_talkb() {
        // Does nothing until the service is bound.
        if (jWebSClientService == null)
            return;
        if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKB || GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA_TALKB) {
            if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKB) {
                GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_NONE;
            } else if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA_TALKB) {
                GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_TALKA;
            }
            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_STOP_TALKB, Arrays.asList(GLOBAL.PHONE_NUMBER)));
            Log.e("multicall", "WebSocketTest : 发送 结束 talkb 成功");
        } else {
            if (GLOBAL.CURRENT_CLICKED != GLOBAL.CLICKED_NONE && GLOBAL.CURRENT_CLICKED != GLOBAL.CLICKED_TALKA) {
                Toasty.info(getApplicationContext(), getString(R.string.msg_on_busy)).show();
                return;
            }
            //判断是否有主机
            if(GLOBAL.MAIN_USERID==null||GLOBAL.MAIN_USERID.equals("null")){
                Toasty.info(getApplicationContext(), getString(R.string.msg_no_mainuser)).show();
                return;
            }
            //判断自己是否在talkB
            if(inTalkB){
                if(talkBList.size()==0){
                    Toasty.info(getApplicationContext(), getString(R.string.msg_empty_talkb)).show();
                    return;
                }
                if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_NONE) {
                    GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_TALKB;
                } else if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA) {
                    GLOBAL.CURRENT_CLICKED = GLOBAL.CLICKED_TALKA_TALKB;
                }

                jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_START_TALKB, Arrays.asList(GLOBAL.PHONE_NUMBER)));
                Log.e("multicall", "WebSocketTest : 发送 talkb 成功");
            }else{
                Toasty.info(getApplicationContext(), getString(R.string.msg_no_talkb)).show();
            }
        }
    }

    /**
     * Sends a stop for each talk channel named by CURRENT_CLICKED (both for TALKA_TALKB) but
     * leaves CURRENT_CLICKED unchanged, because the ISO long press overwrites it right after. The
     * service is used without a null check, relying on the guard at the top of onLongClick.
     */
    private void before_start_iso_send_stop_talk() {
        if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA || GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA_TALKB){
            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_STOP_TALKA, Arrays.asList(GLOBAL.PHONE_NUMBER)));
        }
        if (GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKB || GLOBAL.CURRENT_CLICKED == GLOBAL.CLICKED_TALKA_TALKB) {
            jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_STOP_TALKB, Arrays.asList(GLOBAL.PHONE_NUMBER)));
        }
    }

    /**
     * Runs when an ISO start is accepted: leaves any talk room this device only listens to and
     * sets that channel to idle, and resets both talk buttons whatever their state.
     */
    private void before_start_iso_stop_talk() {
        if (GLOBAL.getCurrentState(GLOBAL.STATE_TALKA) == GLOBAL.STATE_AUDIENCE) {
            main_leaveroom(GLOBAL.getTalkARoomName());
            GLOBAL.setCurrentState(GLOBAL.STATE_TALKA, GLOBAL.STATE_IDLE);
        }
        if (GLOBAL.getCurrentState(GLOBAL.STATE_TALKB) == GLOBAL.STATE_AUDIENCE) {
            main_leaveroom(GLOBAL.getTalkBRoomName());
            GLOBAL.setCurrentState(GLOBAL.STATE_TALKB, GLOBAL.STATE_IDLE);
        }
        btn_talkA.setBackgroundResource(R.drawable.talk_button_normal);
        stopFlick(btn_talkA);
        btn_talkB.setBackgroundResource(R.drawable.talk_button_normal);
        stopFlick(btn_talkB);
    }


    //开始闪烁
    private void startFlick(View view) {
        // Fades the view from opaque to transparent in 300 ms and back, repeating forever, so one
        // blink takes 600 ms; a new call replaces the running animation.
        if (null == view) {
            return;
        }
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    //停止闪烁
    private void stopFlick(View view) {
        // clearAnimation stops the blinking; a null view is ignored.
        if (null == view) {
            return;
        }
        view.clearAnimation();
    }

    /**
     * Applies GLOBAL.HANDFREE_SETTING. A value of 1 routes audio to the speakerphone in normal
     * mode and writes the media volume back with its current value. Any other value uses the
     * earpiece in a call mode with voice-call volume at maximum: MODE_IN_COMMUNICATION from
     * Lollipop on and MODE_IN_CALL before. It is called from timer threads in onResume and
     * manageMicAndSpeaker.
     */
    protected void setSpeekModle() {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (GLOBAL.HANDFREE_SETTING == 1) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
        } else {
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }else{
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }

    /**
     * Flips the speakerphone relative to its current state, not to HANDFREE_SETTING, so the next
     * setSpeekModle call, such as the one after manageMicAndSpeaker, applies the setting again.
     */
    protected void setSpeekModleTemp() {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // 切换扬声器
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
    }

    protected void openSpeaker() {
    }

    protected void closeSpeaker() {
    }

    /**
     * Returns true for any room and flag; manageMicAndSpeaker picks its log message from this
     * result.
     */
    protected boolean enableRoomMic(String roomid, boolean enable) {
        return true;
    }

    protected boolean enableRoomSpeaker(String roomid, boolean enable) {
        return true;
    }

    protected void openMic() {
    }

    protected void closeMic() {
    }

    /**
     * Returns true for any room id; the join-failure branches of MSG_START_TALKA and
     * MSG_START_TALKB depend on this result.
     */
    public boolean main_joinroom(String roomid) {
        return true;
    }

    public boolean main_leaveroom(String roomid) {
        return true;
    }

    /**
     * With no ISO or ANN active, each talk channel gets its mic on only as ANCHOR and its speaker
     * on as ANCHOR or AUDIENCE, and idle channels are left alone. For example, A as anchor and B
     * as audience gives A's mic on, B's mic off and both speakers on. Any active ISO or ANN turns
     * off the mic and speaker of both talk rooms.
     */
    protected void manageMicAndSpeaker() {

        if (GLOBAL.getCurrentState(GLOBAL.STATE_ISOA) == GLOBAL.STATE_IDLE&&
                GLOBAL.getCurrentState(GLOBAL.STATE_ISOB) == GLOBAL.STATE_IDLE&&
                GLOBAL.getCurrentState(GLOBAL.STATE_ANN) == GLOBAL.STATE_IDLE) {

            if (GLOBAL.getCurrentState(GLOBAL.STATE_TALKA) == GLOBAL.STATE_ANCHOR) {
                if(enableRoomMic(GLOBAL.getTalkARoomName(), true)){
                    Log.e("multicall","---A房间开麦成功");
                }else{
                    Log.e("multicall","---A房间开麦失败");
                }
                if(enableRoomSpeaker(GLOBAL.getTalkARoomName(), true)){
                    Log.e("multicall","---A房间开扬声器成功");
                }else{
                    Log.e("multicall","---A房间开扬声器失败");
                }
            } else if (GLOBAL.getCurrentState(GLOBAL.STATE_TALKA) == GLOBAL.STATE_AUDIENCE) {
                if(enableRoomMic(GLOBAL.getTalkARoomName(), false)){
                    Log.e("multicall","---A房间关麦成功");
                }else{
                    Log.e("multicall","---A房间关麦失败");
                }
                if(enableRoomSpeaker(GLOBAL.getTalkARoomName(), true)){
                    Log.e("multicall","---A房间开扬声器成功");
                }else{
                    Log.e("multicall","---A房间开扬声器失败");
                }
            }
            if (GLOBAL.getCurrentState(GLOBAL.STATE_TALKB) == GLOBAL.STATE_ANCHOR) {
                if(enableRoomMic(GLOBAL.getTalkBRoomName(), true)){
                    Log.e("multicall","---B房间开麦成功");
                }else{
                    Log.e("multicall","---B房间开麦失败");
                }
                if(enableRoomSpeaker(GLOBAL.getTalkBRoomName(), true)){
                    Log.e("multicall","---B房间开扬声器成功");
                }else{
                    Log.e("multicall","---B房间开扬声器失败");
                }
            } else if (GLOBAL.getCurrentState(GLOBAL.STATE_TALKB) == GLOBAL.STATE_AUDIENCE) {
                if(enableRoomMic(GLOBAL.getTalkBRoomName(), false)){
                    Log.e("multicall","---B房间关麦成功");
                }else{
                    Log.e("multicall","---B房间关麦失败");
                }
                if(enableRoomSpeaker(GLOBAL.getTalkBRoomName(), true)){
                    Log.e("multicall","---B房间开扬声器成功");
                }else{
                    Log.e("multicall","---B房间开扬声器失败");
                }
            }
        } else {
            if(enableRoomMic(GLOBAL.getTalkARoomName(), false)){
                Log.e("multicall","---A通道关麦成功");
            }else{
                Log.e("multicall","---A通道关麦失败");
            }
            if(enableRoomSpeaker(GLOBAL.getTalkARoomName(), false)){
                Log.e("multicall","---A通道关扬声器成功");
            }else{
                Log.e("multicall","---A通道关扬声器失败");
            }
            if(enableRoomMic(GLOBAL.getTalkBRoomName(), false)){
                Log.e("multicall","---B通道关麦成功");
            }else{
                Log.e("multicall","---B通道关麦失败");
            }
            if(enableRoomSpeaker(GLOBAL.getTalkBRoomName(), false)){
                Log.e("multicall","---B通道关扬声器成功");
            }else{
                Log.e("multicall","---B通道关扬声器失败");
            }
        }
        // The audio route is applied again one second later on a timer thread; the timer cancels
        // itself after the first run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setSpeekModle();
                timer.cancel();
            }
        }, 1000, 1000);
    }


    /**
     * Passes this activity to CustomPhoneStateListener to follow call-state changes; onDestroy
     * removes the same object by listening again with LISTEN_NONE.
     */
    private void registerPhoneStateListener() {
        customPhoneStateListener = new CustomPhoneStateListener(this);
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null)
            mTelephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void registerSmsReceiver() {
        // Runtime receiver for the SMS_RECEIVED broadcast; it is removed in onDestroy and on
        // logout, and registration errors are only logged.
        smsListener = new SmsListener();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        try {
            registerReceiver(smsListener, filter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("multicall", "在忍二次");
        }
    }


    /**
     * Only logs; the new intent is not passed to setIntent, so getIntent still returns the intent
     * that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("multicall", "on new intent");
    }

}
