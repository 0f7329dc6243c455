/*
 * Connects the views of a ContactActivity to its widget fields and later clears them. The
 * constructor that takes only the activity uses its window's decor view as the root to search.
 * Each lookup names the field, so a missing or wrongly typed view fails with that description.
 * unbind may run only once, because it drops its reference to the activity first.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContactActivity_ViewBinding implements Unbinder {
  private ContactActivity target;

  public ContactActivity_ViewBinding(ContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContactActivity_ViewBinding(ContactActivity target, View source) {
    this.target = target;

    target.btn_addnew = Utils.findRequiredViewAsType(source, R.id.btn_addnew, "field 'btn_addnew'", ImageButton.class);
    target.txt_addnew = Utils.findRequiredViewAsType(source, R.id.txt_addnew, "field 'txt_addnew'", TextView.class);
    target.chk_selall = Utils.findRequiredViewAsType(source, R.id.chk_selall, "field 'chk_selall'", CheckBox.class);
    target.txt_selectall = Utils.findRequiredViewAsType(source, R.id.txt_selectall, "field 'txt_selectall'", TextView.class);
    target.search_keyword = Utils.findRequiredViewAsType(source, R.id.txt_keyword, "field 'search_keyword'", SearchView.class);
  }

  @Override
  public void unbind() {
    ContactActivity target = this.target;
    // A second unbind finds the reference already cleared and throws instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_addnew = null;
    target.txt_addnew = null;
    target.chk_selall = null;
    target.txt_selectall = null;
    target.search_keyword = null;
  }
}
