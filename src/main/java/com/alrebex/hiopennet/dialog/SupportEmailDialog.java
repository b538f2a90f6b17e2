/*
 * Shows an employee email address passed in the arguments, with a single button that closes the
 * dialog. The host may implement EmailDialogListener, but the dialog works without it. Once the
 * activity exists, the window is made transparent and full width, and the title bar is removed
 * before the layout is inflated.
 */
package com.alrebex.hiopennet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.util.Constants;

public class SupportEmailDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private TextView yesButton;
    private TextView employeeEmailText;
    /**
     * Replaced by the argument value. getString yields null for a missing key, and a TextView
     * shows null text as empty.
     */
    private String employeeEmail = "";
    private EmailDialogListener listener;
    private Context context;

    public static SupportEmailDialog newInstance(Bundle bundle) {
        SupportEmailDialog dialog = new SupportEmailDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface EmailDialogListener {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // context is stored before the cast, so it is kept even when the cast throws a
            // ClassCastException, which the catch takes as a RuntimeException.
            this.context =context;
            this.listener = (EmailDialogListener) context;
        } catch (RuntimeException e) {
            // The host does not implement the listener; it stays null
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog window exists only after onCreateDialog, so its animation, transparent
        // background and full width are set here.
        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_employee_support_email, container, false);
        // The arguments load first so that bindViews can put the email into its text view.
        loadArguments();
        bindViews(view);
        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View view) {
        yesButton = view.findViewById(R.id.txtYes);
        employeeEmailText = view.findViewById(R.id.txtEmployeeEmail);
        employeeEmailText.setText(employeeEmail);

        yesButton.setOnClickListener(this);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            employeeEmail = bundle.getString(Constants.BundleKeys.email);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This is the only button with a listener; the dialog closes without telling the host.
        if (id == R.id.txtYes) {
            getDialog().dismiss();
        }
    }
}
