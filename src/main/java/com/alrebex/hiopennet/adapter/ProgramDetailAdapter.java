/*
 * Shows a program schedule in a RecyclerView with one row layout, where each row shows a time and
 * a name and is coloured by whether the program is marked as running. onCreateViewHolder and
 * onBindViewHolder forward to public helpers that inflate item_program_in_detail and fill a
 * ProgramViewHolder from the copied list.
 */
package com.alrebex.hiopennet.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.output.ProgramSchedule;

import java.util.ArrayList;

public class ProgramDetailAdapter extends RecyclerView.Adapter{
	/**
	 * This adapter's own copy of the schedule it was given.
	 */
	public ArrayList<ProgramSchedule> programs;
	/**
	 * Reassigned from the parent's context on every holder creation.
	 */
	private LayoutInflater inflater;
	private Activity activity;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createProgramViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because createProgramViewHolder is the only holder this adapter creates.
		bindProgramItem((ProgramViewHolder) viewHolder, position);
	}


	public ProgramDetailAdapter(Activity activity, ArrayList<ProgramSchedule> programSchedules) {
		this.programs = new ArrayList<>();
		this.activity = activity;
		// Items are added into a fresh list, so later changes to the caller's list are not seen;
		// the caller's list must be non-null, since addAll throws NullPointerException on null.
		programs.addAll(programSchedules);
	}

	public ProgramViewHolder createProgramViewHolder(ViewGroup parent, int viewType) {
		inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_program_in_detail, parent, false);
		return new ProgramViewHolder(view);
	}

	public void bindProgramItem(final ProgramViewHolder holder, final int position) {
		holder.time.setText(programs.get(position).getProgramTime());
		holder.name.setText(programs.get(position).getProgramName());
		// getIsRun must be non-null; exactly "0" picks one hex colour for both layouts, and any
		// other value, such as "1", picks a second pair with different root and content colours.
		if (programs.get(position).getIsRun().equals("0")){
			holder.rootLayout.setBackgroundColor(Color.parseColor("#52596c"));
			holder.contentLayout.setBackgroundColor(Color.parseColor("#52596c"));
		}else {
			holder.rootLayout.setBackgroundColor(Color.parseColor("#3699dc"));
			holder.contentLayout.setBackgroundColor(Color.parseColor("#646a7a"));
		}

	}

	@Override
	public int getItemCount() {
		return programs.size();
	}

	public class ProgramViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public TextView time;
		public LinearLayout rootLayout, contentLayout;

		public ProgramViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.tvname_item_detail_channel);
			time = itemView.findViewById(R.id.tvtime__item_detail_channel);
			rootLayout = itemView.findViewById(R.id.lnRoot_item_detail_channel);
			contentLayout = itemView.findViewById(R.id.lnContent_item_detail_channel);
		}
	}

}
