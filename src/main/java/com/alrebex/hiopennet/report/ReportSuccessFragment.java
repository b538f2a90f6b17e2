/*
 * Shows a report-success message passed as an argument and closes the host activity when the
 * go-home button is tapped. newInstance stores the message under the key "message", and
 * onCreateView reads it back while binding the views.
 */
package com.alrebex.hiopennet.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrebex.hiopennet.R;

public class ReportSuccessFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button goHomeButton;
    private TextView messageText;

    /* *
     * Initialize method, should be initialized with params to set message texts.
     * @param message Result message.
     * @return Object fragment result.
     * */
    public static final ReportSuccessFragment newInstance(String message) {
        ReportSuccessFragment frag = new ReportSuccessFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("message", message);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_success, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        Bundle arguments = getArguments();
        goHomeButton = rootView.findViewById(R.id.btnGoHomeSendReportSuccess);
        messageText = rootView.findViewById(R.id.txtMessageFeedback);
        // Without arguments the message view keeps its layout text; a missing key passes null to
        // setText.
        if (arguments != null) {
            messageText.setText(arguments.getString("message"));
        }
        goHomeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishes the whole host activity, then replaces its exit animation with a left/right
        // slide; getActivity() must be non-null, which holds while the fragment is attached.
        if (v.getId() == R.id.btnGoHomeSendReportSuccess) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
