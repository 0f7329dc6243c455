/*
 * Binds and unbinds the two buttons of ContactsListMultiple. The constructors look each button up
 * by id in the given view, which is the activity's decor view by default, and assign it to the
 * activity's field. unbind clears those fields and may be called only once.
 */
package com.beltetra.multicall.global;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltetra.multicall.R;

public class ContactsListMultiple_ViewBinding implements Unbinder {
    private ContactsListMultiple target;

    @UiThread
    public ContactsListMultiple_ViewBinding(ContactsListMultiple target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContactsListMultiple_ViewBinding(ContactsListMultiple target, View source) {
        this.target = target;

        target.okbtn = Utils.findRequiredViewAsType(source, R.id.contacts_done_button, "field 'okbtn'", Button.class);
        target.cancelbtn = Utils.findRequiredViewAsType(source, R.id.contact_back_button, "field 'cancelbtn'", Button.class);
    }

    @Override
    public void unbind() {
        ContactsListMultiple target = this.target;
        // A second call finds target already nulled and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.okbtn = null;
        target.cancelbtn = null;
    }
}
