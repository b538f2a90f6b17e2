/*
 * Shows a RecyclerView of contract cards built from a list of ContractItem values, choosing a
 * layout and holder from each item's type: 0 blank, 2 EpgContactViewHolder, 3 ModemViewHolder, 4
 * ChargeViewHolder, 6 MaintenanceViewHolder. Binding shows a progress bar until an item reports it
 * is ready, then fills texts and toggles visibility from the item's status strings. The holders
 * other than the blank one listen to their own child views and turn clicks into Bundles carrying
 * an action type, sometimes with a phone number or maintenance id, which go to the shared
 * BundleCallback. The adapter reads the caller's list in place, so a caller that changes that list
 * must notify the adapter.
 */
package com.alrebex.hiopennet.contract.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.contract.ContractItem;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import java.util.List;

public class ContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied: item count, view types, binding and click lookups all index
     * this same list.
     */
    private List<ContractItem> items;
    /**
     * Used for string resources, Picasso loads and toasts, both while binding and inside the
     * holders' click handlers.
     */
    private Context context;
    /**
     * Receives every action Bundle and may be null; the handlers that test it send nothing when it
     * is null.
     */
    private BundleCallback listener;

    public ContractAdapter(List<ContractItem> items, Context context, BundleCallback listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type drives both the layout chosen in onCreateViewHolder and the branch
        // taken in onBindViewHolder, so both must agree on the numbers 0, 2, 3, 4 and 6.
        return items.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, with no tie to item content; the click handlers read
        // getItemId() back and use it as the index into items.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Check view type
        if (viewType == 0) {
            // Each layout is inflated against parent without attaching it, because RecyclerView
            // adds the returned view to the list itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_blank_item, parent, false);
            return new BlankViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_epg_and_contact_item, parent, false);
            return new EpgContactViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_modem_item, parent, false);
            return new ModemViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_charge_item, parent, false);
            return new ChargeViewHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_maintenance_item, parent, false);
            return new MaintenanceViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Fetched once per bind; every branch below reads only from this item and writes only to
        // the holder's views.
        ContractItem contractItem = items.get(position);

        // Branching on the holder's type keeps each cast below in line with the holder that
        // onCreateViewHolder built for that type; type 0 has no branch because the blank holder
        // has nothing to bind.
        if (holder.getItemViewType() == 2) {
            EpgContactViewHolder viewHolder = (EpgContactViewHolder) holder;
            // Before the item is ready the hotline text is not set, so it keeps whatever text the
            // view already had.
            if (contractItem.isReady()) {
                viewHolder.hotlineText.setText(contractItem.getHotline());
            }
        } else if (holder.getItemViewType() == 3) {
            // Initialize value
            ModemViewHolder viewHolder = (ModemViewHolder) holder;
            // Ready shows the traffic texts and the action row and hides the spinner; not ready
            // shows the spinner and hides the action row.
            if (contractItem.isReady()) {
                // Set visibilities
                viewHolder.loadingProgress.setVisibility(View.GONE);
                // The bound position is stored as the root layout's tag.
                viewHolder.rootLayout.setTag(position);
                viewHolder.trafficTitleText.setVisibility(View.VISIBLE);
                viewHolder.trafficDetailText.setVisibility(View.VISIBLE);
                viewHolder.actionLayout.setVisibility(View.VISIBLE);

                // Set action layout
                viewHolder.resetImage.setVisibility(View.GONE);
                // Neither branch makes the reset image or the two offline texts visible, so in
                // this adapter they stay hidden whatever the item holds.
                viewHolder.offlineWaitingText.setVisibility(View.GONE);
                viewHolder.offlineRestartingText.setVisibility(View.GONE);

                // Set text
                viewHolder.trafficTitleText.setText(contractItem.getModemTitle());
                viewHolder.trafficDetailText.setText(contractItem.getModemDetail());
            } else {
                // The traffic title and detail keep the visibility and text they had before; only
                // the spinner, action row and extras change.
                viewHolder.loadingProgress.setVisibility(View.VISIBLE);
                viewHolder.actionLayout.setVisibility(View.GONE);
                viewHolder.resetImage.setVisibility(View.GONE);
                viewHolder.offlineWaitingText.setVisibility(View.GONE);
                viewHolder.offlineRestartingText.setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == 4) {
            ChargeViewHolder viewHolder = (ChargeViewHolder) holder;
            // Three ready states are checked in order: billing status "0", then paid status "1",
            // then everything else as unpaid.
            if (contractItem.isReady()) {
                // Set visibilities
                viewHolder.loadingProgress.setVisibility(View.GONE);
                viewHolder.actionLayout.setVisibility(View.VISIBLE);

                // Billing status is tested first, so an item with billing "0" and paid "1" is
                // shown by this branch; both views end the same either way.
                if (contractItem.getBillingStatus().equals("0")) {
                    viewHolder.thanksText.setVisibility(View.VISIBLE);
                    viewHolder.actionLayout.setVisibility(View.GONE);
                    viewHolder.paidImage.setVisibility(View.VISIBLE);
                    viewHolder.monthText.setVisibility(View.GONE);
                    viewHolder.contentText.setVisibility(View.GONE);
                    // actionLayout is hidden twice in this branch, so the VISIBLE set just above it never
                    // holds when billing status is "0".
                    viewHolder.actionLayout.setVisibility(View.GONE);

                    viewHolder.thanksText.setText(contractItem.getPaidText());
                } else if (contractItem.getPaidStatus().equals("1")) {
                    // Setting views for paid
                    viewHolder.paidImage.setVisibility(View.VISIBLE);
                    viewHolder.thanksText.setVisibility(View.VISIBLE);
                    viewHolder.monthText.setVisibility(View.GONE);
                    viewHolder.contentText.setVisibility(View.GONE);
                    viewHolder.actionLayout.setVisibility(View.GONE);

                    // Sets the same views to the same values as the billing "0" branch, so both
                    // states look identical on screen.
                    viewHolder.thanksText.setText(contractItem.getPaidText());
                } else {
                    // Setting views for unpaid
                    viewHolder.paidImage.setVisibility(View.GONE);
                    viewHolder.thanksText.setVisibility(View.GONE);
                    viewHolder.monthText.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.actionLayout.setVisibility(View.VISIBLE);

                    // Unpaid is the only state in which the month, the content and the action row
                    // are shown; tapping that row or the card sends action type 3.
                    viewHolder.monthText.setText(contractItem.getBillingMonth());
                    viewHolder.contentText.setText(contractItem.getBillingContent());
                }
            } else {
                // Not ready changes only the spinner and the action row; paid image and texts keep
                // their earlier state.
                viewHolder.loadingProgress.setVisibility(View.VISIBLE);
                viewHolder.actionLayout.setVisibility(View.GONE);
            }

        } else if (holder.getItemViewType() == 6) {
            final MaintenanceViewHolder viewHolder = (MaintenanceViewHolder) holder;
            // Ready fills the common texts first; the maintenance type then decides which views
            // stay visible and what the action row shows.
            if (contractItem.isReady()) {
                // Set visibilities
                viewHolder.loadingProgress.setVisibility(View.GONE);
                viewHolder.actionLayout.setVisibility(View.VISIBLE);
                // statusText is filled here for every type, but type "1" overwrites it with the
                // sent time below.
                viewHolder.nameText.setText(contractItem.getMaintenanceTitle());
                viewHolder.statusText.setText(contractItem.getMaintenanceStatus());
                viewHolder.timeText.setText(contractItem.getMaintenanceTime());

                // Maintenance type "1" is a sent request: only the sent time in statusText stays visible
                // and the action turns into the send-request button.
                if (contractItem.getMaintenanceType().equals("1")) {
                    viewHolder.statusImage.setVisibility(View.GONE);
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.timeText.setVisibility(View.GONE);
                    viewHolder.timeSendText.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.employeeAvatarImage.setVisibility(View.GONE);
                    viewHolder.employeeTitleText.setVisibility(View.GONE);
                    viewHolder.employeeNameText.setVisibility(View.GONE);
                    viewHolder.employeePhoneText.setVisibility(View.GONE);

                    // Handle view for Send maintenance
                    viewHolder.actionImage.setImageResource(R.mipmap.ic_send_report);
                    viewHolder.actionText.setText(context.getString(R.string.send_request));

                    // Set sent time
                    viewHolder.statusText.setText(contractItem.getSentTime());
                } else if (contractItem.getMaintenanceType().equals("0")) {
                    // Type "0" splits on employee id: a non-empty id shows the assigned employee,
                    // an empty id falls to the else branch for cancel mode, and null passes this
                    // test but fails the inner one, so no view is touched. For example id "" gives
                    // cancel mode and id "E1" gives employee mode.
                    if (contractItem.getEmployeeId() == null || !contractItem.getEmployeeId().isEmpty()) {
                        if (contractItem.getEmployeeId() != null) {
                            viewHolder.statusImage.setVisibility(View.GONE);
                            viewHolder.nameText.setVisibility(View.GONE);
                            viewHolder.timeText.setVisibility(View.GONE);
                            viewHolder.statusText.setVisibility(View.GONE);
                            viewHolder.employeeAvatarImage.setVisibility(View.VISIBLE);
                            viewHolder.employeeTitleText.setVisibility(View.VISIBLE);
                            viewHolder.employeeNameText.setVisibility(View.VISIBLE);
                            viewHolder.employeePhoneText.setVisibility(View.VISIBLE);

                            // Handle view for have employee
                            viewHolder.actionImage.setImageResource(R.mipmap.ic_contact_large_no_background);
                            viewHolder.actionText.setText(context.getString(R.string.call_employee));
                            viewHolder.employeeNameText.setText(contractItem.getEmployeeName());
                            viewHolder.employeePhoneText.setText(contractItem.getEmployeePhone());

                            // getEmployeeAvatarUrl is expected to be non-null here; an empty URL
                            // loads the bundled worker image directly, and a URL that fails to
                            // load also falls back to that image.
                            if (!contractItem.getEmployeeAvatarUrl().isEmpty()) {
                                // fit() waits for the avatar view's measured size and scales the
                                // image to it.
                                Picasso.with(context).load(contractItem.getEmployeeAvatarUrl())
                                        .error(R.mipmap.worker)
                                        .fit()
                                        .into(viewHolder.employeeAvatarImage);
                            } else {
                                Picasso.with(context).load(R.mipmap.worker)
                                        .error(R.mipmap.worker)
                                        .fit()
                                        .into(viewHolder.employeeAvatarImage);
                            }

                            // An empty phone hides the action row, so the click that sends the
                            // employee phone cannot happen without a number.
                            if (contractItem.getEmployeePhone().isEmpty()) {
                                viewHolder.actionLayout.setVisibility(View.GONE);
                            } else {
                                viewHolder.actionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Cancel mode shows the status badge, name, time, status and send time,
                        // and hides every employee view.
                        viewHolder.statusImage.setVisibility(View.VISIBLE);
                        viewHolder.nameText.setVisibility(View.VISIBLE);
                        viewHolder.timeText.setVisibility(View.VISIBLE);
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.timeSendText.setVisibility(View.VISIBLE);
                        viewHolder.employeeAvatarImage.setVisibility(View.GONE);
                        viewHolder.employeeTitleText.setVisibility(View.GONE);
                        viewHolder.employeeNameText.setVisibility(View.GONE);
                        viewHolder.employeePhoneText.setVisibility(View.GONE);

                        // Handle view for cancel maintenance
                        viewHolder.actionImage.setImageResource(R.mipmap.ic_cancel_report);
                        // The action row now reads as cancel; its click sends the maintenance id
                        // with action type 5.
                        viewHolder.actionText.setText(context.getString(R.string.cancel_request));

                        // Set time for cancel mode
                        viewHolder.timeSendText.setText(contractItem.getCancelTime());

                        // The status badge background can come inflated as any of these drawable
                        // kinds, so each is tinted in its own way; Color.parseColor throws on a
                        // malformed or null color string. mutate() keeps the colour to this badge.
                        Drawable background = viewHolder.statusImage.getBackground().mutate();
                        // A background of any other drawable kind keeps its inflated colour.
                        if (background instanceof ShapeDrawable) {
                            // cast to 'ShapeDrawable'
                            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
                            shapeDrawable.getPaint().setColor(Color.parseColor(contractItem.getStatusColor()));
                        } else if (background instanceof GradientDrawable) {
                            // cast to 'GradientDrawable'
                            GradientDrawable gradientDrawable = (GradientDrawable) background;
                            gradientDrawable.setColor(Color.parseColor(contractItem.getStatusColor()));
                        } else if (background instanceof ColorDrawable) {
                            ColorDrawable colorDrawable = (ColorDrawable) background;
                            colorDrawable.setColor(Color.parseColor(contractItem.getStatusColor()));
                        }
                    }
                }
            } else {
                // Not ready changes only the spinner and the action row, so texts and images from
                // any earlier bind stay as they were.
                viewHolder.loadingProgress.setVisibility(View.VISIBLE);
                viewHolder.actionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so the list must not change between notify calls.
        return items.size();
    }

    /**
     * Holder for type 0: it binds nothing and registers no click listener.
     */
    public class BlankViewHolder extends RecyclerView.ViewHolder {

        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for type 2; three child views share this one listener and onClick tells them apart by
     * view id.
     */
    public class EpgContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView hotlineText;
        public TextView payLocationText;
        public LinearLayout contactActionLayout;

        public ConstraintLayout contactLayout;

        public EpgContactViewHolder(View itemView) {
            super(itemView);
            hotlineText = itemView.findViewById(R.id.txtHotlineNumber);
            payLocationText = itemView.findViewById(R.id.txtPayLocation);
            contactLayout = itemView.findViewById(R.id.layoutContact);
            contactActionLayout = itemView.findViewById(R.id.layoutContactAction);

            // The findViewById results are used without a null check, so the layout must contain
            // all three ids.
            hotlineText.setOnClickListener(this);
            contactLayout.setOnClickListener(this);
            contactActionLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A switch on resource ids compiles only while R ids are constant fields, as they are
            // in an application module.
            switch (view.getId()) {
                // The hotline text and the contact action row send identical bundles: the item's
                // hotline under PHONE_NUMBER with action type 30.
                case R.id.txtHotlineNumber: {
                    if (listener != null) {
                        if (getItemId() != RecyclerView.NO_POSITION) {
                            // The long id is narrowed to int and used as the list index, the
                            // position that getItemId returned when bound.
                            ContractItem contractItem = items.get((int) getItemId());

                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.BundleKeys.PHONE_NUMBER, contractItem.getHotline());
                            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 30);

                            listener.onAction(bundle);
                        }
                    }
                    break;
                }
                case R.id.layoutContactAction: {
                    if (listener != null) {
                        if (getItemId() != RecyclerView.NO_POSITION) {
                            ContractItem contractItem = items.get((int) getItemId());

                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.BundleKeys.PHONE_NUMBER, contractItem.getHotline());
                            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 30);

                            listener.onAction(bundle);
                        }
                    }
                    break;
                }
                // The contact layout sends action type 11 with no item data, so it needs no
                // position check or list lookup.
                case R.id.layoutContact: {
                    if (listener != null) {
                        // User selected contact
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 11);

                        listener.onAction(bundle);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Holder for type 3; both the root and the action row get this listener, but onClick handles
     * only the action row's id.
     */
    public class ModemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView trafficTitleText;
        public TextView trafficDetailText;
        public LinearLayout actionLayout;

        public ConstraintLayout rootLayout;
        public ImageView resetImage;
        public TextView offlineWaitingText;
        public TextView offlineRestartingText;
        public ProgressBar loadingProgress;

        public ModemViewHolder(View itemView) {
            super(itemView);
            trafficTitleText = itemView.findViewById(R.id.txtTrafficTitle);
            trafficDetailText = itemView.findViewById(R.id.txtTrafficDetail);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            resetImage = itemView.findViewById(R.id.imgViewReset);
            offlineWaitingText = itemView.findViewById(R.id.txtModemOfflineWaiting);
            offlineRestartingText = itemView.findViewById(R.id.txtModemOfflineRestarting);
            loadingProgress = itemView.findViewById(R.id.progressBarLoadingModem);
            actionLayout = itemView.findViewById(R.id.layoutModemAction);


            rootLayout.setOnClickListener(this);
            actionLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutModemAction: {
                    if (listener != null) {
                        if (getItemId() != RecyclerView.NO_POSITION) {
                            // Turns the long id into an int through its decimal string, giving the
                            // same index the other holders get by casting.
                            ContractItem modemItem = items.get(Integer.parseInt("" + getItemId()));

                            Bundle bundle = new Bundle();
                            // Action type 27 is sent with no other keys in the bundle.
                            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 27);
                            listener.onAction(bundle);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Holder for type 4; the card and its action row behave the same on click.
     */
    public class ChargeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public TextView contentText;
        public TextView monthText;
        public TextView thanksText;
        public ConstraintLayout rootLayout;
        public ImageView paidImage;
        public ProgressBar loadingProgress;
        public LinearLayout actionLayout;

        public ChargeViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtBillingTitle);
            contentText = itemView.findViewById(R.id.txtBillingContent);
            monthText = itemView.findViewById(R.id.txtBillingMonth);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            paidImage = itemView.findViewById(R.id.imgViewPaid);
            thanksText = itemView.findViewById(R.id.txtThanksToPaid);
            loadingProgress = itemView.findViewById(R.id.progressBarLoadingBilling);
            actionLayout = itemView.findViewById(R.id.layoutChargeAction);


            rootLayout.setOnClickListener(this);
            actionLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Falling through makes a tap on the card and a tap on the action row send the
                // same bundle.
                case R.id.layoutChargeAction:
                case R.id.rootLayout: {
                    if (listener != null) {
                        if (getItemId() != RecyclerView.NO_POSITION) {
                            ContractItem chargeItem = items.get((int) getItemId());
                            // Go to payment
                            if (chargeItem.isReady()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 3);

                                listener.onAction(bundle);
                            } else {
                                // Uses the UiUtils custom toast, while the maintenance holder
                                // shows the same message with a plain Toast.
                                UiUtils.showCustomToastShort(context, context.getString(R.string.snack_bar_message_wait_time));
                            }

                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Holder for type 6; binding shows and hides many of these views depending on the maintenance
     * mode.
     */
    public class MaintenanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public TextView nameText;
        public TextView statusText;
        public TextView timeText;
        public TextView actionText;
        public TextView ratingText;
        public TextView employeeTitleText;
        public TextView employeeNameText;
        public TextView employeePhoneText;
        public TextView timeSendText;
        public ImageView employeeAvatarImage;
        public ConstraintLayout rootLayout;
        public ImageView actionImage;
        public ImageView statusImage;
        public ProgressBar loadingProgress;
        public LinearLayout actionLayout;

        public MaintenanceViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtMaintenanceServiceTitle);    // Title
            statusText = itemView.findViewById(R.id.txtMaintenanceServiceStatus);   // Status
            nameText = itemView.findViewById(R.id.txtMaintenanceServiceName);     // Content
            timeText = itemView.findViewById(R.id.txtMaintenanceServiceTime);     // Time
            actionText = itemView.findViewById(R.id.txtActionMaintenance);          // Send maintenance
            ratingText = itemView.findViewById(R.id.txtCreateRating);               // Rating
            timeSendText = itemView.findViewById(R.id.txtMaintenanceServiceTimeSend); // Time
            employeeTitleText = itemView.findViewById(R.id.txtEmployeeMaintenanceTitle);
            employeeNameText = itemView.findViewById(R.id.txtEmployeeMaintenanceName);    // Employee name
            employeePhoneText = itemView.findViewById(R.id.txtEmployeeMaintenancePhone);   // Employee phone

            actionImage = itemView.findViewById(R.id.imgViewActionMaintenance);
            statusImage = itemView.findViewById(R.id.imgViewMaintenanceStatus);
            employeeAvatarImage = itemView.findViewById(R.id.imgViewEmployeeAvatar);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            loadingProgress = itemView.findViewById(R.id.progressBarLoadingMaintenance);
            actionLayout = itemView.findViewById(R.id.layoutMaintenanceAction);

            rootLayout.setOnClickListener(this);
            actionLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rootLayout: {
                    if (listener != null) {
                        if (getItemId() != RecyclerView.NO_POSITION) {
                            ContractItem maintenanceItem = items.get((int) getItemId());
                            if (maintenanceItem.isReady()) {
                                Bundle bundle = new Bundle();
                                // A card tap on a ready item sends action type 6 with no extra
                                // data.
                                bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 6);
                                listener.onAction(bundle);
                            } else {
                                Toast.makeText(context, context.getString(R.string.snack_bar_message_wait_time), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
                case R.id.layoutMaintenanceAction: {
                    if (getItemId() != RecyclerView.NO_POSITION) {
                        ContractItem maintenanceItem = items.get((int) getItemId());

                        if (maintenanceItem.isReady()) {
                            // The action row's meaning follows the mode chosen during binding:
                            // type "0" with an empty employee id sends the maintenance id with
                            // action 5, a non-empty id sends the employee phone with action 30,
                            // and any other type sends the maintenance id with action 45.
                            if (maintenanceItem.getMaintenanceType().equals("0")) {
                                // A null employee id is a no-op here, as it is when binding.
                                if (listener != null && maintenanceItem.getEmployeeId() != null) {
                                    Bundle bundle = new Bundle();
                                    // An empty id matches the cancel mode set up during binding.
                                    if (maintenanceItem.getEmployeeId().isEmpty()) {
                                        bundle.putString(Constants.BundleKeys.MAINTENANCE_ID, maintenanceItem.getMaintenanceId());
                                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 5);
                                    } else {
                                        bundle.putString(Constants.BundleKeys.PHONE_NUMBER, maintenanceItem.getEmployeePhone());
                                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 30);
                                    }

                                    listener.onAction(bundle);
                                }
                            } else {
                                // Every type other than "0" lands here, including "1", whose
                                // action row was set up as the send-request button.
                                Bundle bundle = new Bundle();

                                bundle.putString(Constants.BundleKeys.MAINTENANCE_ID, maintenanceItem.getMaintenanceId());
                                bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 45);
                                listener.onAction(bundle);
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.snack_bar_message_wait_time), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                }
            }
        }
    }
}
