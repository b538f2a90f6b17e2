/*
 * Shows maintenance log entries as collapsible cards, with at most one expanded at a time, and
 * forwards taps to a BundleCallback. The expanded state lives on the entries themselves as status
 * code 1. The expand click rewrites the codes across the whole array, calls notifyDataSetChanged
 * and then reports the position, and onBindViewHolder reads the code back to choose between the
 * expanded and collapsed layouts. An expanded card shows the assigned employee and group when
 * there is a group name, plus a timeline built by inflating one row per selected log status.
 * Expand, call and group taps are each reported as bundles tagged with an action type.
 */
package com.alrebex.hiopennet.adapter.maintenance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.output.LogEntry;
import com.alrebex.hiopennet.model.output.LogStatus;
import com.alrebex.hiopennet.util.Constants;

public class LogReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The expand click writes status codes into these entry objects, so the caller's objects see
     * the change too.
     */
    private LogEntry[] reports;
    private Context context;
    private BundleCallback listener;
    /**
     * When false, expand, call and group clicks are ignored; selectById is not affected.
     */
    private boolean enabled = true;

    public LogReportAdapter(LogEntry[] maintenanceList, Context context,
                            BundleCallback listener) {
        this.reports = maintenanceList;
        this.context = context;
        this.listener = listener;
    }

    public void setInteractive(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reports the first entry whose id matches as an action 62 bundle with its index, the same
     * shape the expand click sends, but leaves every status code unchanged. When nothing matches,
     * or the listener is null, nothing is sent; id must not be null because equals is called on
     * it.
     */
    public void selectById(String id) {
        for (int i = 0; i < reports.length; i++) {
            if (id.equals(reports[i].getId())) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 62);
                    bundle.putInt(Constants.BundleKeys.LOG_REPORT_POSITION, i);

                    listener.onAction(bundle);
                }

                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LogEntry log = reports[position];
        LogReportHolder logHolder = (LogReportHolder) viewHolder;

        // Status code 1 marks the expanded entry
        if (log.getStatusCode() == 1) {
            logHolder.detailContainer.setVisibility(View.VISIBLE);
            logHolder.expandIcon.setRotation(0);

            // With no group name the whole employee and group block is hidden; these views are
            // switched both ways because holders are recycled and may still show a previous
            // entry's employee.
            if (log.getEmployeeGroupName().isEmpty()) {
                logHolder.employeeLine.setVisibility(View.GONE);
                logHolder.maintenanceLabel.setVisibility(View.GONE);
                logHolder.employeeNameText.setVisibility(View.GONE);
                logHolder.employeePhoneText.setVisibility(View.GONE);
                logHolder.employeeAvatar.setVisibility(View.GONE);
                logHolder.callButton.setVisibility(View.GONE);

                logHolder.groupLine.setVisibility(View.GONE);
                logHolder.groupIcon.setVisibility(View.GONE);
                logHolder.groupTitleText.setVisibility(View.GONE);
                logHolder.groupContentText.setVisibility(View.GONE);
            } else {
                logHolder.employeeLine.setVisibility(View.VISIBLE);
                logHolder.maintenanceLabel.setVisibility(View.VISIBLE);
                logHolder.employeeNameText.setVisibility(View.VISIBLE);
                logHolder.employeePhoneText.setVisibility(View.VISIBLE);
                logHolder.employeeAvatar.setVisibility(View.VISIBLE);
                logHolder.callButton.setVisibility(View.VISIBLE);

                logHolder.groupLine.setVisibility(View.VISIBLE);
                logHolder.groupIcon.setVisibility(View.VISIBLE);
                logHolder.groupTitleText.setVisibility((View.VISIBLE));
                logHolder.groupContentText.setVisibility(View.VISIBLE);

                logHolder.employeeNameText.setText(log.getEmployee());
                logHolder.employeePhoneText.setText(log.getEmployeePhone());

                // An empty avatar URL loads the bundled worker image instead, and a failed URL
                // load falls back to that same image.
                if (!log.getEmployeeAvatar().isEmpty()) {
                    Picasso.with(context).load(log.getEmployeeAvatar()).error(R.mipmap.worker).into(logHolder.employeeAvatar);
                } else {
                    Picasso.with(context).load(R.mipmap.worker).error(R.mipmap.worker).into(logHolder.employeeAvatar);
                }
            }

            // Status rows are rebuilt on every bind; without clearing first, a recycled holder
            // would append the new rows after those left from its last entry.
            logHolder.detailContainer.removeAllViews();

            for (int i = 0; i < log.getLogStatusSelecteds().length; i++) {
                LogStatus status = log.getLogStatusSelecteds()[i];

                // Each status row is inflated fresh, so the size and image changes below never
                // need undoing for the next entry.
                View statusRowView = LayoutInflater.from(context).inflate(
                        R.layout.maintenance_log_status_selected_item, null);

                TextView logTitleText = statusRowView.findViewById(R.id.txtMaintenanceLogTitle);
                TextView logTimeText = statusRowView.findViewById(R.id.txtMaintenanceLogTime);
                View lineTopView = statusRowView.findViewById(R.id.viewTopLineMaintenanceLog);
                View lineBottomView = statusRowView.findViewById(R.id.viewBottomLineMaintenanceLog);
                ImageView circleImage = statusRowView.findViewById(R.id.imgViewCircleMaintenanceLog);

                logTitleText.setText(status.getName());
                logTimeText.setText(status.getTime());

                // An empty color string hides the connecting line; Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse, so non-empty values must
                // be valid color strings.
                if (!status.getLineTopColor().isEmpty()) {
                    lineTopView.setVisibility(View.VISIBLE);
                    lineTopView.setBackgroundColor(Color.parseColor(status.getLineTopColor()));
                } else {
                    lineTopView.setVisibility(View.GONE);
                }

                if (!status.getLineBottomColor().isEmpty()) {
                    lineBottomView.setVisibility(View.VISIBLE);
                    lineBottomView.setBackgroundColor(Color.parseColor(status.getLineBottomColor()));
                } else {
                    lineBottomView.setVisibility(View.GONE);
                }

                // A completed status, marked by the string "1", gets a fixed margin_12 square and
                // the completion icon; any other value keeps the default circle and only tints it.
                if (status.getIsCompleted().equals("1")) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) circleImage.
                            getLayoutParams();
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.margin_12);
                    layoutParams.height = (int) context.getResources().getDimension(R.dimen.margin_12);
                    circleImage.setLayoutParams(layoutParams);

                    circleImage.setImageResource(R.mipmap.ic_support_complete);
                } else {
                    // The tint is applied to whichever of the three drawable types the background
                    // turns out to be; a background of any other type keeps its own color, and the
                    // dot color is parsed only in the matched branches.
                    Drawable targetDrawable = circleImage.getBackground();

                    if (targetDrawable instanceof ShapeDrawable) {
                        ((ShapeDrawable) targetDrawable).getPaint().
                                setColor(Color.parseColor(status.getDotColor()));
                    } else if (targetDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) targetDrawable).setColor(Color.parseColor(status.getDotColor()));
                    } else if (targetDrawable instanceof ColorDrawable) {
                        ((ColorDrawable) targetDrawable).setColor(Color.parseColor(status.getDotColor()));
                    }
                }

                logHolder.detailContainer.addView(statusRowView);
            }
        } else {
            // A collapsed card hides the timeline and the whole employee and group block, and
            // turns the arrow 180 degrees from its expanded angle.
            logHolder.detailContainer.setVisibility(View.GONE);

            logHolder.employeeLine.setVisibility(View.GONE);
            logHolder.maintenanceLabel.setVisibility(View.GONE);
            logHolder.employeeNameText.setVisibility(View.GONE);
            logHolder.employeePhoneText.setVisibility(View.GONE);
            logHolder.employeeAvatar.setVisibility(View.GONE);
            logHolder.callButton.setVisibility(View.GONE);

            logHolder.groupLine.setVisibility(View.GONE);
            logHolder.groupIcon.setVisibility(View.GONE);
            logHolder.groupTitleText.setVisibility(View.GONE);
            logHolder.groupContentText.setVisibility(View.GONE);

            logHolder.expandIcon.setRotation(180);
        }

        logHolder.nameText.setText(log.getContractLogTypeName());
        // The title is the service_request_title string, a space, then the entry's create date
        // string as given.
        logHolder.titleText.setText(context.getString(R.string.service_request_title) + " " + log.getCreateDateString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.log_report_item, viewGroup, false);

        return new LogReportHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return reports.length;
    }

    @Override
    public long getItemId(int position) {
        // Each position maps to itself, so the holders below use their item id as the index into
        // reports.
        return position;
    }

    public class LogReportHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView nameText;
        public TextView titleText;
        public ImageView expandIcon;

        public LinearLayout detailContainer;
        public LinearLayout expandButton;
        public View employeeLine;
        public ImageView employeeAvatar;
        public TextView maintenanceLabel;
        public TextView employeeNameText;
        public TextView employeePhoneText;
        public ImageView callButton;

        public View groupLine;
        public ImageView groupIcon;
        public TextView groupTitleText;
        public TextView groupContentText;

        public LogReportHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.txtLogReportName);
            titleText = itemView.findViewById(R.id.txtLogReportTitle);
            expandIcon = itemView.findViewById(R.id.imgViewExpandLogReport);
            detailContainer = itemView.findViewById(R.id.layoutContainReportLogsSelected);
            expandButton = itemView.findViewById(R.id.btnExpandOrCollapseLogReport);
            employeeLine = itemView.findViewById(R.id.viewLineCrossEmployee);
            employeeAvatar = itemView.findViewById(R.id.imgViewEmployeeAvatar);
            maintenanceLabel = itemView.findViewById(R.id.txtEmployeeMaintenance);
            employeeNameText = itemView.findViewById(R.id.txtEmployeeMaintenanceName);
            employeePhoneText = itemView.findViewById(R.id.txtEmployeeMaintenancePhone);
            callButton = itemView.findViewById(R.id.btnCallEmployee);

            groupLine = itemView.findViewById(R.id.viewLineCrossEmployeeGroup);
            groupIcon = itemView.findViewById(R.id.imgViewEmployeeGroup);
            groupTitleText = itemView.findViewById(R.id.txtEmployeeMaintenanceGroupTitle);
            groupContentText = itemView.findViewById(R.id.txtEmployeeMaintenanceGroupContent);

            // Five views share one listener; onClick tells them apart by view id, and the group
            // title, content and icon all lead to the same action.
            expandButton.setOnClickListener(this);
            callButton.setOnClickListener(this);
            groupContentText.setOnClickListener(this);
            groupTitleText.setOnClickListener(this);
            groupIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnExpandOrCollapseLogReport:
                    // Tapping the expanded card collapses all; tapping any other card clears every
                    // code and expands only that one. Example: with entries 0 to 2 and entry 1
                    // expanded, tapping entry 2 leaves codes 0, 0, 1. Either way several entries
                    // may change, so the whole list is rebound rather than a single item.
                    if (enabled && getItemId() != RecyclerView.NO_POSITION) {
                        if (reports[(int) getItemId()].getStatusCode() == 1) {
                            for (int i = 0; i < reports.length; i++) {
                                reports[i].setStatusCode(0);
                            }
                        } else {
                            for (int i = 0; i < reports.length; i++) {
                                reports[i].setStatusCode(0);
                            }

                            reports[(int) getItemId()].setStatusCode(1);
                        }

                        notifyDataSetChanged();

                        // The listener is told after the codes and the rebind, with action 62 and
                        // the tapped position, whether the card opened or closed.
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 62);
                            bundle.putInt(Constants.BundleKeys.LOG_REPORT_POSITION, (int) getItemId());

                            listener.onAction(bundle);
                        }
                    }

                    break;
                case R.id.btnCallEmployee:
                    // Sends action 30 with the entry's employee phone number; the button is only
                    // visible on an expanded card with a group name.
                    if (enabled && listener != null && getItemId() != RecyclerView.NO_POSITION) {
                        LogEntry log = reports[(int) getItemId()];

                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.BundleKeys.PHONE_NUMBER, log.getEmployeePhone());

                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 30);

                        listener.onAction(bundle);
                    }

                    break;
                case R.id.txtEmployeeMaintenanceGroupContent:
                case R.id.txtEmployeeMaintenanceGroupTitle:
                case R.id.imgViewEmployeeGroup:
                    // Sends action 46 with the entry's id and its employee group name.
                    if (enabled && listener != null && getItemId() != RecyclerView.NO_POSITION) {
                        LogEntry log = reports[(int) getItemId()];

                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.BundleKeys.LOG_ID, log.getId());
                        bundle.putString(Constants.BundleKeys.EMPLOYEE_GROUP_NAME, log.getEmployeeGroupName());

                        bundle.putInt(Constants.ActionKeys.ACTION_TYPE, 46);

                        listener.onAction(bundle);
                    }

                    break;
            }
        }
    }
}
