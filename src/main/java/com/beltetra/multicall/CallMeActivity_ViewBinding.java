/*
 * Connects CallMeActivity's two view fields to views in its layout and clears them again. Each
 * field is looked up by id in a source view and cast to the field's type. unbind clears the fields
 * and can be called only once.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CallMeActivity_ViewBinding implements Unbinder {
  private CallMeActivity target;

  public CallMeActivity_ViewBinding(CallMeActivity target) {
    // With no source view given, the lookup starts from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CallMeActivity_ViewBinding(CallMeActivity target, View source) {
    this.target = target;

    target.list_callme = Utils.findRequiredViewAsType(source, R.id.list_callme, "field 'list_callme'", ListView.class);
    target.spinner_region = Utils.findRequiredViewAsType(source, R.id.spinner_region, "field 'spinner_region'", Spinner.class);
  }

  @Override
  public void unbind() {
    CallMeActivity target = this.target;
    // A second unbind call throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_callme = null;
    target.spinner_region = null;
  }
}
