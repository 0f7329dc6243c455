/*
 * Binds the settings screen's views: each constructor looks up every layout row, switch and the
 * save button by id under a root view and assigns them to the activity's package-visible fields,
 * and unbind clears them again. A binder pairs with its activity once, and after unbind it refuses
 * a second call.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // With no explicit root the window's decor view is searched, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.btn_settings_save = Utils.findRequiredViewAsType(source, R.id.btn_settings_save, "field 'btn_settings_save'", Button.class);
    target.layout_display = Utils.findRequiredViewAsType(source, R.id.layout_display, "field 'layout_display'", ConstraintLayout.class);
    target.layout_language = Utils.findRequiredViewAsType(source, R.id.layout_language, "field 'layout_language'", ConstraintLayout.class);
    target.layout_contacts = Utils.findRequiredViewAsType(source, R.id.layout_contacts, "field 'layout_contacts'", ConstraintLayout.class);
    target.layout_netsetting = Utils.findRequiredViewAsType(source, R.id.layout_netsetting, "field 'layout_netsetting'", ConstraintLayout.class);
    target.layout_disturb = Utils.findRequiredViewAsType(source, R.id.layout_disturb, "field 'layout_disturb'", ConstraintLayout.class);
    target.layout_handfree = Utils.findRequiredViewAsType(source, R.id.layout_handfree, "field 'layout_handfree'", ConstraintLayout.class);
    target.layout_main = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layout_main'", ConstraintLayout.class);
    target.layout_datasync = Utils.findRequiredViewAsType(source, R.id.layout_datasync, "field 'layout_datasync'", ConstraintLayout.class);
    target.layout_callme = Utils.findRequiredViewAsType(source, R.id.layout_callme, "field 'layout_callme'", ConstraintLayout.class);
    target.layout_audiosdk = Utils.findRequiredViewAsType(source, R.id.layout_audiosdk, "field 'layout_audiosdk'", ConstraintLayout.class);
    target.switch_audiosdk = Utils.findRequiredViewAsType(source, R.id.switch_audiosdk, "field 'switch_audiosdk'", Switch.class);
    target.switch_disturb = Utils.findRequiredViewAsType(source, R.id.switch_disturb, "field 'switch_disturb'", Switch.class);
    target.switch_handfree = Utils.findRequiredViewAsType(source, R.id.switch_handfree, "field 'switch_handfree'", Switch.class);
    target.switch_main = Utils.findRequiredViewAsType(source, R.id.switch_main, "field 'switch_main'", Switch.class);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // The target is read and cleared before the fields, so a second unbind throws instead of
    // quietly repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these nulls the activity must not touch its views, since every bound field is gone.
    target.btn_settings_save = null;
    target.layout_display = null;
    target.layout_language = null;
    target.layout_contacts = null;
    target.layout_netsetting = null;
    target.layout_disturb = null;
    target.layout_handfree = null;
    target.layout_main = null;
    target.layout_datasync = null;
    target.layout_callme = null;
    target.layout_audiosdk = null;
    target.switch_audiosdk = null;
    target.switch_disturb = null;
    target.switch_handfree = null;
    target.switch_main = null;
  }
}
