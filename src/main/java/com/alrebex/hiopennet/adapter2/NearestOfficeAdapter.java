/*
 * Shows office records (OutputGPS) in a RecyclerView, with one row per record giving address,
 * phone and distance. createNearestViewHolder inflates each row and bindItem fills it. bindItem
 * also attaches two click handlers that report through the BundleCallback. A row tap sends action
 * code 67 with the parsed latitude, longitude and trimmed address. A phone tap sends action code
 * 30 with the phone text, unless that text is empty or the literal text "null".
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

public class NearestOfficeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<OutputGPS> items;
    private BundleCallback listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNearestViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NearestOfficeViewHolder) holder, position);
    }

    /**
     * The records are copied into a new list, so adding to or removing from the caller's list
     * later does not change the rows, though the record objects themselves are shared; a null list
     * makes addAll throw.
     */
    public NearestOfficeAdapter(Context context, ArrayList<OutputGPS> items,
                                BundleCallback listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.listener = listener;
    }

    /**
     * Inflates the row without attaching it to the parent, because RecyclerView attaches rows
     * itself; the inflater is re-taken from the parent's context on each call.
     */
    public NearestOfficeViewHolder createNearestViewHolder(ViewGroup parent, int viewType) {
        this.inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_office_nearest, parent, false);
        return new NearestOfficeViewHolder(view);
    }

    public void bindItem(final NearestOfficeViewHolder holder, final int position) {
        holder.addressView.setText(items.get(position).getAddress());
        holder.phoneView.setText(items.get(position).getPhone());
        // Visibility is set on every bind because a recycled holder keeps whatever visibility it
        // had before.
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
                    // The coordinates are strings on the record and are parsed here, so a value
                    // that is not a number makes parseDouble throw; the lookup uses the position
                    // captured when this row was bound.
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
                // A tap does nothing when the phone text is empty or is "null"; otherwise the text
                // is sent untrimmed.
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
     * Holds the row's three text views, found once by id, plus the record's id and coordinates
     * copied as raw strings at bind time.
     */
    public class NearestOfficeViewHolder extends RecyclerView.ViewHolder {

        public TextView addressView;
        public TextView phoneView;
        public TextView distanceView;
        public String placeId;
        public String latitude;
        public String longitude;

        public NearestOfficeViewHolder(View itemView) {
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
