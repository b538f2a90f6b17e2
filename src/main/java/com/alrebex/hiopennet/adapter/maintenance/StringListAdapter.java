/*
 * Shows a list of plain strings as text rows, highlights the row equal to the selected value, and
 * reports a tapped string to a BundleCallback. Binding reads items by position and the click
 * handler reads the same list by the holder's item id, so the list must keep its order and size
 * while shown unless the adapter is notified.
 */
package com.alrebex.hiopennet.adapter.maintenance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.util.Constants;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> items;
    private Context context;
    private BundleCallback listener;
    /**
     * Null or empty means no row is highlighted; the adapter never updates it on a click.
     */
    private String selectedValue;

    public StringListAdapter(List<String> listSelects, Context context, String selectedValue,
                             BundleCallback listener) {
        this.context = context;
        this.selectedValue = selectedValue;
        this.listener = listener;
        items = listSelects;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final StringItemHolder holder = (StringItemHolder) viewHolder;
        String itemSelect =  items.get(position);

        holder.titleText.setText(itemSelect);

        if (selectedValue == null || selectedValue.isEmpty()) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
        } else {
            // Matching is by exact string equality called on the item, so list entries must not be
            // null. Example: with selectedValue "B" and items A, B, C, only the second row turns
            // blue.
            if (items.get(position).equals(selectedValue)) {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            } else {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_item, viewGroup, false);

        return new StringItemHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Maps position to itself, which is the index onClick reads back.
        return position;
    }

    public class StringItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleText;

        public StringItemHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.txtText);
            titleText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txtText:
                    if (getItemId() != RecyclerView.NO_POSITION && listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 35);

                        // The bundle holds action type 35 and the tapped string itself rather than
                        // its index.
                        bundle.putString(Constants.BundleKeys.SELECTED_STRING, items.get((int) getItemId()));

                        listener.onAction(bundle);
                    }

                    break;
            }
        }
    }
}
