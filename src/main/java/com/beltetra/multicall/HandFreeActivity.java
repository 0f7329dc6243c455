/*
 * Shows one switch for a hands-free flag passed in the launching intent and hands the switch state
 * back to the caller when the screen closes. onCreate reads the "handfree" extra and sets the
 * switch from it. The back icon in the custom action bar and the hardware back key both call
 * setResult with 1 when the switch is checked and 0 otherwise, then finish. The flag travels as
 * the result code itself, with no data intent.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.global.LanguageUtils;

public class HandFreeActivity extends AppCompatActivity {
    @BindView(R.id.switch1) Switch switch1;
    private int handfree = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LanguageUtils before attaching, so resource lookups in
        // this activity go through the wrapped context.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handfree);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding must follow setContentView, because the lookup searches the window's decor view;
        // until then switch1 is null.
        ButterKnife.bind(this);

        // Only the value 1 turns the switch on; a missing extra reads as the default 0.
        handfree = getIntent().getIntExtra("handfree", 0);
        if(handfree == 1){
            switch1.setChecked(true);
        }else{
            switch1.setChecked(false);
        }

        initCustomActionBar();
    }
    /**
     * Returns false and keeps the default bar when the theme supplies no support action bar.
     */
    private boolean initCustomActionBar(){
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            return false;
        }

        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.top_back_center_bar);
        TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.txt_actionbar_title);
        title.setText(getString(R.string.activity_handfree));

        ImageView back = (ImageView)mActionBar.getCustomView().findViewById(R.id.img_actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the switch at click time, so the result reflects the user's latest
                // toggle rather than the value passed in.
                int handfree = switch1.isChecked()?1:0;
                setResult(handfree);
                finish();
            }
        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back key returns the switch the same way as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(switch1.isChecked()?1:0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
