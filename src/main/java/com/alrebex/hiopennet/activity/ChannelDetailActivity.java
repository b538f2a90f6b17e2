/*
 * Shows the programmes of the channel held in the static selectedChannel, which
 * ChannelSchedulesActivity sets before starting this screen. initViews applies the stored
 * language, defaulting to "en". It then puts the channel name and logo in the toolbar and fills a
 * vertical list with the channel's programmes, scrolled to the position getPositionProgramPlay
 * returns. With no selected channel the toolbar keeps its layout defaults and no adapter is set.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter.ProgramDetailAdapter;
import com.alrebex.hiopennet.model.output.Channel;
import com.alrebex.hiopennet.model.output.ProgramSchedule;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import java.util.ArrayList;

public class ChannelDetailActivity extends SessionBaseActivity {

    private RecyclerView recyclerView;
    private ProgramDetailAdapter adapter;
    private Activity activity = this;

    /**
     * Shared input for this screen that lasts beyond one instance. It keeps the last channel
     * assigned until another channel tap replaces it.
     */
    public static Channel selectedChannel;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_channel_detail);
    }

    @Override
    public void initViews() {
        String language = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_language));
        if(language.equals("")){
            UiUtils.setLanguage("en", this);
        }else {
            UiUtils.setLanguage(language, this);
        }

        Toolbar toolbar = findViewById(R.id.usage_toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarChannel = toolbar.findViewById(R.id.toolbar_img_channel);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backmenuicon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (selectedChannel != null){
            toolbarTitle.setText(selectedChannel.getChannelName());
            // The logo is scaled to 200 by 120 pixels before it goes into the toolbar image.
            Picasso.with(activity)
                    .load(selectedChannel.getLogoUrl())
                    .resize(200,120)
                    .into( toolbarChannel );
            setupChannelList(activity, selectedChannel.getPrograms());
        }
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.CHANNEL_DETAIL;
    }

    /**
     * Called only after the null check in initViews, so selectedChannel is non-null when the list
     * scrolls.
     */
    private void setupChannelList(Activity activity, ArrayList<ProgramSchedule> items) {
        recyclerView = findViewById(R.id.list);

        adapter = new ProgramDetailAdapter(activity, items);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(selectedChannel.getPositionProgramPlay());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen with the same slide animation as back and is consumed.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleNotifyExtras(Bundle extras) {
    }
}
