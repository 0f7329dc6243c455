/*
 * Page adapter for a ViewPager that loops. The list holds the real pages with one extra page at
 * each end, so lists.size() - 2 is the number of real pages. When the pager settles on an end
 * page, onPageSelected jumps without animation to the real page at the other end, which makes
 * swiping look endless. The constructor registers the adapter as the pager's page listener.
 */
package com.beltetra.multicall.global;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class AdapterCycle extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private int count;
    private List<View> mViews;
    private ViewPager mViewPager;
    private Context mContext;

    public AdapterCycle(Context context, ViewPager pager, List<View> lists) {
        mContext = context;
        mViewPager = pager;
        mViewPager.setOnPageChangeListener(this);
        // For example, 5 views give count 3 and real pages 1 to 3. Index 0 jumps to 3 and index 4
        // jumps to 1.
        count = lists.size() - 2;
        mViews = lists;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            View view = mViews.get(position);
            container.removeView(view);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // addView throws for a child that already has a parent, so the view is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view); //将指定的View添加到ViewGroup中去
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.e("sinboss","onPageSelected:"+position);
        // With a single view, count is -1, and this check keeps the pager from jumping.
        if (mViews.size() > 1) {
            if (position < 1) {  //首位之前 跳到末尾
                mViewPager.setCurrentItem(count, false);
            } else if (position > count) { //末位之后跳到首位
                mViewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
