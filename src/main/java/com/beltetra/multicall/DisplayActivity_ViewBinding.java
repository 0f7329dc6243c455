/*
 * Connects DisplayActivity's two labels and two images to views by id. It takes them from the
 * activity's decor view by default, or from a given view, and throws when a view is missing or of
 * the wrong type. unbind nulls the four fields and refuses to run a second time.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DisplayActivity_ViewBinding implements Unbinder {
  private DisplayActivity target;

  public DisplayActivity_ViewBinding(DisplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DisplayActivity_ViewBinding(DisplayActivity target, View source) {
    this.target = target;

    target.txt_vertical = Utils.findRequiredViewAsType(source, R.id.txt_vertical, "field 'txt_vertical'", TextView.class);
    target.txt_horizontal = Utils.findRequiredViewAsType(source, R.id.txt_horizontal, "field 'txt_horizontal'", TextView.class);
    target.img_vertical = Utils.findRequiredViewAsType(source, R.id.img_vertical, "field 'img_vertical'", ImageView.class);
    target.img_horizontal = Utils.findRequiredViewAsType(source, R.id.img_horizontal, "field 'img_horizontal'", ImageView.class);
  }

  @Override
  public void unbind() {
    DisplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind throw.
    this.target = null;

    target.txt_vertical = null;
    target.txt_horizontal = null;
    target.img_vertical = null;
    target.img_horizontal = null;
  }
}
