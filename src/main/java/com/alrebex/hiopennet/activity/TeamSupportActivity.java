/*
 * Loads and lists the members of one support group for one request log. The request takes the
 * group name and log id from the static fields, plus the stored session and the app language.
 * teamCall is kept so that onDestroy can cancel it. Both callbacks return early on a cancelled
 * call, so the views of a destroyed screen are not touched.
 */
package com.alrebex.hiopennet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter.TeamSupportAdapter;
import com.alrebex.hiopennet.model.ItemArrayResponse;
import com.alrebex.hiopennet.model.request.ReportGroupRequest;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The support team of a request: the members of the employee group (groupName) working on the
 * request (logId), each with a call prompt on the phone number. The opener sets both fields.
 */
public class TeamSupportActivity extends AppCompatActivity {

    /**
     * Static: a value stays until it is reassigned, so each opener must set both fields before
     * starting the screen.
     */
    public static String groupName = "";
    public static String logId = "";

    private ListView teamList;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Call<ItemArrayResponse> teamCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_support);
        teamList = findViewById(R.id.lvTeamSupport);
        progressBar = findViewById(R.id.progressBarTeamSupport);
        emptyText = findViewById(R.id.txtNoTeamSupport);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadTeam();
    }

    private void loadTeam() {
        progressBar.setVisibility(View.VISIBLE);
        // Read from encrypted storage on each load rather than passed in the intent.
        String session = UiUtils.loadEncryptedPreference(this, getString(R.string.key_session));
        teamCall = BaseApplication.apiClient.teamSupportByGroupName(session, new ReportGroupRequest(groupName, logId), UiUtils.getLanguage(this));
        teamCall.enqueue(new Callback<ItemArrayResponse>() {
            @Override
            public void onResponse(Call<ItemArrayResponse> call, Response<ItemArrayResponse> response) {
                // Skips all UI work when onDestroy has cancelled the request.
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                ItemArrayResponse team = response.body();
                if (team == null) {
                    UiUtils.showShortToast(TeamSupportActivity.this, getString(R.string.snack_bar_message_error_api));
                } else if (team.getStatusCode().equals("0")) {
                    // Status "0": the data array feeds the list through TeamSupportAdapter with
                    // item_team_support rows.
                    teamList.setAdapter(new TeamSupportAdapter(TeamSupportActivity.this, R.layout.item_team_support, team.getData(), TeamSupportActivity.this));
                } else {
                    // Any other status, including session codes, shows the server message in the
                    // empty-state text instead of a toast.
                    emptyText.setText(team.getMessage());
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ItemArrayResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                UiUtils.showShortToast(TeamSupportActivity.this, getString(R.string.snack_bar_message_no_connection));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling delivers onFailure with a cancelled call, which the early return there skips.
        if (teamCall != null) teamCall.cancel();
    }
}
