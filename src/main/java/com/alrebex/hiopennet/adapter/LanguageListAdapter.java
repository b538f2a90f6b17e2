/*
 * Lists three fixed languages, Khmer, English and Chinese, and reports a tap on one that is not
 * already selected. Positions 0, 1 and 2 map to the codes "kh", "en" and "zh" in both
 * onBindViewHolder and the click handler. Binding paints the selected language in blue and the
 * others in the secondary text color. A tap on another language sends a Bundle holding action 24
 * and the chosen code to the BundleCallback. The adapter never changes selectedLanguage itself.
 */
package com.alrebex.hiopennet.adapter;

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

public class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context              context;
    private BundleCallback       callback;
    /**
     * Code of the language in use, compared with "kh", "en" and "zh". It must not be null, since
     * equals is called on it in both binding and clicks.
     */
    private String               selectedLanguage;

    public LanguageListAdapter(Context context, BundleCallback callback,
                               String selectedLanguage) {
        this.context = context;
        this.callback = callback;
        this.selectedLanguage = selectedLanguage;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView labelText;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.txtText);
            // The listener sits on the text view rather than on the whole row, so only taps on the
            // label reach onClick.
            labelText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtText) {
                // item ids equal positions, see getItemId
                if (getItemId() == RecyclerView.NO_ID) {
                    return;
                }

                // Tapping the language that is already selected returns early, so the callback
                // fires only on an actual change.
                if (getItemId() == 0L) {
                    if (selectedLanguage.equals("kh")) {
                        return;
                    }

                    if (callback != null) {
                        Bundle bundle = new Bundle();
                        // Action 24 together with KEY_LANGUAGE is what the callback receives for a
                        // language change, and all three branches build the same pair.
                        bundle.putInt(Constants.ActionKeys.KEY_ACTION, 24);
                        bundle.putString(Constants.BundleKeys.KEY_LANGUAGE, "kh");

                        callback.onAction(bundle);
                    }
                }
                else if (getItemId() == 1L) {
                    if (selectedLanguage.equals("en")) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.KEY_ACTION, 24);
                    bundle.putString(Constants.BundleKeys.KEY_LANGUAGE, "en");

                    callback.onAction(bundle);
                }
                else if (getItemId() == 2L) {

                    if (selectedLanguage.equals("zh")) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.KEY_ACTION, 24);
                    bundle.putString(Constants.BundleKeys.KEY_LANGUAGE, "zh");

                    callback.onAction(bundle);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
        // Each position sets both the text and the color, so a recycled holder never keeps the
        // color of an earlier row.
        if (position == 0) {
            holder.labelText.setText(context.getString(R.string.settings_screen_khmer));
            if (selectedLanguage.equals("kh")) {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            }
            else {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
            }
        }
        else if (position == 1) {
            holder.labelText.setText(context.getString(R.string.settings_screen_english));
            if (selectedLanguage.equals("en")) {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            }
            else {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
            }
        }
        else if (position == 2) {
            holder.labelText.setText(context.getString(R.string.settings_screen_chinese));
            if (selectedLanguage.equals("zh")) {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            }
            else {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the positions handled in onBindViewHolder and onClick; a larger
        // count would bind rows that get no text.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, which the click handler compares with 0, 1 and 2.
        return position;
    }
}
