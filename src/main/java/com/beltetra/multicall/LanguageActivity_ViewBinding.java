/*
 * Assigns the view with id list_language to LanguageActivity's list_language field and clears it
 * on unbind. The one-argument constructor searches the activity's decor view. unbind works once,
 * because it clears the stored target, so a repeat call throws IllegalStateException.
 */
package com.beltetra.multicall;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LanguageActivity_ViewBinding implements Unbinder {
  private LanguageActivity target;

  public LanguageActivity_ViewBinding(LanguageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LanguageActivity_ViewBinding(LanguageActivity target, View source) {
    this.target = target;

    target.list_language = Utils.findRequiredViewAsType(source, R.id.list_language, "field 'list_language'", ListView.class);
  }

  @Override
  public void unbind() {
    LanguageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_language = null;
  }
}
