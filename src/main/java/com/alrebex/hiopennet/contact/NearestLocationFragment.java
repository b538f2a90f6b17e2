/*
 * Lists the offices passed in through the arguments and hands the user's choices to the host
 * activity. Each list item reports through a BundleCallback that forwards its bundle to
 * LocationListener2 and then ignores further actions for two seconds, so repeated taps reach the
 * host once. The toolbar back button sends its own action to the same listener. Attaching to a
 * host that does not implement that listener fails at once.
 */
package com.alrebex.hiopennet.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.adapter2.NearestOfficeAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.OutputGPS;
import com.alrebex.hiopennet.util.Constants;

import java.util.ArrayList;

public class NearestLocationFragment extends Fragment implements View.OnClickListener {
    private TextView titleText;
    private ImageView backButton;
    private Context context;
    private ArrayList<OutputGPS> locations;

    private NearestOfficeAdapter adapter;
    private RecyclerView recyclerView;

    private LocationListener2 listener;
    private BundleCallback resultCallback;
    /**
     * True when an item action may pass; each accepted action sets it false, and the delayed task
     * sets it back to true.
     */
    private boolean ready = true;

    public NearestLocationFragment() {

    }

    private void initCallback() {
        resultCallback = new BundleCallback() {
            @Override
            public void onAction(Bundle bundle) {
                // Ignore further item actions until the delay has passed
                if (ready) {
                    ready = false;
                    // A null bundle still starts the two-second wait, even though nothing is sent.
                    if (bundle != null) {
                        if (listener != null) {
                            listener.onLocationAction(bundle);
                        }
                    }
                    enableCallbackAfterDelay();
                }
            }
        };
    }

    /**
     * The Handler posts to the looper of the thread that creates it. The task is not removed when
     * the fragment goes away; it only sets the flag.
     */
    private void enableCallbackAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 2000);
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.imgBack_toolbar);
        // Turns the toolbar icon a quarter turn counterclockwise.
        backButton.setRotation(-90);
        backButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerViewOffice);

        titleText = view.findViewById(R.id.tvTitle_toolbar);
        titleText.setText(getString(R.string.nearest_pay_location));
    }

    public interface LocationListener2 {
        void onLocationAction(Bundle bundle);
    }

    public static NearestLocationFragment newInstance(Bundle bundle) {
        NearestLocationFragment fragment = new NearestLocationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key leaves locations null, and onCreateView then gives the list no
            // adapter.
            locations = arguments.getParcelableArrayList(Constants.BundleKeys.locations);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_nearest, container, false);
        bindViews(view);
        // Must run before setupList, which hands resultCallback to the adapter; in the other order
        // the adapter would get a null callback.
        initCallback();
        if (locations != null) {
            setupList(locations);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Attachment throws a RuntimeException if the host lacks the interface, so listener stays
        // non-null from here until onDetach.
        if (context instanceof LocationListener2) {
            listener = (LocationListener2) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack_toolbar) {
            if (listener != null) {
                Bundle bundle = new Bundle();
                // Action 7 in ActionKeys signals the back button to the host.
                bundle.putInt(Constants.ActionKeys.action, 7);
                listener.onLocationAction(bundle);
            }
        }
    }

    private void setupList(ArrayList<OutputGPS> locationList) {
        // context was set in onAttach, which runs before onCreateView, so it is available here.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NearestOfficeAdapter(context, locationList, resultCallback);
        recyclerView.setAdapter(adapter);
    }
}
