/*
 * Shows event cards in a RecyclerView and opens an event when its card is tapped. The constructor
 * copies the given events into the static events list and sets up the image loader.
 * onBindViewHolder fills the title, time status, description and category, sizes and loads the
 * card image, and shows a live status marker. The click listener in each view holder reads the
 * same static list by adapter position. It then either starts WebViewEventActivity or hands the
 * URL to a browser, and the browser route is gated by the shared EventsActivity.isActive flag.
 */
package com.alrebex.hiopennet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.EventsActivity;
import com.alrebex.hiopennet.activity.WebViewEventActivity;
import com.alrebex.hiopennet.model.output.EventInfo;
import com.alrebex.hiopennet.util.ImageLoaderSetup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {
    private LayoutInflater inflater;
    private Activity activity;
    
    /**
     * Static, so one list is shared by every instance and all view holders; constructing a new
     * adapter replaces it with that adapter's copy.
     */
    public static ArrayList<EventInfo> events;

    public class EventViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView statusTimeText;
        public TextView contentText;
        public TextView categoryText;
        public ImageView advertisementImage;
        public ImageView statusImage;
        public LinearLayout statusLayout;

        public EventViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title_advertisement);
            statusTimeText = itemView.findViewById(R.id.tv_time_status);
            contentText = itemView.findViewById(R.id.tv_content_advertisement);
            advertisementImage = itemView.findViewById(R.id.img_advertisement);
            statusImage = itemView.findViewById(R.id.img_time_status);
            categoryText = itemView.findViewById(R.id.tv_category_event);
            statusLayout = itemView.findViewById(R.id.ln_status_evnt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Nothing is opened when the list is empty.
                    if (events.size() > 0) {
                        // Target "app" opens the event inside the app, with its URL, title and
                        // domain passed as extras; any other target goes to an external viewer.
                        if (events.get(position).getTarget().equals("app")) {
                            Intent intent = new Intent(activity, WebViewEventActivity.class);
                            intent.putExtra(WebViewEventActivity.urlEventKey, events.get(position).getEventUrl());
                            intent.putExtra(WebViewEventActivity.titleEventKey, events.get(position).getTitle());
                            intent.putExtra(WebViewEventActivity.domainEventKey, events.get(position).getDomain());
                            activity.startActivity(intent);
                        }
                        else {
                            // The browser route runs only while EventsActivity.isActive is true,
                            // and it sets the flag to false right after, so further taps do
                            // nothing until the flag is true again.
                            if (EventsActivity.isActive) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(events.get(position).getEventUrl()));
                                activity.startActivity(browserIntent);
                                // The slide animation applies to the transition into the browser.
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                // prevent opening the browser more than once
                                EventsActivity.isActive = false;
                            }
                        }
                    }
                }
            });
        }
    }

    public EventListAdapter(Activity activity, ArrayList<EventInfo> eventInfos) {
        this.events = new ArrayList<>();
        this.activity = activity;
        this.events.addAll(eventInfos);
        // Sets up the image loader before any row binds, because onBindViewHolder calls
        // ImageLoader.getInstance().displayImage.
        ImageLoaderSetup.init(this.activity);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_events, viewGroup, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder viewHolder, int position) {

        viewHolder.titleText.setText(events.get(position).getTitle());
        viewHolder.statusTimeText.setText(events.get(position).getTimeStatus());
        viewHolder.contentText.setText(events.get(position).getDescription());
        viewHolder.categoryText.setText(events.get(position).getCategory());
        // The image height is recomputed on every bind from the current display width.
        adjustImageHeight(activity, viewHolder);

        ImageLoader.getInstance().displayImage(events.get(position).getImage(), viewHolder.advertisementImage);

        // Rows with an empty description hide the text view. Setting VISIBLE in the other branch
        // matters because a recycled holder may still be GONE from an earlier row.
        if (events.get(position).getDescription().length() == 0) {
            viewHolder.contentText.setVisibility(View.GONE);
        } else {
            viewHolder.contentText.setVisibility(View.VISIBLE);
        }

        // Only events with isLive equal to 1 show the status marker. A textColor of 1 picks the
        // orange style, and any other value picks the second style.
        if (events.get(position).getIsLive() == 1) {
            viewHolder.statusLayout.setVisibility(View.VISIBLE);
            if (events.get(position).getTextColor() == 1) {
                // orange
                viewHolder.statusImage.setImageResource(R.drawable.ellipse_orange);
                viewHolder.statusTimeText.setTextColor(Color.parseColor("#ed6d4d"));
            } else {
                // dark green
                viewHolder.statusImage.setImageResource(R.drawable.ellipse_dark_green);
                viewHolder.statusTimeText.setTextColor(Color.parseColor("#3498DB"));
            }

        } else {
            viewHolder.statusLayout.setVisibility(View.GONE);
        }
    }

    private void adjustImageHeight(Activity activity, EventViewHolder viewHolder) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int mainWidth = size.x;

        // Takes 60 pixels off the display width, then scales to an 80:31 ratio. The integer
        // division runs first, so a width of 1080 gives 1020, then 1020 / 80 = 12, and the height
        // is 12 * 31 = 372, always a multiple of 31.
        int advertisementWidth = mainWidth - (3 * 20);
        int advertisementHeight = (advertisementWidth / 80) * 31;

        // The width follows the parent, and only the height is fixed.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, advertisementHeight);
        viewHolder.advertisementImage.setLayoutParams(layoutParams);

    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
