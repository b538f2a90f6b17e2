/*
 * Shows a list of text items, drawing selected items in blue and the rest in a light dark colour.
 * Each row is inflated fresh from the given layout and takes its text from the adapter's own copy
 * of the item list.
 */
package com.alrebex.hiopennet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alrebex.hiopennet.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableArrayAdapter extends ArrayAdapter<SelectableArrayAdapter.SelectableItem> {

    /**
     * Pairs a text with a selection flag; the one-argument constructor starts the item unselected.
     */
    public static class SelectableItem {
        private boolean selected;

        public SelectableItem(String text){
            selected = false;//make selected false by default
            this.setText(text);//set the text
        }

        public SelectableItem(String text, boolean selected){
            this.setText(text);
            this.setSelected(selected);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        private String text;
        public String getText() {
            return text;
        }

        public void setText(String text){
            this.text = text;
        }
    }

    private Context context;
    private int layoutResId;
    private ArrayList<SelectableItem> items;
    private LayoutInflater inflater;

    class ItemHolder {
        TextView titleView;
    }

    private ItemHolder holder;

    public SelectableArrayAdapter(Context context, int layoutResourceId, List<SelectableItem> items) {
        super(context,layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        // Because this is a copy, later changes to the caller's list or through the base
        // ArrayAdapter do not reach getView, while the base class still counts rows from the list
        // passed to super.
        this.items = new ArrayList<>(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused: every call inflates a new row and a new ItemHolder, and this
        // method sets the tag but never reads it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutResId, null);
        holder = new ItemHolder();
        //Bind data for the row views.
        holder.titleView = v.findViewById(R.id.tvTitle);

        v.setTag(holder);

        holder.titleView.setText(items.get(position).getText());

        if (items.get(position).isSelected()){

            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.text_color_blue));
        }
        else {
            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.text_light_dark));
        }

        return v;
    }
}
