/*
 * Binds User records to item_systemcontact rows showing username and telephone, with a checkbox
 * that is always visible and backed by a boolean array from CopyContactsListMultiple. The checkbox
 * and both text views update that array. In multi-select mode each row toggles on its own. In
 * single-select mode a click clears the whole array, sets only the clicked row and calls
 * notifyDataSetChanged, so every visible checkbox is rebound from the array.
 */
package com.beltetra.multicall.listadapter;

import android.view.View;
import android.widget.CheckBox;

import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.User;
import com.beltetra.multicall.global.CopyContactsListMultiple;
import com.othershe.baseadapter.ViewHolder;
import com.othershe.baseadapter.base.CommonBaseAdapter;

import java.util.List;

public class SystemContactListAdapter extends CommonBaseAdapter<User> {
    CopyContactsListMultiple ctx;
    /**
     * Shared by reference with the caller and indexed by adapter position without bounds checks,
     * so it must be at least as long as the data list.
     */
    boolean[] selectedList;
    /**
     * Fixed at construction; there is no setter, so the selection style cannot change while the
     * adapter exists.
     */
    boolean bMultiSelectMode;

    public boolean[] getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(boolean[] selectedList) {
        this.selectedList = selectedList;
    }

    /**
     * isMultiSelectMode chooses between toggle and single-choice behavior, and bSelected is the
     * array that receives selections.
     */
    public SystemContactListAdapter(CopyContactsListMultiple context, List<User> datas, boolean isOpenLoadAnim, boolean isMultiSelectMode, boolean[] bSelected) {
        // Standard Constructor
        super(context, datas, isOpenLoadAnim);

        // Connect with CopyContactsListMultiple
        ctx = context;

        // Set through CopyContactsListMultiple
        selectedList = bSelected;
        bMultiSelectMode = isMultiSelectMode;
    }

    /**
     * Runs on every bind, so each recycled checkbox is set again from selectedList and given
     * listeners for its current position.
     */
    @Override
    protected void convert(final ViewHolder holder, final User user, final int position) {
        // Checkbox Setting
        holder.getView(R.id.chk_sel).setVisibility(View.VISIBLE);
        // Check Info
        ((CheckBox)holder.getView(R.id.chk_sel)).setChecked(selectedList[position]);
        // Checkbox Event Handler
        holder.setOnClickListener(R.id.chk_sel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = holder.getView(R.id.chk_sel);
                if(bMultiSelectMode){
                    // The CheckBox has already toggled itself before onClick runs, so isChecked is
                    // the new state.
                    selectedList[position] = cb.isChecked();
                }else{ // Single selection
                    // Single choice, for example [false,true,false] becomes [true,false,false]
                    // after a click on row 0, and notifyDataSetChanged rebinds the other rows so
                    // row 1 shows as unchecked.
                    for(int i=0; i<selectedList.length; i++){
                        selectedList[i] = false;
                    }
                    selectedList[position] = true;
                    // Set to true even if the click had just unchecked the box, so clicking the
                    // chosen row again does not clear it.
                    cb.setChecked(true);
                    notifyDataSetChanged();
                }
            }
        });

        holder.setText(R.id.txt_username, user.getUsername());
        holder.setText(R.id.txt_phone, user.getTelephone());

        holder.setOnClickListener(R.id.txt_username, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkbox Event Handler
                CheckBox cb = holder.getView(R.id.chk_sel);
                if(bMultiSelectMode){
                    // A tap on the text does not reach the box, so the box is flipped by hand and
                    // its new state is stored.
                    cb.setChecked(!cb.isChecked());
                    selectedList[position] = cb.isChecked();
                }else{
                    for(int i=0; i<selectedList.length; i++){
                        selectedList[i] = false;
                    }
                    selectedList[position] = true;
                    cb.setChecked(true);
                    notifyDataSetChanged();
                }
            }
        });
        // Same behavior as the username listener, so a tap on the telephone selects the row in the
        // same way.
        holder.setOnClickListener(R.id.txt_phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkbox Event Handler
                CheckBox cb = holder.getView(R.id.chk_sel);
                if(bMultiSelectMode){
                    cb.setChecked(!cb.isChecked());
                    selectedList[position] = cb.isChecked();
                }else{
                    for(int i=0; i<selectedList.length; i++){
                        selectedList[i] = false;
                    }
                    selectedList[position] = true;
                    cb.setChecked(true);
                    notifyDataSetChanged();
                }
            }
        });
    }//convert()

    @Override
    protected int getItemLayoutId() {
        // This layout must provide chk_sel, txt_username and txt_phone, the ids convert looks up.
        return R.layout.item_systemcontact;
    }
}
