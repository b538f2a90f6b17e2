/*
 * Shows a paged list of events fetched with the stored session id. Page 1 loads in onCreate, and
 * later pages are appended as the user scrolls. The first successful response builds the layout
 * manager, the adapter and the scroll listener. The listener and loadMoreEvents share the page
 * counter and the loading flag, which together allow only one follow-up request at a time. A
 * response with status "3" clears the task and returns to LoginActivity.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.custom.SnappingLinearLayoutManager;
import com.alrebex.hiopennet.util.UiUtils;
import com.alrebex.hiopennet.model.RecordListResponse;
import com.alrebex.hiopennet.model.output.EventInfo;
import com.alrebex.hiopennet.adapter.EventListAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class EventsActivity extends AppCompatActivity {

    public static boolean isActive = true;

    private RecyclerView eventsList;

    /**
     * Holds the first page's items, which are handed to the adapter.
     */
    private ArrayList<EventInfo> events;

    private Toolbar  toolbar;

    private ProgressBar progressBar, loadMoreBar;

    private TextView toolbarTitle;

    private com.alrebex.hiopennet.adapter.EventListAdapter eventsAdapter;
    /**
     * Read from encrypted preferences in onCreate and sent with every page request.
     */
    private String session = "";
    private Activity activity = this;

    /**
     * Set while a follow-up page request is pending, and left set when one ends without reopening
     * paging; while it is true the scroll listener requests nothing.
     */
    private boolean loading;
    /**
     * page is the number of the last page asked for and starts at 1. loadThreshold is how far from
     * the end the last visible row may be when the next page is requested.
     */
    private int totalItemCount, lastVisibleItem, loadThreshold = 1, page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        session = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));


        loadMoreBar = findViewById(R.id.prLoadMoreEvent);
        progressBar = findViewById(R.id.progressBar);
        eventsList = findViewById(R.id.events_recyclerView);


        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backmenuicon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(getString(R.string.event_screen_toolbar_title));

        // Only page 1 is fetched here; later pages come from the scroll listener, which is
        // installed once page 1 arrives.
        loadEvents();


    }


    /**
     * Fetches the current page and, on success, sets up the list from scratch. It is called once,
     * from onCreate, so the scroll listener is added once.
     */
    private void loadEvents() {
        progressBar.setVisibility(View.VISIBLE);
        Call<RecordListResponse> eventsCall = BaseApplication.apiClient.eventList(
                session,
                this.page,
                UiUtils.getLanguage(activity));
        eventsCall.enqueue(new Callback<RecordListResponse>() {
            @Override
            public void onResponse(Call<RecordListResponse> call, Response<RecordListResponse> response) {
                progressBar.setVisibility(View.INVISIBLE);
                RecordListResponse responseBody = response.body();
                // A null body shows the API error and leaves the list empty.
                if (responseBody == null)
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                else if (responseBody.getStatusCode().equals("0")) {
                    events = responseBody.getData();
                    // The scroll listener casts the layout manager to LinearLayoutManager, so
                    // whatever is set here has to be one.
                    SnappingLinearLayoutManager mLayoutManager = new SnappingLinearLayoutManager(getApplicationContext(), SnappingLinearLayoutManager.VERTICAL, false);
                    eventsList.setLayoutManager(mLayoutManager);
                    eventsList.setItemAnimator(new DefaultItemAnimator());
                    eventsAdapter = new com.alrebex.hiopennet.adapter.EventListAdapter(activity, events);
                    eventsList.setAdapter(eventsAdapter);
                    // Fetch the next page when the list is scrolled near its end
                    eventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // With 20 rows, last visible index 19 gives 20 <= 19 + 1 and a page is
                            // requested; index 18 gives 20 <= 19, so nothing happens.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            if (!loading) {
                                // True once the last row is within loadThreshold of the end;
                                // loading stops repeated requests.
                                if (totalItemCount <= lastVisibleItem + loadThreshold) {
                                    // This checks the first page's data captured in this callback,
                                    // not the latest page, so paging goes on for as long as the
                                    // first page was non-empty.
                                    if (responseBody.getData().size() > 0) {
                                        // The page number goes up before the request is made. An
                                        // empty load does not roll it back; a failed one does.
                                        loading = true;
                                        page += 1;
                                        loadMoreBar.setVisibility(View.VISIBLE);
                                        loadMoreEvents(loadMoreBar);
                                    }
                                }

                            }
                        }
                    });

                } else {
                    // Other statuses leave the screen as it is, except "3", which shows the server
                    // message, finishes this screen and starts LoginActivity in a cleared task.
                    if (responseBody.getStatusCode().equals("3")) {
                        UiUtils.showShortToast(activity, responseBody.getMessage());
                        Intent intent = new Intent(EventsActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }

                }
            }

            @Override
            public void onFailure(Call<RecordListResponse> call, Throwable t) {
                // A failure on page 1 hides the spinner and shows the no-connection message. No
                // retry is scheduled, and no scroll listener exists yet.
                progressBar.setVisibility(View.INVISIBLE);
                UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    /**
     * Fetches the current page and appends it. loading is reset when a non-empty page arrives.
     * After an empty page it stays true, and no more pages are requested; after a null body or a
     * network failure the page number goes back, so the next scroll asks for the same page again.
     */
    public void loadMoreEvents(final ProgressBar progress) {
        // Uses the page value the scroll listener has already raised.
        Call<RecordListResponse> eventsCall = BaseApplication.apiClient.eventList(
                session,
                this.page,
                UiUtils.getLanguage(activity));
        eventsCall.enqueue(new Callback<RecordListResponse>() {
            @Override
            public void onResponse(Call<RecordListResponse> call, Response<RecordListResponse> response) {
                RecordListResponse responseBody = response.body();
                if (responseBody == null) {
                    progress.setVisibility(View.GONE);
                    page -= 1;
                    loading = false;
                    return;
                }
                if (responseBody.getStatusCode().equals("0")) {
                    if (responseBody.getData().size() > 0) {
                        // New rows go into the adapter's static events list, and then the whole
                        // list is redrawn.
                        com.alrebex.hiopennet.adapter.EventListAdapter.events.addAll(responseBody.getData());
                        eventsAdapter.notifyDataSetChanged();
                        loading = false;
                    }
                } else {
                    // Any status other than "0" also leaves loading true, so no further pages are
                    // requested. Status "3" also returns to LoginActivity in a cleared task.
                    if (responseBody.getStatusCode().equals("3")) {
                        UiUtils.showShortToast(activity, responseBody.getMessage());
                        Intent intent = new Intent(EventsActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }

                }
                // Reached on every non-null response, so the load-more bar is hidden whatever the
                // status.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RecordListResponse> call, Throwable t) {
                progress.setVisibility(View.GONE);
                page -= 1;
                loading = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sets the static flag to true.
        isActive = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the back arrow is handled: it finishes the screen with the slide-back animation.
        switch (id) {
            case android.R.id.home:

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
