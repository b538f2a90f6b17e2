/*
 * Shows a list of DeviceInfo entries in a RecyclerView, one row per device with its IP address.
 * The constructor copies the given list into devices. onCreateViewHolder inflates each row from
 * item_device, and onBindViewHolder writes the IP address of the entry at the bound position.
 * getItemCount keeps the row count equal to the list size.
 */
package com.alrebex.hiopennet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.output.DeviceInfo;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Each adapter's own copy of the list given to its constructor.
     */
    public ArrayList<DeviceInfo> devices;

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView ipAddressText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            ipAddressText = itemView.findViewById(R.id.txtIpAddress);
        }
    }

    public DeviceListAdapter(Activity activity, ArrayList<DeviceInfo> deviceInfos) {
        this.devices = new ArrayList<>();
        this.activity = activity;
        this.devices.addAll(deviceInfos);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is taken from the parent's context on each call, and this is the only place
        // the field is set.
        inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        // The label is fixed text rather than a string resource, so it shows the same in every
        // language.
        holder.ipAddressText.setText("IP address: "+devices.get(position).getIpAddress());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
