package com.alrebex.hiopennet;

/** View ids under the names the dialogs and screens use; each is the R.id of the same name. */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class ViewIds {
        public static final int btnBack = R.id.btnBack;
        public static final int btnCallEmployee = R.id.btnCallEmployee;
        public static final int btnCancelRequest = R.id.btnCancelRequest;
        public static final int btnClose = R.id.btnClose;
        public static final int btnCloseNotification = R.id.btnCloseNotification;
        public static final int btnNegative = R.id.btnNegative;
        public static final int btnPositive = R.id.btnPositive;
        public static final int btnSaveQR = R.id.btnSaveQR;
        public static final int btnSendRequest = R.id.btnSendRequest;
        public static final int btnViewMaintenanceGroup = R.id.btnViewMaintenanceGroup;
        public static final int groupHaveCode = R.id.groupHaveCode;
        public static final int imgCopy = R.id.imgCopy;
        public static final int imgQR = R.id.imgQR;
        public static final int imgViewCircleMaintenanceLog = R.id.imgViewCircleMaintenanceLog;
        public static final int imgViewEmployeeAvatar = R.id.imgViewEmployeeAvatar;
        public static final int layoutContainReportLogsSelected = R.id.layoutContainReportLogsSelected;
        public static final int layoutEmployee = R.id.layoutEmployee;
        public static final int layoutHaveReport = R.id.layoutHaveReport;
        public static final int layoutLoading = R.id.layoutLoading;
        public static final int layoutNoHaveReport = R.id.layoutNoHaveReport;
        public static final int recyclerViewList = R.id.recyclerViewList;
        public static final int tvErrorDescription = R.id.tvErrorDescription;
        public static final int tvQRCode = R.id.tvQRCode;
        public static final int txtCancel = R.id.txtCancel;
        public static final int txtContent = R.id.txtContent;
        public static final int txtEmployeeMaintenanceName = R.id.txtEmployeeMaintenanceName;
        public static final int txtEmployeeMaintenancePhone = R.id.txtEmployeeMaintenancePhone;
        public static final int txtLogReportName = R.id.txtLogReportName;
        public static final int txtLogReportTitle = R.id.txtLogReportTitle;
        public static final int txtMaintenanceLogTime = R.id.txtMaintenanceLogTime;
        public static final int txtMaintenanceLogTitle = R.id.txtMaintenanceLogTitle;
        public static final int txtTitle = R.id.txtTitle;
        public static final int txtTitleDialog = R.id.txtTitleDialog;
        public static final int viewBottomLineMaintenanceLog = R.id.viewBottomLineMaintenanceLog;
        public static final int viewTopLineMaintenanceLog = R.id.viewTopLineMaintenanceLog;
    }
}
