/*
 * Renders a modem detail screen as a RecyclerView list of AccountInfo records. Each record's page
 * index picks one of four card layouts: blank, modem, WiFi, or connected devices. A page size of 1
 * puts that card into a loading state where only its progress bar shows. AccountInfo fields are
 * reused as display slots, such as nickname as the IP address and description and note as device
 * counts. Button taps are not acted on here: each holder builds a Bundle holding only an integer
 * action code and hands it to the shared BundleCallback, while the connected-devices card switches
 * between its LAN and WiFi device lists by itself.
 */
package com.alrebex.hiopennet.adapter3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.account.AccountInfo;
import com.alrebex.hiopennet.model.output.DeviceInfo;
import com.alrebex.hiopennet.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ModemDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; they must match the values AccountInfo.getPageIndex returns, because
     * getItemViewType passes that index straight through as the type.
     */
    public static int TYPE_BLANK = 0;
    public static int TYPE_MODEM = 1;
    public static int TYPE_WIFI = 2;
    public static int TYPE_WIFI_CONNECT = 3;
    /**
     * Kept by reference from the constructor; the holders index into it with their item id at
     * click time, so it must stay in step with what the list shows.
     */
    private List<AccountInfo> items;
    private Context context;
    /**
     * May be null; every click path that calls it checks for null first.
     */
    private BundleCallback listener;

    public ModemDetailAdapter(List<AccountInfo> items, Context context, BundleCallback listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same item decides the card kind through its page index and, through its page size,
        // whether the card is loading or filled.
        AccountInfo item = items.get(position);
        if (holder.getItemViewType() == TYPE_MODEM) {
            ModemDetailHolder modemHolder = (ModemDetailHolder) holder;
            // A page size of 1 marks the modem data as still loading: only the spinner shows, and
            // the reboot and traffic-detail buttons are hidden so they cannot be tapped.
            if (item.getPageSize() == 1) {
                modemHolder.progressBar.setVisibility(View.VISIBLE);
                modemHolder.rebootLayout.setVisibility(View.GONE);
                modemHolder.trafficDetailLayout.setVisibility(View.GONE);
            } else {
                modemHolder.progressBar.setVisibility(View.GONE);
                modemHolder.rebootLayout.setVisibility(View.VISIBLE);
                modemHolder.trafficDetailLayout.setVisibility(View.VISIBLE);
                // The id must be non-null here because equals is called on it directly.
                String id = item.getId();
                String information = "";
                if (id.equals("") || (item.getNickname() == null) || item.getNickname().isEmpty()) {
                    if (!(item.getNickname() == null) && !item.getNickname().isEmpty()) {
                        information = "IP: " + item.getNickname();
                    }
                } else {
                    information = id + " - IP: " + item.getNickname();
                }
                modemHolder.informationView.setText(information);
                modemHolder.statusView.setText(item.getStatus());
                // Address and city carry the upload and download values, joined as "address /
                // city"; zip code and country fill the traffic title and value.
                modemHolder.uploadDownloadView.setText(item.getAddress() + " / " + item.getCity());
                modemHolder.trafficTitleView.setText(item.getZipCode());
                modemHolder.trafficView.setText(item.getCountry());
                // A null email hides the type row, its title and the modem image together; an
                // empty string still shows all three.
                if (!(item.getEmail() == null)) {
                    modemHolder.typeView.setText(item.getEmail());
                    modemHolder.typeView.setVisibility(View.VISIBLE);
                    modemHolder.typeTitleView.setVisibility(View.VISIBLE);
                    modemHolder.imageView.setVisibility(View.VISIBLE);
                } else {
                    modemHolder.typeView.setVisibility(View.GONE);
                    modemHolder.typeTitleView.setVisibility(View.GONE);
                    modemHolder.imageView.setVisibility(View.GONE);
                }
            }

        } else if (holder.getItemViewType() == TYPE_WIFI) {
            WifiHolder wifiHolder = (WifiHolder) holder;
            // Same loading rule as the modem card: page size 1 hides every WiFi control and shows
            // only the spinner.
            if (item.getPageSize() == 1) {
                wifiHolder.progressBar.setVisibility(View.VISIBLE);
                wifiHolder.actionIcon.setVisibility(View.GONE);
                wifiHolder.passwordIcon.setVisibility(View.GONE);
                wifiHolder.actionText.setVisibility(View.GONE);
                wifiHolder.passwordText.setVisibility(View.GONE);
                wifiHolder.statusView.setVisibility(View.GONE);
                wifiHolder.editNameLayout.setVisibility(View.GONE);
            } else {
                wifiHolder.progressBar.setVisibility(View.GONE);
                wifiHolder.actionIcon.setVisibility(View.VISIBLE);
                wifiHolder.passwordIcon.setVisibility(View.VISIBLE);
                wifiHolder.actionText.setVisibility(View.VISIBLE);
                wifiHolder.passwordText.setVisibility(View.VISIBLE);
                wifiHolder.statusView.setVisibility(View.VISIBLE);
                wifiHolder.editNameLayout.setVisibility(View.VISIBLE);
                // The type field holds the network name shown on the card.
                wifiHolder.nameView.setText(item.getType());
                // Only the exact status "1" counts as on; any other value shows the off state and
                // the turn-on action. The status must be non-null.
                if (item.getStatus().equals("1")) {
                    wifiHolder.statusView.setText(context.getString(R.string.status_on));
                    wifiHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                    wifiHolder.actionIcon.setImageResource(R.mipmap.ic_turn_off_wifi_large);
                    wifiHolder.actionText.setText(context.getString(R.string.turnoff_wifi));
                } else {
                    wifiHolder.statusView.setText(context.getString(R.string.status_off));
                    wifiHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                    wifiHolder.actionIcon.setImageResource(R.mipmap.ic_turn_on_wifi_large);
                    wifiHolder.actionText.setText(context.getString(R.string.turnon_wifi));
                }
            }

        } else if (holder.getItemViewType() == TYPE_WIFI_CONNECT) {
            WifiConnectHolder connectHolder = (WifiConnectHolder) holder;
            // Page size 1 hides both count tabs. The device container is left as it was.
            if (item.getPageSize() == 1) {
                //show progress
                connectHolder.progressBar.setVisibility(View.VISIBLE);
                connectHolder.lanCountView.setVisibility(View.GONE);
                connectHolder.wifiCountView.setVisibility(View.GONE);
            } else {
                connectHolder.progressBar.setVisibility(View.GONE);
                connectHolder.lanCountView.setVisibility(View.VISIBLE);
                connectHolder.wifiCountView.setVisibility(View.VISIBLE);
                // Description and note carry the LAN and WiFi counts for this card. A null value
                // is shown as the text "null".
                connectHolder.lanCountView.setText("LAN (" + item.getDescription() + ")");
                connectHolder.wifiCountView.setText("WiFi (" + item.getNote() + ")");
                // Binding always lists the LAN devices; the WiFi list appears only after a tap on
                // the WiFi count. A null device skips the rebuild, so rows from an earlier binding
                // of this holder stay in the container.
                if (item.getDevice() != null) {
                    connectHolder.addDeviceViews(item.getDevice().getDevicesLan());
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any code other than the four known ones falls through to the blank layout at the end, so
        // an unexpected page index still yields a holder.
        if (viewType == TYPE_BLANK) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contract_blank_item, viewGroup, false);
            return new BlankHolder(view);
        } else if (viewType == TYPE_MODEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.modem_detail_item, viewGroup, false);
            return new ModemDetailHolder(view);
        } else if (viewType == TYPE_WIFI) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wifi_item, viewGroup, false);
            return new WifiHolder(view);
        } else if (viewType == TYPE_WIFI_CONNECT) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wifi_connect_item, viewGroup, false);
            return new WifiConnectHolder(view);

        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contract_blank_item, viewGroup, false);
        return new BlankHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The page index is used unchanged as the view type, so it must be one of the TYPE_ codes
        // to get a real card.
        return items.get(position).getPageIndex();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the holders cast their item id back to int to index
        // items.
        return position;
    }


    /**
     * Holds the modem card's views and turns its two button taps into action bundles.
     */
    public class ModemDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //internet
        public TextView informationView, statusView, uploadDownloadView;
        //type
        public TextView typeView, typeTitleView;
        //traffic
        public TextView trafficView, trafficTitleView;
        public LinearLayout trafficDetailLayout;
        //type image
        public ImageView imageView;
        //button reboot modem
        public LinearLayout rebootLayout;
        public ProgressBar progressBar;

        public ModemDetailHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBarLoadingModem);
            informationView = itemView.findViewById(R.id.txtModemInformationContent);
            statusView = itemView.findViewById(R.id.txtModemStatusContent);
            typeView = itemView.findViewById(R.id.txtModemTypeContent);
            typeTitleView = itemView.findViewById(R.id.txtModemTypeTitle);
            imageView = itemView.findViewById(R.id.imgViewModem);
            trafficView = itemView.findViewById(R.id.txtModemTrafficContent);
            uploadDownloadView = itemView.findViewById(R.id.txtModemUploadDownloadContent);
            rebootLayout = itemView.findViewById(R.id.btnRebootModem);
            trafficTitleView = itemView.findViewById(R.id.txtModemTrafficTitle);
            trafficDetailLayout = itemView.findViewById(R.id.btnViewTrafficDetail);

            // Both buttons share this holder's onClick, which tells them apart by view id.
            rebootLayout.setOnClickListener(this);
            trafficDetailLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnRebootModem:
                    if (listener != null) {
                        // The bundle carries only the action code and no position or item data.
                        Bundle bundle = new Bundle();
                        // reboot modem
                        bundle.putInt(Constants.ActionKeys.ACTION, 16);
                        listener.onAction(bundle);
                    }
                    break;
                case R.id.btnViewTrafficDetail:
                    // Unlike reboot, this action also requires the holder to have an item id.
                    if (listener != null && getItemId() != RecyclerView.NO_ID) {
                        Bundle bundle = new Bundle();
                        // view traffic detail
                        bundle.putInt(Constants.ActionKeys.ACTION, 27);
                        listener.onAction(bundle);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the WiFi card's views; its three tappable views share one onClick.
     */
    public class WifiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView, actionText, statusView, passwordText;
        public ImageView actionIcon, passwordIcon;
        public LinearLayout editNameLayout;
        public ProgressBar progressBar;

        public WifiHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBarLoadingWifi);
            nameView = itemView.findViewById(R.id.txtWifiName);
            statusView = itemView.findViewById(R.id.txtWifiStatus);
            actionIcon = itemView.findViewById(R.id.btnWifiAction);
            actionText = itemView.findViewById(R.id.txtWifiAction);
            passwordIcon = itemView.findViewById(R.id.btnChangeWifiPassword);
            passwordText = itemView.findViewById(R.id.txtChangeWifiPassword);
            editNameLayout = itemView.findViewById(R.id.btnEditWifiName);

            // The password text and the name view get no listener, so only the icon and the edit
            // layout react.
            actionIcon.setOnClickListener(this);
            editNameLayout.setOnClickListener(this);
            passwordIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnWifiAction:
                    if (getItemId() != RecyclerView.NO_ID && listener != null) {
                        Bundle bundle = new Bundle();
                        // The status is read from the list at click time: "1" sends the off code
                        // and anything else the on code, matching the icon chosen when the card
                        // was bound.
                        if (items.get((int) getItemId()).getStatus().equals("1")) {
                            // turn wifi off
                            bundle.putInt(Constants.ActionKeys.ACTION, 21);
                        } else {
                            // turn wifi on
                            bundle.putInt(Constants.ActionKeys.ACTION, 22);
                        }
                        listener.onAction(bundle);
                    }
                    break;
                case R.id.btnEditWifiName:
                    if (getItemId() != RecyclerView.NO_ID && listener != null) {
                        Bundle bundle = new Bundle();
                        // edit wifi name
                        bundle.putInt(Constants.ActionKeys.ACTION, 25);
                        listener.onAction(bundle);
                    }
                    break;
                case R.id.btnChangeWifiPassword:
                    if (getItemId() != RecyclerView.NO_ID && listener != null) {
                        Bundle bundle = new Bundle();
                        // change wifi password
                        bundle.putInt(Constants.ActionKeys.ACTION, 26);
                        listener.onAction(bundle);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the connected-devices card, whose two count views act as tabs selecting which device
     * list fills the container.
     */
    public class WifiConnectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView lanCountView, wifiCountView;
        public LinearLayout deviceContainer;
        public ProgressBar progressBar;

        public WifiConnectHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBarLoadingWifiConnect);
            lanCountView = itemView.findViewById(R.id.txtCountLanConnected);
            wifiCountView = itemView.findViewById(R.id.txtCountWifiConnected);
            deviceContainer = itemView.findViewById(R.id.layoutContainDeviceConnect);

            lanCountView.setOnClickListener(this);
            wifiCountView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtCountLanConnected:
                    Log.e("ModemDetailAdapter", "item id: " + getItemId());
                    // The LAN tab is highlighted and the WiFi tab cleared before the container is
                    // rebuilt from the LAN devices.
                    lanCountView.setBackground(ContextCompat.getDrawable(context, R.drawable.bgr_round_blue));
                    wifiCountView.setBackground(null);
                    lanCountView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    wifiCountView.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
                    if (items.get((int) getItemId()).getDevice() != null) {
                        addDeviceViews(items.get((int) getItemId()).getDevice().getDevicesLan());
                    }
                    break;
                case R.id.txtCountWifiConnected:
                    // The WiFi path runs only when the holder has an item id.
                    if (getItemId() != RecyclerView.NO_ID) {
                        Log.e("ModemDetailAdapter", "item id: " + getItemId());
                        // Mirror of the LAN case: the WiFi tab gets the blue background and white
                        // text, the LAN tab returns to the secondary text color.
                        wifiCountView.setBackground(ContextCompat.getDrawable(context, R.drawable.bgr_round_blue));
                        lanCountView.setBackground(null);
                        wifiCountView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        lanCountView.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
                        if (items.get((int) getItemId()).getDevice() != null) {
                            addDeviceViews(items.get((int) getItemId()).getDevice().getDevicesWifi());
                        }
                    }
                    break;
            }
        }

        /**
         * Replaces the container's contents: it clears all rows first, so repeated calls never
         * stack lists, then inflates one item_device row per entry in list order. An empty list
         * leaves the container empty; the list must not be null, since size is called on it.
         */
        private void addDeviceViews(ArrayList<DeviceInfo> deviceItems) {
            deviceContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < deviceItems.size(); i++) {
                DeviceInfo deviceItem = deviceItems.get(i);
                // Inflated without a parent, then attached to the container with addView at the
                // end of the loop.
                ConstraintLayout constraintLayout = (ConstraintLayout) inflater.inflate(R.layout.item_device, null);
                TextView nameView = constraintLayout.findViewById(R.id.txtDeviceName);
                TextView ipAddressView = constraintLayout.findViewById(R.id.txtIpAddress);
                TextView macAddressView = constraintLayout.findViewById(R.id.txtMacAddress);
                ImageView imgViewDevice = constraintLayout.findViewById(R.id.imgViewDevice);
                nameView.setText(deviceItem.getHostName());
                ipAddressView.setText("IP address: " + deviceItem.getIpAddress());
                macAddressView.setText("Mac: " + deviceItem.getMacAddress());
                // Type "Computer" gets the PC icon, "SmartTV" the TV icon, and any other value
                // falls back to the phone icon; the type must be non-null since equals is called
                // on it.
                if (deviceItem.getType().equals("Computer")) {
                    imgViewDevice.setImageResource(R.mipmap.ic_pc);
                } else if (deviceItem.getType().equals("SmartTV")) {
                    imgViewDevice.setImageResource(R.mipmap.ic_smart_tv);
                } else {
                    imgViewDevice.setImageResource(R.mipmap.ic_smart_phone);
                }


                deviceContainer.addView(constraintLayout);
            }
        }
    }


    /**
     * Holder for the blank layout, which has no bound data and no clicks.
     */
    public class BlankHolder extends RecyclerView.ViewHolder {

        public BlankHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
