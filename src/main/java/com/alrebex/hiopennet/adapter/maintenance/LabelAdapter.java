/*
 * Shows an array of CodeName options as a text list, highlights the one whose id equals the given
 * selected id, and reports a tapped row to a BundleCallback. onCreateViewHolder inflates the
 * shared text_item row, onBindViewHolder sets its text and color from items, and the holder's
 * click handler looks the item up again by its item id to build the bundle. The adapter never
 * changes the selection itself; whatever handles the callback decides what to do with the chosen
 * option.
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
import com.alrebex.hiopennet.model.output.CodeName;
import com.alrebex.hiopennet.util.Constants;

public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private CodeName[] items;
    private BundleCallback listener;
    private Context context;
    /**
     * Id of the highlighted option; the constructor replaces the initial empty string, and a null
     * or empty value means no row is highlighted.
     */
    private String selectedValue = "";

    public LabelAdapter(CodeName[] options, String selectedId, BundleCallback listener, Context context) {
        this.items = options;
        this.listener = listener;
        selectedValue = selectedId;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final LabelItemHolder holder = (LabelItemHolder) viewHolder;
        CodeName itemSelect =  items[position];

        holder.titleText.setText(itemSelect.getName());

        // With no selection every row uses the secondary color; the else branch must also reset
        // non-matching rows, because a recycled holder may still carry the blue of an earlier row.
        if (selectedValue == null || selectedValue.isEmpty()) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
        } else {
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

        return new LabelItemHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        // Maps each position to itself, so the holder's item id serves as the row's index into
        // items.
        return position;
    }

    public class LabelItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleText;

        public LabelItemHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.txtText);
            titleText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txtText:
                    // The item id is used as the array index; the bundle carries action type 33
                    // plus the clicked option's id and name, and the listener tells actions apart
                    // by that type.
                    if (getItemId() != RecyclerView.NO_POSITION && listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 33);

                        bundle.putString(Constants.BundleKeys.CODE_NAME_ID, items[(int) getItemId()].getId());
                        bundle.putString(Constants.BundleKeys.CODE_NAME_NAME, items[(int) getItemId()].getName());

                        listener.onAction(bundle);
                    }

                    break;
            }
        }
    }
}
