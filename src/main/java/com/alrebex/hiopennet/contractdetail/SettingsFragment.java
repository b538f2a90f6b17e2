/*
 * Shows the settings menu and turns each button tap into an action Bundle for the hosting
 * activity, which must implement SettingsListener. Creating the view reads session and language
 * from the arguments, binds the buttons and starts one profile request. The response decides
 * whether the employee support button is visible and is kept in profile for later taps. A shared
 * canClick flag, cleared for 500 ms by each accepted tap, drops repeated taps on any button, and
 * destroying the view cancels the request so its callbacks do nothing afterwards.
 */
package com.alrebex.hiopennet.contractdetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.model.DetailInfoResponse;
import com.alrebex.hiopennet.util.ActivityUtils;
import com.alrebex.hiopennet.util.Constants.ActionKeys;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for settings screen
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * The arguments Bundle is expected to carry SESSION and LANGUAGE.
     */
    public static final SettingsFragment newInstance(Bundle args) {
        // The Bundle is stored as given; nothing in it is read until onCreateView calls
        // readArguments.
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    // variables
    private String session = "";
    private String language = "";
    private String requestCode = "";

    /**
     * Null until the first response arrives, and null again if a response has no body. Every
     * reader checks for null first except updateEmployeeSupportVisibility, which runs only after a
     * status of "0".
     */
    private DetailInfoResponse profile; // profile info of account

    private SettingsListener listener;
    /**
     * Kept so that onDestroyView can cancel the request still in flight.
     */
    private Call profileCall;

    private Context context;

    /**
     * One flag for all ten buttons, so a tap on Back within 500 ms of an accepted tap on Policy is
     * dropped too.
     */
    private boolean canClick = true;

    // View Holders
    private LinearLayout btnOurApp, btnChannelSchedules, btnChangeLanguage, btnStoreLocator, btnBack, btnVersionApp, btnPolicy,
            btnLogout, btnContact, btnEmployeeSupport;

    /**
     * Overrides of fragment life-cycles
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            // A failed cast skips the rest of the try block. In that case ActivityUtils.setup
            // never runs and listener stays null.
            this.listener = (SettingsListener) context;
            if (this.context != null) {
                ActivityUtils.setup(context);
            }
        } catch (RuntimeException re) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, null);
        // Arguments must be read before loadProfile, because the request uses session and
        // language.
        readArguments();
        bindViews(view);
        loadProfile();
        return view;
    }

    /**
     * Read fragment arguments
     */
    private void readArguments() {
        // A missing key in a present Bundle makes getString return null, which replaces the ""
        // default; with no Bundle at all both fields stay "".
        if (getArguments() != null) {
            session = getArguments().getString(BundleKeys.SESSION);
            language = getArguments().getString(BundleKeys.LANGUAGE);
        }
    }

    /**
     * Bind views to UI objects and set listeners
     *
     * @param view
     */
    private void bindViews(View view) {
        btnOurApp = (LinearLayout) view.findViewById(R.id.btnOurApp);
        btnChannelSchedules = (LinearLayout) view.findViewById(R.id.btnChannelSchedules);
        btnChangeLanguage = (LinearLayout) view.findViewById(R.id.btnChangeLanguage);
        btnStoreLocator = (LinearLayout) view.findViewById(R.id.btnStoreLocator);
        btnBack = (LinearLayout) view.findViewById(R.id.btnBack);
        btnVersionApp = (LinearLayout) view.findViewById(R.id.btnVersionApp);
        btnPolicy = (LinearLayout) view.findViewById(R.id.btnPolicy);
        btnLogout = (LinearLayout) view.findViewById(R.id.btnLogout);
        btnContact = (LinearLayout) view.findViewById(R.id.btnContact);
        btnEmployeeSupport = (LinearLayout) view.findViewById(R.id.btnEmployeeSupport);

        // Every button shares this fragment as its listener, and onClick tells them apart by view
        // id.
        btnOurApp.setOnClickListener(this);
        btnChannelSchedules.setOnClickListener(this);
        btnChangeLanguage.setOnClickListener(this);
        btnStoreLocator.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnVersionApp.setOnClickListener(this);
        btnPolicy.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnEmployeeSupport.setOnClickListener(this);
    }

    /**
     * Clears canClick and posts a Runnable that sets it back 500 ms later on a Handler bound to
     * the calling thread's Looper; taps arrive on the main thread, so the reset runs there too.
     */
    private void blockClicksBriefly() {
        canClick = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canClick = true;
            }
        }, 500l);
    }

    /**
     * Set account number
     *
     * @param accountNumber
     */
    public void setAccountNumber(String accountNumber) {
        // Before the profile has loaded this does nothing. Afterwards it switches the flag to "2"
        // and stores accountNumber as the employee email, so the next employee support tap sends
        // action 70 carrying accountNumber under EMAIL.
        if (profile != null) {
            profile.getData().setIsAllowTextBoxInstall("2");
            profile.getData().setEmployeeEmail(accountNumber);
        }
    }

    /**
     * Load profile from server
     */
    private void loadProfile() {
        profileCall = BaseApplication.apiClient.checkEmployeeInstall(session, language);
        profileCall.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // onDestroyView cancels the call, so once the view is gone both callbacks return
                // here before touching buttons or the listener.
                if (call == null || call.isCanceled()) {
                    return;
                }
                profile = (DetailInfoResponse) response.body();

                // A null body, or a status other than "0" or "3", leaves the button visibility as
                // laid out and shows no message.
                if (profile != null) {
                    if (profile.getStatusCode().equals("0")) {
                        updateEmployeeSupportVisibility();
                    } else if (profile.getStatusCode().equals("3")) {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(ActionKeys.ACTION_TYPE, 23);
                            bundle.putString(BundleKeys.MESSAGE, profile.getMessage());
                            listener.onSettingsAction(bundle);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                // A failed request that was not cancelled shows the generic API error toast.
                UiUtils.showCustomToastShort(context, getString(R.string.snack_bar_message_error_api));
            }
        });
    }

    /**
     * Update visibility for employee support button
     */
    private void updateEmployeeSupportVisibility() {
        // Values "1" and "2" show the button; any other value hides it, so "0" gives GONE.
        String allowTextBoxInstall = profile.getData().getIsAllowTextBoxInstall();
        switch (allowTextBoxInstall) {
            case "1":
                btnEmployeeSupport.setVisibility(View.VISIBLE);
                break;
            case "2":
                btnEmployeeSupport.setVisibility(View.VISIBLE);
                break;
            default:
                btnEmployeeSupport.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each accepted tap sends one code under ACTION_TYPE, e.g. btnLogout sends 29. When
        // listener is null the tap is ignored without blocking, because that check comes before
        // blockClicksBriefly.
        switch (view.getId()) {
            case R.id.btnOurApp:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 8);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnChannelSchedules:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 7);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnChangeLanguage:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 24);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnStoreLocator:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 11);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnBack:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 15);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnVersionApp:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 28);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnPolicy:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 9);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnLogout:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 29);
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnContact:
                if (listener != null && canClick) {
                    blockClicksBriefly();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ActionKeys.ACTION_TYPE, 30);
                    // The switchboard number is read from a string resource each time Contact is
                    // tapped.
                    bundle.putString(BundleKeys.PHONE_NUMBER, getString(R.string.setting_screen_number_switch_board));
                    listener.onSettingsAction(bundle);
                }
                break;
            case R.id.btnEmployeeSupport:
                // Taps before the profile loads are ignored. After that the flag picks the action:
                // "1" sends 69, "2" sends 70 with the employee email. Any other value sends
                // nothing but still blocks clicks for 500 ms, since blocking happens before the
                // flag is checked.
                if (profile != null) {
                    if (canClick) {
                        blockClicksBriefly();
                        if (profile.getData().getIsAllowTextBoxInstall().equals("1")) {
                            if (listener != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(ActionKeys.ACTION_TYPE, 69);
                                listener.onSettingsAction(bundle);
                            }
                        } else if (profile.getData().getIsAllowTextBoxInstall().equals("2")) {
                            if (listener != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(ActionKeys.ACTION_TYPE, 70);
                                bundle.putString(BundleKeys.EMAIL, profile.getData().getEmployeeEmail());
                                listener.onSettingsAction(bundle);
                            }
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cancelled call's callbacks, if they still fire, return at their isCanceled check.
        if (profileCall != null) {
            profileCall.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Interface for interaction with activity
     */
    public interface SettingsListener {
        /**
         * Each call gets a fresh Bundle whose ACTION_TYPE int selects the action; some actions add
         * MESSAGE, PHONE_NUMBER or EMAIL.
         */
        void onSettingsAction(Bundle bundle);
    }
}
