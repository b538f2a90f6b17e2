/*
 * Lists maintenance group contacts as rows with an avatar, title, member name and phone number,
 * and reports a tap on a row's call button to a BundleCallback. onBindViewHolder fills each row
 * from groups by position, and the holder looks the contact up again by its item id when the
 * button is tapped. The call bundle has the same shape as the call button's in LogReportAdapter,
 * action 30 with a phone number, so one handler can serve both.
 */
package com.alrebex.hiopennet.adapter.maintenance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.Contact;
import com.alrebex.hiopennet.util.Constants;

public class MaintenanceGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Contact[] groups;
    private Context context;
    private BundleCallback listener;

    public MaintenanceGroupAdapter(Contact[] groupList, Context context,
                                   BundleCallback listener) {
        this.groups = groupList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Contact group = groups[position];
        MaintenanceGroupHolder holder = (MaintenanceGroupHolder) viewHolder;

        // getAvatar must not be null; an empty value loads the bundled worker image, and a failed
        // URL load falls back to that same image. Loading on every bind also replaces whatever a
        // recycled holder showed before.
        if (!group.getAvatar().isEmpty()) {
            Picasso.with(context).load(group.getAvatar()).error(R.mipmap.worker).into(holder.avatarImage);
        } else {
            Picasso.with(context).load(R.mipmap.worker).error(R.mipmap.worker).into(holder.avatarImage);
        }

        holder.titleText.setText(group.getTitle());
        holder.nameText.setText(group.getMember());
        holder.phoneText.setText(group.getPhoneNumber());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.maintenance_group_item, viewGroup, false);

        return new MaintenanceGroupHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return groups.length;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as item id, which the click handler uses as the index into groups.
        return position;
    }

    public class MaintenanceGroupHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView avatarImage;
        public TextView titleText;
        public TextView nameText;
        public TextView phoneText;
        public ImageView callButton;

        public MaintenanceGroupHolder(View itemView) {
            super(itemView);

            avatarImage = itemView.findViewById(R.id.imgViewEmployeeAvatar);
            titleText = itemView.findViewById(R.id.txtEmployeeMaintenance);
            nameText = itemView.findViewById(R.id.txtEmployeeMaintenanceName);
            phoneText = itemView.findViewById(R.id.txtEmployeeMaintenancePhone);
            callButton = itemView.findViewById(R.id.btnCallEmployee);

            // Only the call button listens for clicks; a tap elsewhere on the row is not handled
            // here.
            callButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnCallEmployee:
                    // Sends action 30 with the tapped contact's phone number; without a listener
                    // the tap is dropped.
                    if (listener != null && getItemId() != RecyclerView.NO_POSITION) {
                        Contact group = groups[(int) getItemId()];

                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.BundleKeys.PHONE_NUMBER, group.getPhoneNumber());

                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 30);

                        listener.onAction(bundle);
                    }

                    break;
            }
        }
    }
}
