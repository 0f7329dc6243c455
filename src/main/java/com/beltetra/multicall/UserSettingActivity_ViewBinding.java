/*
 * Fills UserSettingActivity's five view fields by looking each ID up in a source view, and clears
 * them again on unbind. The one-argument constructor uses the activity window's decor view as the
 * source, so it must run after setContentView. A missing or wrongly typed view makes
 * findRequiredViewAsType fail, naming the quoted field. A second unbind throws
 * IllegalStateException because target is nulled the first time.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserSettingActivity_ViewBinding implements Unbinder {
  private UserSettingActivity target;

  public UserSettingActivity_ViewBinding(UserSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserSettingActivity_ViewBinding(UserSettingActivity target, View source) {
    this.target = target;

    target.txt_main = Utils.findRequiredViewAsType(source, R.id.txt_main, "field 'txt_main'", TextView.class);
    target.txt_child = Utils.findRequiredViewAsType(source, R.id.txt_child, "field 'txt_child'", TextView.class);
    target.img_main = Utils.findRequiredViewAsType(source, R.id.img_main, "field 'img_main'", ImageView.class);
    target.img_child = Utils.findRequiredViewAsType(source, R.id.img_child, "field 'img_child'", ImageView.class);
    target.btn_change_user = Utils.findRequiredViewAsType(source, R.id.btn_change_user, "field 'btn_change_user'", Button.class);
  }

  @Override
  public void unbind() {
    UserSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_main = null;
    target.txt_child = null;
    target.img_main = null;
    target.img_child = null;
    target.btn_change_user = null;
  }
}
