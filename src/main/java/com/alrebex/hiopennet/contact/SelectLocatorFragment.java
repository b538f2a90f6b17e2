/*
 * Shows a province and district selection screen whose two selection rows and back arrow each send
 * one navigation Bundle to the host activity, which receives it only if it implements
 * SelectLocatorNavigator. Names passed in the arguments are shown in a dark color when the view is
 * created. The host can later update them through setProvince and setDistrict, and reveal an
 * office list through showOffices. All outgoing navigation, including bundles the office adapter
 * passes back, goes through one shared navigationEnabled gate that closes after the first event
 * and reopens only through onAttach or resetNavigation.
 */
package com.alrebex.hiopennet.contact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter2.OfficeLocationAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.OutputGPS;
import com.alrebex.hiopennet.util.Constants;

import java.util.ArrayList;

public class SelectLocatorFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity when it implements SelectLocatorNavigator; null otherwise or after detach, and
     * then every navigation attempt is dropped.
     */
    private SelectLocatorNavigator navigator;
    /**
     * Created in onCreateView and handed to each OfficeLocationAdapter built by showOffices, so
     * bundles from the list pass the same gate as clicks.
     */
    private BundleCallback bundleCallback;
    /**
     * Set in onAttach; used for color lookups and for the office list's layout manager and
     * adapter.
     */
    private Context context;
    private Bundle arguments;
    private TextView titleText;
    private TextView listTitleText;
    private ImageView backButton;
    private ImageView findButton;
    private RelativeLayout cityLayout;
    private RelativeLayout districtLayout;
    private TextView provinceText;
    private TextView districtText;
    private RecyclerView officeList;
    private OfficeLocationAdapter officeAdapter;
    /**
     * One-shot gate: the first navigation clears it, so repeated taps send nothing until onAttach
     * or resetNavigation sets it again.
     */
    private boolean navigationEnabled = true;

    /**
     * Empty means no name was given; onCreateView only shows non-empty names.
     */
    private String provinceName = "";
    private String districtName = "";

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference turns later clicks and adapter bundles into no-ops instead
        // of calling a detached activity.
        navigator = null;
    }

    private void setupCallback() {
        bundleCallback = new BundleCallback() {
            @Override
            public void onAction(Bundle bundle) {
                // A null bundle is ignored and leaves the gate open.
                if (bundle != null && navigator != null && navigationEnabled) {
                    navigationEnabled = false;
                    navigator.onNavigate(bundle);
                }
            }
        };
    }

    /**
     * Looks up the layout's views and routes both selection rows and the back arrow to onClick;
     * the find button gets no listener here.
     */
    private void bindViews(View v) {
        cityLayout = v.findViewById(R.id.rlSelect_city);
        districtLayout = v.findViewById(R.id.rlSelect_district);
        cityLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);

        provinceText = v.findViewById(R.id.txtProviceValue);
        districtText = v.findViewById(R.id.txtDistrictValue);

        officeList = v.findViewById(R.id.recyclerViewOffice);

        titleText = v.findViewById(R.id.tvTitle_toolbar);
        titleText.setText(getString(R.string.pay_location_item_title));
        backButton = v.findViewById(R.id.imgBack_toolbar);
        backButton.setOnClickListener(this);
        findButton = v.findViewById(R.id.imgFind_locator);

        listTitleText = v.findViewById(R.id.tvTitle_list);
    }

    /**
     * Creates a new instance with the given arguments.
     */
    public static SelectLocatorFragment newInstance(Bundle args) {
        SelectLocatorFragment myFragment = new SelectLocatorFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument key leaves its name "", like no arguments at all.
        arguments = getArguments();

        if (arguments != null) {
            districtName = arguments.getString(Constants.BundleKeys.DISTRICT_NAME, "");
            provinceName = arguments.getString(Constants.BundleKeys.PROVINCE_NAME, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_locator, container, false);

        // Views are bound with or without arguments; only the names come from them.
        bindViews(view);
        setupCallback();
        // Names switch to text_dark only when non-empty; context is already set because onAttach
        // runs before onCreateView.
        if (arguments != null) {
            if (!provinceName.equals("")) {
                provinceText.setText(provinceName);
                provinceText.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
            }

            if (!districtName.equals("")) {
                districtText.setText(districtName);
                districtText.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
            }
        }
        // The find button, list title and office list stay hidden until showOffices makes them
        // visible.
        findButton.setVisibility(View.GONE);
        listTitleText.setVisibility(View.GONE);
        officeList.setVisibility(View.GONE);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Reattaching reopens the navigation gate.
        navigationEnabled = true;

        // A host that does not implement the interface leaves navigator null, so no navigation is
        // ever sent.
        if (context instanceof SelectLocatorNavigator) {
            navigator = (SelectLocatorNavigator) context;
        }
    }

    @Override
    public void onClick(View v) {

        // Each case needs a host and an open gate, and closes the gate before sending. The two
        // selection rows send action 27 with select type 13 or 14. The back arrow sends action 15
        // with no select type.
        switch (v.getId()) {
            case R.id.rlSelect_city:
                if (navigator != null && navigationEnabled) {
                    navigationEnabled = false;

                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.ACTION, 27);
                    bundle.putInt(Constants.BundleKeys.SELECT_TYPE, 13);

                    navigator.onNavigate(bundle);
                }
                break;
            case R.id.rlSelect_district:
                if (navigator != null && navigationEnabled) {
                    navigationEnabled = false;

                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.ACTION, 27);
                    bundle.putInt(Constants.BundleKeys.SELECT_TYPE, 14);

                    navigator.onNavigate(bundle);
                }
                break;
            case R.id.imgBack_toolbar:
                if (navigator != null && navigationEnabled) {
                    navigationEnabled = false;

                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.ACTION, 15);

                    navigator.onNavigate(bundle);
                }
                break;

            default:
                break;
        }

    }

    /**
     * An empty name leaves the current text and color unchanged; name must be non-null and the
     * view must already exist.
     */
    public void setProvince(String name) {
        if (!name.equals("")) {
            provinceText.setText(name);
            provinceText.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        }
    }

    /**
     * Called by the host to allow the next navigation, since each send closes the gate.
     */
    public void resetNavigation() {
        navigationEnabled = true;
    }

    /**
     * For a non-empty name, enable picks text_dark (true) or text_light_dark (false); an empty
     * name changes nothing.
     */
    public void setDistrict(String name, boolean enable) {
        if (!name.equals("")) {
            districtText.setText(name);
            if (enable) {
                districtText.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
            } else {
                districtText.setTextColor(ContextCompat.getColor(context, R.color.text_light_dark));
            }
        }
    }

    /**
     * Every call builds a new layout manager and adapter, replacing any earlier list, then shows
     * the find button, list title and list.
     */
    public void showOffices(ArrayList<OutputGPS> offices) {
        LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        officeList.setLayoutManager(llm);

        officeAdapter = new OfficeLocationAdapter(context, offices, bundleCallback);
        officeList.setAdapter(officeAdapter);

        findButton.setVisibility(View.VISIBLE);
        listTitleText.setVisibility(View.VISIBLE);
        officeList.setVisibility(View.VISIBLE);
    }

    public interface SelectLocatorNavigator {

        /**
         * Event callback for notification a navigation event.
         *
         * @param bundle Action object with data.
         */
        void onNavigate(Bundle bundle);
    }
}
