/*
 * Lets the user pick between the main-user and child-user role and returns the pick to the calling
 * activity through the result code. The pending choice starts from GLOBAL.IS_MAINUSER. Each tap on
 * a label updates it and swaps which check image is visible, and the button decides the result.
 * Leaving through the action-bar back icon or the back key finishes as RESULT_CANCELED.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;

public class UserSettingActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.txt_main)        TextView txt_main;
    @BindView(R.id.txt_child)       TextView txt_child;
    @BindView(R.id.img_main)        ImageView img_main;
    @BindView(R.id.img_child)       ImageView img_child;
    @BindView(R.id.btn_change_user) Button btn_change_user;

    /**
     * Pending choice, 1 for main user and 0 for child; GLOBAL.IS_MAINUSER is never written here,
     * only compared when the button is pressed.
     */
    int     is_main;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LanguageUtils before anything is inflated, so the layouts
        // and getString calls below read resources through the wrapped context.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersetting);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // bind must follow setContentView because it looks up the five views by ID in the inflated
        // layout.
        ButterKnife.bind(this);

        initCustomActionBar();

        is_main = GLOBAL.IS_MAINUSER;
        // Any value other than 1 shows the child check image.
        if( GLOBAL.IS_MAINUSER == 1) {
            img_main.setVisibility(View.VISIBLE);
            img_child.setVisibility(View.INVISIBLE);
        } else {
            img_main.setVisibility(View.INVISIBLE);
            img_child.setVisibility(View.VISIBLE);
        }
        txt_child.setOnClickListener(this);
        txt_main.setOnClickListener(this);
        btn_change_user.setOnClickListener(this);
    }

    /**
     * Returns false without setting a title or back handler when the theme provides no action bar;
     * onCreate ignores the result.
     */
    private boolean initCustomActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            return false;
        }

        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.top_back_center_bar);

        TextView txt_Title = mActionBar.getCustomView().findViewById(R.id.txt_actionbar_title);
        txt_Title.setText( getString(R.string.activity_user_setting));

        View imgActionbarBack = mActionBar.getCustomView().findViewById(R.id.img_actionbar_back);
        imgActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        return true;
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.txt_child) {
            is_main = 0;
            img_main.setVisibility(View.INVISIBLE);
            img_child.setVisibility(View.VISIBLE);
        } else if( v.getId() == R.id.txt_main) {
            is_main = 1;
            img_main.setVisibility(View.VISIBLE);
            img_child.setVisibility(View.INVISIBLE);
        } else if( v.getId() == R.id.btn_change_user) {
            // If the choice is unchanged, the screen closes as cancelled. Otherwise it hands the
            // choice back as the result code.
            if( GLOBAL.IS_MAINUSER == is_main) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            setResult(is_main);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets RESULT_CANCELED before finishing, so the caller gets a cancel rather
        // than a role; any other key goes straight to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
