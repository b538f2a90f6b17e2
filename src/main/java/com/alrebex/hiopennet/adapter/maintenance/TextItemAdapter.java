/*
 * Shows an array of DisplayInfo entries as tappable text rows. A row whose display text equals
 * selectedText is coloured blue and the others get the secondary colour. A tap sends the given
 * BundleCallback a bundle with action 38 and the tapped row's display text.
 */
package com.alrebex.hiopennet.adapter.maintenance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.DisplayInfo;
import com.alrebex.hiopennet.util.Constants;

public class TextItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DisplayInfo[] items;
    private Context context;
    private String selectedText;
    private BundleCallback listener;

    public TextItemAdapter(DisplayInfo[] input, Context context, String selectedText, BundleCallback callback) {
        this.context = context;
        this.selectedText = selectedText;
        this.listener = callback;
        items = input;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.textView.setText(items[position].getDisplay());
        // Every branch sets a colour because holders are recycled; otherwise a holder once shown
        // blue would keep that colour on a new row. With null or empty selectedText, no row is
        // highlighted.
        if (selectedText != null && !selectedText.isEmpty())
            if (items[position].getDisplay().equals(selectedText))
                itemHolder.textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlue));
            else
                itemHolder.textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.textColorSecondary));
        else
            itemHolder.textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.textColorSecondary));
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, and the holder's click handler turns it back into an
        // index into items.
        return position;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txtText);
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txtText:
                    // The holder's item id, when RecyclerView has assigned one, equals the row's
                    // position via getItemId above. Without an id (NO_ID) the tap is ignored, as
                    // it is when no listener was given.
                    if (getItemId() != RecyclerView.NO_ID) {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.ACTION, 38);
                            bundle.putString(Constants.BundleKeys.SELECTED_TEXT, items[(int) getItemId()].getDisplay());
                            listener.onAction(bundle);
                        }
                    }
                    break;
            }
        }
    }

}
