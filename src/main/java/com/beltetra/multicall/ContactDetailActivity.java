/*
 * Shows a form for one contact: it edits an existing contact whose details come in the launch
 * intent, or it creates a new one when the intent's new_contact extra is 1. For a new contact, the
 * import button checks the READ_CONTACTS permission, opens the contact picker, and fills the form
 * and selectedContactsList from the picker's result. The OK button in the custom action bar is
 * shown only when GLOBAL.IS_MAINUSER is not 0. It checks the phone field and then sends a batch
 * create, a single create or an update through NET. The JSON code in the reply decides the toast,
 * and a success closes the screen.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.global.CopyContactsListMultiple;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.NET;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the click listener for the two import views, and onClick tells them apart by
 * view id.
 */
public class ContactDetailActivity extends AppCompatActivity implements View.OnLongClickListener, View.OnClickListener {
    @BindView(R.id.contact_txt_username)
    EditText txt_username;
    @BindView(R.id.contact_txt_phone)
    EditText txt_phone;
    @BindView(R.id.contact_txt_extra)
    EditText txt_extra;
    @BindView(R.id.contact_txt_message)
    TextView txt_message;
    /**
     * Stays null until the picker returns. Each entry holds a phone number, a newline and then a
     * name. Two or more entries switch the OK action to the batch API.
     */
    ArrayList<String> selectedContactsList  = null;        //选中联系人的地址簿

    @BindView(R.id.btn_import)
    ImageButton btn_import;
    @BindView(R.id.txt_import)
    TextView txt_import;


    /**
     * These are two distinct request codes, so the permission callback and the result callback
     * each act only on their own request.
     */
    private final int PERMISSION_READ_CONTACTS = 32;
    private final int INTENT_READ_CONTACTS = 48;

    /**
     * Set only in edit mode and passed to update_contact, so it stays null for a new contact.
     */
    String id=null;
    /**
     * 1 means create and 0 means edit. A missing extra gives 0, so the screen then opens in edit
     * mode.
     */
    int new_contact = 0;
    ActionBar mActionbar;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's resources and getString calls are resolved through the context that
        // LanguageUtils.wrapContext returns.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // The screen stays on while this activity is in front.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The binding must come after setContentView, because it looks up the views in the
        // window's layout, and it must come before any of the bound fields below are used.
        ButterKnife.bind(this);

        Intent it = getIntent();
        new_contact = it.getIntExtra("new_contact", 0);

        if(new_contact==0) {
            txt_username.setText(it.getStringExtra("realname"));
            txt_phone.setText(it.getStringExtra("phone_number"));
            txt_extra.setText(it.getStringExtra("extra"));
            id = it.getStringExtra("id");

            //导入选项隐藏掉
            findViewById(R.id.layout_import).setVisibility(View.GONE);

            //如果不是mainuser，就设为只读
            if (GLOBAL.IS_MAINUSER == 0 ) {
                // With TYPE_NULL the soft keyboard does not open for these fields.
                txt_username.setInputType(InputType.TYPE_NULL);
                txt_phone.setInputType(InputType.TYPE_NULL);
                txt_extra.setInputType(InputType.TYPE_NULL);
            }

        }

        // This call must come after new_contact is read, because the action bar title depends on
        // it.
        initCustomActionBar();

        btn_import.setOnClickListener(this);
        txt_import.setOnClickListener(this);
    }

    //Init Custom ActionBar Layout
    private boolean initCustomActionBar() {
        // When the theme has no action bar this is null, and then no title, back button or OK
        // button is set up.
        mActionbar = getSupportActionBar();
        if (mActionbar == null)
            return false;

        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setCustomView(R.layout.top_back_center_right_bar);

        TextView txt_title = (TextView) mActionbar.getCustomView().findViewById(R.id.txt_actionbar_title);
        // For example, new_contact 0 with IS_MAINUSER 1 gives the change-phone title, and with
        // IS_MAINUSER 0 it gives the phone-info title.
        if(new_contact==1)
            txt_title.setText(getString(R.string.activity_new_contact));
        else {
            if (GLOBAL.IS_MAINUSER == 0 )
                txt_title.setText(getString(R.string.activity_phone_info));
            else
                txt_title.setText(getString(R.string.activity_change_phone));
        }

        /* back button  listener */
        View btn_back = mActionbar.getCustomView().findViewById(R.id.img_actionbar_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        /* del button is invisible */
        View btn_del = mActionbar.getCustomView().findViewById(R.id.btn_actionbar_del);
        // INVISIBLE hides the delete button but keeps its space, so the other bar items stay in
        // place.
        btn_del.setVisibility(View.INVISIBLE);


        /* ok button  */
        if (GLOBAL.IS_MAINUSER == 0 )
            mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok).setVisibility(View.INVISIBLE);
        else {
            // Only a main user can save, so the listener is attached only here.
            View btn_ok = mActionbar.getCustomView().findViewById(R.id.btn_actionbar_ok);
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String new_phonenumber = txt_phone.getText().toString();
                    final String new_realname = txt_username.getText().toString();
                    final String new_extra = txt_extra.getText().toString();
                    // The value from GLOBAL.makePhoneNumber is what gets sent, and it is also the
                    // fallback name below. The empty check that follows uses the raw text instead.
                    final String original_phone_number = GLOBAL.makePhoneNumber(new_phonenumber);


                    if (new_phonenumber.equals("")) {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_phone_no_empty)).show();
                        return;
                    }

                    String input_username = new_realname;
                    // With a blank name field, the contact is saved under its phone value as its
                    // name.
                    if (new_realname.equals("")) {
                        input_username = original_phone_number;
                    }

                    Call<ResponseBody> call=null;
                    if(new_contact==1) {

                        // For example, picking 3 contacts sends one batch call, while picking 1
                        // contact or none sends a single create with the form's fields.
                        if(selectedContactsList!=null&&selectedContactsList.size()>=2)  ///批量导入，用另一个API批量导入
                        {
                            JSONArray  newArray = new JSONArray(); ///新建jsonarray
                            for(int i=0; i < selectedContactsList.size(); i++ )
                            {
                                JSONObject tempJson = new JSONObject();

                                String oneContact = selectedContactsList.get(i);
                                // For example, "123\nabc" splits at the first newline into
                                // telephone "123" and username "abc".
                                String temp_userNumber =oneContact.substring(0, oneContact.indexOf("\n")) ;     //得到电话号码
                                String temp_userName =oneContact.substring(oneContact.indexOf("\n")+1) ;        //得到姓名
                                try {
                                    tempJson.put("username", temp_userName);
                                    tempJson.put("telephone", temp_userNumber);
                                    newArray.put(i, tempJson); //加入array
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("batchtag", newArray.toString());

                            // The batch call sends the picked entries as they came, so edits made
                            // in the form fields are not part of it.
                            call = NET.batch_new_contact(GLOBAL.PHONE_NUMBER, newArray.toString() );
                        }
                        else{

                            call = NET.new_contact(GLOBAL.PHONE_NUMBER, original_phone_number, input_username, new_extra);
                        }

                    } else {
                        // The update needs the id received from the intent in onCreate.
                        call = NET.update_contact(GLOBAL.PHONE_NUMBER, original_phone_number, input_username, new_extra, id);
                    }

                    // The request runs in the background. Retrofit on Android delivers these
                    // callbacks on the main thread, so toasts and finish are called from there.
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Retrofit gives a null body for a non-2xx HTTP status, so that
                                // case is reported as a connection error.
                                if (response.body() == null) {
                                    Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                                    GLOBAL.hideProgressBar();
                                    return;
                                }
                                // The body can be read only once, so its text is kept in msg.
                                String msg = response.body().string();
                                JSONObject obj = new JSONObject(msg);
                                // A reply without "code" or "msg" throws JSONException, which is
                                // caught below, and then no toast is shown.
                                String status = obj.getString("code");
                                String message = obj.getString("msg");

                                // The success text depends on new_contact, so a create and an
                                // update show different messages before the screen closes.
                                if(status.equals("200")) {  //update success
                                    String msg1 = getString((new_contact==1)?R.string.msg_new_contact_success:R.string.msg_update_contact_success) ;
                                    Toasty.success(getApplicationContext(), msg1).show();

                                    //close activity
                                    finish();

                                }
                                else  if(status.equals("106")) {  //already registered
                                    Toasty.error(getApplicationContext(), getString(R.string.msg_alreay_exist_id)).show();
                                }
                                else  if(status.equals("107")) {  //同一用户下，已有此姓名的成员了。
                                    Toasty.error(getApplicationContext(), getString(R.string.msg_alreay_exist_name)).show();
                                }
                                else  if(status.equals("108")) {  //这个手机号在其他群组里。
                                    Toasty.error(getApplicationContext(), getString(R.string.msg_other_group_member)).show();
                                }


                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // This runs when no response arrived at all, for example a network
                            // failure, rather than when the server returned an error code.
                            Toasty.error(getApplicationContext(), getString(R.string.msg_server_connect_error)).show();
                            GLOBAL.hideProgressBar();
                        }

                    });

                }
            });
        }

        return true;
    }


    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed, so normal handling goes on.
        v.getId();
        return false;
    }


    private void intentToContact()
    {
        // The picker is started for a result, and onActivityResult matches it by
        // INTENT_READ_CONTACTS.
        Intent intent = new Intent(this, CopyContactsListMultiple.class);
        intent.putExtra("fromWhich", 0);
        startActivityForResult(intent, INTENT_READ_CONTACTS);
    }



    //////////////////////////////权限push/////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the contacts permission request is handled here. Other request codes fall through
        // to super.
        if (requestCode == PERMISSION_READ_CONTACTS) {
            // Only the first result is read, since exactly one permission is requested. An
            // interrupted request gives none, which counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意读取联系人
                intentToContact();
            } else {
                Toasty.error(this, getString(R.string.msg_permission_error)).show();
            }
        }
        // Calling super still passes every result to the superclass, including the one handled
        // above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_READ_CONTACTS:
                // resultCode is not checked. Only whether data and its extras are present decides
                // whether the result is used.
                if(data==null)  return;

                Bundle extras = data.getExtras();
                if(extras==null)   return;

                // The picked list replaces any earlier selection, so the latest pick decides
                // between batch and single on OK.
                selectedContactsList = extras.getStringArrayList("GET_CONTACT");
                int get_size = selectedContactsList.size();
                int last_index = get_size-1;
                // The last entry fills the form. For example, with 3 picks index 2 is shown, and
                // the message reports 3 contacts.
                String oneContact = selectedContactsList.get(last_index);
                String temp_userNumber =oneContact.substring(0, oneContact.indexOf("\n")) ;     //得到电话号码
                String temp_userName =oneContact.substring(oneContact.indexOf("\n")+1) ;        //得到姓名


                txt_username.setText(temp_userName);
                txt_phone.setText(temp_userNumber);

                ///////在message显示多选几个
                if(selectedContactsList.size()>1)
                {
                    // A count is shown only when more than one contact was picked, and a single
                    // pick clears the message.
                    txt_message.setText("一共选择" + selectedContactsList.size()+"个联系人");
                }else  {
                    txt_message.setText("");
                }
                break;
        }
     }


    @Override
    public void onClick(View v) {
        int temp_id = v.getId();
        switch(temp_id)
        {
            case R.id.btn_import:
            case R.id.txt_import:
                ////////////////////permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M the permission must be granted at run time. If it is missing,
                    // the request goes out and the picker opens later from
                    // onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);
                    } else {
                        //권한이 있을때
                        intentToContact();
                    }
                } else {
                    //marshmallow 미만일때
                    intentToContact();
                }
                break;
        }

    }



}
