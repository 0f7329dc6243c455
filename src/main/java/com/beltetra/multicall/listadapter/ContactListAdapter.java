/*
 * Binds User records to item_contact rows showing username, telephone and extra text, and runs a
 * selection mode shared with ContactActivity. The activity supplies a boolean array indexed by row
 * position. In selection mode, the checkbox and the three text views write into that array.
 * Outside it, tapping a text view opens ContactDetailActivity with the contact's fields as extras.
 * A long press on any text view calls the activity's changeToSelectionMode, and when ctx.operation
 * is 3 or 4 a click clears the array, sets only the clicked row and calls refreshRadio.
 */
package com.beltetra.multicall.listadapter;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.beltetra.multicall.ContactActivity;
import com.beltetra.multicall.ContactDetailActivity;
import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.User;
import com.beltetra.multicall.global.GLOBAL;
import com.othershe.baseadapter.ViewHolder;
import com.othershe.baseadapter.base.CommonBaseAdapter;

import java.util.List;

public class ContactListAdapter extends CommonBaseAdapter<User> {
    /**
     * Host activity, used to read operation, to call refreshRadio and changeToSelectionMode, and
     * to start the detail screen.
     */
    ContactActivity ctx;
    /**
     * convert reads this flag while binding to show or hide the checkbox, and the shared text
     * click listener reads it again when a tap arrives.
     */
    boolean bSelectAction;
    /**
     * Shared by reference with the caller, so getSelectedList hands back the same array the
     * listeners write into. It is indexed by adapter position with no bounds check, so it must be
     * at least as long as the data list.
     */
    boolean[] selectedList;

    public boolean[] getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(boolean[] selectedList) {
        this.selectedList = selectedList;
    }

    // Selection Mode Switch
    public void setSelectionMode(boolean mode){
        bSelectAction = mode;
    }

    /**
     * bAction sets the starting mode and bSelected is the selection array kept by reference; the
     * data list and load-animation flag go to CommonBaseAdapter.
     */
    public ContactListAdapter(ContactActivity context, List<User> datas, boolean isOpenLoadAnim, boolean bAction, boolean[] bSelected) {
        // Standard Constructor
        super(context, datas, isOpenLoadAnim);

        // Connect with ContactActivity
        ctx = context;

        // Set through ContactActivity
        bSelectAction = bAction;
        selectedList = bSelected;
    }

    @Override
    protected void convert(final ViewHolder holder, final User user, final int position) {
        // Runs on every bind, so the checkbox's visibility, enabled state and checked state are
        // all set again each time a row is shown.
        if(bSelectAction){
            // Check selected list
            final User item = getItem(position);

            // Checkbox Setting
            holder.getView(R.id.chk_sel).setVisibility(View.VISIBLE);
            // The row whose telephone equals GLOBAL.PHONE_NUMBER gets a disabled, unchecked
            // checkbox and no checkbox listener. getTelephone() must not return null here.
            if(item.getTelephone().equals(GLOBAL.PHONE_NUMBER)){  // Mainuser cannot be selected
                holder.getView(R.id.chk_sel).setEnabled(false);
                ((CheckBox)holder.getView(R.id.chk_sel)).setChecked(false);
            }else{
                // Enabled must be reset here because a holder bound earlier to the main-user row
                // may have been left disabled.
                holder.getView(R.id.chk_sel).setEnabled(true);
                // Check Info
                ((CheckBox)holder.getView(R.id.chk_sel)).setChecked(selectedList[position]);
                // Checkbox Event Handler
                holder.setOnClickListener(R.id.chk_sel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = holder.getView(R.id.chk_sel);
                        // Radio mode. For example, the array [true,false,true] becomes
                        // [false,true,false] after a click on row 1, and refreshRadio lets the
                        // activity redraw the rows that are no longer chosen.
                        if((ctx.operation ==  3) || (ctx.operation ==  4)){ // Radio selection
                            for(int i=0; i<selectedList.length; i++){
                                selectedList[i] = false;
                            }
                            selectedList[position] = true;
                            ctx.refreshRadio();
                        }else{ //Others Checkbox
                            // The CheckBox has already toggled itself when onClick runs, so
                            // isChecked gives the new state to store.
                            selectedList[position] = cb.isChecked();
                        }
                    }
                });
            }
        }else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the text columns do not
            // shift between modes.
            holder.getView(R.id.chk_sel).setVisibility(View.INVISIBLE);
        }

        holder.setText(R.id.txt_username, user.getUsername());
        holder.setText(R.id.txt_phone, user.getTelephone());
        holder.setText(R.id.txt_extra, user.getExtra());

        // One listener serves all three text views. It fetches the item again at click time from
        // the position captured at bind time.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get User Info
                final User item = getItem(position);

                // Check mode if General Click
                if(bSelectAction) {
                    // The main-user row ignores text taps in selection mode, just as its checkbox
                    // is disabled.
                    if (!item.getTelephone().equals(GLOBAL.PHONE_NUMBER)) {
                        // Checkbox Event Handler
                        CheckBox cb = holder.getView(R.id.chk_sel);
                        if((ctx.operation ==  3) || (ctx.operation ==  4)){
                            for(int i=0; i<selectedList.length; i++){
                                selectedList[i] = false;
                            }
                            selectedList[position] = true;
                            ctx.refreshRadio();
                        }else{
                            // A tap on the text does not touch the box, so the box is flipped here
                            // by hand and its new state is copied into the array.
                            cb.setChecked(!cb.isChecked());
                            selectedList[position] = cb.isChecked();
                        }
                    }
                }else {
                    // Intent - Contact Detail Activity
                    Intent toDetailActivity = new Intent(ctx, ContactDetailActivity.class);
                    // Existing contact
                    toDetailActivity.putExtra("new_contact", 0);
                    // Send Contact Information
                    toDetailActivity.putExtra("id", item.getId());
                    toDetailActivity.putExtra("realname", item.getUsername());
                    toDetailActivity.putExtra("extra", item.getExtra());
                    toDetailActivity.putExtra("phone_number", item.getTelephone());
                    // Start Contact Detail Activity
                    ctx.startActivity(toDetailActivity);
                }
            }
        };

        // Each bind sets these listeners again, so a recycled holder always carries the handler
        // for its current position.
        holder.setOnClickListener(R.id.txt_username, clickListener);
        holder.setOnClickListener(R.id.txt_phone, clickListener);
        holder.setOnClickListener(R.id.txt_extra, clickListener);

        holder.getView(R.id.txt_username).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ctx.changeToSelectionMode();
                // Returning false leaves the long press unconsumed, so Android may also deliver
                // the ordinary click to clickListener when the finger lifts.
                return false;
            }
        });
        holder.getView(R.id.txt_phone).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ctx.changeToSelectionMode();
                return false;
            }
        });
        holder.getView(R.id.txt_extra).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ctx.changeToSelectionMode();
                return false;
            }
        });
    }//convert()

    /**
     * This layout must contain chk_sel, txt_username, txt_phone and txt_extra, because convert
     * looks up each of them.
     */
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_contact;
    }
}
