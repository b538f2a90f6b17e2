/*
 * Shows office records (OutputGPS) in a RecyclerView using the item_office_location row. Each row
 * shows address, phone and distance. createOfficeViewHolder inflates a row and bindItem fills it,
 * then wires a row tap and a phone tap to the BundleCallback. A row tap sends action code 67 with
 * latitude and longitude parsed to doubles and the trimmed address. A phone tap sends action code
 * 30 with the phone text when it is neither empty nor "null".
 */
package com.alrebex.hiopennet.adapter2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.OutputGPS;
import com.alrebex.hiopennet.util.Constants;

import java.util.ArrayList;

public class OfficeLocationAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<OutputGPS> items;
    private BundleCallback listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfficeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OfficeViewHolder) holder, position);
    }

    /**
     * Copies the given records into a fresh list, so the rows stay fixed even if the caller's list
     * later changes; a null argument throws from addAll.
     */
    public OfficeLocationAdapter(Context context, ArrayList<OutputGPS> items,
                                BundleCallback listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.listener = listener;
    }

    /**
     * The row is inflated detached, with attachToRoot false, since RecyclerView adds it to the
     * parent itself.
     */
    public OfficeViewHolder createOfficeViewHolder(ViewGroup parent, int viewType) {
        this.inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_office_location, parent, false);
        return new OfficeViewHolder(view);
    }

    public void bindItem(final OfficeViewHolder holder, final int position) {
        holder.addressView.setText(items.get(position).getAddress());
        holder.phoneView.setText(items.get(position).getPhone());
        // Recycled holders keep their previous visibility, so the distance view is made visible
        // again on each bind.
        holder.distanceView.setVisibility(TextView.VISIBLE);
        holder.distanceView.setText(items.get(position).getDistance());
        holder.placeId = items.get(position).getId();
        holder.latitude = items.get(position).getLatitude();
        holder.longitude = items.get(position).getLongitude();
        //set click listener to item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.KEY_ACTION, 67);
                    // parseDouble throws if a stored coordinate string is not numeric; the item is
                    // looked up by the position that was final when the row was bound.
                    bundle.putDouble(Constants.BundleKeys.LATITUDE,
                            Double.parseDouble(items.get(position).getLatitude()));
                    bundle.putDouble(Constants.BundleKeys.LONGITUDE,
                            Double.parseDouble(items.get(position).getLongitude()));
                    bundle.putString(Constants.BundleKeys.OFFICE_ADDRESS,
                            holder.addressView.getText().toString().trim());
                    listener.onAction(bundle);
                }
            }
        });
        //set click listener to phone
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty phone text and the literal text "null" are both ignored, so no callback
                // fires for them.
                if (!holder.phoneView.getText().toString().equals("")
                        && !holder.phoneView.getText().toString().equals("null")) {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.KEY_ACTION, 30);
                        bundle.putString(Constants.BundleKeys.PHONE, holder.phoneView.getText().toString());
                        listener.onAction(bundle);
                    }
                }
            }
        });
    }

    /**
     * Holds the row's text views, looked up once by id, plus the record's id and coordinates as
     * strings.
     */
    public class OfficeViewHolder extends RecyclerView.ViewHolder {

        public TextView addressView;
        public TextView phoneView;
        public TextView distanceView;
        public String placeId;
        public String latitude;
        public String longitude;

        public OfficeViewHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.tvAddress_Value);
            phoneView = itemView.findViewById(R.id.tvPhone);
            distanceView = itemView.findViewById(R.id.tvDistance);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
