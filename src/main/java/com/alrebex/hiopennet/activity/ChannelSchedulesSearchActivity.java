/*
 * Shows a grid of channels and their programs built from the static schedules list, and reacts to
 * taps on it. initViews reads the session id, sets up the toolbar with a back arrow, installs the
 * grid's click listener and then draws the grid once. Tapping a channel requests that channel's
 * schedule for today and, on success, hands the result to ChannelDetailActivity through a static
 * field before starting it. Tapping a program opens a bottom dialog with the channel image and the
 * program label. A response with status "3" clears the task and returns to LoginActivity.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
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
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;
import com.alrebex.hiopennet.model.program.PaymentReceiptResponse;
import com.alrebex.hiopennet.model.program.StringTriple;
import com.alrebex.hiopennet.model.program.ValidityWindow;
import com.alrebex.hiopennet.model.request.ChannelScheduleRequest;
import com.alrebex.hiopennet.model.output.ChannelSchedule;
import com.alrebex.hiopennet.tvepg.EPG;
import com.alrebex.hiopennet.tvepg.EpgClickListener;
import com.alrebex.hiopennet.tvepg.data.EpgData;
import com.alrebex.hiopennet.tvepg.data.EpgDataConverter;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Search screen that lays out channel schedules in an EPG grid. The grid's data comes from the
 * static schedules list, which must be set to a non-null list before this activity starts, or
 * showSchedules throws.
 */
public class ChannelSchedulesSearchActivity extends SessionBaseActivity {


    public ChannelSchedulesSearchActivity() {
        super();
    }


    private Toolbar toolbar;
    private ImageView searchIcon, closeIcon;
    private TextView toolbarTitle;
    private EditText searchEdit;
    private RelativeLayout rootLayout, searchContainer;

    private ProgressBar progressBar;

    /**
     * Read from encrypted preferences at the start of initViews, before the listener that uses it
     * is installed, and sent with each schedule request.
     */
    private String sessionId;

    private EPG epgView;

    /**
     * Kept as a field so the anonymous listeners and callbacks below can pass the activity as a
     * Context, where this would mean the listener itself.
     */
    private Activity activity = this;
    public static String keyword = "";

    /**
     * Input handed over through a static field rather than the intent; it is read once, in
     * showSchedules, while the views are being set up.
     */
    public static ArrayList<ChannelSchedule> schedules;


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_channel_schedules_search);
    }

    @Override
    public void initViews() {
        sessionId = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));

        toolbar = findViewById(R.id.channel_schedulese_toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);


        searchIcon = toolbar.findViewById(R.id.imgSearch);
        closeIcon = toolbar.findViewById(R.id.imgClose);
        searchEdit = toolbar.findViewById(R.id.edit_search_channel);
        searchContainer = toolbar.findViewById(R.id.content_Toolbar_Search_Channel);

        // The toolbar becomes the support action bar first, so the getSupportActionBar calls that
        // follow act on this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backmenuicon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The search icon stays hidden on this screen, whatever the layout sets.
        searchIcon.setVisibility(View.GONE);


        progressBar = findViewById(R.id.proChannel_schedules);
        rootLayout = findViewById(R.id.rootLayout);
        epgView = findViewById(R.id.epg);
        // Each callback gets the channel's StringTriple from the grid; its third string is used as
        // the channel id and its first string as the image address.
        epgView.setEPGClickListener(new EpgClickListener() {
            @Override
            public void onChannelClicked(int channelIndex, StringTriple channel) {
                loadSchedule(sessionId, channel.getThird());
            }

            @Override
            public void onProgramClicked(int channelIndex, int programIndex, ValidityWindow program, StringTriple channel) {
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.dialog_event_channel, null);
                TextView channelName = view.findViewById(R.id.tv_event_channel_name);
                ImageView channelImg = view.findViewById(R.id.img_event_channel);
                ImageView closePopup = view.findViewById(R.id.btnClose_Popup);
                // A space in the address, as in "a b.png", becomes "a%20b.png" before Picasso
                // loads it into the dialog.
                String imageUrl = channel.getFirst();
                // Image address may contain spaces
                imageUrl = imageUrl.replace(" ", "%20");
                Picasso.with(getApplicationContext())
                        .load(imageUrl)
                        .into(channelImg);
                // The name field of the dialog shows the program's label, not the channel's name.
                channelName.setText(program.getLabel());
                // A new dialog is built on each program tap, and its own close button cancels it.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The new attributes start as a copy of the dialog window's current ones, so only
                // these change: full width, content height, docked at the bottom, and whatever is
                // behind it dimmed by half.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;
                lp.dimAmount = 0.5f;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                closePopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }

            @Override
            public void onRefreshRequested() {
                // The grid asks to be redrawn, and this passes true; the first draw in
                // showSchedules passes false.
                epgView.refresh(true);
            }

        });
        // Runs last, after the listener is installed, so the first draw already has click
        // handling.
        showSchedules();
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.CHANNEL_SCHEDULES_SEARCH;
    }

    @Override
    public void handleNotifyExtras(Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        // epgView is only assigned in initViews, so the check covers a destroy that comes before
        // that ran; the view is released before the superclass teardown.
        if (epgView != null) {
            epgView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view below consumes lands here. Focus moves to the search field and, if
        // it takes focus, the keyboard is hidden; returning true marks the event handled.
        if (searchEdit.requestFocus()) {
            UiUtils.hideKeyboard(activity);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's back arrow is handled: it hides the keyboard as a touch does, closes
        // the screen and plays the slide-back animation. Other items go to the superclass.
        switch (id) {
            case android.R.id.home:
                if (searchEdit.requestFocus()) {
                    UiUtils.hideKeyboard(activity);
                }

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * An empty list leaves the grid as the layout defines it and draws nothing. Otherwise the
     * schedules are converted into EPG data, set on the view and drawn with refresh(false).
     */
    private void showSchedules() {
        if (schedules.size() > 0) {
            epgView.setVisibility(View.VISIBLE);
            EpgData epgData = new EpgData(EpgDataConverter.convert(schedules));
            epgView.setEPGData(epgData);
            epgView.refresh(false);
        }

    }


    /**
     * Asks for today's schedule of one channel, with the date formatted in the device's default
     * time zone in ASCII digits, e.g. "2024-03-05". On success the result goes to ChannelDetailActivity through
     * its static selectedChannel field before that screen starts.
     */
    private void loadSchedule(String sessionId, String channelId) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = df.format(new Date());
        // The body pairs today's date and the channel id with the fixed strings shown; the session
        // and the app language travel as separate arguments.
        retrofit2.Call<PaymentReceiptResponse> call = BaseApplication.apiClient.detailProgramPayTvByChannelId(
                sessionId,
                new ChannelScheduleRequest(formattedDate, "0", "24", "0", channelId),
                UiUtils.getLanguage(activity));

        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<PaymentReceiptResponse>() {
            @Override
            public void onResponse(retrofit2.Call<PaymentReceiptResponse> call, Response<PaymentReceiptResponse> response) {
                // The bar is hidden on every reply, before the body is checked.
                progressBar.setVisibility(View.INVISIBLE);
                PaymentReceiptResponse responseBody = response.body();
                // Retrofit gives a null body for an unsuccessful HTTP reply, so that case shows
                // the generic API error and stops.
                if (responseBody == null) {
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                    return;
                }
                // Status "0" counts as success. The static field is set before startActivity so
                // ChannelDetailActivity finds the data when it starts.
                if (responseBody.getStatusCode().equals("0")) {
                    ChannelDetailActivity.selectedChannel = responseBody.getData();
                    Intent intent = new Intent(ChannelSchedulesSearchActivity.this, ChannelDetailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Any other status shows the server's message. Status "3" also finishes this
                    // screen and then starts LoginActivity in a cleared task.
                    UiUtils.showShortToast(activity, responseBody.getMessage());
                    if (responseBody.getStatusCode().equals("3")) {
                        Intent intent = new Intent(ChannelSchedulesSearchActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<PaymentReceiptResponse> call, Throwable t) {
                // A network failure hides the bar and shows the no-connection message; tapping the
                // channel again sends a new request.
                progressBar.setVisibility(View.INVISIBLE);
                UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }


}
