/*
 * Lists OfficeLocation search results in a RecyclerView with two row layouts. The layout for each
 * item is picked from the int its getDistance returns: 1 gives a location row and 2 gives a
 * history row. Both holder types fill an address and hide their divider on the first row. A tap
 * reads the item through getItemId and, unless that is NO_ID, sends SELECT_LOCATION through the
 * BundleCallback. The latitude, longitude and address are sent as strings.
 */
package com.alrebex.hiopennet.adapter2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.OfficeLocation;
import com.alrebex.hiopennet.util.Constants;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<OfficeLocation> items;
    private BundleCallback listener;

    /**
     * Keeps the caller's list itself rather than a copy, so changes made to it show up once the
     * adapter is notified.
     */
    public SearchResultAdapter(Context context, ArrayList<OfficeLocation> items,
                               BundleCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.inflater = LayoutInflater.from(parent.getContext());
        View view;
        // A view type other than 1 or 2 gets no holder, and null is returned.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_search_location, parent, false);
            return new LocationViewHolder(view);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.item_search_location_history, parent, false);
            return new HistoryViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own view type, so each cast matches the holder class that
        // onCreateViewHolder built for that type.
        if (holder.getItemViewType() == 1) {
            ((LocationViewHolder) holder).addressView.setText(items.get(position).getAddress());
            // The divider may be missing from the layout, hence the null check; when present it is
            // hidden on row 0 and shown on every later row. It is reset on each bind because
            // holders are recycled.
            if (((LocationViewHolder) holder).lineView != null) {
                if (position == 0) ((LocationViewHolder) holder).lineView.setVisibility(View.GONE);
                else ((LocationViewHolder) holder).lineView.setVisibility(View.VISIBLE);
            }
        } else if (holder.getItemViewType() == 2) {
            ((HistoryViewHolder) holder).addressView.setText(items.get(position).getAddress());
            if (((HistoryViewHolder) holder).lineView != null) {
                if (position == 0) ((HistoryViewHolder) holder).lineView.setVisibility(View.GONE);
                else ((HistoryViewHolder) holder).lineView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from each item's distance value, so only items whose value
        // is 1 or 2 get a row.
        return items.get(position).getDistance();
    }

    // the item id is the position, used by the holders to find their item
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Logs the list size at error level on every call.
        Log.e("ResultSearchAdapter", "item count: " + items.size());
        return items.size();
    }

    /**
     * The row for a history entry; its click handler is set once when the holder is built and
     * reads the item at tap time.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView addressView;
        public View lineView;

        public HistoryViewHolder(View view) {
            super(view);
            addressView = view.findViewById(R.id.address);
            lineView = view.findViewById(R.id.line);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while getItemId reports NO_ID; otherwise the id, which the
                    // adapter's getItemId sets equal to the position, is cast to int to index the
                    // list.
                    if (getItemId() != RecyclerView.NO_ID) {
                        //get address selected
                        String latitude = items.get((int) getItemId()).getLatitude();
                        String longitude = items.get((int) getItemId()).getLongitude();
                        String address = items.get((int) getItemId()).getAddress();
                        //call interface
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            // The coordinates go out as the strings stored on the item, whereas
                            // the office adapters parse them to doubles.
                            bundle.putInt(Constants.ActionKeys.KEY_ACTION, Constants.ActionKeys.SELECT_LOCATION);
                            bundle.putString(Constants.BundleKeys.LATITUDE, latitude);
                            bundle.putString(Constants.BundleKeys.LONGITUDE, longitude);
                            bundle.putString(Constants.BundleKeys.ADDRESS, address);
                            listener.onAction(bundle);
                        }
                    }
                }
            });
        }
    }

    /**
     * The row for a live search result; it matches HistoryViewHolder in view ids and tap handling,
     * and differs only in which layout was inflated for it.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {

        public TextView addressView;
        public View lineView;

        public LocationViewHolder(View view) {
            super(view);
            addressView = view.findViewById(R.id.address);
            lineView = view.findViewById(R.id.line);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemId() != RecyclerView.NO_ID) {
                        //get address selected
                        String latitude = items.get((int) getItemId()).getLatitude();
                        String longitude = items.get((int) getItemId()).getLongitude();
                        String address = items.get((int) getItemId()).getAddress();
                        //call interface
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.KEY_ACTION, Constants.ActionKeys.SELECT_LOCATION);
                            bundle.putString(Constants.BundleKeys.LATITUDE, latitude);
                            bundle.putString(Constants.BundleKeys.LONGITUDE, longitude);
                            bundle.putString(Constants.BundleKeys.ADDRESS, address);
                            listener.onAction(bundle);
                        }
                    }
                }
            });
        }
    }
}
