/*
 * Shows NamedItem options as text rows, colors the one whose id equals selectedId blue, and
 * reports a tapped option to a BundleCallback. The whole row root, not just the text, takes the
 * click, and the handler reads the option back through the holder's item id, which getItemId sets
 * to the position. Highlighting comes only from the selectedId passed in; a click reports the
 * choice but leaves the colors as they were.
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
import com.alrebex.hiopennet.model.output.NamedItem;
import com.alrebex.hiopennet.util.Constants;

public class IdSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private NamedItem[] options;
    private BundleCallback listener;
    private Context context;
    /**
     * The initial empty string is always overwritten by the constructor, which may store null;
     * both null and empty mean nothing is highlighted.
     */
    private String selectedId = "";

    public IdSelectAdapter(NamedItem[] itemSelects, BundleCallback listener, Context context, String selectedId) {
        this.options = itemSelects;
        this.listener = listener;
        this.context = context;
        this.selectedId = selectedId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final IdItemHolder holder = (IdItemHolder) viewHolder;
        NamedItem itemSelect =  options[position];

        holder.titleText.setText(itemSelect.getName());

        if (selectedId == null || selectedId.isEmpty()) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
        } else {
            // The non-matching branch resets the color because a recycled holder may still be blue
            // from the row it showed before. Example: with selectedId "7", only the option whose
            // getId returns "7" is blue.
            if (selectedId.equals(options[position].getId())) {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            } else {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_item, viewGroup, false);

        return new IdItemHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class IdItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleText;
        public LinearLayout rootLayout;

        public IdItemHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.txtText);
            rootLayout = itemView.findViewById(R.id.lnRootview);
            // Listening on lnRootview makes the whole row clickable; the case label in onClick
            // must match this id.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lnRootview:
                    if (getItemId() != RecyclerView.NO_POSITION && listener != null) {
                        Bundle bundle = new Bundle();
                        // Action type 42 with the option's id and name under the NamedItem keys.
                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 42);

                        bundle.putString(Constants.BundleKeys.NAMED_ITEM_ID, options[(int) getItemId()].getId());
                        bundle.putString(Constants.BundleKeys.NAMED_ITEM_NAME, options[(int) getItemId()].getName());

                        listener.onAction(bundle);
                    }

                    break;
            }
        }
    }
}
