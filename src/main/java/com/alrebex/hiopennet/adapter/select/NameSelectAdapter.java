/*
 * Shows IdNameRef options as text rows, highlights the one whose id equals the value passed in,
 * and reports a tapped row to a BundleCallback under its own action type and keys. Bind reads
 * items by position, the whole row root takes clicks, and the handler reads the option back
 * through the holder's item id. The stored value is only read, so the highlighted row does not
 * move when another row is tapped.
 */
package com.alrebex.hiopennet.adapter.select;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.IdNameRef;
import com.alrebex.hiopennet.util.Constants;

public class NameSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private IdNameRef[] items;
    private BundleCallback listener;
    private Context context;
    /**
     * Replaced by the constructor argument, which may be null; null and empty both leave every row
     * in the secondary color.
     */
    private String selectedValue = "";

    public NameSelectAdapter(IdNameRef[] itemSelects, BundleCallback listener, Context context, String value) {
        this.items = itemSelects;
        this.listener = listener;
        this.context = context;
        selectedValue = value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final NameItemHolder holder = (NameItemHolder) viewHolder;
        // The position indexes the array directly, so the array must not be replaced or shrunk
        // without notifying the adapter.
        IdNameRef itemSelect =  items[position];

        holder.titleText.setText(itemSelect.getName());

        if (selectedValue == null || selectedValue.isEmpty()) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
        } else {
            // Comparison calls equals on the selected value, so an option with a null id simply
            // does not match. Both branches set a color so a recycled row never keeps a stale
            // blue.
            if (selectedValue.equals(items[position].getId())) {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            } else {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_item, viewGroup, false);

        return new NameItemHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as item id, and onClick uses it as the array index.
        return position;
    }

    public class NameItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleText;
        public LinearLayout rootLayout;

        public NameItemHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.txtText);
            rootLayout = itemView.findViewById(R.id.lnRootview);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lnRootview:
                    if (getItemId() != RecyclerView.NO_POSITION && listener != null) {
                        Bundle bundle = new Bundle();
                        // Action type 43 with the option's id and name under the IdNameRef keys,
                        // so the listener can tell this list apart from the NamedItem one.
                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 43);

                        bundle.putString(Constants.BundleKeys.ID_NAME_REF_ID, items[(int) getItemId()].getId());
                        bundle.putString(Constants.BundleKeys.ID_NAME_REF_NAME, items[(int) getItemId()].getName());

                        listener.onAction(bundle);
                    }

                    break;
            }
        }
    }
}
