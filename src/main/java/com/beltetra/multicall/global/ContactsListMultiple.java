/*
 * Lets the user pick phone contacts and returns them to the caller. onCreate starts a worker
 * thread that queries every phone number sorted by display name and fills contactsList with
 * "number\nname" strings. It then posts UPDATE_LIST to a handler on the main thread, which
 * dismisses the progress dialog and shows the list. Item clicks keep selectedContactsList in step
 * with the checked rows. The done button returns the picks, each number passed through
 * GLOBAL.makePhoneNumber, under "GET_CONTACT". The back button finishes without setting a result.
 */
package com.beltetra.multicall.global;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.R;

import java.util.ArrayList;

public class ContactsListMultiple<Button> extends ListActivity implements View.OnClickListener {

    /**
     * These two fields are filled by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.contacts_done_button)
    android.widget.Button okbtn;
    @BindView(R.id.contact_back_button)
    android.widget.Button cancelbtn;

    private ProgressDialog proDialog;

    Thread getcontacts;
    ArrayList<String> contactsList;
    ArrayList<String> selectedContactsList;

    private final int UPDATE_LIST = 1;
    private int fromWhich = 0;
    ActionBar mActionbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources then resolve through the context that LanguageUtils.wrapContext returns.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemcontacts);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding comes after setContentView because the buttons are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // The value 0, which is also the default when the extra is absent, gives multiple choice;
        // any other value gives single choice.
        fromWhich = getIntent().getIntExtra("fromWhich", 0);

        contactsList = new ArrayList<>();
        selectedContactsList = new ArrayList<>();

        ListView lv = this.getListView();
        lv.setItemsCanFocus(false);
        if (fromWhich == 0) {
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        okbtn.setOnClickListener(this);
        cancelbtn.setOnClickListener(this);

        // contactsList is filled on this thread and handed to an adapter only after the handler
        // message arrives on the main thread.
        getcontacts = new Thread(new GetContacts());
        getcontacts.start();

        // The last argument makes the dialog cancelable, so back can dismiss it while contacts are
        // still loading.
        proDialog = ProgressDialog.show(this, "loading", "loading", true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * A Handler built without a Looper binds to the creating thread's looper, which here is the
     * main thread during construction, so handleMessage may touch views.
     */
    Handler updateListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == UPDATE_LIST) {
                if (proDialog != null) {
                    proDialog.dismiss();
                }
                updateList();
            }
        }
    };

    void updateList() {
        if (contactsList == null) return;
        // Rows of this layout are CheckedTextView, which onListItemClick casts to. The same layout
        // is used in single choice mode.
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, contactsList));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        CheckedTextView ct = (CheckedTextView) v;

        if (ct.isChecked()) {
            // remember the checked "number\nname" entry; in single choice it replaces the one
            // before, which the list has unchecked without a click
            if (fromWhich != 0) selectedContactsList.clear();
            CharSequence s = ct.getText();
            selectedContactsList.add(s.toString());
        }
        // After an uncheck, the row's text is no longer one of the selections.
        if (!ct.isChecked()) {
            CharSequence s = ct.getText();
            String remove_num;
            // The whole text is removed, as it was added; with "[" after the first character the
            // number alone is logged.
            if (s.toString().indexOf("[") > 0) {
                remove_num = s.toString().substring(0, s.toString().indexOf("\n"));
                selectedContactsList.remove(s.toString());
                Log.e("remove_num", "" + remove_num);
            } else {
                selectedContactsList.remove(s.toString());
                Log.e("remove_num", "" + s.toString());
            }
        }

        // The base handler runs after the selection bookkeeping.
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        contactsList.clear();
        selectedContactsList.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_back_button:
                finish();
                break;
            case R.id.contacts_done_button:
                Intent i = new Intent();
                // With nothing selected, the result is RESULT_OK with an intent that carries no
                // extras.
                if (null != selectedContactsList && selectedContactsList.size() > 0) {
                    ArrayList<String> selectedContacts = new ArrayList<String>();
                    Bundle b = new Bundle();
                    for (int a = 0; a < selectedContactsList.size(); a++) {
                        String s = selectedContactsList.get(a);
                        // Every entry holds a newline, as GetContacts builds them. For "012
                        // 345\nHome", number is "012 345" and name is "Home".
                        String number = s.substring(0, s.indexOf("\n"));
                        String name = s.substring(s.indexOf("\n") + 1);
                        selectedContacts.add(GLOBAL.makePhoneNumber(number) + "\n" + name);
                    }
                    b.putStringArrayList("GET_CONTACT", selectedContacts);
                    i.putExtras(b);
                }
                // This result is returned to the caller whether or not anything was selected.
                this.setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    class GetContacts implements Runnable {

        @Override
        public void run() {
            // A null projection returns all columns. The rows are sorted by display name using the
            // localized collation.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (phones != null) {
                while (phones.moveToNext()) {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // A null name or number turns into the text "null" here.
                    contactsList.add(phoneNumber + "\n" + name);
                }
                phones.close();
            }
            Message msg = new Message();
            msg.what = UPDATE_LIST;
            // The message reaches updateListHandler on the main thread, where the list is shown.
            updateListHandler.sendMessage(msg);
        }
    }
}
