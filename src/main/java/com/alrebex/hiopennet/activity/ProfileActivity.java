/*
 * Fills the profile screen from two sources. The contract list passed in the intent is drawn at
 * once as plain text rows. The profile itself is fetched from the server with the session and
 * language that the base class provides. initViews wires the back button, draws the contracts and
 * starts the request. The response either fills four text fields, returns action 23 to the opener,
 * or shows a toast. profileCall is kept so that onDestroy can cancel a request still running when
 * the screen goes away.
 */
package com.alrebex.hiopennet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.MessageResponse;
import com.alrebex.hiopennet.model.contract.Contracts;
import com.alrebex.hiopennet.model.output.CustomerProfile;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The customer's profile (`profile`: name, phone, e-mail, passport) over the contracts Home passes
 * (CONTRACT_LIST), the one under CONTRACT_ID marked. An expired session is handed back to Home as
 * action 23 with the server message.
 */
public class ProfileActivity extends SessionBaseActivity implements View.OnClickListener {

    /**
     * Held only so that onDestroy can cancel it.
     */
    private Call<MessageResponse> profileCall;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    public void initViews() {
        findViewCached(R.id.btnBackProfile).setOnClickListener(this);
        showContracts(getIntent().<Contracts>getParcelableArrayListExtra(Constants.BundleKeys.CONTRACT_LIST),
                getIntent().getStringExtra(Constants.BundleKeys.CONTRACT_ID));
        loadProfile();
    }

    private void showContracts(ArrayList<Contracts> contracts, String selectedId) {
        // The container is looked up before the null check; a missing list leaves it empty.
        LinearLayout layout = (LinearLayout) findViewCached(R.id.layoutProfileContracts);
        if (contracts == null) {
            return;
        }
        for (Contracts contract : contracts) {
            // One TextView per contract, built in code rather than inflated.
            TextView row = new TextView(this);
            // Padding values are raw pixels: 16 above and 16 below each row.
            row.setPadding(0, 16, 0, 16);
            // The contract number, then the address on a second line when the address is not null.
            row.setText(contract.getContract() + (contract.getAddress() == null ? "" : "\n" + contract.getAddress()));
            // Highlighted only when the id is non-null and equal to selectedId. A null selectedId
            // highlights nothing, and rows with duplicate ids would all be highlighted.
            row.setTextColor(ContextCompat.getColor(this, contract.getId() != null && contract.getId().equals(selectedId)
                    ? R.color.colorBlue : R.color.textColorSecondary));
            layout.addView(row);
        }
    }

    private void loadProfile() {
        findViewCached(R.id.layoutLoading).setVisibility(View.VISIBLE);
        profileCall = BaseApplication.apiClient.profile(getSession(), getLanguage());
        profileCall.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                // The loading cover is removed first on every response path.
                findViewCached(R.id.layoutLoading).setVisibility(View.GONE);
                MessageResponse result = response.body();
                if (result == null) {
                    UiUtils.showCustomToastShort(ProfileActivity.this, getString(R.string.snack_bar_message_error_api));
                } else if (result.getStatusCode().equals("0")) {
                    showProfile(result.getData().getProfile());
                } else if (result.getStatusCode().equals("3")) {
                    // Status "3": ACTION 23 with the server message goes back to the opener and
                    // the screen closes without a toast.
                    Intent data = new Intent();
                    data.putExtra(Constants.ActionKeys.ACTION, 23);
                    data.putExtra(Constants.BundleKeys.MESSAGE, result.getMessage());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    UiUtils.showCustomToastShort(ProfileActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                // A failure caused by the cancel in onDestroy is ignored, so no toast appears for
                // a screen that has already closed.
                if (!call.isCanceled()) {
                    findViewCached(R.id.layoutLoading).setVisibility(View.GONE);
                    UiUtils.showCustomToastShort(ProfileActivity.this, getString(R.string.snack_bar_message_no_connection));
                }
            }
        });
    }

    private void showProfile(CustomerProfile profile) {
        ((TextView) findViewCached(R.id.txtProfileName)).setText(profile.getFullname());
        ((TextView) findViewCached(R.id.txtProfilePhone)).setText(profile.getContractPhone());
        ((TextView) findViewCached(R.id.txtProfileEmail)).setText(profile.getEmail());
        ((TextView) findViewCached(R.id.txtProfilePassport)).setText(profile.getPassport());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBackProfile) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the close slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the request was never started.
        if (profileCall != null) {
            profileCall.cancel();
        }
    }

    @Override
    public String getActivityName() {
        return "ProfileActivity";
    }

    /**
     * Empty body: notification extras are ignored on this screen.
     */
    @Override
    public void handleNotifyExtras(Bundle extras) {
    }
}
