/*
 * Shows the user's contacts loaded from the server, sorted and grouped by initial letter, either
 * for plain browsing with add and delete or for picking contacts for an operation named by the
 * launching intent. onCreate reads the "fromWhich" and "operation" extras, builds the action bar
 * and search field, binds JWebSocketClientService and registers a broadcast receiver. onResume and
 * every change of the search text call refreshContactList, whose response rebuilds the adapter,
 * decorations and a fresh selection array in refreshContactListView. The OK button checks
 * registration over HTTP and then sends an add-talk or add-ISO socket message before closing. The
 * delete button posts the selected numbers and reloads.
 */
package com.beltetra.multicall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.entity.User;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.listadapter.ContactListAdapter;
import com.beltetra.multicall.websocketclient.JWebSocketClient;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;
import com.beltetra.multicall.websocketclient.WebSocketMessageManager;
import com.beltetra.multicall.websocketclient.WebSocketMessageReceiver;
import com.othershe.groupindexlib.decoration.DivideItemDecoration;
import com.othershe.groupindexlib.decoration.GroupHeaderItemDecoration;
import com.othershe.groupindexlib.helper.SortHelper;
import com.othershe.groupindexlib.listener.OnSideBarTouchListener;
import com.othershe.groupindexlib.weiget.SideBar;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    ActionBar mActionbar;

    @BindView(R.id.txt_keyword)
    SearchView search_keyword;

    @BindView(R.id.btn_addnew)
    ImageButton btn_addnew;

    @BindView(R.id.txt_addnew)
    TextView txt_addnew;

    @BindView(R.id.txt_selectall)
    TextView txt_selectall;

    @BindView(R.id.chk_selall)
    CheckBox chk_selall;

    private Context context;

    /**
     * Launch mode from the intent, 0 when absent: 1 starts in selection mode with the OK button,
     * and 2 shows the delete button once changeToSelectionMode has turned selection mode on.
     */
    private int fromWhich;
    /**
     * Read from the intent only when fromWhich is 1, otherwise left at 0; the OK handler compares
     * it with the GLOBAL.OPERATION_ADD_* constants.
     */
    public int operation;
    /**
     * Cleared and refilled only after a successful load, then sorted in place, so its indexes line
     * up with selectedList and the adapter's rows.
     */
    private List<User> contactList = new ArrayList<>();
    /**
     * Null until the first successful load; each rebuild makes a new all-false array of
     * contactList's size, so every reload, including each search keystroke, drops the current
     * selection.
     */
    private boolean[] selectedList = null;
    /**
     * Null until the first successful load; refreshRadio, changeToSelectionMode and
     * changeToAddMode need it to be set.
     */
    private ContactListAdapter adapter = null;

    /**
     * Kept so the next rebuild can remove the old decoration before adding a new one; otherwise
     * every reload would stack another set of headers.
     */
    private RecyclerView.ItemDecoration headerDecoration = null;
    private RecyclerView.ItemDecoration dividerDecoration = null;

    private boolean selectionMode;
    /**
     * The number picked for an ISO operation, held in a field so the asynchronous registration
     * callback can read it.
     */
    private String m_current_phone = null;


    /**
     * Null until onServiceConnected runs; sendMsg calls in the OK handler and sendAddTalkWebSocket
     * need it set.
     */
    public JWebSocketClientService jWebSClientService;
    WebSocketMessageReceiver webSocketMessageReceiver;

    /**
     * Passed to bindService and released in onDestroy and stopJWebSClientService.
     */
    private ServiceConnection serviceConnection=new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only while the service hands back its own JWebSocketClientBinder.
            JWebSocketClientService.JWebSocketClientBinder binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            JWebSocketClient client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("sinboss", "服务与活动成功断开");
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString in this activity reads through the context returned by
        // LanguageUtils.wrapContext, so the wrap must happen here, before any resource is loaded.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
        // Keeps the display awake while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must follow setContentView; the @BindView fields stay null until this runs.
        ButterKnife.bind(this);

        fromWhich = getIntent().getIntExtra("fromWhich", 0);
        if (fromWhich == 1) {
            operation = getIntent().getIntExtra("operation", 0);
            selectionMode = true;
            // Selection mode swaps the add-new row for the select-all row.
            findViewById(R.id.layout_addnew).setVisibility(View.GONE);
            findViewById(R.id.layout_selectall).setVisibility(View.VISIBLE);

            // ISO operations take exactly one contact, so select-all is disabled; the OK handler
            // also rejects more than one.
            if (operation == GLOBAL.OPERATION_ADD_ISOA || operation == GLOBAL.OPERATION_ADD_ISOB) {
                chk_selall.setEnabled(false);
            } else {
                chk_selall.setEnabled(true);
            }
        } else {
            selectionMode = false;
        }
        // Must follow the mode setup above, because the action bar picks its buttons from
        // fromWhich and selectionMode.
        initCustomActionBar();
        context = this;

        btn_addnew.setOnClickListener(this);
        txt_addnew.setOnClickListener(this);
        chk_selall.setOnClickListener(this);
        txt_selectall.setOnClickListener(this);

        // Keeps the search field expanded instead of collapsing it to an icon.
        search_keyword.setIconifiedByDefault(false);
        // SearchView offers no getter for its inner text view, so the platform view is looked up
        // by its resource name to recolour the typed text and hint.
        int id = search_keyword.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) search_keyword.findViewById(id);
        textView.setTextColor(getColor(R.color.main_textcolor));
        textView.setHintTextColor(getColor(R.color.main_textcolor));

        search_keyword.setOnQueryTextListener(this);


        // The magnifier and close icons are found the same way and tinted to match the text
        // colour.
        int search_mag_icon_id = search_keyword.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView search_mag_icon = search_keyword.findViewById(search_mag_icon_id);
        search_mag_icon.setColorFilter(getColor(R.color.main_textcolor));

        int search_close_btn_id = search_keyword.getContext().getResources().getIdentifier("android:id/search_close_btn",  null, null);
        ImageView close_btn = (ImageView) search_keyword.findViewById(search_close_btn_id);
        close_btn.setColorFilter(getColor(R.color.main_textcolor));

        // Binding and the receiver are set up once here and released in onDestroy.
        bindService();
        doRegisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so a contact added in ContactDetailActivity
        // shows up when the user comes back.
        refreshContactList();
    }

    /*
        Loads the contacts matching the current search text from the server.
     */
    private void refreshContactList()
    {
        // Reads the query from the SearchView's inner field; an empty string is passed on as it
        // stands.
        int id = search_keyword.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = (EditText) search_keyword.findViewById(id);

        String searchString = searchEditText.getText().toString();

        // Retrofit delivers these callbacks on Android's main thread, which lets onResponse redraw
        // views directly. Each text change sends its own request, and whichever response arrives
        // last fills the list.
        NET.get_contacts(GLOBAL.PHONE_NUMBER, searchString).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx answer has no body and counts as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String bodyString = response.body().string();
                    JSONObject object = new JSONObject(bodyString);
                    // JSONObject.getString also converts a numeric value, so both 200 and "200" in
                    // the reply match the check below.
                    String retCode = object.getString("code");
                    String msgString = object.getString("msg");
                    if (retCode.equals("200")) {
                        // The data value is read as text and parsed again, which works both for a
                        // nested JSON array and for a string holding one.
                        JSONArray array = new JSONArray(object.getString("data"));
                        // Only a successful reply replaces the list; an error code or a failed
                        // request keeps the contacts already shown.
                        contactList.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = (JSONObject) array.get(i);
                            User contact = new User(item);
                            contactList.add(contact);
                        }
                        refreshContactListView();
                    } else {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Rebuilds the whole list view from contactList: sorts it by username, derives the index
     * letters, makes a new selection array and adapter, swaps both decorations and rewires the
     * side bar.
     */
    private void refreshContactListView()
    {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        final SideBar sideBar = (SideBar) findViewById(R.id.side_bar);
        final TextView textView = (TextView) findViewById(R.id.tip);

        SortHelper<User> sortHelper = new SortHelper<User>() {
            @Override
            public String sortField(User item) {
                return item.getUsername();
            }
        };

        // Sorting must come before the tags, the selection array and the adapter are built, so all
        // of them refer to the same order.
        sortHelper.sortByLetter(contactList);

        // The group headers, the dividers and the side bar all take this same tag list.
        List<String> tags = sortHelper.getTags(contactList);

        if (adapter != null) {
            adapter = null;
        }
        if (selectedList != null) {
            selectedList = null;
        }

        // Java already fills a new boolean array with false; the loop sets it explicitly, leaving
        // no contact selected after a rebuild.
        selectedList = new boolean[contactList.size()];
        for(int i = 0; i < selectedList.length; i++)
        {
            selectedList[i] = false;
        }

        adapter = new ContactListAdapter(this, contactList, false, selectionMode, selectedList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The previous decoration is removed first so each reload leaves exactly one header and
        // one divider decoration on the view.
        if (headerDecoration != null) {
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = null;
        }
        headerDecoration = new GroupHeaderItemDecoration(this)
                .setTags(tags).setGroupHeaderHeight(30).setGroupHeaderLeftPadding(20);
        recyclerView.addItemDecoration(headerDecoration);

        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
            dividerDecoration = null;
        }
        dividerDecoration = new DivideItemDecoration().setTags(tags);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);

        // The tip view shows the letter being touched; "↑" jumps to the top, and a position of -1
        // means no row for that letter, so the list stays where it is.
        sideBar.setOnSideBarTouchListener(tags, new OnSideBarTouchListener() {
            @Override
            public void onTouch(String tag, int position) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(tag);
                if ("↑".equals(tag)) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                } else if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void onTouchEnd() {
                textView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns false and sets nothing when the theme gives no support action bar. It runs again on
     * each mode switch; setCustomView inflates a fresh bar each time, so the listeners are
     * attached anew.
     */
    private boolean initCustomActionBar()
    {
        mActionbar = getSupportActionBar();

        if(mActionbar == null) {
            return false;
        }

        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setCustomView(R.layout.top_back_center_right_bar);

        TextView txt_title = (TextView) mActionbar.getCustomView().findViewById(R.id.txt_actionbar_title);

        if (fromWhich == 1) {
            txt_title.setText(getString(R.string.activity_select_contact));
        } else {
            txt_title.setText(getString(R.string.activity_contact));
        }

        (mActionbar.getCustomView().findViewById(R.id.img_actionbar_back)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        // Both action buttons start hidden, and the current mode reveals at most one of them.
        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setVisibility(View.INVISIBLE);
        mActionbar.getCustomView().findViewById(R.id.btn_actionbar_del).setVisibility(View.INVISIBLE);

        if (selectionMode) {
            if (fromWhich == 1) {
                mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setVisibility(View.VISIBLE);
                mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the first load there is nothing to choose from.
                        if (adapter == null) {
                            return;
                        }
                        // Each selected row becomes {"phone_number": ...} in the array. With none
                        // selected nothing is sent and the screen stays; with two or more the
                        // message goes out at once. With exactly one, wsPhoneNum holds that
                        // number, which must pass a registration check first.
                        if (operation == GLOBAL.OPERATION_ADD_TALKA || operation == GLOBAL.OPERATION_ADD_TALKB) {
                            final JSONArray ary = new JSONArray();
                            boolean selectedList[] = adapter.getSelectedList();
                            String wsPhoneNum = "";
                            // contactList and the adapter's array come from the same rebuild, so
                            // they have the same length.
                            for (int i = 0; i < contactList.size(); i++) {
                                if (selectedList[i]) {
                                    JSONObject object = new JSONObject();

                                    try {
                                        object.put("phone_number", contactList.get(i).getTelephone());
                                        wsPhoneNum = contactList.get(i).getTelephone();
                                        ary.put(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // A single selected contact must be registered before the talk is started
                            if (ary.length() == 1) {
                                // Each outcome of this request, parsed, failed or thrown, hides
                                // the progress bar again.
                                GLOBAL.showProgressBar((Activity) context, getString(R.string.msg_loading));
                                NET.check_phone_register(wsPhoneNum).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            if (response.body() == null) {
                                                onFailure(call, new IOException("HTTP " + response.code()));
                                                return;
                                            }
                                            String bodyString = response.body().string();
                                            JSONObject object = new JSONObject(bodyString);
                                            String retCode = object.getString("code");
                                            String msgString = object.getString("msg");
                                            if (retCode.equals("200")) {
                                                // sendAddTalkWebSocket finishes the activity; the
                                                // progress bar is still hidden below.
                                                sendAddTalkWebSocket(operation, ary);
                                            } else if (retCode.equals("100")) {
                                                // Code "100" means the number is not registered; the
                                                // toast stays up for 4000 milliseconds.
                                                Toasty.error(getApplicationContext(), getString(R.string.msg_not_register), 4000).show();
                                            } else {
                                                Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                                            }
                                            GLOBAL.hideProgressBar();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            GLOBAL.hideProgressBar();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            GLOBAL.hideProgressBar();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                                        GLOBAL.hideProgressBar();
                                    }
                                });
                            } else if (ary.length() > 1) {
                                sendAddTalkWebSocket(operation, ary);
                            }
                        } else if (operation == GLOBAL.OPERATION_ADD_ISOA || operation == GLOBAL.OPERATION_ADD_ISOB) {
                            // Counts the selected rows and keeps the last number. For example,
                            // zero selected gives a null number and a prompt to choose, two give
                            // the "only one" message, and the user's own number is refused.
                            boolean selectedList[] = adapter.getSelectedList();
                            int nSelected = 0;
                            String selected_phone = null;
                            for (int i = 0; i < contactList.size(); i++) {
                                if (selectedList[i]) {
                                    selected_phone = contactList.get(i).getTelephone();
                                    nSelected++;
                                }
                            }

                            if (nSelected > 1) {
                                Toasty.info(getApplicationContext(), getString(R.string.msg_only_one)).show();
                                return;
                            }

                            if (selected_phone == null) {
                                Toasty.info(getApplicationContext(), getString(R.string.msg_select_contact)).show();
                                return;
                            }

                            if (selected_phone.equals(GLOBAL.PHONE_NUMBER)) {
                                Toasty.info(getApplicationContext(), getString(R.string.msg_cannot_itself)).show();
                                return;
                            }


                            // Stored in a field because the registration callback below runs later
                            // and reads it from there.
                            m_current_phone = selected_phone;
                            GLOBAL.showProgressBar((Activity)context, getString(R.string.msg_loading));

                            NET.check_phone_register(selected_phone).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // The callback stops at once if no number is held.
                                    if (m_current_phone == null) {
                                        return;
                                    }

                                    try {
                                        if (response.body() == null) {
                                            onFailure(call, new IOException("HTTP " + response.code()));
                                            return;
                                        }
                                        String bodyString = response.body().string();
                                        JSONObject object = new JSONObject(bodyString);
                                        String retCode = object.getString("code");
                                        String msgString = object.getString("msg");

                                        if (retCode.equals("200")) {
                                            // As in sendAddTalkWebSocket, an unconnected socket is
                                            // logged and the screen still closes.
                                            try {
                                                // This branch is reached only for ADD_ISOA or
                                                // ADD_ISOB, so the else sends ISOB. Both messages
                                                // carry the user's number and then the chosen one.
                                                if (operation == GLOBAL.OPERATION_ADD_ISOA) {
                                                    jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_ADD_ISOA, Arrays.asList(GLOBAL.PHONE_NUMBER, m_current_phone)));
                                                    Log.e("sinboss", "sending add_ISOA");
                                                } else {
                                                    jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_ADD_ISOB, Arrays.asList(GLOBAL.PHONE_NUMBER, m_current_phone)));
                                                    Log.e("sinboss", "sending add_ISOB");
                                                }
                                            } catch (WebsocketNotConnectedException e) {
                                                e.printStackTrace();
                                            }
                                            // The screen closes after a "200" reply whether or not
                                            // the send succeeded.
                                            finish();
                                        } else if (retCode.equals("100")) {
                                            Toasty.error(getApplicationContext(), getString(R.string.msg_not_register), 4000).show();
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
                                    Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                                    GLOBAL.hideProgressBar();
                                }
                            });
                        }
                    }
                });
            } else if (fromWhich == 2) {
                mActionbar.getCustomView().findViewById(R.id.btn_actionbar_del).setVisibility(View.VISIBLE);
                mActionbar.getCustomView().findViewById(R.id.btn_actionbar_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a main user may change contacts; others get a message and nothing
                        // is sent.
                        if (GLOBAL.IS_MAINUSER == 0) {
                            Toasty.info(getApplicationContext(), getString(R.string.msg_no_change_contacts)).show();
                            return;
                        }

                        // Builds the same {"phone_number": ...} array as the talk branch; with
                        // nothing selected an empty array is still posted.
                        final JSONArray ary = new JSONArray();
                        boolean selectedList[] = adapter.getSelectedList();
                        for (int i = 0; i < contactList.size(); i++) {
                            if (selectedList[i]) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("phone_number", contactList.get(i).getTelephone());
                                    ary.put(object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        GLOBAL.showProgressBar((Activity) context, getString(R.string.msg_loading));
                        // The selection goes to the server as one JSON text string along with the
                        // user's own number.
                        NET.delete_contact(GLOBAL.PHONE_NUMBER, ary.toString()).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    if (response.body() == null) {
                                        onFailure(call, new IOException("HTTP " + response.code()));
                                        return;
                                    }
                                    String bodyString = response.body().string();
                                    JSONObject object = new JSONObject(bodyString);
                                    String retCode = object.getString("code");
                                    String msgString = object.getString("msg");

                                    if (retCode.equals("200")) {
                                        Toasty.success(getApplicationContext(), getString(R.string.msg_server_data_success)).show();
                                    } else {
                                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                                    }
                                    GLOBAL.hideProgressBar();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // After any parsed reply, even an error code or a parse exception,
                                // the list is reloaded and the screen returns to add mode, which
                                // also hides the delete button.
                                refreshContactList();
                                changeToAddMode();
                            }
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A connection failure keeps selection mode and the current list.
                                Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                                GLOBAL.hideProgressBar();
                            }
                        });
                    }
                });

            }
        }

        return true;
    }

    /**
     * Sends MSG_ADD_TALKA for OPERATION_ADD_TALKA and MSG_ADD_TALKB for any other value, with the
     * user's number and the contact array as JSON text. An unconnected socket is only logged, and
     * the screen closes in every case. jWebSClientService must already be set.
     */
    public void sendAddTalkWebSocket(int operationType, JSONArray ary)
    {
        if (operationType == GLOBAL.OPERATION_ADD_TALKA) {
            try {
                jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_ADD_TALKA, Arrays.asList(GLOBAL.PHONE_NUMBER, ary.toString())));
                Log.e("sinboss", "WebSocketTest : 发送add talka通知");
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jWebSClientService.sendMsg(WebSocketMessageManager.getWebSocketMessage(WebSocketMessageManager.MSG_ADD_TALKB, Arrays.asList(GLOBAL.PHONE_NUMBER, ary.toString())));
                Log.e("sinboss", "WebSocketTest : 发送add talkb通知");
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    @Override
    public void onClick(View view) {
        // Non-main users are stopped here; otherwise the detail screen opens in new-contact mode,
        // and onResume reloads the list on return.
        if (view.getId() == R.id.btn_addnew || view.getId() == R.id.txt_addnew) {
            if (GLOBAL.IS_MAINUSER == 0) {
                Toasty.info(getApplicationContext(), getString(R.string.msg_no_change_contacts)).show();
                return;
            }

            Intent intent = new Intent(ContactActivity.this, ContactDetailActivity.class);
            intent.putExtra("new_contact", 1);
            startActivity(intent);
        } else if (view.getId() == R.id.txt_selectall) {
            // Tapping the label does not change the checkbox, so it is flipped here and its new
            // value copied to every row. Nothing happens while the box is disabled for ISO
            // operations or before the first load.
            if (chk_selall.isEnabled() && selectedList != null) {
                chk_selall.setChecked(!chk_selall.isChecked());
                for (int i = 0; i < selectedList.length; i++) {
                    selectedList[i] = chk_selall.isChecked();
                }
                adapter.notifyDataSetChanged();
            }
        } else if (view.getId() == R.id.chk_selall && selectedList != null) {
            // The checkbox has already changed its own state when this runs, so its current value
            // is copied to every contact. Before the first load there are none.
            for (int i = 0; i < selectedList.length; i++) {
                selectedList[i] = chk_selall.isChecked();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws every row from the current data; adapter must already be set.
     */
    public void refreshRadio()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter and selectionMode are updated before initCustomActionBar, which reads
     * selectionMode to decide which button to show; with fromWhich 2 that is the delete button.
     */
    public void changeToSelectionMode()
    {
        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();
        selectionMode = true;
        initCustomActionBar();

        findViewById(R.id.layout_addnew).setVisibility(View.GONE);
        findViewById(R.id.layout_selectall).setVisibility(View.VISIBLE);

    }

    /**
     * Undoes changeToSelectionMode in the same order, hiding the action buttons and bringing back
     * the add-new row.
     */
    public void changeToAddMode()
    {
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        selectionMode = false;
        initCustomActionBar();

        findViewById(R.id.layout_addnew).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_selectall).setVisibility(View.GONE);
    }

    @Override
    public boolean onQueryTextSubmit(String queryText) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every edit, including clearing the field, reloads from the server with the new text.
        refreshContactList();
        return false;
    }

    /**
     * Unbinds from the service and then closes its socket connection through the reference it
     * still holds.
     */
    public void stopJWebSClientService() {
        unbindService(serviceConnection);
        jWebSClientService.closeConnect();
    }

    private void bindService() {
        Intent bindIntent = new Intent(ContactActivity.this, JWebSocketClientService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binding finishes later in
        // onServiceConnected, so jWebSClientService stays null until then.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void doRegisterReceiver() {
        // Both handlers are empty, so socket messages broadcast to this screen are received but
        // ignored.
        webSocketMessageReceiver = new WebSocketMessageReceiver(new WebSocketMessageReceiver.OnMessageReceiveListener() {
            @Override
            public void handleBinaryMessage(int msgcode, byte[] bytesImg) {
            }

            @Override
            public void handleStringMessage(int msgcode, List<String> params) {
            }
        });

        // Only broadcasts with this action reach the receiver.
        IntentFilter filter = new IntentFilter("com.beltetra.multicall.content");

        registerReceiver(webSocketMessageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the binding made in onCreate.
        super.onDestroy();
        unregisterReceiver(webSocketMessageReceiver);
        unbindService(serviceConnection);
    }
}
