/*
 * Shows today's TV grid. loadScheduleGrid fetches it when the views are built, keeps the reply in
 * the static epgResponse and converts its channel list into EpgData for the EPG view. Tapping a
 * channel fetches that channel's day and opens ChannelDetailActivity through its static
 * selectedChannel. Tapping a programme opens a bottom dialog with the channel logo and programme
 * label. The toolbar search flags matching programmes inside epgResponse and hands the matching
 * channels to ChannelSchedulesSearchActivity through its static fields; closing the search clears
 * the flags and rebuilds the grid.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.output.ChannelSchedule;
import com.alrebex.hiopennet.model.output.ProgramEntry;
import com.alrebex.hiopennet.model.program.PaymentReceiptResponse;
import com.alrebex.hiopennet.model.program.PaymentSummaryResponse;
import com.alrebex.hiopennet.model.program.StringTriple;
import com.alrebex.hiopennet.model.program.ValidityWindow;
import com.alrebex.hiopennet.model.request.ChannelLimitRequest;
import com.alrebex.hiopennet.model.request.ChannelScheduleRequest;
import com.alrebex.hiopennet.tvepg.EPG;
import com.alrebex.hiopennet.tvepg.EpgClickListener;
import com.alrebex.hiopennet.tvepg.data.EpgData;
import com.alrebex.hiopennet.tvepg.data.EpgDataConverter;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity showing the TV channel schedules
 */

public class ChannelSchedulesActivity extends SessionBaseActivity {

    private Toolbar toolbar;
    private EditText searchInput;
    private RelativeLayout searchLayout;
    private ImageView searchIcon, closeIcon;
    private TextView toolbarTitle;
    private EPG epgView;

    /**
     * Static, so it outlives this instance. It is null until the grid answers and is set to null
     * again by an empty reply. Search and the close button both read it, and markMatches edits its
     * entries in place.
     */
    private static PaymentSummaryResponse  epgResponse;

    private ProgressBar progressBar;

    private Activity activity = this;

    /**
     * The session id, passed as the session to both requests.
     */
    private String  sessionId;
    /**
     * Holds the search text last read by the close button.
     */
    private String searchText = "";

    /**
     * Set while a channel's schedule is requested, so the click guards drop taps until it answers;
     * reset by its callbacks and in onResume.
     */
    private Boolean isBusy = false; // Touch-blocking code

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_channel_schedules);
    }

    @Override
    public void initViews() {

        // Read once here and reused for the grid request and for every channel request.
        sessionId = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));

        toolbar = findViewById(R.id.channel_schedulese_toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        searchIcon = toolbar.findViewById(R.id.imgSearch);
        closeIcon = toolbar.findViewById(R.id.imgClose);
        searchInput = toolbar.findViewById(R.id.edit_search_channel);
        searchLayout = toolbar.findViewById(R.id.content_Toolbar_Search_Channel);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backmenuicon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A close tap while the field holds text only empties the field. A tap with the
                // field already empty closes the search bar.
                searchText = searchInput.getText().toString();
                if (searchText.length() > 0){
                    searchInput.setText("");
                }
                else {
                    searchLayout.setVisibility(View.GONE);
                    toolbarTitle.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);

                    // Rebuilding from epgResponse needs a successful initial load, without the
                    // search's highlights.
                    if (epgResponse != null && epgResponse.getData() != null) {
                        markMatches("");
                        EpgData data = new EpgData(EpgDataConverter.convert(epgResponse.getData().getPrograms()));
                        epgView.setEPGData(data);
                        epgView.refresh(false);
                    }

                    // The keyboard is hidden only when requestFocus reports that the field took
                    // focus.
                    if (searchInput.requestFocus()) {
                        UiUtils.hideKeyboard(activity);
                    }
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.VISIBLE);
                toolbarTitle.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                searchInput.requestFocus();
            }
        });

        // Any editor action, whatever its action id, runs the search on the trimmed text and is
        // consumed.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                searchPrograms(searchInput.getText().toString().trim());
                return true;
            }
        });

        progressBar = findViewById(R.id.proChannel_schedules);

        epgView = findViewById(R.id.epg);

        epgView.setEPGClickListener(new EpgClickListener() {

            @Override
            public void onChannelClicked(int channelPosition, StringTriple channel) {
                // isBusy is set before the request starts, so a second tap before the reply is
                // dropped. The triple's third value is sent as the channel id.
                if (!isBusy) {
                    isBusy = true;
                    loadChannelSchedule(sessionId,channel.getThird());
                }
            }
            @Override
            public void onProgramClicked(int channelPosition, int programPosition, ValidityWindow program, StringTriple channel) {
                // Programme taps do not set isBusy. They are only dropped while a channel request
                // runs.
                if (!isBusy) {

                    View dialogContent = LayoutInflater.from(activity)
                            .inflate(R.layout.dialog_event_channel, null);

                    TextView textViewChannel = dialogContent.findViewById(R.id.tv_event_channel_name);
                    ImageView imageViewChannel = dialogContent.findViewById(R.id.img_event_channel);
                    ImageView imgClose = dialogContent.findViewById(R.id.btnClose_Popup);

                    // Spaces in the logo address are escaped before loading, so "a b.png" becomes
                    // "a%20b.png".
                    String url = channel.getFirst().replace(" ","%20");
                    Picasso.with(getApplicationContext()).load(url).into(imageViewChannel);
                    textViewChannel.setText(program.getLabel());

                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    dialog.setContentView(dialogContent);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.show();
                    // The same full-width bottom dialog setup as a copy of the shown window's
                    // attributes. The close icon cancels it.
                    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                    wlp.copyFrom(dialog.getWindow().getAttributes());

                    // this is to make the width to max window width
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    wlp.gravity = Gravity.BOTTOM;
                    wlp.dimAmount = 0.5f; //optional

                    // this is to make bottom popup
                    dialog.getWindow().setAttributes(wlp);
                    dialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND
                                    | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }

            }

            @Override
            public void onRefreshRequested(){
                epgView.refresh(true);

            }
        });

        // Started last, after the EPG listener and progress bar are in place, because its
        // callbacks use them.
        loadScheduleGrid(sessionId);
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.CHANNEL_SCHEDULES;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the detail or search screen makes channel taps and programme taps active
        // again.
        isBusy = false; // App is now idle
    }

    @Override
    protected void onDestroy() {
        // release is skipped when the EPG view was never found.
        if(epgView != null) {
            epgView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches that no view consumed hide the keyboard in the same way and are always reported
        // as handled.
        if (searchInput.requestFocus()) {
            UiUtils.hideKeyboard(activity);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Home is not guarded by isBusy. It hides the keyboard and closes the screen even
            // while a channel request runs.
            if (searchInput.requestFocus()) {
                UiUtils.hideKeyboard(activity);
            }

            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadChannelSchedule(String session, String channelId) {
        // The date is formatted in the device's default zone, with ASCII digits whatever the
        // device's language. The request covers hours 0 to 24 of today.
        String scheduleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        // Only the channel id differs from the grid request's first four values.
        ChannelScheduleRequest channelScheduleRequest =
                new ChannelScheduleRequest(scheduleDate, "0", "24",
                        "0",channelId);


        Call<PaymentReceiptResponse> call = BaseApplication.apiClient.detailProgramPayTvByChannelId(session, channelScheduleRequest, UiUtils.getLanguage(activity));
        {
            progressBar.setVisibility(View.VISIBLE);
            call.enqueue(new Callback<PaymentReceiptResponse>() {
                @Override
                public void onResponse(Call<PaymentReceiptResponse> call, Response<PaymentReceiptResponse> response) {
                    // The progress bar and isBusy are reset before the body check, so an empty
                    // reply silently leaves the grid usable.
                    progressBar.setVisibility(View.INVISIBLE);
                    isBusy = false;

                    PaymentReceiptResponse channelScheduleResponse = response.body();
                    if (channelScheduleResponse == null) {
                        return;
                    }
                    if (channelScheduleResponse.getStatusCode().equals("0") ) {

                        // Go to a detail activity
                        ChannelDetailActivity.selectedChannel = channelScheduleResponse.getData();
                        // selectedChannel is assigned before startActivity, so the detail screen
                        // finds it when it builds its views.
                        Intent intent = new Intent(ChannelSchedulesActivity.this, ChannelDetailActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }else {
                        UiUtils.showShortToast(activity, channelScheduleResponse.getMessage());

                        if (channelScheduleResponse.getStatusCode().equals("3")){
                            Intent intent = new Intent(ChannelSchedulesActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    }
                }

                // Failure also resets isBusy, so the same channel can be tapped again.
                @Override
                public void onFailure(Call<PaymentReceiptResponse> call, Throwable t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    isBusy = false;
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
                }

            });
        }
    }

    /**
     * Requests today's grid with the same date format and zone as loadChannelSchedule. It never
     * touches isBusy, so channel taps stay active while it loads.
     */
    private void loadScheduleGrid(String session) {
        String scheduleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        ChannelLimitRequest channelLimitRequest =
                new ChannelLimitRequest(scheduleDate, "0", "24",
                        "0","5","1");

        Call<PaymentSummaryResponse> call = BaseApplication.apiClient.payTvScheduleTimeline(session, channelLimitRequest, UiUtils.getLanguage(activity));
        {
            progressBar.setVisibility(View.VISIBLE);
            call.enqueue(new Callback<PaymentSummaryResponse>() {
                @Override
                public void onResponse(Call<PaymentSummaryResponse> call, Response<PaymentSummaryResponse> response) {
                    progressBar.setVisibility(View.INVISIBLE);

                    // Stored before any check, so a null body also discards an earlier reply.
                    epgResponse = response.body();

                    if (epgResponse != null) {
                        // The grid is shown only for status "0" with a non-null data block and at
                        // least one channel. Status "0" with no channels falls to the toast branch
                        // and shows the server message.
                        if (epgResponse.getStatusCode().equals("0") && epgResponse.getData() != null &&
                                epgResponse.getData().getPrograms().size() > 0) {

                            // The EPG view is made visible only here, after a usable reply.
                            epgView.setVisibility(View.VISIBLE);
                            EpgData data = new EpgData(EpgDataConverter.convert(epgResponse.getData().getPrograms()));
                            epgView.setEPGData(data);
                            epgView.refresh(false);

                        } else {
                            UiUtils.showShortToast(activity, epgResponse.getMessage());

                            if (epgResponse.getStatusCode().equals("3")) {
                                Intent intent = new Intent(ChannelSchedulesActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                finish();
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<PaymentSummaryResponse> call, Throwable t) {
                    // No grid is built on failure, and epgResponse keeps whatever it held before.
                    progressBar.setVisibility(View.INVISIBLE);
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
                }
            });
        }

    }

    /**
     * Opens the search grid with the channels that show a programme whose name holds the keyword,
     * those programmes highlighted.
     */
    private void searchPrograms(String keyword) {
        // An empty keyword or a grid that never loaded returns without a message.
        if (keyword.length() == 0 || epgResponse == null || epgResponse.getData() == null) {
            return;
        }
        // Marking happens before the empty check, so a search with no hits still clears earlier
        // highlights.
        ArrayList<ChannelSchedule> matches = markMatches(keyword);
        if (matches.isEmpty()) {
            UiUtils.showShortToast(activity, getString(R.string.channel_schedules_search_none));
            return;
        }
        UiUtils.hideKeyboard(activity);
        // Both static fields are set before the search screen starts. The list holds the same
        // channel objects as epgResponse.
        ChannelSchedulesSearchActivity.keyword = keyword;
        ChannelSchedulesSearchActivity.schedules = matches;
        startActivity(new Intent(this, ChannelSchedulesSearchActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Flags each loaded programme whose name holds the keyword (none for "") as searched and
     * returns the channels with such a programme.
     */
    private ArrayList<ChannelSchedule> markMatches(String keyword) {
        ArrayList<ChannelSchedule> matches = new ArrayList<>();
        // Both sides are lowercased, so matching ignores case: "news" matches "Evening NEWS". A
        // channel is added once however many of its programmes match.
        String key = keyword.toLowerCase();
        for (ChannelSchedule schedule : epgResponse.getData().getPrograms()) {
            boolean found = false;
            for (ProgramEntry entry : schedule.getPrograms()) {
                // Null programme names never match. Every entry is rewritten on each call, so
                // flags from an earlier keyword do not survive.
                boolean match = key.length() > 0 && entry.getProgramName() != null
                        && entry.getProgramName().toLowerCase().contains(key);
                entry.setIsSearched(match ? "1" : "0");
                found |= match;
            }
            if (found) {
                matches.add(schedule);
            }
        }
        return matches;
    }

    @Override
    public void handleNotifyExtras(Bundle extras) {
    }

}
