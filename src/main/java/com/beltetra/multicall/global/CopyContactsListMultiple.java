/*
 * Shows the device's phone contacts for multi-selection and returns the chosen ones to the caller.
 * A background GetContacts thread reads the contacts provider into originContactList, then posts
 * UPDATE_LIST to updateListHandler. On the main thread the handler calls refreshContactList, which
 * filters originContactList by the search text into contactList. refreshContactListView then sorts
 * that list by name and rebuilds the adapter, group headers, dividers and side-bar index. The
 * adapter marks picks in selectedList, whose indexes follow contactList, and the action bar OK
 * button turns the picks into "GET_CONTACT" strings in the result intent.
 */
package com.beltetra.multicall.global;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.User;
import com.beltetra.multicall.listadapter.SystemContactListAdapter;
import com.othershe.groupindexlib.decoration.DivideItemDecoration;
import com.othershe.groupindexlib.decoration.GroupHeaderItemDecoration;
import com.othershe.groupindexlib.helper.SortHelper;
import com.othershe.groupindexlib.listener.OnSideBarTouchListener;
import com.othershe.groupindexlib.weiget.SideBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CopyContactsListMultiple extends AppCompatActivity implements SearchView.OnQueryTextListener {
    @BindView(R.id.txt_keyword) SearchView search_keyword;
    ActionBar mActionbar;

    private Context context;

    /**
     * Read from the "fromWhich" extra, default 0; 1 picks the system-contacts title and passes
     * false as the adapter's fourth argument, any other value picks the contacts title and passes
     * true.
     */
    private int fromWhich;
    /**
     * Rows shown after filtering and sorting; refilled on each refresh, and its indexes are the
     * ones selectedList and the OK handler rely on.
     */
    private List<User> contactList = new ArrayList<>();
    /**
     * Filled by the loader thread while the main thread may filter it, so every access is
     * synchronized.
     */
    private List<User> originContactList = Collections.synchronizedList(new ArrayList<>());
    /**
     * One pick flag per contactList row, shared with the adapter. Every refresh allocates a new
     * all-false array, so editing the search text drops earlier picks.
     */
    private boolean[] selectedList = null;
    private SystemContactListAdapter adapter = null;
    private RecyclerView.ItemDecoration headerDecoration = null;
    private RecyclerView.ItemDecoration dividerDecoration = null;

    private final int UPDATE_LIST = 100;
    Thread getcontacts;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemcontacts);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //常亮

        ButterKnife.bind(this);

        //Get intended value
        Intent intent = getIntent();
        fromWhich = intent.getIntExtra("fromWhich", 0);   //0 or others

        // Runs after fromWhich is read because the title it sets depends on it.
        initCustomActionBar();
        context = this;

        search_keyword.setIconifiedByDefault(false);
        // The SearchView's inner text field and icons are found by framework resource name so
        // their colors can match the app's main text color.
        int id = search_keyword.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = search_keyword.findViewById(id);
        textView.setTextColor(getColor(R.color.main_textcolor));
        textView.setHintTextColor(getColor(R.color.main_textcolor));
        search_keyword.setOnQueryTextListener(this);
        int id_icon = search_keyword.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView textView_icon = search_keyword.findViewById(id_icon);
        textView_icon.setColorFilter(getColor(R.color.main_textcolor));
        int id_close = search_keyword.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView textView_close = search_keyword.findViewById(id_close);
        textView_close.setColorFilter(getColor(R.color.main_textcolor));

        // Contacts load off the main thread and reach the UI only through updateListHandler.
        getcontacts = new Thread(new GetContacts());
        getcontacts.start();
    }

    @Override protected void onResume() {
        super.onResume();
        // Until the loader finishes, originContactList holds none or part of the contacts, so the
        // first pass may show a partial list. The handler refreshes again once the data arrives.
        refreshContactList();
    }

    private void refreshContactList() {
        // Reads the query from the search field rather than a callback argument, so onResume, the
        // handler and text changes all filter the same way.
        int id = search_keyword.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText editText = search_keyword.findViewById(id);
        String searchValue = editText.getText().toString();

        contactList.clear();
        for(int i=0; i<originContactList.size(); i++) {
            User user = originContactList.get(i);
            // An empty query keeps every contact; otherwise a row stays when its raw telephone or
            // name contains the query, case-sensitively, so "12" matches "0123" but not "1-2".
            if(searchValue.isEmpty()){
                contactList.add(user);
            }else{
                if(user.getTelephone().contains(searchValue) ||
                        user.getUsername().contains(searchValue)) {
                    contactList.add(user);
                }
            }
        }
        refreshContactListView();
    }

    private void refreshContactListView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        final SideBar sideBar = (SideBar) findViewById(R.id.side_bar);
        final TextView tip = (TextView) findViewById(R.id.tip);

        //获取排序后的数据与Tag
        SortHelper<User> sortHelper = new SortHelper<User>() {
            @Override public String sortField(User user) {
                return user.getUsername();
            }
        };
        // sortByLetter reorders contactList in place by username, so it runs before the tags,
        // selectedList and adapter are built, as all of them work by position.
        sortHelper.sortByLetter(contactList);  //排序
        final List<String> tags = sortHelper.getTags(contactList);

        if (adapter != null) adapter = null;
        if (selectedList != null) selectedList = null;
        selectedList = new boolean[contactList.size()];
        for(int i=0; i<selectedList.length; i++) selectedList[i]=false;
        if(fromWhich == 1)
            adapter = new SystemContactListAdapter(this, contactList, false, false, selectedList);
        else
            adapter = new SystemContactListAdapter(this, contactList, false, true, selectedList);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Old decorations are removed first; otherwise each refresh would add another header and
        // divider set on top of the previous ones.
        if (headerDecoration != null) {
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = null;
        }
        headerDecoration = new GroupHeaderItemDecoration(this)
                .setTags(tags)
                .setGroupHeaderHeight(30)
                .setGroupHeaderLeftPadding(20);
        recyclerView.addItemDecoration(headerDecoration);
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
            dividerDecoration = null;
        }
        dividerDecoration = new DivideItemDecoration().setTags(tags);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);
        // While a side-bar tag is touched it shows in the tip view; "↑" jumps to the top, other
        // tags scroll to the supplied position unless it is -1, and lifting the finger hides the
        // tip.
        sideBar.setOnSideBarTouchListener(tags, new OnSideBarTouchListener() {
            @Override public void onTouch(String tag, int position) {
                tip.setVisibility(View.VISIBLE);
                tip.setText(tag);
                if ("↑".equals(tag)) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    return;
                }
                if (position != -1)
                    layoutManager.scrollToPositionWithOffset(position, 0);
            }
            @Override
            public void onTouchEnd() {  tip.setVisibility(View.GONE);  }
        });
   }

    //Custom ActionBar
    private boolean initCustomActionBar() {
        // Without a support action bar this returns false and neither the back nor the OK button
        // is wired.
        mActionbar = this.getSupportActionBar();
        if (mActionbar == null) {
            return false;
        }
        else {
            mActionbar.setDisplayShowCustomEnabled(true); // enable custom view
            mActionbar.setCustomView(R.layout.top_back_center_right_bar);

            TextView titleview = (TextView)mActionbar.getCustomView().findViewById(R.id.txt_actionbar_title);
            if(fromWhich == 1)
                titleview.setText(getString(R.string.activity_systemcontact));
            else
                titleview.setText(getString(R.string.activity_contact));

            mActionbar.getCustomView().findViewById(R.id.img_actionbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CopyContactsListMultiple.this.finish();
                }});
            // Net effect of these three steps: OK visible, delete hidden.
            mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setVisibility(View.INVISIBLE);
            mActionbar.getCustomView().findViewById(R.id.btn_actionbar_del).setVisibility(View.INVISIBLE);
            mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setVisibility(View.VISIBLE);
            mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no rows the activity finishes with RESULT_OK and no extras. Otherwise
                    // each ticked row becomes its telephone digits, a newline and the name, so
                    // "12-34" and "Bo" give "1234\nBo"; if nothing is ticked a toast shows and the
                    // activity stays open.
                    Intent ret = new Intent();
                    if(contactList==null || contactList.size()<=0){
                    }else {
                        List<String> array = new ArrayList<>();
                        Bundle valueBundle = new Bundle();
                        int numObject = 0;
                        for(int i=0; i<selectedList.length; i++) {
                            if(selectedList[i]) {
                                User user = contactList.get(i);
                                String username = user.getUsername();
                                array.add(GLOBAL.makePhoneNumber(user.getTelephone())+"\n"+username);
                                numObject++;
                            }
                        }
                        if(numObject==0) {
                            Toasty.info(getApplicationContext(), getString(R.string.msg_select_contact)).show();
                            return;
                        }
                        valueBundle.putStringArrayList("GET_CONTACT", (ArrayList<String>) array);
                        ret.putExtras(valueBundle);
                    }

                    setResult(RESULT_OK, ret);
                    finish();
                }});
        }

        return true;
    }

    //search_keyword
    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happened on each text change.
        return false;
    }
    //search_keyword
    @Override
    public boolean onQueryTextChange(String query) {
        // The argument is unused because refreshContactList reads the same text from the field.
        refreshContactList();
        return false;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads one provider row per phone number, so a contact with two numbers becomes two User
     * entries. UPDATE_LIST is posted even when the query returns no cursor, so the handler still
     * hides the progress bar and refreshes.
     */
    class GetContacts implements Runnable {
        @Override
        public void run() {
            //获取系统联系人信息
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                    "display_name" + " COLLATE LOCALIZED ASC");
            String contactNumber;
            String contactName;
            if (phones != null) {
                while (phones.moveToNext()) {
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    User user = new User();
                    user.setUsername(contactName);
                    user.setTelephone(contactNumber);
                    originContactList.add(user);
                }
                phones.close();
            }

            //显示信息
            Message msg = new Message();
            msg.what = UPDATE_LIST;
            updateListHandler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it uses the main looper and handleMessage runs on the UI thread though the loader posts from
     * its own thread. Progress-bar failures are only logged so the refresh still runs.
     */
    Handler updateListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == UPDATE_LIST) {
                try {
                    GLOBAL.hideProgressBar();
                } catch (Exception e) {
                    Log.e("sinboss", "system contacts error!");
                }
                refreshContactList();
            }
        }
    };
}
