/*
 * Shows the maintenance reports of one contract as a list whose rows expand one at a time, and
 * lets the user rate, comment on or cancel a report. onCreate sends one request for the contract
 * in the static contractId; on success ReportAdapter copies the returned entries into the static
 * logItems list, which the adapter and the row click listener both read and change. Each entry's
 * status code doubles as the row's view type, so flipping it between 0 and 1 and notifying the
 * adapter swaps a row between the collapsed and expanded layouts. Rating and cancel requests share
 * the canRequest flag so only one runs at a time, and a successful one restarts the screen to load
 * fresh data. A response with status "3" from any of the three requests closes the screen and
 * opens login in a new cleared task.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.custom.SnappingLinearLayoutManager;
import com.alrebex.hiopennet.model.PaymentResponse;
import com.alrebex.hiopennet.model.output.CancelReportResponse;
import com.alrebex.hiopennet.model.output.LogEntry;
import com.alrebex.hiopennet.model.output.LogStatus;
import com.alrebex.hiopennet.model.request.ContractLogFeedbackRequest;
import com.alrebex.hiopennet.model.request.ContractUsageRequest;
import com.alrebex.hiopennet.model.request.CustomerReportRequest;
import com.alrebex.hiopennet.model.NoticeResponse;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class LogsActivity extends AppCompatActivity {

    /**
     * Kept as the Context the inner classes and callbacks use for toasts, dialogs, preferences and
     * starting activities, instead of LogsActivity.this.
     */
    public Activity activity = this;
    /**
     * Contract whose reports are loaded. It is static, so it outlives each instance; when it is
     * empty onCreate sends no request, shows no progress bar and builds no list.
     */
    public static String contractId = "";

    private ReportAdapter adapter;
    /**
     * Body of the last list response; it is only read inside the callback that sets it.
     */
    private PaymentResponse logsResponse;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    private ProgressBar progressBar;
    private ProgressBar loadMoreProgressBar;

    private RecyclerView logsRecyclerView;

    /**
     * Static and shared by the activity, the adapter and the row click listener. onCreate replaces
     * it with a new empty list before any adapter is built, so entries from an earlier instance
     * are not carried over; the adapter constructor then fills it.
     */
    private static ArrayList<LogEntry> logItems;

    private String sessionToken;

    /**
     * Single-request gate: submitRating and cancelReport set it false before sending and back to
     * true when the call answers, so a second tap while one request is running is ignored. setupUI
     * also skips hiding the keyboard while it is false.
     */
    private boolean canRequest = true;

    private int pageNumber = 1;
    /**
     * Page number sent with the list request; nothing in this class changes it, so only page 1 is
     * fetched.
     */
    private int currentPage = 1;
    /**
     * Id of the report to open automatically once the list is bound; when it is empty the first
     * row is opened instead.
     */
    public static String autoOpenReportId = "";
    /**
     * Placeholder step returned for indexes past the end of an entry's step array: its name and
     * time are empty and its isCompleted is "0", so bindProgressSteps hides that row and the
     * support team block stays hidden.
     */
    private static final LogStatus NO_STEP = new Gson().fromJson("{\"Name\":\"\",\"Time\":\"\",\"isCompleted\":\"0\",\"isSelected\":\"0\"}", LogStatus.class);

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus; when
     * nothing is focused there is no token to pass and the keyboard is left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree depth first from the given view and gives every view that is not an
     * EditText a touch listener that hides the keyboard, so touching anywhere outside a text box
     * dismisses it while text boxes keep their own focus behaviour.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // Returning false afterwards leaves the touch unconsumed, so the touched view
                    // still handles its own clicks and scrolling.
                    if (canRequest)
                        hideKeyboard(activity);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Each child is passed back into setupUI, so containers nested at any depth get the
            // same treatment.
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {

                View innerView = ((ViewGroup)view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Sets up the toolbar, then fetches the contract's report list. The RecyclerView, its adapter
     * and the expand and collapse listener are all created inside the success callback, so none of
     * them exist until the first response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        // Must run before any adapter is built, since ReportAdapter appends to this list rather
        // than creating its own.
        logItems = new ArrayList<>();

        setupUI(findViewById(R.id.root));
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backmenuicon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The toolbar's back arrow goes through onBackPressed, so it gets the same finish,
        // keyboard hiding and slide animation as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // Init Screen
        progressBar = findViewById(R.id.progressBar);
        loadMoreProgressBar = findViewById(R.id.prLoadmoreLogs);
        // Session token read once here for the list request; submitRating and cancelReport read it
        // again when they send.
        sessionToken = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_session));

        if (!contractId.equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            // Retrofit's enqueue runs the request in the background and delivers onResponse or
            // onFailure on the main thread, so the callbacks change views directly.
            BaseApplication.apiClient.customerReportByContractId(sessionToken, new ContractUsageRequest(contractId), currentPage, UiUtils.getLanguage(activity)).enqueue(new Callback<PaymentResponse>() {
                @Override
                public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                    // The progress bar is hidden first, so it goes away in every response branch.
                    progressBar.setVisibility(View.INVISIBLE);
                    // Retrofit gives a null body for an unsuccessful HTTP code, which is reported
                    // here as an API error rather than read.
                    logsResponse = response.body();
                    if (logsResponse == null) {
                        UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                    } else if (logsResponse.getStatusCode().equals("0")) {


                        // Creating the ReportAdapter
                        logsRecyclerView = findViewById(R.id.logs_recyclerView);
                        // Status "0" marks success; only then are the layout manager, animator and
                        // adapter attached, so logsRecyclerView stays unset until this point.
                        SnappingLinearLayoutManager layoutManager = new SnappingLinearLayoutManager(getApplicationContext(), SnappingLinearLayoutManager.VERTICAL, false);
                        logsRecyclerView.setLayoutManager(layoutManager);
                        logsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        // The constructor copies the response's logs into logItems; from then on
                        // the adapter reads only that list.
                        adapter = new ReportAdapter(logsResponse.getData().getLogs());
                        logsRecyclerView.setAdapter(adapter);
                        // Keeps at most one row open by flag, where status code 0 means collapsed
                        // and 1 expanded. Clicking a collapsed row clears the flag on every entry
                        // and sets it on the clicked one; clicking an expanded row only clears its
                        // own flag. For example, with row 2 open, a tap on row 5 sets row 2 to 0
                        // and row 5 to 1, and notifies row 5.
                        adapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {


                                if (logItems.get(position).getStatusCode() == 0) {
                                    // close all item
                                    for (int i = 0; i < logItems.size(); i++) {
                                        logItems.get(i).setStatusCode(0);
                                    }
                                    // Open item clicked
                                    logItems.get(position).setStatusCode(1);
                                    // notifyItemChanged makes the adapter ask getItemViewType
                                    // again, which now returns 1, so the row is rebound with an
                                    // ExpandedViewHolder.
                                    adapter.notifyItemChanged(position);
                                    logsRecyclerView.scrollToPosition(position);
                                } else {
                                    // close current item
                                    logItems.get(position).setStatusCode(0);
                                    // Closing notifies only this row, which is rebound with the
                                    // collapsed layout because its view type is 0 again.
                                    adapter.notifyItemChanged(position);
                                    logsRecyclerView.scrollToPosition(position);
                                }

                                // Runs in both branches after the immediate scrollToPosition, so
                                // the clicked row is also smooth-scrolled to whether it was opened
                                // or closed.
                                logsRecyclerView.smoothScrollToPosition(position);

                            }
                        });
                    } else {
                        // Any status other than "0" shows the server's own message.
                        UiUtils.showShortToast(activity, logsResponse.getMessage());
                        // Status "3" ends this screen and opens login in a cleared task, so back
                        // does not return here.
                        if (logsResponse.getStatusCode().equals("3")) {
                            Intent intentLogin = new Intent(LogsActivity.this, LoginActivity.class);
                            intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The screen is finished before login starts, and the cleared task
                            // flags keep back from returning to it.
                            LogsActivity.this.finish();
                            startActivity(intentLogin);
                            LogsActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PaymentResponse> call, Throwable t) {
                    // onFailure covers network errors and responses that could not be read, and
                    // both are reported as having no connection.
                    progressBar.setVisibility(View.INVISIBLE);
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));

                }
            });
        }

    }

    /**
     * Handles the action bar home item by closing the screen with the slide-out animation; any
     * other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                return true;

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Runs the default back handling, then calls finish and hides the keyboard before applying the
     * same slide animation used elsewhere when this screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        UiUtils.hideKeyboard(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    //region Define custom RecyclerViewAdapter
    public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Set by onCreate right after construction; both view holders call it on click without a
         * null check, so it has to be set before any row is clicked.
         */
        private OnItemClickListener itemClickListener;
        /**
         * Stays true until the delayed auto-open click in onBindViewHolder has run for this
         * adapter.
         */
        private boolean autoOpenPending = true;

        /**
         * Appends every entry of the response array, in order, to the shared logItems list; an
         * empty array gives an empty list. The adapter keeps no list of its own.
         */
        public ReportAdapter(LogEntry[] logEntries) {
            for (LogEntry entry : logEntries) {
                logItems.add(entry);
            }
        }

        /** Step i of the entry's timeline; a step the request does not have is empty and not shown. */
        private LogStatus step(LogEntry entry, int i) {
            LogStatus[] steps = entry.getLogStatusSelecteds();
            // For example, an entry with three steps gives steps 0 to 2 from its array, while
            // step(entry, 3) and step(entry, 4) both return NO_STEP.
            return i < steps.length ? steps[i] : NO_STEP;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the row count follows whatever logItems holds when the
            // RecyclerView asks.
            return logItems.size();
        }

        /**
         * Binds by view type: an expanded row gets colours, timeline, description, rating, cancel
         * button and support team, while a collapsed row gets only time, type name and colours,
         * plus the one-time auto-open.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int position) {
            final LogEntry entry = logItems.get(position);
            // A view type other than 0 comes only from an entry with a non-zero status code, which
            // onCreateViewHolder turns into an ExpandedViewHolder, so the cast matches.
            if (viewholder.getItemViewType() != 0) {
                final ExpandedViewHolder expandedVH = (ExpandedViewHolder) viewholder;
                // The status id arrives as a string and is parsed here, so a value that is not an
                // integer throws NumberFormatException. Status 1 gets one colour, 3 and 8 share a
                // second, and 9 and every other value share a third. bindStatus below sets the
                // same two comment views again, so it decides their final visibility; case 9
                // leaves them untouched here.
                switch (Integer.parseInt(entry.getContractLogStatusId())) {
                    case 1:
                        expandedVH.rootContent.setBackgroundColor(Color.parseColor("#EB6C4D"));
                        expandedVH.maintenanceProgress.setTextColor(Color.parseColor("#EB6C4D"));
                        expandedVH.commentRelative.setVisibility(View.GONE);
                        expandedVH.cmtContainer.setVisibility(View.GONE);
                        break;

                    case 3:
                        expandedVH.rootContent.setBackgroundColor(Color.parseColor("#1ABC9C"));
                        expandedVH.maintenanceProgress.setTextColor(Color.parseColor("#1ABC9C"));
                        expandedVH.commentRelative.setVisibility(View.GONE);
                        expandedVH.cmtContainer.setVisibility(View.GONE);
                        break;

                    case 8:
                        expandedVH.rootContent.setBackgroundColor(Color.parseColor("#1ABC9C"));
                        expandedVH.maintenanceProgress.setTextColor(Color.parseColor("#1ABC9C"));
                        expandedVH.commentRelative.setVisibility(View.GONE);
                        expandedVH.cmtContainer.setVisibility(View.GONE);

                        break;
                    case 9:
                        expandedVH.rootContent.setBackgroundColor(Color.parseColor("#3498DB"));
                        expandedVH.maintenanceProgress.setTextColor(Color.parseColor("#3498DB"));
                        break;
                    default:
                        expandedVH.rootContent.setBackgroundColor(Color.parseColor("#3498DB"));
                        expandedVH.maintenanceProgress.setTextColor(Color.parseColor("#3498DB"));
                        expandedVH.commentRelative.setVisibility(View.VISIBLE);
                        expandedVH.cmtContainer.setVisibility(View.VISIBLE);
                        break;
                }

                // When the comment box loses focus its text is saved as the entry's draft note,
                // which bindStatus puts back on the next bind, so typed text survives a rebind.
                // The position used is the one captured when this row was bound.
                expandedVH.commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            logItems.get(position).setDraftNote(expandedVH.commentEdit.getText().toString());
                        }
                    }
                });
                // The keyboard's done action sends the same request as the rating button, with the
                // entry's current rating and the typed comment; returning false lets the editor's
                // default handling of the action run as well.
                expandedVH.commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Submit the rating when the keyboard's done action is pressed
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            submitRating(entry.getRating(), expandedVH.commentEdit.getText().toString(), entry.getId());
                        }
                        return false;
                    }
                });

                // Progress report

                expandedVH.tvNewReport.setText(step(entry, 0).getName());
                // Steps 0 to 4 fill the new, received, fixing, completed and cancel rows in that
                // order, and a step the entry lacks shows empty text.
                expandedVH.tvReceivedReport.setText(step(entry, 1).getName());
                expandedVH.tvFixingReport.setText(step(entry, 2).getName());
                expandedVH.tvCompletedReport.setText(step(entry, 3).getName());
                expandedVH.tvCancelReport.setText(step(entry, 4).getName());

                // Each row's second line shows the step's time; bindProgressSteps then decides
                // which of these rows are visible.
                expandedVH.tvNewReportStatus.setText(step(entry, 0).getTime());
                expandedVH.tvReceivedReportStatus.setText(step(entry, 1).getTime());
                expandedVH.tvFixingReportStatus.setText(step(entry, 2).getTime());
                expandedVH.tvCompletedReportStatus.setText(step(entry, 3).getTime());
                expandedVH.tvCancelReportStatus.setText(step(entry, 4).getTime());

                //bind onClick
                expandedVH.btnRating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitRating(entry.getRating(), expandedVH.commentEdit.getText().toString(), entry.getId());
                    }
                });
                // The cancel button only opens a confirmation dialog; the request itself is sent
                // from that dialog's yes choice.
                expandedVH.btnCancelReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelDialog(entry.getId());
                    }
                });

                // A description that is blank after trimming hides its block; otherwise the
                // untrimmed text is shown.
                if (entry.getDescription().trim().equals("")) {
                    expandedVH.rlDescriptionCustomerReport.setVisibility(View.GONE);

                } else {
                    expandedVH.rlDescriptionCustomerReport.setVisibility(View.VISIBLE);
                    expandedVH.tvDescriptionReport.setText(entry.getDescription());
                }

                // Order matters: bindStatus runs after the status switch and overrides its comment
                // visibility, and bindRatingListeners draws the current rating before attaching
                // the five face listeners.
                bindStatus(expandedVH, entry);

                showCancelButton(expandedVH, entry);

                bindProgressSteps(expandedVH, entry );

                bindRatingListeners(expandedVH , entry);

                // The type name shown here is the same text the status switch above already
                // coloured.
                expandedVH.maintenanceProgress.setText(entry.getContractLogTypeName());

                expandedVH.timeText.setText(entry.getCreateDateString());
                // The support team block appears only when the employee group name is non-empty and
                // progress step 2 has a state other than "0".
                if(entry.getEmployeeGroupName().equals("") || step(entry, 2).getIsCompleted().equals("0")){
                    // The support block stays hidden with no employee group, or while step 2 is
                    // "0", which includes entries that lack a step 2.
                    expandedVH.teamSupportContainer.setVisibility(View.GONE);

                } else {
                    expandedVH.teamSupportContainer.setVisibility(View.VISIBLE);
                    // The image loader takes the employee avatar as its source and uses the worker
                    // mipmap as a placeholder while the image loads.
                    Picasso.with(activity)
                            .load(entry.getEmployeeAvatar())
                            .placeholder(R.mipmap.worker)
                            .into(expandedVH.avtEmployee);
                    // Owner name and phone are filled only when the block is shown; tapping the
                    // phone opens a confirmation dialog, and the dialer opens only on yes.
                    expandedVH.tvOwnerContract.setText(entry.getEmployee());
                    expandedVH.tvEmployeePhone.setText(entry.getEmployeePhone());
                    expandedVH.tvEmployeePhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_make_call, null);
                            final TextView tvYes = dialogView.findViewById(R.id.tvYes);
                            final TextView tvNo = dialogView.findViewById(R.id.tvNo);
                            // The dialog has no title and uses the DialogAnimation style for its
                            // window animations; its background is made transparent so only the
                            // inflated layout's own shape shows.
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();

                            // Copies the shown window's attributes, then overrides width, height,
                            // gravity and dim so the dialog spans the screen width at the bottom
                            // with the content behind dimmed to half.
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(dialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.BOTTOM;
                            params.dimAmount = 0.5f;
                            dialog.getWindow().setAttributes(params);
                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

                            tvNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // No only closes the dialog.
                                    dialog.cancel();
                                }
                            });

                            tvYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is closed before dialing. A phone that is empty
                                    // or the literal text "null" does nothing; otherwise
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // leaves placing the call to the user. Any exception while
                                    // starting it is ignored, so the tap then does nothing.
                                    dialog.cancel();
                                    // Do make a call
                                    if (!entry.getEmployeePhone().equals("") && !entry.getEmployeePhone().equals("null")) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entry.getEmployeePhone()));
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });

                        }
                    });

                    // Tapping the block opens the team support screen for this report.
                    expandedVH.teamSupportContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, TeamSupportActivity.class);
                            // The target screen receives its group name and report id through its
                            // static fields, which are set before startActivity so they are in
                            // place when it starts.
                            TeamSupportActivity.groupName = entry.getEmployeeGroupName();
                            TeamSupportActivity.logId = entry.getId();
                            activity.startActivity(intent);

                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });

                }

            } else {
                // Collapsed rows show only the creation time and the type name.
                final CollapsedViewHolder collapsedVH = (CollapsedViewHolder) viewholder;
                collapsedVH.timeText.setText(entry.getCreateDateString());
                collapsedVH.maintenanceProgress.setText(entry.getContractLogTypeName());
                // Same status-to-colour mapping as the expanded branch, applied to the row and to
                // the type name; a non-integer status id throws here too.
                switch (Integer.parseInt(entry.getContractLogStatusId())) {
                    case 1:
                        collapsedVH.rootView.setBackgroundColor(Color.parseColor("#EB6C4D"));
                        collapsedVH.maintenanceProgress.setTextColor(Color.parseColor("#EB6C4D"));
                        break;

                    case 3:
                        collapsedVH.rootView.setBackgroundColor(Color.parseColor("#1ABC9C"));
                        collapsedVH.maintenanceProgress.setTextColor(Color.parseColor("#1ABC9C"));
                        break;

                    case 8:
                        collapsedVH.rootView.setBackgroundColor(Color.parseColor("#1ABC9C"));
                        collapsedVH.maintenanceProgress.setTextColor(Color.parseColor("#1ABC9C"));

                        break;
                    case 9:
                        collapsedVH.rootView.setBackgroundColor(Color.parseColor("#3498DB"));
                        collapsedVH.maintenanceProgress.setTextColor(Color.parseColor("#3498DB"));
                        break;
                    default:
                        collapsedVH.rootView.setBackgroundColor(Color.parseColor("#3498DB"));
                        collapsedVH.maintenanceProgress.setTextColor(Color.parseColor("#3498DB"));
                        break;
                }

                // With no report id given, the first row is auto-opened; otherwise only the row
                // whose id equals autoOpenReportId is, and both cases need autoOpenPending. For
                // example, with autoOpenReportId empty only position 0 qualifies, and with it
                // equal to the id at position 4 only position 4 does.
                if ((autoOpenPending && position == 0 && autoOpenReportId.equals(""))
                    || (autoOpenPending && autoOpenReportId.equals(logItems.get(position).getId()))) {

                    // Binding runs on the main thread, so this Handler posts there. After 500 ms
                    // the row's root is clicked as if by the user, which goes through the item
                    // click listener and expands the row. autoOpenPending is cleared when the
                    // click runs, not when it is posted.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            collapsedVH.rootView.performClick();
                            autoOpenPending = false;
                        }
                    }, 500);
                }

            }
        }

        /**
         * The server decides whether a report can be cancelled: "1" shows the cancel button and
         * any other value hides it.
         */
        private void showCancelButton(ExpandedViewHolder expandedVH, LogEntry entry) {
            if (entry.getIsShowButtonCancel().equals("1")) {
                expandedVH.btnCancelReport.setVisibility(View.VISIBLE);

            } else {
                expandedVH.btnCancelReport.setVisibility(View.GONE);
            }
        }

        /**
         * isRating "1" opens the rating form: the comment box with the saved draft, the rating
         * button and the last line are shown, and the rated summary is hidden. Any other value
         * hides the form and lets bindRatedState show the rating already given, if any.
         */
        private void bindStatus(ExpandedViewHolder expandedVH, LogEntry entry) {
            if (entry.getIsRating().equals("1")) {
                expandedVH.commentContainer.setVisibility(View.VISIBLE);
                expandedVH.rlContentRated.setVisibility(View.GONE);
                expandedVH.commentRelative.setVisibility(View.VISIBLE);
                expandedVH.commentEdit.setText(entry.getDraftNote());
                expandedVH.cmtContainer.setVisibility(View.VISIBLE);
                expandedVH.btnRating.setVisibility(View.VISIBLE);
                expandedVH.lnLastLine.setVisibility(View.VISIBLE);
            } else {
                expandedVH.commentRelative.setVisibility(View.GONE);
                expandedVH.commentContainer.setVisibility(View.GONE);
                expandedVH.btnRating.setVisibility(View.GONE);
                expandedVH.lnLastLine.setVisibility(View.GONE);
                expandedVH.cmtContainer.setVisibility(View.GONE);

                bindRatedState(expandedVH, entry);
            }
        }

        /**
         * Reflects the entry's current rating, then gives each of the five faces a toggle. A tap
         * first resets every face and the rating button to their plain look; tapping the face
         * already chosen sets the rating to "0", and tapping another face activates the button,
         * stores that face's value from "1" to "5" and presses it. For example, with rating "3",
         * tapping lnNormal gives "0" and tapping lnSatisfy gives "4". The rating is stored on the
         * entry object in logItems, so it survives rebinds until the screen reloads.
         */
        private void bindRatingListeners(final ExpandedViewHolder expandedVH, final LogEntry entry) {
            showRatingSelection(expandedVH, entry.getRating());
            expandedVH.lnVeryNotSatisfy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableRating(expandedVH);
                    if (entry.getRating().equals("1")) {
                        entry.setRating("0");
                    } else {
                        enableRating(expandedVH);
                        entry.setRating("1");
                        expandedVH.imgVeryNotSatisfy.setImageResource(R.mipmap.btn_very_not_satisfy_pressed);
                    }
                }
            });
            expandedVH.lnNotSatisfy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableRating(expandedVH);
                    if (entry.getRating().equals("2")) {
                        entry.setRating("0");
                    } else {
                        enableRating(expandedVH);
                        entry.setRating("2");
                        expandedVH.imgNotSatisfy.setImageResource(R.mipmap.btn_not_satisfy_pressed);
                    }
                }
            });
            expandedVH.lnNormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableRating(expandedVH);
                    if (entry.getRating().equals("3")) {
                        entry.setRating("0");
                    } else {
                        enableRating(expandedVH);
                        entry.setRating("3");
                        expandedVH.imgNormal.setImageResource(R.mipmap.btn_normal_pressed);
                    }
                }
            });
            expandedVH.lnSatisfy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableRating(expandedVH);
                    if (entry.getRating().equals("4")) {
                        entry.setRating("0");
                    } else {
                        enableRating(expandedVH);
                        entry.setRating("4");
                        expandedVH.imgSatisfy.setImageResource(R.mipmap.btn_satisfy_pressed);
                    }
                }
            });
            expandedVH.lnVerySatisfy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableRating(expandedVH);
                    if (entry.getRating().equals("5")) {
                        entry.setRating("0");
                    } else {
                        enableRating(expandedVH);
                        entry.setRating("5");
                        expandedVH.imgVerySatisfy.setImageResource(R.mipmap.btn_very_satisfy_pressed);
                    }
                }
            });
        }

        /**
         * Gives the rating button its active background and text colour; the face images are left
         * as they are.
         */
        private void enableRating(ExpandedViewHolder expandedVH) {
            expandedVH.btnRating.setBackgroundResource(R.drawable.background_can_rating_report);
            expandedVH.btnRating.setTextColor(getResources().getColor(R.color.textCan_rating));
        }

        /**
         * Starts from the all-plain look, gives the button its active look for any rating other
         * than "0", and presses the face matching "1" to "5". A value outside that range presses
         * no face but still activates the button.
         */
        private void showRatingSelection(ExpandedViewHolder expandedVH, String rating) {
            disableRating(expandedVH);
            if (!rating.equals("0")) {
                expandedVH.btnRating.setBackgroundResource(R.drawable.background_can_rating_report);
                expandedVH.btnRating.setTextColor(getResources().getColor(R.color.textCan_rating));
            }

            switch (rating) {
                case "1":
                    expandedVH.imgVeryNotSatisfy.setImageResource(R.mipmap.btn_very_not_satisfy_pressed);
                    break;
                case "2":
                    expandedVH.imgNotSatisfy.setImageResource(R.mipmap.btn_not_satisfy_pressed);
                    break;
                case "3":
                    expandedVH.imgNormal.setImageResource(R.mipmap.btn_normal_pressed);
                    break;
                case "4":
                    expandedVH.imgSatisfy.setImageResource(R.mipmap.btn_satisfy_pressed);
                    break;
                case "5":
                    expandedVH.imgVerySatisfy.setImageResource(R.mipmap.btn_very_satisfy_pressed);
                    break;
            }
        }

        /**
         * Resets the rating button to its inactive look and all five faces to their unpressed
         * images; callers press one face again afterwards when needed.
         */
        private void disableRating(ExpandedViewHolder expandedVH) {
            expandedVH.btnRating.setBackgroundResource(R.drawable.background_can_not_rating_report);
            expandedVH.btnRating.setTextColor(getResources().getColor(R.color.textCan_not_rating));
            expandedVH.imgVeryNotSatisfy.setImageResource(R.mipmap.btn_very_not_satisfy_normal);
            expandedVH.imgNotSatisfy.setImageResource(R.mipmap.btn_not_satisfy_normal);
            expandedVH.imgNormal.setImageResource(R.mipmap.btn_normal);
            expandedVH.imgSatisfy.setImageResource(R.mipmap.btn_satisfy_normal);
            expandedVH.imgVerySatisfy.setImageResource(R.mipmap.btn_very_satisfy_normal);
        }

        /**
         * Sends the rating only when no other request is running. A rating of "0" means no face is
         * chosen, so nothing is sent and the gate is released at once. Otherwise the list is
         * hidden behind the progress bar until the answer comes; success shows the server message
         * and restarts the screen, status "3" leads to login, and every answer or failure releases
         * the gate and hides the keyboard.
         */
        private void submitRating(final String rating, final String comment, final String logId) {
            if (canRequest) {
                canRequest = false;
                if (rating.equalsIgnoreCase("0"))
                    canRequest = true;
                else {
                    logsRecyclerView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The session token is read again from storage at send time rather than taken
                    // from the field set in onCreate.
                    String sessionToken = UiUtils.loadEncryptedPreference(activity, activity.getString(R.string.key_session));
                    BaseApplication.apiClient.customerReportRating(sessionToken, new ContractLogFeedbackRequest(logId, rating, comment),
                            UiUtils.getLanguage(activity)).enqueue(new Callback<NoticeResponse>() {
                        @Override
                        public void onResponse(Call<NoticeResponse> call, Response<NoticeResponse> response) {
                            logsRecyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            UiUtils.hideKeyboard(activity);

                            // A null body, from an unsuccessful HTTP code, is reported as an API
                            // error after the list and keyboard have already been restored.
                            NoticeResponse ratingResponse = response.body();
                            if (ratingResponse == null) {
                                UiUtils.showShortToast(activity, activity.getString(R.string.snack_bar_message_error_api));
                            } else if (ratingResponse.getStatusCode().equals("0")) {
                                UiUtils.showShortToast(activity, ratingResponse.getMessage());

                                reloadActivity();

                            } else {
                                UiUtils.showShortToast(activity, ratingResponse.getMessage());
                                if (ratingResponse.getStatusCode().equals("3")) {
                                    Intent intentLogin = new Intent(activity, LoginActivity.class);
                                    intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.finish();
                                    startActivity(intentLogin);
                                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            }
                            // Released after every response branch, including the ones that have
                            // already started closing this screen.
                            canRequest = true;
                        }

                        @Override
                        public void onFailure(Call<NoticeResponse> call, Throwable t) {
                            UiUtils.showShortToast(activity, activity.getString(R.string.snack_bar_message_error_api));
                            logsRecyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            canRequest = true;
                            UiUtils.hideKeyboard(activity);
                        }
                    });
                }
            }
        }

        /**
         * Draws the five-step timeline. Step 0 is always shown, and steps 1 to 4 are shown when
         * their isCompleted is "1" and hidden when it is "0"; any other value leaves the views as
         * a recycled holder had them. For example, an entry with only two steps shows steps 0 and
         * 1 if step 1 is completed, and hides steps 2 to 4 because NO_STEP reports "0".
         */
        private void bindProgressSteps(ExpandedViewHolder expandedVH, LogEntry entry) {
            // init
            expandedVH.ellipseNewReport.setVisibility(View.VISIBLE);

            expandedVH.tvNewReport.setVisibility(View.VISIBLE);
            expandedVH.tvNewReportStatus.setVisibility(View.VISIBLE);

            // Steps 1 and 2 each switch an ellipse and a rectangle image along with their two
            // texts; steps 3 and 4 switch a tick image in place of the ellipse.
            if (step(entry, 1).getIsCompleted().equals("1")) {
                expandedVH.ellipseReceivedReport.setVisibility(View.VISIBLE);
                expandedVH.rectangleReceivedReport.setVisibility(View.VISIBLE);
                expandedVH.tvReceivedReport.setVisibility(View.VISIBLE);
                expandedVH.tvReceivedReportStatus.setVisibility(View.VISIBLE);

            } else if(step(entry, 1).getIsCompleted().equals("0")) {
                expandedVH.ellipseReceivedReport.setVisibility(View.GONE);
                expandedVH.rectangleReceivedReport.setVisibility(View.GONE);
                expandedVH.tvReceivedReport.setVisibility(View.GONE);
                expandedVH.tvReceivedReportStatus.setVisibility(View.GONE);
            }

            if (step(entry, 2).getIsCompleted().equals("1")) {
                expandedVH.rectangleFixingReport.setVisibility(View.VISIBLE);
                expandedVH.ellipseFixingReport.setVisibility(View.VISIBLE);
                expandedVH.tvFixingReport.setVisibility(View.VISIBLE);
                expandedVH.tvFixingReportStatus.setVisibility(View.VISIBLE);
            } else  if(step(entry, 2).getIsCompleted().equals("0")){
                expandedVH.rectangleFixingReport.setVisibility(View.GONE);
                expandedVH.ellipseFixingReport.setVisibility(View.GONE);
                expandedVH.tvFixingReport.setVisibility(View.GONE);
                expandedVH.tvFixingReportStatus.setVisibility(View.GONE);
            }

            if (step(entry, 3).getIsCompleted().equals("1")) {
                expandedVH.rectangleCompletedReport.setVisibility(View.VISIBLE);
                expandedVH.tickCompletedReport.setVisibility(View.VISIBLE);
                expandedVH.tvCompletedReport.setVisibility(View.VISIBLE);
                expandedVH.tvCompletedReportStatus.setVisibility(View.VISIBLE);
            } else if(step(entry, 3).getIsCompleted().equals("0")){
                expandedVH.rectangleCompletedReport.setVisibility(View.GONE);
                expandedVH.tickCompletedReport.setVisibility(View.GONE);
                expandedVH.tvCompletedReport.setVisibility(View.GONE);
                expandedVH.tvCompletedReportStatus.setVisibility(View.GONE);
            }

            if (step(entry, 4).getIsCompleted().equals("1")) {
                expandedVH.rectangleCancelReport.setVisibility(View.VISIBLE);
                expandedVH.tickCancelReport.setVisibility(View.VISIBLE);
                expandedVH.tvCancelReport.setVisibility(View.VISIBLE);
                expandedVH.tvCancelReportStatus.setVisibility(View.VISIBLE);
            } else if(step(entry, 4).getIsCompleted().equals("0")) {

                expandedVH.rectangleCancelReport.setVisibility(View.GONE);
                expandedVH.tickCancelReport.setVisibility(View.GONE);
                expandedVH.tvCancelReport.setVisibility(View.GONE);
                expandedVH.tvCancelReportStatus.setVisibility(View.GONE);
            }
        }

        //region Bind Rated section when rating is not open
        private void bindRatedState(ExpandedViewHolder expandedVH, LogEntry entry) {
            // Shows the rated summary only for a rating other than "0", with the pressed face
            // matching the value as its icon. The comment text is set only when it is not blank,
            // so a blank comment leaves whatever text the view already held.
            if(entry.getRating().equals("0") ){
                expandedVH.rlContentRated.setVisibility(View.GONE);
            } else {
                expandedVH.rlContentRated.setVisibility(View.VISIBLE);
            }

            switch (entry.getRating()) {
                case "1":
                    expandedVH.imgIconRated.setImageResource(R.mipmap.btn_very_not_satisfy_pressed);
                    break;
                case "2":
                    expandedVH.imgIconRated.setImageResource(R.mipmap.btn_not_satisfy_pressed);
                    break;
                case "3":
                    expandedVH.imgIconRated.setImageResource(R.mipmap.btn_normal_pressed);
                    break;
                case "4":
                    expandedVH.imgIconRated.setImageResource(R.mipmap.btn_satisfy_pressed);
                    break;
                case "5":
                    expandedVH.imgIconRated.setImageResource(R.mipmap.btn_very_satisfy_pressed);
                    break;

            }
            if (!entry.getComment().trim().equals("")) {
                expandedVH.tvCommentRated.setText(entry.getComment());
            }
        }
        //endregion
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is the entry's status code: 0 inflates the collapsed layout and any
            // other value the expanded one. Items are inflated against the parent for layout
            // params but not attached, since the RecyclerView attaches them itself.
            RecyclerView.ViewHolder viewItem;
            if (viewType != 0) {
                viewItem = new ExpandedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.logs_expanded_item, parent, false));
            } else {
                viewItem = new CollapsedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.logs_collapsed_item, parent, false));
            }

            return viewItem;
        }

        @Override
        public int getItemViewType(int position) {
            // Because this reads the live status code, changing that code and calling
            // notifyItemChanged is enough to swap a row's layout.
            return logItems.get(position).getStatusCode();
        }

        /**
         * Builds the same bottom-aligned dialog as the phone confirmation, using the cancel
         * layout; yes closes it and sends the cancel request for the given report id, and no only
         * closes it.
         */
        private void showCancelDialog(final String reportId) {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_cancel_report, null);
            final TextView tvYes = dialogView.findViewById(R.id.tvYes);
            final TextView tvNo = dialogView.findViewById(R.id.tvNo);
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(dialogView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    cancelReport(reportId);

                }
            });

        }
        /**
         * The screen restarts with its own intent. The static contractId and autoOpenReportId keep
         * their values, so the same report is loaded again.
         */
        private void reloadActivity(){
            // Refresh activity
            activity.finish();
            // getIntent returns the intent that started this screen, so it starts again with the
            // same extras and the new onCreate repeats the list request.
            activity.startActivity(activity.getIntent());
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        /**
         * Sends the cancel request under the same single-request gate as submitRating, but leaves
         * the list visible under the progress bar. Status "0" shows the server message and
         * restarts the screen; any other status shows its message, and "3" also leads to login. A
         * null body or a failure shows the API error, and the gate is released in every case.
         */
        private void cancelReport(final String reportId) {
            if (canRequest) {
                canRequest = false;
                progressBar.setVisibility(View.VISIBLE);
                String sessionToken = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_session));
                BaseApplication.apiClient.customerReportCancel(sessionToken, new CustomerReportRequest(reportId),
                        UiUtils.getLanguage(activity)).enqueue(new Callback<CancelReportResponse>() {
                    @Override
                    public void onResponse(Call<CancelReportResponse> call, Response<CancelReportResponse> response) {
                        CancelReportResponse reportResponse = response.body();
                        progressBar.setVisibility(View.GONE);
                        if (reportResponse == null) {
                            UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_error_api));
                        } else if (!reportResponse.getStatusCode().equals("0")) {
                            UiUtils.showShortToast(activity, reportResponse.getMessage());
                            if (reportResponse.getStatusCode().equals("3")) {
                                Intent intentLogin = new Intent(activity, LoginActivity.class);
                                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.finish();
                                startActivity(intentLogin);
                                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        } else {
                            // the cancelled request is shown in its new state
                            UiUtils.showShortToast(activity, reportResponse.getMessage());
                            reloadActivity();
                        }
                        canRequest = true;
                    }

                    @Override
                    public void onFailure(Call<CancelReportResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        canRequest = true;
                        UiUtils.showShortToast(activity, activity.getString(R.string.snack_bar_message_error_api));
                    }
                });
            }
        }


        //region Expanded Item
        public class ExpandedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Tapping the header is what toggles an expanded row, through the click listener the
             * constructor attaches.
             */
            View header;
            public TextView timeText;
            public TextView maintenanceProgress;
            public ImageView imgRightIcon;
            /**
             * Background of the expanded row, coloured by the status switch in onBindViewHolder.
             */
            View rootContent;
            public ImageView imgVeryNotSatisfy, imgNotSatisfy, imgNormal, imgSatisfy, imgVerySatisfy, imgIconRated;
            public LinearLayout lnVeryNotSatisfy, lnNotSatisfy, lnNormal, lnSatisfy, lnVerySatisfy;
            public RelativeLayout cmtContainer, rlContentRated;
            public EditText commentEdit;
            public TextView tvCommentRated, tvDescriptionReport;
            public TextView tvNewReport, tvReceivedReport, tvFixingReport, tvCompletedReport, tvCancelReport;
            public TextView tvNewReportStatus, tvReceivedReportStatus, tvFixingReportStatus, tvCompletedReportStatus, tvCancelReportStatus;
            public ImageView avtEmployee;
            public CardView avtEmployeeContainer;
            public View teamSupportContainer;
            public TextView tvOwnerContract, tvEmployeePhone;
            View commentContainer;
            View commentRelative;
            public ImageView ellipseNewReport, rectangleReceivedReport, ellipseReceivedReport;
            public ImageView rectangleFixingReport, ellipseFixingReport;
            public ImageView rectangleCompletedReport, tickCompletedReport;
            public ImageView rectangleCancelReport, tickCancelReport ;
            public Button btnRating, btnCancelReport;

            public RelativeLayout rlDescriptionCustomerReport;
            public LinearLayout   lnLastLine;


            /**
             * Looks up every child view once so each bind can reuse them. Only the header gets a
             * click listener, so taps elsewhere in the expanded row do not collapse it.
             */
            public ExpandedViewHolder(View itemView) {
                super(itemView);
                header = itemView.findViewById(R.id.header);
                rootContent = itemView.findViewById(R.id.root_content);
                imgVeryNotSatisfy = (ImageView) itemView.findViewById(R.id.imgVery_not_satisfy);
                imgNotSatisfy = (ImageView) itemView.findViewById(R.id.imgNot_satisfy);
                imgNormal = (ImageView) itemView.findViewById(R.id.imgNormal);
                imgSatisfy = (ImageView) itemView.findViewById(R.id.imgSatisfy);
                imgVerySatisfy = (ImageView) itemView.findViewById(R.id.imgVery_satisfy);
                imgIconRated = (ImageView) itemView.findViewById(R.id.imgIcon_rated);
                lnVeryNotSatisfy = (LinearLayout) itemView.findViewById(R.id.lnVery_not_satisfy);
                lnNotSatisfy = (LinearLayout) itemView.findViewById(R.id.lnNot_satisfy);
                lnNormal = (LinearLayout) itemView.findViewById(R.id.lnNormal);
                lnSatisfy = (LinearLayout) itemView.findViewById(R.id.lnSatisfy);
                lnVerySatisfy = (LinearLayout) itemView.findViewById(R.id.lnVery_satisfy);
                cmtContainer = (RelativeLayout) itemView.findViewById(R.id.cmt_container);
                commentRelative = (View) itemView.findViewById(R.id.relativeNhanXet);
                timeText = (TextView) itemView.findViewById(R.id.time);
                maintenanceProgress = (TextView) itemView.findViewById(R.id.maintenance_progress);
                imgRightIcon = (ImageView) itemView.findViewById(R.id.imgvRightIcon);
                rlContentRated = (RelativeLayout) itemView.findViewById(R.id.rlContent_rated);
                tvCommentRated = (TextView) itemView.findViewById(R.id.tvComment_rated);
                tvNewReport = (TextView) itemView.findViewById(R.id.tvNew_report);
                tvNewReportStatus = (TextView) itemView.findViewById(R.id.tvNew_report_status);
                tvReceivedReport = (TextView) itemView.findViewById(R.id.tvReciedved_report);
                tvReceivedReportStatus = (TextView) itemView.findViewById(R.id.tvReciedved_report_status);
                tvFixingReport = (TextView) itemView.findViewById(R.id.tvFixing_report);
                tvFixingReportStatus = (TextView) itemView.findViewById(R.id.tvFixing_report_status);
                tvCompletedReport = (TextView) itemView.findViewById(R.id.tvCompleted_report);
                tvCompletedReportStatus = (TextView) itemView.findViewById(R.id.tvCompleted_report_status);
                tvCancelReport = (TextView) itemView.findViewById(R.id.tvCancel_report);
                tvCancelReportStatus = (TextView) itemView.findViewById(R.id.tvCancel_report_status);
                avtEmployee = (ImageView) itemView.findViewById(R.id.avtEmployee);
                avtEmployeeContainer = itemView.findViewById(R.id.avtEmployee_container);
                teamSupportContainer = (View) itemView.findViewById(R.id.team_support_container);
                tvEmployeePhone = (TextView) itemView.findViewById(R.id.tvEmployee_Phone);
                ellipseNewReport = (ImageView) itemView.findViewById(R.id.ellipse_new_report);
                rectangleReceivedReport = (ImageView) itemView.findViewById(R.id.rectangle_received_report);
                ellipseReceivedReport = (ImageView) itemView.findViewById(R.id.ellipse_received_report);
                rectangleFixingReport = (ImageView) itemView.findViewById(R.id.rectangle_fixing_report);
                ellipseFixingReport = (ImageView) itemView.findViewById(R.id.ellipse_fixing_report);
                rectangleCompletedReport = (ImageView) itemView.findViewById(R.id.rectangle_completed_report);
                tickCompletedReport = (ImageView) itemView.findViewById(R.id.tick_completed_report);
                rectangleCancelReport = (ImageView) itemView.findViewById(R.id.rectangle_cancel_report);
                tickCancelReport = (ImageView) itemView.findViewById(R.id.tick_cancel_report);
                commentEdit = (EditText) itemView.findViewById(R.id.edtcomment);
                commentContainer = (View) itemView.findViewById(R.id.comment_container);
                tvOwnerContract = (TextView) itemView.findViewById(R.id.tv_owner_contract);
                rlDescriptionCustomerReport = (RelativeLayout) itemView.findViewById(R.id.rlDescription_customer_report);
                tvDescriptionReport = (TextView) itemView.findViewById(R.id.tv_description_report);
                btnRating = (Button) itemView.findViewById(R.id.btn_rating);
                btnCancelReport = (Button) itemView.findViewById(R.id.btnCancel_report);
                lnLastLine =  (LinearLayout ) itemView.findViewById(R.id.lnLastLine);

                header.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // Reports the holder's current adapter position, which the listener uses as an
                // index into logItems.
                itemClickListener.onItemClick(v, getAdapterPosition());

            }
        }

        //endregion

        //region CollapsedViewHolder
        public class CollapsedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * The whole collapsed row is clickable, and the auto-open in onBindViewHolder clicks
             * this same view.
             */
            public View rootView;
            public TextView timeText, maintenanceProgress;

            public CollapsedViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.root);
                timeText = itemView.findViewById(R.id.time);
                maintenanceProgress = itemView.findViewById(R.id.maintenance_progress);
                rootView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Same path as the expanded header, so opening a collapsed row and closing an
                // expanded one share one listener.
                itemClickListener.onItemClick(v, getAdapterPosition());

            }
        }

        //endregion

    }
    //endregion

    //region OnItemClickListener interface
    public interface OnItemClickListener {
            /**
             * position is the index into logItems of the clicked row; view is the header of an
             * expanded row or the root of a collapsed one.
             */
            void onItemClick(View view, int position);
    }
    //endregion

}
