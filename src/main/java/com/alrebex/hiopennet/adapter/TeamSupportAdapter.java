/*
 * Shows support staff in a list, each row with avatar, title, name and phone number. Tapping a
 * usable number opens a bottom dialog, and confirming it starts a phone call to that employee from
 * the given activity. Rows are reused through an EmployeeViewHolder kept in the view's tag, and
 * the phone listener is set or cleared on every bind.
 */
package com.alrebex.hiopennet.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.custom.CircleImageView;
import com.alrebex.hiopennet.model.output.Contact;

public class TeamSupportAdapter extends ArrayAdapter<Contact> {

	/**
	 * Overwritten by every getView call; the click listeners do not read it.
	 */
	private EmployeeViewHolder holder = null;
	private Context context;
	private Activity activity;
	private Contact[] employees;

	public TeamSupportAdapter(Context context, int resource, Contact[] objects, Activity activity) {
		super(context, resource, objects);
		this.context = context;
		this.employees = objects;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_team_support, null);
			holder = new EmployeeViewHolder();

			holder.avatar = convertView.findViewById(R.id.civAvatar);
			holder.title = convertView.findViewById(R.id.tvEmployee_Title);
			holder.name = convertView.findViewById(R.id.tvEmployee_Name);
			holder.phone = convertView.findViewById(R.id.tvEmployee_Phone);

			convertView.setTag(holder);
		} else {
			holder = (EmployeeViewHolder) convertView.getTag();
		}

		// getAvatar must be non-null; an empty string shows the default drawable directly,
		// otherwise Picasso loads the URL with that drawable as placeholder.
		if (!employees[position].getAvatar().equals("")) {
			Picasso.with(context).load(employees[position].getAvatar()).placeholder(R.drawable.ic_avt_default).into(holder.avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.ic_avt_default);
		}
		holder.title.setText(employees[position].getTitle());
		holder.name.setText(employees[position].getMember());

		// A number counts as usable only when it is non-null, non-empty and not the literal text
		// "null".
		if (!(employees[position].getPhoneNumber() == null || employees[position].getPhoneNumber().equals("")
				|| employees[position].getPhoneNumber().equals("null"))) {
			holder.phone.setText(employees[position].getPhoneNumber());
			// The listener captures this position; a row with no usable phone is cleared below.
			holder.phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog view is inflated on each tap through the inflater captured from
					// this getView call, so every tap builds a fresh dialog.
					View dialogView = inflater.inflate(R.layout.dialog_make_call, null);
					final TextView yes = dialogView.findViewById(R.id.tvYes);
					final TextView no = dialogView.findViewById(R.id.tvNo);

					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.setContentView(dialogView);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// The window attributes are copied after show(), then widened to full width,
					// anchored at the bottom and dimmed behind at half opacity.
					dialog.show();
					WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
					layoutParams.copyFrom(dialog.getWindow().getAttributes());
					layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;//set width
					layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;//set height
					layoutParams.gravity = Gravity.BOTTOM;
					layoutParams.dimAmount = 0.5f; //set opacity of screen
					dialog.getWindow().setAttributes(layoutParams);
					dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
							| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes first, and the number is read again from the array
							// at call time.
							dialog.cancel();
							if (!employees[position].getPhoneNumber().equals("") &&
									!employees[position].getPhoneNumber().equals("null")) {
								// ACTION_CALL places the call without a dialer step and needs the
								// CALL_PHONE permission granted, or startActivity throws
								// SecurityException.
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + employees[position].getPhoneNumber()));
								activity.startActivity(intent);
							}
						}
					});
				}
			});

		} else {
			// Without this, a recycled row would keep the previous employee's number and click
			// listener.
			holder.phone.setText("");
			holder.phone.setOnClickListener(null);
		}
		return convertView;
	}

	private class EmployeeViewHolder {
		CircleImageView avatar;
		TextView title;
		TextView name;
		TextView phone;
	}
}
