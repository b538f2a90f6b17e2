/*
 * Lists SelectableItem entries in a row layout given by the caller, showing each title and marking
 * the icon's selected state from the item's flag. getView reuses rows through an ItemViewHolder
 * stored in the view's tag.
 */
package com.alrebex.hiopennet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrebex.hiopennet.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter extends ArrayAdapter<SelectableListAdapter.SelectableItem> {

	/**
	 * Shared across calls and overwritten by every getView call; it only holds the holder for the
	 * row currently being bound.
	 */
	private ItemViewHolder holder;
	private LayoutInflater inflater;
	private ArrayList<SelectableItem> items;
	private Context context;
	private int layoutRes;

	public SelectableListAdapter(Context context, int resource, List<SelectableItem> items) {
		super(context, resource, items);
		this.context = context;
		this.layoutRes = resource;
		// getView reads from this copy, so items added or removed through ArrayAdapter afterwards
		// are not reflected in it, while edits to the same SelectableItem objects are.
		this.items = new ArrayList<>(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			// Inflated with no parent, so layout parameters declared on the row's root are not
			// applied.
			convertView = inflater.inflate(layoutRes, null);
			holder = new ItemViewHolder();
			holder.icon = convertView.findViewById(R.id.imageView1);
			holder.label = convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		// Toggles the icon's selected view state, which state-list drawables react to.
		holder.icon.setSelected(items.get(position).isSelected());
		holder.label.setText(items.get(position).getTitle());

		return convertView;
	}

	public static class SelectableItem {
		private String title;
		private String subtitle;
		private boolean selected = false;

		public SelectableItem(String title) {
			this.setTitle(title);
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

	}

	class ItemViewHolder {
		ImageView icon;
		TextView label;
	}

}
