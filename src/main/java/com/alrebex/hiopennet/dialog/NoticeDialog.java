/*
 * Shows a notice whose kind comes from the arguments; only the version notice fills in any
 * content. For that kind, the title shows the installed version name and the dialog asks the
 * server whether a newer version exists. The server's message is appended below the title. If an
 * update is offered, OK becomes an update button that opens the returned link. The pending request
 * is cancelled in onDestroy, and a response that arrives after the fragment is no longer added is
 * ignored.
 */
package com.alrebex.hiopennet.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.model.AccountResponse;
import com.alrebex.hiopennet.model.request.VersionRequest;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private TextView okButton, titleText;
    /**
     * Stays -1 when no arguments were given, in which case bindViews sets no title.
     */
    private int noticeType = -1;
    private Context context;
    private Call<AccountResponse> versionCall;
    /**
     * Set only when the server reports a newer version; onClick opens it when it is present.
     */
    private String updateLink;

    public NoticeDialog() {

    }

    public static NoticeDialog newInstance(Bundle bundle) {
        NoticeDialog dialog = new NoticeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_notice, container, false);
        // Must come before bindViews, which chooses the content by noticeType.
        loadArguments();
        bindViews(view);
        return view;
    }
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            noticeType = bundle.getInt(Constants.BundleKeys.noticeType);
        }
    }

    private void bindViews(View view) {
        titleText = view.findViewById(R.id.txtTitleDialog);
        okButton = view.findViewById(R.id.txtOK);

        if (noticeType == Constants.ActionType.version) {
            titleText.setText(getString(R.string.settings_screen_version_title) + " " + UiUtils.getAppVersionName(context));
            checkVersion();
        }

        okButton.setOnClickListener(this);
    }


    /**
     * Asks the server whether a newer version exists for this platform and shows its answer under
     * the version; when there is one, OK opens its store link.
     */
    private void checkVersion() {
        // Sends the installed version name and the platform string, with the activity's language
        // as a separate parameter.
        versionCall = BaseApplication.apiClient.checkVersion(new VersionRequest(UiUtils.getAppVersionName(context),
                getString(R.string.platform)), UiUtils.getLanguage(requireActivity()));
        versionCall.enqueue(new Callback<AccountResponse>() {
            @Override
            public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                AccountResponse result = response.body();
                // isAdded guards getString and the views when the answer arrives after the dialog
                // has left its activity; getString on a detached fragment throws.
                if (result != null && result.getStatusCode().equals("0") && isAdded()) {
                    // The message goes on a new line below the version title.
                    titleText.append("\n" + result.getMessage());
                    // Comparing from the literal keeps a null flag from throwing.
                    if (result.getData() != null && "1".equals(result.getData().getIsNew())) {
                        updateLink = result.getData().getLink();
                        okButton.setText(getString(R.string.btn_update));
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late answer from reaching onResponse after the dialog is gone.
        if (versionCall != null) {
            versionCall.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtOK) {
            if (updateLink != null) {
                // With a link, OK opens it in whatever app handles the URI; the dialog closes
                // either way.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink)));
            }
            getDialog().dismiss();
        }
    }
}
