/*
 * Shows one switch for the disturb setting and returns its state as the result code. onCreate
 * keeps the screen on, binds the switch, and turns it on only when the "disturb" extra is exactly
 * 1. A missing extra or any other value leaves it off. The state is not stored here. It lives only
 * in the switch until either back action reads it, and the caller then receives 1 for on or 0 for
 * off.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.global.LanguageUtils;

public class DisturbActivity extends AppCompatActivity
{
    @BindView(R.id.switch1)
    Switch switch1;

    /**
     * Holds only the incoming extra. The result comes from the switch, so later changes never
     * update this field.
     */
    private int disturb = 0;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disturb);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ButterKnife.bind(this);

        disturb = getIntent().getIntExtra("disturb", 0);
        // Only the value 1 turns the switch on: 0, 2 or a missing extra all leave it off.
        if ( disturb == 1 ) {
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }


        initCustomActionBar();
    }



    /**
     * Builds the same custom action bar as the other screens. Here the back icon also returns the
     * switch state. Returns false when there is no action bar.
     */
    private boolean initCustomActionBar () {
        ActionBar bar = getSupportActionBar();
        if ( bar == null ) return false;

        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.top_back_center_bar);

        TextView txt_actionbar_title = (TextView) bar.getCustomView().findViewById(R.id.txt_actionbar_title);
        txt_actionbar_title.setText(getString(R.string.activity_disturb));

        View img_actionbar_back = bar.getCustomView().findViewById(R.id.img_actionbar_back);
        img_actionbar_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The switch is read when the action bar back icon is tapped, and by onKeyDown for
                // the system back key.
                int res = switch1.isChecked() ? 1 : 0;
                setResult(res);
                finish() ;
            }
        });


        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The system back key returns the switch the same way as the action bar back icon.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult(switch1.isChecked() ? 1 : 0);
            finish() ;
        }
        return super.onKeyDown(keyCode, event);
    }
}
