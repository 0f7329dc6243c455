/*
 * Assigns fourteen view fields of MainActivity to views looked up by id and nulls the same fields
 * on unbind. The fields come in paired A and B groups: talk buttons, iso buttons, lists, page
 * viewers and add buttons. Alongside these pairs are a settings button, an rmk button, a mute
 * image and a symbol label. Each lookup is required and type-checked, so a missing id or a
 * mismatched class fails when the binding is built.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltetra.multicall.global.WrapContentHeightViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the activity's decor view, so its content must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any root view that contains all fourteen ids can serve as the source.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.btn_settings = Utils.findRequiredViewAsType(source, R.id.main_btn_settings, "field 'btn_settings'", Button.class);
    target.btn_rmk = Utils.findRequiredViewAsType(source, R.id.main_btn_rmk, "field 'btn_rmk'", Button.class);
    target.btn_talkA = Utils.findRequiredViewAsType(source, R.id.main_btn_talkA, "field 'btn_talkA'", Button.class);
    target.btn_talkB = Utils.findRequiredViewAsType(source, R.id.main_btn_talkB, "field 'btn_talkB'", Button.class);
    target.btn_isoA = Utils.findRequiredViewAsType(source, R.id.main_btn_isoA, "field 'btn_isoA'", Button.class);
    target.btn_isoB = Utils.findRequiredViewAsType(source, R.id.main_btn_isoB, "field 'btn_isoB'", Button.class);
    target.listA = Utils.findRequiredViewAsType(source, R.id.listA, "field 'listA'", ListView.class);
    target.listB = Utils.findRequiredViewAsType(source, R.id.listB, "field 'listB'", ListView.class);
    // Both page viewers are cast to WrapContentHeightViewPager, so the layout must declare that
    // class for these ids; a plain ViewPager would fail the type check.
    target.pageviewer_isoa = Utils.findRequiredViewAsType(source, R.id.pageviewer_isoa, "field 'pageviewer_isoa'", WrapContentHeightViewPager.class);
    target.pageviewer_isob = Utils.findRequiredViewAsType(source, R.id.pageviewer_isob, "field 'pageviewer_isob'", WrapContentHeightViewPager.class);
    target.btn_addtalka = Utils.findRequiredViewAsType(source, R.id.btn_addtalka, "field 'btn_addtalka'", ImageButton.class);
    target.btn_addtalkb = Utils.findRequiredViewAsType(source, R.id.btn_addtalkb, "field 'btn_addtalkb'", ImageButton.class);
    target.img_mute = Utils.findRequiredViewAsType(source, R.id.img_mute, "field 'img_mute'", ImageView.class);
    target.lbl_main_symbol = Utils.findRequiredViewAsType(source, R.id.lbl_main_symbol, "field 'lbl_main_symbol'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing the target first makes a repeat unbind call fail here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_settings = null;
    target.btn_rmk = null;
    target.btn_talkA = null;
    target.btn_talkB = null;
    target.btn_isoA = null;
    target.btn_isoB = null;
    target.listA = null;
    target.listB = null;
    target.pageviewer_isoa = null;
    target.pageviewer_isob = null;
    target.btn_addtalka = null;
    target.btn_addtalkb = null;
    target.img_mute = null;
    target.lbl_main_symbol = null;
  }
}
