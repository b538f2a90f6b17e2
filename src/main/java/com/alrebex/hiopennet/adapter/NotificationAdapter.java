/*
 * Shows the user's notifications in a swipeable list and acts on them: each row is filled from the
 * shared static items list, a tap marks the message read on the server and then routes it by type,
 * and a trash icon revealed by swiping deletes it on the server. A tap runs onItemClick, then, on
 * a usable response, openNotification. That either hands a Bundle to the BundleCallback listener,
 * opens a web view or browser, or shows one of two full-screen popups that close themselves
 * through startCountdown. These steps share the clickEnabled flag and the stored call, and
 * cancelRequest lets the owner stop a pending read request so its callbacks do nothing. After a
 * delete and after every routed open, NotificationsActivity.refreshListener is asked to reload the
 * list.
 */
package com.alrebex.hiopennet.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.NotificationsActivity;
import com.alrebex.hiopennet.activity.WebViewEventActivity;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.BaseResponse;
import com.alrebex.hiopennet.model.output.Notification;
import com.alrebex.hiopennet.model.request.MessageIdRequest;
import com.alrebex.hiopennet.util.AppConfig;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * Adapter for displaying list of notifications.
 *
 */
public class NotificationAdapter extends BaseSwipeAdapter {

    private AppCompatActivity activity;
    /**
     * Static, so every adapter instance reads the same list and each constructor call replaces it;
     * rows, deletes and routing all index into it by position at the moment they run.
     */
    public static ArrayList<Notification> items;
    private String accessToken;
    /**
     * Holds the pending mark-as-read request from onItemClick so cancelRequest can cancel it; only
     * the most recent request is kept.
     */
    private Call call;
    private BundleCallback listener;
    /**
     * Blocks further row taps while a mark-as-read request is in flight. onItemClick sets it
     * false, and it returns to true on a null body, a status other than "3", or a failure. It
     * stays false when the login screen is opened or the call was cancelled.
     */
    private boolean clickEnabled = true;

    public NotificationAdapter(AppCompatActivity activity, ArrayList<Notification> items, String accessToken,
                               BundleCallback listener) {
        this.activity = activity;
        NotificationAdapter.items = items;
        this.accessToken = accessToken;
        this.listener = listener;
    }

    /**
     * Once cancelled, the isCanceled checks in onResponse and onFailure skip all their work, so no
     * action 18 is sent and clickEnabled is not restored.
     */
    public void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(R.layout.item_notification, null, false);
    }

    /**
     * Binds one row: its texts, read-state colours and type icon, then listeners that capture
     * position, so a click acts on whatever item sits at that index in the static list when it
     * fires.
     */
    @Override
    public void fillValues(int position, View convertView) {

        final SwipeLayout swipeLayout = convertView.findViewById(R.id.swipe);
        TextView tvTitle = convertView.findViewById(R.id.tvNotification_Title);
        TextView tvDateCreate = convertView.findViewById(R.id.tvNotification_DateCreated);
        TextView tvMessage = convertView.findViewById(R.id.tvNotification_Message);
        RelativeLayout mainLayout = convertView.findViewById(R.id.relativeNotification_Color);
        ImageView imgType = convertView.findViewById(R.id.imgType_noti);

        LinearLayout deleteIcon = convertView.findViewById(R.id.trash);

        tvTitle.setText(items.get(position).getTitle());
        tvMessage.setText(items.get(position).getMessage());
        tvDateCreate.setText(items.get(position).getCreateDate());

        //check isReadDetail

        if (items.get(position).getIsReadDetail() == 0) {
            // An isReadDetail of 0 means unread: dark message and date with a purple title. Any
            // other value greys all three texts.
            tvMessage.setTextColor(ContextCompat.getColor(activity, R.color.text_dark));
            tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.text_purple));
            tvDateCreate.setTextColor(ContextCompat.getColor(activity, R.color.text_dark));
        } else {
            tvMessage.setTextColor(ContextCompat.getColor(activity, R.color.text_light_dark));
            tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.text_light_dark));
            tvDateCreate.setTextColor(ContextCompat.getColor(activity, R.color.text_light_dark));
        }


        // Type codes "1" to "4" each have a coloured icon for unread and a grey one for read; any
        // other type code gets the information icon in the same two shades.
        switch (items.get(position).getType()) {
            case "3":
                // news
                if (items.get(position).getIsReadDetail() == 0) {
                    imgType.setImageResource(R.mipmap.ic_news);
                } else {
                    imgType.setImageResource(R.mipmap.ic_news_grey);
                }

                break;
            case "2":
                // charge
                if (items.get(position).getIsReadDetail() == 0) {
                    imgType.setImageResource(R.mipmap.ic_charge);
                } else {
                    imgType.setImageResource(R.mipmap.ic_charge_grey);
                }
                break;
            case "4":
                // modem
                if (items.get(position).getIsReadDetail() == 0) {
                    imgType.setImageResource(R.mipmap.ic_modem);
                } else {
                    imgType.setImageResource(R.mipmap.ic_modem_grey);
                }
                break;

            case "1":
                // support request
                if (items.get(position).getIsReadDetail() == 0) {
                    imgType.setImageResource(R.mipmap.ic_request_support);
                } else {
                    imgType.setImageResource(R.mipmap.ic_request_support_grey);
                }
                break;
            default:
                if (items.get(position).getIsReadDetail() == 0) {
                    imgType.setImageResource(R.mipmap.ic_information);
                } else {
                    imgType.setImageResource(R.mipmap.ic_information_grey);
                }
        }

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an earlier mark-as-read request is still pending, so one
                // notification is not opened twice.
                if (clickEnabled) {
                    onItemClick(position);
                }
            }
        });

        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the tap does nothing and shows no message. Any HTTP response,
                // including an error status, triggers a list refresh; only a transport failure
                // shows the no-connection toast.
                if (UiUtils.checkNetwork(activity)) {
                    BaseApplication.apiClient.deleteMessageByMessageId(accessToken, new MessageIdRequest(items.get(position).getId()),
                            UiUtils.getLanguage(activity)).enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            NotificationsActivity.refreshListener.refresh();
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            UiUtils.showShortToast(activity, activity.getResources().
                                    getString(R.string.snack_bar_message_no_connection));
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Tells the listener action type 17 before anything else and action type 18 once an
     * uncancelled request ends, whether with a body, with no body or with a failure, so the two
     * bracket the request.
     */
    private void onItemClick(final int position) {

        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 17);
            listener.onAction(bundle);
        }

        // Without network nothing is requested: action 18 follows at once, and clickEnabled stays
        // true.
        if (UiUtils.checkNetwork(activity)) {
            // Set before enqueueing so that a second tap arriving before the callback is ignored.
            clickEnabled = false;
            call = BaseApplication.apiClient.setMessageReadDetailByMessageId(accessToken, new MessageIdRequest(items.get(position).getId()),
                    UiUtils.getLanguage(activity));
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // The parameter call shadows the field here; if the request was cancelled
                    // through cancelRequest, the whole response is dropped.
                    if (call != null && !call.isCanceled()) {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 18);
                            listener.onAction(bundle);
                        }
                        BaseResponse baseResponse = response.body();
                        // A null body, which Retrofit gives for a non-2xx response, re-enables
                        // taps and shows the API error toast without opening the notification.
                        if (baseResponse == null) {
                            clickEnabled = true;
                            UiUtils.showShortToast(activity,
                                    activity.getString(R.string.snack_bar_message_error_api));
                            return;
                        }

                        // Status code "3" sends the user to the login screen; NEW_TASK together
                        // with CLEAR_TASK removes the existing activities, so Back does not lead
                        // back here.
                        if (baseResponse.getStatusCode().equals("3")) {
                            //Start login screen (go to login screen)
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else {
                            // Other status
                            clickEnabled = true;
                            // Taps are re-enabled before routing, so the row can be tapped again
                            // after returning from whatever openNotification opens.
                            openNotification(position);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // A cancelled request skips this branch as well, so clickEnabled keeps its
                    // false value.
                    if (call != null && !call.isCanceled()) {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 18);
                            listener.onAction(bundle);
                        }
                        clickEnabled = true;
                        UiUtils.showShortToast(activity,
                                activity.getResources().getString(R.string.snack_bar_message_no_connection));
                    }
                }
            });
        } else if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 18);
            listener.onAction(bundle);
        }
    }

    /**
     * Routes by type. "3" depends on eventType, "2" and "4" hand contract data to the listener,
     * and "1" hands the contract and report ids. Every case, including unknown types, ends by
     * asking NotificationsActivity to refresh the list.
     */
    private void openNotification(int position) {

        switch (items.get(position).getType()) {
            case "3":
                // News
                if (items.get(position).getEventType().equals("event_normal")) {
                    // For event_normal, a target of "app" opens the in-app web view with url,
                    // title and domain extras; any other target opens the URL through an
                    // ACTION_VIEW intent in an external app.
                    if (items.get(position).getTarget().equals("app")) {
                        //open through web view
                        Intent intent = new Intent(activity, WebViewEventActivity.class);
                        intent.putExtra(WebViewEventActivity.urlEventKey, items.get(position).getEventUrl());
                        intent.putExtra(WebViewEventActivity.titleEventKey, items.get(position).getTitle());
                        intent.putExtra(WebViewEventActivity.domainEventKey, items.get(position).getDomain());

                        activity.startActivity(intent);
                    } else {
                        //open through browser
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(items.get(position).getEventUrl()));

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                } else if (items.get(position).getEventType().equals("popup_full_screen")) {
                    // The popup types show a dialog over the current screen; an eventType matching
                    // none of the three opens nothing but still refreshes.
                    showEventPopup(position);
                } else if (items.get(position).getEventType().equals("popup_image_full_screen")) {
                    showImagePopup(position);
                }

                NotificationsActivity.refreshListener.refresh();
                break;
            case "2":
                // Utility bill
                Bundle bundle = new Bundle();
                // Passes action type 3 with the contract id and bill number; this branch calls the
                // listener directly, so it must be non-null here.
                bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 3);
                bundle.putString(Constants.BundleKeys.CONTRACT_ID, items.get(position).getContractId());
                bundle.putString(Constants.BundleKeys.BILL_NUMBER, items.get(position).getBillNumber());
                listener.onAction(bundle);
                NotificationsActivity.refreshListener.refresh();
                break;
            case "4":
                // Modem
                Bundle modemBundle = new Bundle();
                // Action type 2 carries only the contract id.
                modemBundle.putInt(Constants.ActionKeys.ACTION_TYPE, 2);
                modemBundle.putString(Constants.BundleKeys.CONTRACT_ID, items.get(position).getContractId());
                listener.onAction(modemBundle);
                NotificationsActivity.refreshListener.refresh();
                break;
            case "1":
                // Request supported
                if (listener != null) {
                    Bundle requestSupportedBundle = new Bundle();
                    // Action type 6 carries both the contract id and the customer report id.
                    requestSupportedBundle.putInt(Constants.ActionKeys.ACTION_TYPE, 6);
                    requestSupportedBundle.putString(Constants.BundleKeys.CONTRACT_ID, items.get(position).getContractId());
                    requestSupportedBundle.putString(Constants.BundleKeys.CUSTOMER_REPORT_ID, items.get(position).getCustomerReportId());

                    listener.onAction(requestSupportedBundle);
                }
                NotificationsActivity.refreshListener.refresh();
                break;
            default:
                NotificationsActivity.refreshListener.refresh();
        }

    }

    /**
     * Shows the notification image stretched over a full-screen dialog. Tapping it opens the event
     * URL the same way event_normal does, the cancel label closes it, and startCountdown closes it
     * on its own.
     */
    private void showImagePopup(final int position) {

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_full_screen_image_home, null);
        final TextView tvCountdown = view.findViewById(R.id.tvCountdown);
        TextView tvCancelLabel = view.findViewById(R.id.tvCancel_popup_fullscreen);
        ImageView imgPopupFullscreen = view.findViewById(R.id.imgFull_screen_popup);
        RelativeLayout mainLayout = view.findViewById(R.id.rlRoot_popup_full_image);

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Attributes are read and set after show(): the window fills the width, wraps its height,
        // sits at the bottom and dims what lies behind by 0.1.
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.1f;//dim
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND | LayoutParams.FLAG_BLUR_BEHIND);

        //Set layout
        setFullScreenLayout(imgPopupFullscreen);
        // The image is resized to the display's pixel size, for example 1080 by 1920, so Picasso
        // scales it to the screen before showing it.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;

        Picasso.with(activity).load(items.get(position).getImage())
                .resize(width, height)
                .into(imgPopupFullscreen);

        tvCancelLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getTarget().equals("app")) {
                    //open through web view
                    Intent intent = new Intent(activity, WebViewEventActivity.class);
                    intent.putExtra(WebViewEventActivity.urlEventKey, items.get(position).getEventUrl());
                    intent.putExtra(WebViewEventActivity.titleEventKey, items.get(position).getTitle());
                    intent.putExtra(WebViewEventActivity.domainEventKey, items.get(position).getDomain());

                    activity.startActivity(intent);
                } else {
                    //open through browser
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(items.get(position).getEventUrl()));

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                // Dismissed after starting the activity, so the popup is gone when the user comes
                // back.
                dialog.dismiss();
            }
        });

        // POPUP_COUNTDOWN_SECONDS is multiplied by 1000 because the timer works in milliseconds.
        startCountdown(dialog, tvCountdown, AppConfig.POPUP_COUNTDOWN_SECONDS * 1000);

    }

    private void setFullScreenLayout(ImageView imgPopupFullscreen) {
        imgPopupFullscreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Uses the same dialog setup as showImagePopup, but shows the title and message as text with
     * the image as a banner above them. Only mainLayout opens the event URL.
     */
    private void showEventPopup(final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_full_scree_even_home, null);
        TextView tvCountdown = view.findViewById(R.id.tvCountdown);
        TextView tvTitlePopupFullscreen = view.findViewById(R.id.tvTitle_popup_fullscreen);
        TextView tvContentPopupFullscreen = view.findViewById(R.id.tvContent_popup_fullscreen);
        TextView tvCancelLabel = view.findViewById(R.id.tvCancel_popup_fullscreen);
        ImageView imgBanerEventPopupFullscreen = view.findViewById(R.id.imgBaner_event_popup_fullscreen);
        RelativeLayout mainLayout = view.findViewById(R.id.rlMore_event_full_screen);

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.1f;//dim
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND | LayoutParams.FLAG_BLUR_BEHIND);

        tvTitlePopupFullscreen.setText(items.get(position).getTitle());
        tvContentPopupFullscreen.setText(items.get(position).getMessage());

        setBannerLayout(imgBanerEventPopupFullscreen);
        Picasso.with(activity).load(items.get(position).getImage()).into(imgBanerEventPopupFullscreen);

        tvCancelLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getTarget().equals("app")) {
                    //open through web view
                    Intent intent = new Intent(activity, WebViewEventActivity.class);
                    intent.putExtra(WebViewEventActivity.urlEventKey, items.get(position).getEventUrl());
                    intent.putExtra(WebViewEventActivity.titleEventKey, items.get(position).getTitle());
                    intent.putExtra(WebViewEventActivity.domainEventKey, items.get(position).getDomain());

                    activity.startActivity(intent);
                } else {
                    //open through browser
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(items.get(position).getEventUrl()));

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                dialog.dismiss();
            }
        });

        startCountdown(dialog, tvCountdown, AppConfig.POPUP_COUNTDOWN_SECONDS * 1000);
    }

    /**
     * Sizes the banner to a 48:37 width-to-height ratio of the display width. The division runs
     * first in integer arithmetic, so a 1080-pixel width gives 1080 / 48 = 22 and a height of 22 *
     * 37 = 814.
     */
    private void setBannerLayout(ImageView imgBaner) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = width / 48 * 37;
        imgBaner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Counts down in one-second steps and shows the whole seconds left; millisUntilFinished / 1000
     * truncates, so 4999 ms shows 4. At the end it shows 0 and cancels the dialog one second
     * later, so the 0 stays visible for that second.
     */
    private void startCountdown(final Dialog dialog, final TextView tvCountdown, final int time) {
        new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountdown.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                tvCountdown.setText("" + 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                    }
                }, 1000);
            }
        }.start();
    }

}
