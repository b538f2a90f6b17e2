/*
 * Tells the user there is no internet connection and offers two buttons. OK closes the dialog; the
 * settings button closes it and opens the system screen for choosing a Wi-Fi network. Once the
 * activity exists, the window is made transparent and as wide as the screen, and the title bar is
 * removed before the layout is inflated.
 */
package com.alrebex.hiopennet.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alrebex.hiopennet.R;

public class NoInternetDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private TextView  okButton, titleText;
    private TextView settingsButton;

    private Context context;

    public NoInternetDialog() {
    }

    public static NoInternetDialog newInstance() {
        NoInternetDialog fragment = new NoInternetDialog();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context =context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog and its window exist by now, so the animation style, transparent background
        // and full-width layout are applied here.
        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be requested before the dialog gets its content, which DialogFragment sets after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_no_internet, container, false);
        initEmpty();
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleText = view.findViewById(R.id.txtTitleDialog);
        okButton = view.findViewById(R.id.btnOK);
        settingsButton = view.findViewById(R.id.btnSetting);

        titleText.setText(getString(R.string.internet_dialog_description));
        okButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnOK) {
            getDialog().dismiss();
            return;
        }

        if (id == R.id.btnSetting) {
            getDialog().dismiss();

            // The Wi-Fi picker starts after the dismiss, so the dialog is already closed when the
            // user comes back.
            Intent myIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
            startActivity(myIntent);
        }
    }

    private void initEmpty() {
    }



}
