/*
 * Lets the user pick a city and then a district from two bottom-anchored dialogs filled from
 * server lists. initViews restores earlier picks from AppConfig and fetches cities through the API
 * client only when AppConfig.cityList is null; otherwise it reuses that list. It then wires the
 * row taps. Picking a city resets the district to "-1", so the next tap on the district row
 * fetches districts for that city id before opening the district dialog. Shared fields hold the
 * selected ids, which dialog is open, a 500 ms tap lock, and backEnabled, which blocks back
 * navigation while a district request is pending.
 */
package com.alrebex.hiopennet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter.SelectableListAdapter;
import com.alrebex.hiopennet.util.AppConfig;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;
import com.alrebex.hiopennet.model.request.StateProvinceRequest;
import com.alrebex.hiopennet.model.ListResponse;
import com.alrebex.hiopennet.model.ListArrayResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SelectLocationActivity extends SessionBaseActivity{

    //Default value
    public static String defaultCityCode = "-1";
    public static String defaultDistrictCode = "-1";

    //Variables
    private static boolean backEnabled = true;
    private Activity activity = this;
    /**
     * Each item's title is the server name and its subtitle is the server id. After a successful
     * load this same list object is stored in AppConfig.cityList and reused by later openings of
     * the screen.
     */
    private ArrayList<SelectableListAdapter.SelectableItem> cities = new ArrayList<>();
    private ArrayList<SelectableListAdapter.SelectableItem> districts = new ArrayList<>();
    private String selectedCityId = "-1";
    private String selectedDistrictId = "-1";
    /**
     * Read from encrypted preferences and sent with every API call made here.
     */
    private String sessionKey;
    private String selectedDistrictName = null;
    /**
     * These two flags let opening one dialog cancel the other, and each close path clears its own
     * flag.
     */
    private boolean cityDialogShowing = false;
    private boolean districtDialogShowing = false;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Cleared for 500 ms by debounceClicks; both row listeners return early while it is false, so
     * a tap on one row also blocks the other.
     */
    private boolean clickAllowed = true;
    /**
     * Stays true until the user picks a city on this screen. While true, showCityPopup re-marks
     * the item matching AppConfig.selectedCityId; afterwards the in-memory selection flags are
     * left as the user set them.
     */
    private boolean restoreSelection = true;
    //Api
    private ListArrayResponse cityResponse;
    private ListResponse districtResponse;

    //Views
    private View cityView;
    private View districtView;
    private TextView provinceValue;
    private TextView districtValue;
    private LinearLayout provinceLayout;
    private LinearLayout districtLayout;
    private Button resultButton;
    private Dialog cityDialog;
    private Dialog districtDialog;
    private ListView cityListView;
    private ListView districtListView;
    private ProgressBar progressBar;
    private RelativeLayout containerBody;
    private ImageView cityCloseButton;
    private ImageView districtCloseButton;
    private LayoutInflater inflater;
    private SelectableListAdapter cityAdapter;
    private SelectableListAdapter districtAdapter;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_select_location);
    }

    @Override
    public void initViews() {
       // An empty string in AppConfig means nothing was stored, so the field keeps "-1" and the
       // result button will ask for a selection.
       if (!AppConfig.selectedCityId.equals("")) {
           selectedCityId = AppConfig.selectedCityId;
       }if (!AppConfig.selectedDistrictId.equals("")) {
           selectedDistrictId = AppConfig.selectedDistrictId;
       }

        // When no language is stored, "en" is applied.
        String language = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_language));
        if(language.equals("")){
            UiUtils.setLanguage("en", SelectLocationActivity.this);
        }else{
            UiUtils.setLanguage(language, SelectLocationActivity.this);
        }

        //View Effect
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backmenuicon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle.setText(getString(R.string.pay_location_item_title));

        //Views Assign
        provinceValue = findViewById(R.id.tvProvice_Value);
        districtValue = findViewById(R.id.tvDistrict_Value);
        provinceLayout = findViewById(R.id.lnProvice);
        districtLayout = findViewById(R.id.lnDistrict);
        resultButton = findViewById(R.id.btnResult_Display);

        progressBar = findViewById(R.id.progressBar);
        inflater = getLayoutInflater();
        // Both layouts use the ids lvPopup and btnClose_Popup, so each lookup is made from its own
        // root view to get the right instance.
        cityView = inflater.inflate(R.layout.dialog_custom_city, null);
        districtView = inflater.inflate(R.layout.dialog_custom_district, null);
        cityListView = cityView.findViewById(R.id.lvPopup);
        districtListView = districtView.findViewById(R.id.lvPopup);
        cityCloseButton = cityView.findViewById(R.id.btnClose_Popup);
        districtCloseButton = districtView.findViewById(R.id.btnClose_Popup);
        containerBody = findViewById(R.id.container_body);

        // Checks the city first and then the district, showing a toast for the first one missing.
        // When both are set it only makes the district row and this button unclickable.
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCityId.equals("-1")) {
                    Toast.makeText(activity, R.string.please_select_city, Toast.LENGTH_SHORT).show();
                }else if (selectedDistrictId.equals("-1")) {
                    Toast.makeText(activity, R.string.please_select_district, Toast.LENGTH_SHORT).show();
                }else{
                    districtLayout.setClickable(false);
                    resultButton.setClickable(false);
                }
            }
        });

        sessionKey = UiUtils.loadEncryptedPreference(activity, getString(R.string.key_session));
        // Cities are fetched only when there is no cached list; with a cache, the body is shown at
        // once without a request.
        if(AppConfig.cityList == null){
            Call<ListArrayResponse> cityCall = BaseApplication.apiClient.provinces(sessionKey, UiUtils.getLanguage(activity));
            progressBar.setVisibility(View.VISIBLE);
            cityCall.enqueue(new Callback<ListArrayResponse>(){
                @Override
                public void onResponse(Call<ListArrayResponse> call, Response<ListArrayResponse> response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Retrofit gives a null body for unsuccessful HTTP responses, and that case
                    // closes the screen with the slide-back animation.
                    cityResponse = response.body();
                    if(cityResponse == null){
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }else{
                        // Status "0" means success. AppConfig.cityList is assigned inside the
                        // loop, so an empty data array leaves the cache null and the next visit
                        // fetches again, although the body is still shown.
                        if (cityResponse.getStatusCode().equals("0")){
                            for (int i = 0;i<cityResponse.getData().length; i++){
                                SelectableListAdapter.SelectableItem item = new SelectableListAdapter.SelectableItem(cityResponse.getData()[i].getName());
                                item.setSubtitle(cityResponse.getData()[i].getId());
                                cities.add(item);
                                AppConfig.cityList = cities;
                            }
                            containerBody.setVisibility(View.VISIBLE);
                        }else {
                            // Any other status shows the server message; status "3" also clears
                            // the task and opens LoginActivity.
                            UiUtils.showMessageDialog(cityResponse.getMessage(), activity);
                            if (cityResponse.getStatusCode().equals("3")) {
                                Intent intent = new Intent(SelectLocationActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                finish();
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        }
                    }

                }
                @Override
                public void onFailure(Call<ListArrayResponse> call, Throwable t) {
                    // On a network failure only a toast is shown; containerBody is not made
                    // visible on this path.
                    progressBar.setVisibility(View.INVISIBLE);
                    UiUtils.showShortToast(activity, getString(R.string.snack_bar_message_no_connection));
                }
            });
        }else{
            cities = AppConfig.cityList;
            containerBody.setVisibility(View.VISIBLE);
        }

        // Restored names replace the layout's default labels; empty names leave those defaults.
        if (!AppConfig.selectedCityName.equals("")) {
            provinceValue.setText(AppConfig.selectedCityName);
        }
        if (!AppConfig.selectedDistrictName.equals("")) {
            districtValue.setText(AppConfig.selectedDistrictName);
        }

        // The close buttons cancel their dialog and clear the matching flag, so the other show
        // method will not cancel it again.
        cityCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityDialog.cancel();
                cityDialogShowing = false;
            }
        });

        districtCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtDialog.cancel();
                districtDialogShowing = false;
            }
        });

        //OnClick
        provinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("clickTinhthanh", "oker");
                if(!clickAllowed){
                    return;
                }
                // Locks taps before opening the popup, so a quick double tap cannot build two
                // dialogs.
                debounceClicks();
                showCityPopup();
            }
        });

        districtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickAllowed){
                    return;
                }
                debounceClicks();

                // Back is disabled before any request starts. Every exit path re-enables it: a
                // missing city, the reuse branch, the end of onResponse and onFailure.
                backEnabled = false;
                if(selectedCityId.equals("-1")){
                    backEnabled = true;
                    Toast.makeText(activity, R.string.please_select_city, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request is made when no district is chosen or the list is empty. Example:
                // after picking a city, selectedDistrictId is "-1", so districts for the new city
                // id are fetched. With a district already chosen and the list loaded, the else
                // branch reopens the popup without going to the network. A district restored from
                // AppConfig with an empty list has its label and id reset, then is fetched.
                if (selectedDistrictId.equals("-1") || districts.size() == 0) {
                    if (districts.size() == 0) {
                        districtValue.setText(R.string.district);
                        selectedDistrictId = "-1";
                    }
                    Call<ListResponse> districtCall = BaseApplication.apiClient.districtByProvinceId(sessionKey, new StateProvinceRequest(selectedCityId),UiUtils.getLanguage(activity));
                    progressBar.setVisibility(View.VISIBLE);
                    districtCall.enqueue(new Callback<ListResponse>() {
                        @Override
                        public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                            progressBar.setVisibility(View.INVISIBLE);
                            districtResponse = response.body();
                            if(districtResponse == null){
                                finish();
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }else {
                                if (districtResponse.getStatusCode().equals("0")){
                                    // Empties the list before refilling it, so districts from a
                                    // previously chosen city do not remain.
                                    districts.removeAll(districts);
                                    for (int i = 0;i<districtResponse.getData().length; i++){
                                        SelectableListAdapter.SelectableItem item = new SelectableListAdapter.SelectableItem(districtResponse.getData()[i].getName());
                                        item.setSubtitle(districtResponse.getData()[i].getId());
                                        districts.add(item);
                                    }
                                    // The popup opens only after a successful load; a null body or
                                    // an error status never shows it.
                                    showDistrictPopup();
                                }else {
                                    UiUtils.showMessageDialog(districtResponse.getMessage(), activity);
                                    if (districtResponse.getStatusCode().equals("3")) {
                                        Intent intent = new Intent(SelectLocationActivity.this, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        finish();
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    }
                                }
                            }
                            backEnabled = true;
                        }

                        @Override
                        public void onFailure(Call<ListResponse> call, Throwable t) {
                            // A failure here shows no message, and the popup is not opened; the
                            // user can tap the row again.
                            progressBar.setVisibility(View.INVISIBLE);
                            backEnabled = true;
                        }
                    });
                } else {
                    backEnabled = true;
                    showDistrictPopup();
                }
            }
        });
    }

    @Override
    public String getActivityName() {
        return Constants.ActivityName.SELECT_LOCATION;
    }


    // Ignores further taps for half a second
    private void debounceClicks(){
        clickAllowed = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickAllowed = true;
            }
        },500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // While backEnabled is false the toolbar home tap is still consumed (returns true)
                // but does nothing.
                if (backEnabled) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A system back press is dropped entirely while a district request is in flight.
        if (backEnabled) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void showCityPopup() {
        // A View can have only one parent. Without this detach, giving the reused view to a new
        // Dialog would fail with an IllegalStateException on the second opening.
        if(cityView.getParent() != null) {
            ((ViewGroup)cityView.getParent()).removeView(cityView);
        }
        // A fresh adapter and dialog are built on each opening, around the same cities list.
        cityAdapter = new SelectableListAdapter(activity, R.layout.item_popup_single_choice_list, cities);
        cityDialog = new Dialog(activity);
        cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cityDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        cityDialog.setContentView(cityView);
        cityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the item whose subtitle equals AppConfig.selectedCityId ends up selected. Example:
        // with a stored id of "12" and items with subtitles "5" and "12", only the second is
        // marked.
        if(cities.size() >0 && AppConfig.selectedCityId != null && restoreSelection){
            for (SelectableListAdapter.SelectableItem item: cities) {
                item.setSelected(false);
                if(item.getSubtitle().equals(AppConfig.selectedCityId)){
                    item.setSelected(true);
                }
            }
            cityAdapter.notifyDataSetChanged();
        }



        cityDialog.show();
        cityDialogShowing = true;
        // Showing the city dialog closes any open district dialog, so at most one stays on screen.
        if (districtDialogShowing) {
            districtDialog.cancel();
            districtDialogShowing = false;
        }
        // Copies the current window attributes, then overrides them into a full-width sheet at the
        // bottom with the background dimmed to half.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(cityDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.5f;

        cityDialog.getWindow().setAttributes(layoutParams);
        cityDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        cityListView.setAdapter(cityAdapter);

        cityListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every item is cleared and the tapped one is marked. The dialog
                // closes after 100 ms so the highlight is visible briefly.
                // AppConfig.selectedCityId is not changed here; only the position is stored.
                AppConfig.selectedCityPosition  = position;
                for (SelectableListAdapter.SelectableItem item : cities) {
                    item.setSelected(false);
                }
                cities.get(position).setSelected(true);
                cityAdapter.notifyDataSetChanged();
                provinceValue.setText(cities.get(position).getTitle());
                selectedCityId = cities.get(position).getSubtitle();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cityDialog.cancel();
                        cityDialogShowing = false;
                    }
                }, 100);
                // Resetting the district forces a fresh district fetch for the new city on the
                // next district-row tap. Turning restoreSelection off keeps this pick when the
                // dialog reopens, rather than the stored AppConfig id.
                districtValue.setText(R.string.district);
                selectedDistrictId = "-1";
                restoreSelection = false;
            }
        });
    }

    private void showDistrictPopup() {
        // Same detach as for the city view, for the same reason.
        if(districtView.getParent() != null) {
            ((ViewGroup)districtView.getParent()).removeView(districtView);
        }
        districtAdapter = new SelectableListAdapter(activity, R.layout.item_popup_single_choice_list, districts);
        districtDialog = new Dialog(activity);
        districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        districtDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        districtDialog.setContentView(districtView);
        districtDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        districtDialog.show();


        districtDialogShowing = true;
        // Showing the district dialog closes any open city dialog.
        if (cityDialogShowing) {
            cityDialog.cancel();
            cityDialogShowing = false;
        }
        // Uses the same full-width, bottom, half-dim window settings as the city dialog.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(districtDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.5f;
        districtDialog.getWindow().setAttributes(layoutParams);
        districtDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        districtListView.setAdapter(districtAdapter);

        districtListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every item and marks the tapped one. The id and name are kept only in
                // this activity's fields, and the dialog closes after 100 ms.
                for (SelectableListAdapter.SelectableItem item : districts) {
                    item.setSelected(false);
                }
                districts.get(position).setSelected(true);
                districtAdapter.notifyDataSetChanged();
                districtValue.setText(districts.get(position).getTitle());
                selectedDistrictId = districts.get(position).getSubtitle();
                selectedDistrictName = districts.get(position).getTitle();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        districtDialog.cancel();
                        districtDialogShowing = false;
                    }
                }, 100);
            }
        });
    }

    @Override
    public void handleNotifyExtras(Bundle extras) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
