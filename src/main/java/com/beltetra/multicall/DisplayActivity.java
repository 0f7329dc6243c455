/*
 * Lets the user pick vertical or horizontal and hands the choice back as the activity's result
 * code. onCreate keeps the screen on, reads the "orientation" extra and marks the current choice
 * by showing one of two images. Tapping either label updates orientation and swaps the images. The
 * action bar back icon and the system back key both call setResult(orientation) and then finish.
 * The caller gets 0 or 1, or the original extra unchanged if no label was tapped: an extra of 5
 * comes back as 5.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.global.LanguageUtils;

public class DisplayActivity extends AppCompatActivity implements View.OnClickListener
{
    @BindView(R.id.txt_vertical)
    TextView txt_vertical;

    @BindView(R.id.txt_horizontal)
    TextView txt_horizontal;

    @BindView(R.id.img_vertical)
    ImageView img_vertical;
    @BindView(R.id.img_horizontal)
    ImageView img_horizontal;

    /**
     * 0 means vertical and any other value horizontal. The value is returned as the result code.
     */
    private int orientation;


    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        // Keeps the display from turning off for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ButterKnife.bind(this);

        initCustomActionBar();

        // A missing extra defaults to 0, which shows the vertical choice.
        orientation = getIntent().getIntExtra("orientation", 0);
        if ( orientation == 0 ) {
            img_vertical.setVisibility(View.VISIBLE);
            img_horizontal.setVisibility(View.INVISIBLE);
        } else {
            img_vertical.setVisibility(View.INVISIBLE);
            img_horizontal.setVisibility(View.VISIBLE);
        }

        txt_horizontal.setOnClickListener(this);
        txt_vertical.setOnClickListener(this);
    }







    private boolean initCustomActionBar () {
        ActionBar bar = getSupportActionBar();
        if ( bar == null ) return false;

        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.top_back_center_bar);

        TextView txt_actionbar_title = (TextView) bar.getCustomView().findViewById(R.id.txt_actionbar_title);
        txt_actionbar_title.setText(getString(R.string.activity_display));

        View img_actionbar_back = bar.getCustomView().findViewById(R.id.img_actionbar_back);
        img_actionbar_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The result is set before finish so that the caller receives the current choice.
                setResult(orientation);
                finish() ;
            }
        });


        return true;
    }



    /**
     * Only changes the field and which image is visible. Nothing is returned until one of the back
     * actions runs.
     */
    @Override
    public void onClick(View v)
    {
        if ( v.getId() == R.id.txt_horizontal ) {
            orientation = 1;
            img_vertical.setVisibility(View.INVISIBLE);
            img_horizontal.setVisibility(View.VISIBLE);
        } else if ( v.getId() == R.id.txt_vertical ) {
            orientation = 0;
            img_vertical.setVisibility(View.VISIBLE);
            img_horizontal.setVisibility(View.INVISIBLE);
        }
    }




    /**
     * The system back key returns the choice the same way as the action bar back icon. The event
     * is still passed to the base class afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult(orientation);
            finish() ;
        }
        return super.onKeyDown(keyCode, event);
    }
}
