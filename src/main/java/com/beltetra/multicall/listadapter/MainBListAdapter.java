/*
 * Builds each User row as a horizontal pager: four styled TextViews alternating extra text and
 * username are handed to AdapterCycle on the row's WrapContentHeightViewPager, which starts on
 * page 1, the username. Every page shares one click listener. It does nothing unless
 * GLOBAL.RMK_LONG_PRESSED is set, shows a toast when IS_MAINUSER is 0, and otherwise passes the
 * user's telephone to MainActivity.deleteTalkB.
 */
package com.beltetra.multicall.listadapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltetra.multicall.MainActivity;
import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.User;
import com.beltetra.multicall.global.AdapterCycle;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.WrapContentHeightViewPager;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class MainBListAdapter extends ArrayAdapter {
    /**
     * Layout id from the constructor; getView inflates it fresh on every call and ignores
     * convertView.
     */
    private final int resourceId;
    /**
     * Host activity, needed to create TextViews and the pager adapter, to read strings and to call
     * deleteTalkB.
     */
    MainActivity ctx;

    public MainBListAdapter(MainActivity context, int textviewResourceId, List<User> users) {
        super(context, textviewResourceId, users);
        resourceId = textviewResourceId;
        ctx = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get User Data
        User user = (User) getItem(position);

        // Custom Layout XML File Assign
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);

        // Create ArrayList for ViewPager Use
        List<View> listTextView = new ArrayList<View>();

        // Pages go in the order extra, username, extra, username, so the current item 1 set below
        // shows the username.
        TextView text1 = new TextView(ctx);
        initTextView(text1);
        text1.setText(user.getExtra());
        listTextView.add(text1);

        TextView text2 = new TextView(ctx);
        initTextView(text2);
        text2.setText(user.getUsername());
        listTextView.add(text2);

        TextView text3 = new TextView(ctx);
        initTextView(text3);
        text3.setText(user.getExtra());
        listTextView.add(text3);

        TextView text4 = new TextView(ctx);
        initTextView(text4);
        text4.setText(user.getUsername());
        listTextView.add(text4);

        //Instantiate ViewPager
        WrapContentHeightViewPager viewPager =  (WrapContentHeightViewPager)view.findViewById(R.id.list_viewpager);

        // Set Viewpager Adapter
        viewPager.setAdapter(new AdapterCycle(ctx, viewPager, listTextView));

        //Set ViewPager Current Position
        viewPager.setCurrentItem(1);

        //Button  Event
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the GLOBAL.RMK_LONG_PRESSED flag a tap is ignored, so an ordinary tap
                // never removes anyone.
                if(!GLOBAL.RMK_LONG_PRESSED) return;

                if(GLOBAL.IS_MAINUSER == 0){
                    Toasty.info(ctx.getApplicationContext(), ctx.getString(R.string.msg_no_change_talks)).show();
                    return;
                }

                // Get User
                User user = (User) getItem(position);
                // The user is fetched again at click time from the position captured when the row
                // was built.
                ctx.deleteTalkB(user.getTelephone());
            }
        };

        // The same listener goes on all four pages, so the result does not depend on which page is
        // visible.
        text2.setOnClickListener(clickListener);
        text3.setOnClickListener(clickListener);
        text1.setOnClickListener(clickListener);
        text4.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Page styling: 1 pixel of vertical padding, white centered text and size 16 in setTextSize's
     * default sp unit.
     */
    private void initTextView(TextView txt){
        // Set TextView Padding
        txt.setPadding(0,1,0,1);
        // Set Text Color
        txt.setTextColor(Color.WHITE);
        txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Set Text Size
        txt.setTextSize(16);
    }
}
