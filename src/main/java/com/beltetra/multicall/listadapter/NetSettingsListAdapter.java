/*
 * Lists ServerAddress entries, each showing IP, port and extra text with a checkbox that mirrors
 * the entry's selected flag. A click on the checkbox does not change any data here. It posts a
 * message carrying the row position to a Handler, which then calls
 * NetSettingsActivity.selectServer with that position, leaving the activity to update the flags
 * and refresh the list.
 */
package com.beltetra.multicall.listadapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltetra.multicall.NetSettingsActivity;
import com.beltetra.multicall.R;
import com.beltetra.multicall.entity.ServerAddress;

import java.util.List;

public class NetSettingsListAdapter extends ArrayAdapter {
    /**
     * Overwritten by each getView call with the holder of the row being bound; the click listeners
     * capture only position, so they are unaffected by later overwrites.
     */
    ViewHolder holder;
    private final int resourceId;
    private List<ServerAddress> serverlist;

    /**
     * The message code the Handler checks; arg1 carries the clicked row position.
     */
    private final int MSG_REFRESH_SERVERLIST = 112;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the adapter, normally the main thread.
     */
    private Handler mHandler;

    NetSettingsActivity parent;

    public NetSettingsListAdapter(NetSettingsActivity context, int textviewResourceId, List<ServerAddress> servers) {
        super(context, textviewResourceId, servers);
        resourceId = textviewResourceId;
        serverlist = servers;
        parent = context;

        // Handler Creation
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH_SERVERLIST) {
                    // Select clicked server
                    parent.selectServer(msg.arg1);
                }
            }
        };
    }

    public void setServerList(List<ServerAddress> servers){
        serverlist = servers;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Custom Layout XML File Assign
        View view = convertView;

        // View Holder
        if(view == null){
            // A new row is inflated only when there is no recycled view, and its holder is stored
            // as the tag so recycled rows skip the findViewById lookups.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        ServerAddress address = (ServerAddress) getItem(position);
        // The checked state is set explicitly in both cases because a recycled checkbox may still
        // show the previous row's state.
        if(address.isSELECTED()){
            holder.chk.setChecked(true);
        }else{
            holder.chk.setChecked(false);
        }
        holder.tv_ip.setText(address.getIPADDRESS());
        holder.tv_port.setText(address.getPORT());
        holder.tv_extra.setText(address.getExtra());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notify handler of the selected position
                Message message = mHandler.obtainMessage();
                message.what = MSG_REFRESH_SERVERLIST;
                message.arg1 = position;
                mHandler.sendMessage(message);
            }
        };

        // Only the checkbox is wired, so taps elsewhere on the row do not select a server.
        holder.chk.setOnClickListener(clickListener);

        return view;
    }

    /**
     * Caches the row's three text views and checkbox, looked up once when the row is first
     * inflated.
     */
    class ViewHolder {
        TextView tv_ip;
        TextView tv_port;
        TextView tv_extra;
        CheckBox chk;

        public ViewHolder(View view ) {
            tv_ip = (TextView)view.findViewById(R.id.txt_ip);
            tv_port = (TextView)view.findViewById(R.id.txt_port);
            tv_extra = (TextView)view.findViewById(R.id.txt_extra);
            chk = (CheckBox)view.findViewById(R.id.chk_sel);
        }
    }
}
