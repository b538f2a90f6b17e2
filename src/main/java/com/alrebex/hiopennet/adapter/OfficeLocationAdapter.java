/*
 * Lists office locations in a RecyclerView, showing either all of them or only the first one,
 * which is then labelled as the nearest. The constructor copies the GPS data into a working list
 * and a full list. toggleNearest swaps the working list between them and flips the flag that
 * bindLocation reads for the header text. Tapping a phone number shows a confirm dialog at the
 * bottom of the screen, then either requests the call permission or places the call.
 */
package com.alrebex.hiopennet.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.GPS;
import com.alrebex.hiopennet.model.output.OutputGPS;

import java.util.ArrayList;

public class OfficeLocationAdapter extends RecyclerView.Adapter<OfficeLocationAdapter.OfficeViewHolder> {
    /**
     * Holds one row's views plus the place id and coordinates of the bound office; the constructor
     * makes the header label visible for every row.
     */
    public class OfficeViewHolder extends RecyclerView.ViewHolder {
        public TextView addressText;
        public TextView distanceText;
        public TextView phoneText;
        public TextView headerLabel;
        public String placeId;
        public String latitude;
        public String longitude;
        public LinearLayout container;
        public OfficeViewHolder(View view) {
            super(view);
            container = (LinearLayout) view;
            headerLabel = view.findViewById(R.id.tvOfficeHeader);
            headerLabel.setVisibility(View.VISIBLE);
            addressText = view.findViewById(R.id.tvAddress_Value);
            phoneText = view.findViewById(R.id.tvPhone);
            distanceText = view.findViewById(R.id.tvDistance);
        }
    }

    private Activity activity;

    /**
     * locations is what the list shows, and allLocations keeps every entry so toggleNearest can
     * restore it.
     */
    private ArrayList<OutputGPS> locations;
    private ArrayList<OutputGPS> allLocations;
    private ArrayList<String> addresses;
    private ArrayList<String> allAddresses;

    /**
     * Set in createHolder and reused by the phone click listener to inflate the call dialog, so a
     * holder must have been created before any phone tap.
     */
    private LayoutInflater inflater;

    private boolean showNearest = false;
    private boolean active = true;

    /**
     * Sent with the CALL_PHONE permission request so that the activity can match the permission
     * result to it.
     */
    public static int callPermissionRequestCode = 2;


    public OfficeLocationAdapter(Activity activity, GPS locations, ArrayList<String> addresses) {
        this.activity = activity;
        this.locations = new ArrayList<OutputGPS>();
        this.allLocations = new ArrayList<>();
        for (OutputGPS location:locations.getData() ) {
            this.locations.add(location);
            this.allLocations.add(location);
        }
        // addresses and allAddresses end up as the same list object; only toggleNearest makes a
        // separate copy.
        this.addresses = addresses;
        this.allAddresses = addresses;
    }
    /**
     * Each call flips showNearest. With three locations, the first call trims the list to entry 0
     * and sets the flag true, and the second call restores all three and sets it false. With one
     * location the restore branch is skipped, so both states show that one entry; with none the
     * list stays empty.
     */
    public void toggleNearest() {
        if (showNearest == true && allLocations.size() > 1) {
            addresses = new ArrayList<>(allAddresses);
            locations = new ArrayList<OutputGPS>(allLocations);
            notifyDataSetChanged();
        }
        else {
            //keep only the first location, shown as the nearest
                if (allLocations.size() > 0) {
                    // Empties the working list in place, then adds the first entry of the full
                    // list.
                    locations.removeAll(locations);
                    locations.add(allLocations.get(0));

                }
            notifyDataSetChanged();
        }

        showNearest = !showNearest;
    }

    public boolean isNearest(){
        return showNearest;
    }

    public OfficeViewHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_office_location, parent, false);

        return new OfficeViewHolder(view);
    }

    /**
     * The header text follows isNearest, so after a toggle and rebind every row shows either the
     * nearest label or the trading-address label.
     */
    public void bindLocation(final OfficeViewHolder holder, final int position) {
        if (isNearest()){
            holder.headerLabel.setText(activity.getString(R.string.nearest_address));
        }
        else {
            holder.headerLabel.setText(activity.getString(R.string.trading_address));
        }

        // The "address" field holds the office address and the distance is shown in distanceText.
        holder.addressText.setText(locations.get(position).getAddress());
        holder.phoneText.setText(locations.get(position).getPhone());
        holder.distanceText.setVisibility(View.VISIBLE);
        holder.distanceText.setText(locations.get(position).getDistance());
        holder.latitude =  locations.get(position).getLatitude();
        holder.longitude =  locations.get(position).getLongitude();
        holder.placeId =  locations.get(position).getId();

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // At click time the listener reads the number back from the bound text view, not from the
        // data list.
        holder.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                View layout = inflater.inflate(R.layout.dialog_make_call, null);
                final TextView tvYes = layout.findViewById(R.id.tvYes);
                final TextView tvNo = layout.findViewById(R.id.tvNo);
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                LayoutParams layoutParams = new LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.dimAmount = 0.5f;//dim
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND | LayoutParams.FLAG_BLUR_BEHIND);



                tvNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();

                        // Without CALL_PHONE the permission is requested and no call is placed
                        // this time; the user has to tap again once it is granted.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
                            }
                        }
                        else {
                            // An empty number or the literal text "null" places no call.
                            if (!holder.phoneText.getText().toString().equals("") && !holder.phoneText.getText().toString().equals("null")) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + holder.phoneText.getText().toString()));
                                activity.startActivity(intent);

                            }
                        }
                    }
                });
            }
        });
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OfficeLocationAdapter.OfficeViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {

        return createHolder(parent, viewType);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(OfficeLocationAdapter.OfficeViewHolder holder, final int position) {
        bindLocation(holder,position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the working list, so in nearest mode this is 0 or 1.
        return locations.size();
    }
}
