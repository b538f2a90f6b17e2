/*
 * Gathers, as compile-time constants in static nested holder classes, the string keys screens use
 * for Intent and Bundle extras, push data and fragment tags, plus int codes for actions and dialog
 * kinds. Because each field is a constant, javac copies its value into every caller, so a changed
 * value reaches callers only when they are recompiled. A Bundle or Intent matches an extra by its
 * string alone, so names that share a string are interchangeable, while changing the string of one
 * of them parts it from its aliases. The outer class cannot be instantiated and the nested classes
 * hold only static fields.
 */
package com.alrebex.hiopennet.util;

/**
 * The app's keys and codes, for both spellings its files use (Constants in Java, Constant in Kotlin).
 * A key written under one name and read under another has one value.
 */
public final class Constants {

    /**
     * Blocks instances of the outer class.
     */
    private Constants() {
    }

    /**
     * Six names, one key "action": an int put under any of them is read back under any other, as
     * BillingTest reads result action 23 under ACTION.
     */
    public static final class ActionKeys {
        public static final String ACTION = "action";
        public static final String action = "action";
        public static final String ACTION_CODE = "action";
        public static final String ACTION_TYPE = "action";
        public static final String EVENT = "action";
        public static final String KEY_ACTION = "action";
        /**
         * An int code among string keys; 68 matches no value in ActionType or DialogType.
         */
        public static final int SELECT_LOCATION = 68;
    }

    /**
     * Every value but 3 and 4 also appears in DialogType, so a code from this group compares equal
     * to the DialogType member with the same number.
     */
    public static final class ActionType {
        /**
         * CANCEL_REPORT and CONFIRM are both 2, so one switch cannot list both as case labels.
         */
        public static final int CANCEL_REPORT = 2;
        public static final int CHANGE_PASSWORD = 3;
        public static final int CHANGE_WIFI = 4;
        public static final int CONFIRM = 2;
        public static final int LOGOUT = 7;
        public static final int REBOOT = 9;
        public static final int version = 8;
        public static final int WIFI_OFF = 11;
        public static final int WIFI_ON = 12;
    }

    public static final class ActionTypes {
        /**
         * A value, not a key: the push's "type" extra (ExtraKeys.ACTION_TYPE) carries it, and
         * BillingTest sends it to reach billing history.
         */
        public static final String PURCHASE = "purchase";
    }

    public static final class Actions {
        /**
         * Same "action" key as every name in ActionKeys.
         */
        public static final String action = "action";
    }

    /**
     * Screen labels: four are the activity class name in lower case, such as "homeactivity", the
     * rest are snake_case words.
     */
    public static final class ActivityName {
        public static final String ACTIVE_OTP = "active_otp";
        public static final String BillingActivity = "billingactivity";
        public static final String CHANNEL_DETAIL = "channel_detail";
        public static final String CHANNEL_SCHEDULES = "channel_schedules";
        public static final String CHANNEL_SCHEDULES_SEARCH = "channel_schedules_search";
        public static final String HomeActivity = "homeactivity";
        public static final String LOGIN = "login";
        public static final String NOTIFICATIONS = "notifications";
        public static final String QRPayNotificationActivity = "qrpaynotificationactivity";
        public static final String REPORT_NEW = "report_new";
        public static final String SELECT_LOCATION = "select_location";
        public static final String SupportActivity = "supportactivity";
    }

    public static final class BundleKeys {
        /**
         * ACTIVITY_NAME and activityName are one key.
         */
        public static final String ACTIVITY_NAME = "activityname";
        public static final String activityName = "activityname";
        /**
         * ADDRESS, address and LOCATION_NAME all name "address".
         */
        public static final String ADDRESS = "address";
        public static final String address = "address";
        public static final String ALLOW_EVENT = "allow_event";
        public static final String ALLOW_PAYMENT = "allow_payment";
        /**
         * Appointment day and time reuse the keys of SELECTED_STRING and SELECTED_TEXT, as do
         * BundleParam's APPOINTMENT_DAY and APPOINTMENT_TIME.
         */
        public static final String appointmentDay = "selected_string";
        public static final String appointmentTime = "selected_text";
        /**
         * Same key as FROM_PURCHASE.
         */
        public static final String AUTO_OPEN_HISTORY = "from_purchase";
        public static final String BILL_DAY = "bill_day";
        public static final String BILL_ID = "bill_id";
        public static final String BILL_NUMBER = "billing_data";
        public static final String BILLING_DATA = "billing_data";
        public static final String BILLING_FLAG = "billing_flag";
        public static final String BILLING_MESSAGE = "billing_message";
        public static final String BILLING_PAID = "billing_paid";
        /**
         * Same key as PAID_TEXT.
         */
        public static final String BILLING_STATUS_MESSAGE = "paid_text";
        public static final String BILLING_TOTAL = "billing_total";
        /**
         * "message" is also MESSAGE, message and errorMessage here, BundleParam.MESSAGE and
         * Keys.messageKey; BillingTest puts a push body under BODY and reads an error under
         * MESSAGE, the same extra.
         */
        public static final String BODY = "message";
        public static final String BODY_TEXT = "body_text";
        public static final String CANCEL_TEXT = "cancel_text";
        public static final String CHANNELS_HD = "channels_hd";
        public static final String CHANNELS_SD = "channels_sd";
        public static final String CITY_CODE = "city_code";
        public static final String CITY_NAME = "city_name";
        public static final String CODE_NAME_ID = "code_name_id";
        public static final String CODE_NAME_NAME = "code_name_name";
        public static final String COMPLETED = "completed";
        public static final String COMPLETED_STATUS_TEXT = "completed_status_text";
        public static final String CONNECTED_DEVICES = "connected_devices";
        public static final String CONTRACT = "contract";
        /**
         * Camel-case "contractId", the spelling ExtraKeys.CONTRACT_ID and push data use, unlike
         * the snake_case keys around it.
         */
        public static final String CONTRACT_ID = "contractId";
        public static final String CONTRACT_LIST = "contract_list";
        /**
         * CONTRACT, CONTRACT_NAME and contractNumber are all "contract": BillingTest fills it with
         * CONTRACT and starts the QR screen with CONTRACT_NAME.
         */
        public static final String CONTRACT_NAME = "contract";
        public static final String contractNumber = "contract";
        public static final String CUSTOMER_REPORT_ID = "support_data";
        public static final String CUSTOMER_SERVICE_PHONE = "customer_service_phone";
        public static final String DATA_USAGE_CONTRACT = "data_usage_contract";
        public static final String DATE_TIME = "date_time";
        /**
         * Also BundleParam.IS_TOMORROW.
         */
        public static final String dateOptionEnabled = "dateoptionenabled";
        public static final String DIALOG_TYPE = "dialog_type";
        public static final String DISTRICT_ID = "district_id";
        public static final String DISTRICT_NAME = "district_name";
        public static final String DOT_COLOR = "dot_color";
        public static final String DOWNLOAD_CONTRACT = "download_contract";
        /**
         * EMAIL and email are one key.
         */
        public static final String EMAIL = "email";
        public static final String email = "email";
        public static final String EMPLOYEE = "employee";
        public static final String EMPLOYEE_AVATAR = "employee_avatar";
        public static final String EMPLOYEE_GROUP_NAME = "employee_group_name";
        public static final String EMPLOYEE_PHONE = "employee_phone";
        public static final String errorMessage = "message";
        public static final String EXTRA_DATA = "extra_data";
        public static final String EXTRA_INFO = "extra_info";
        public static final String FROM_NOTIFICATION = "from_notification";
        public static final String FROM_PURCHASE = "from_purchase";
        /**
         * FULL_NAME and fullName share "full_name", as does BundleParam.FULL_NAME.
         */
        public static final String FULL_NAME = "full_name";
        public static final String fullName = "full_name";
        public static final String HAS_BILLING = "has_billing";
        public static final String HAS_MODEM = "has_modem";
        /**
         * Same key as HAS_MODEM.
         */
        public static final String HAS_MODEM_INFO = "has_modem";
        public static final String HAS_RATING = "has_rating";
        public static final String HAS_RECEIPT = "has_receipt";
        /**
         * Share the district keys of DISTRICT_ID and DISTRICT_NAME.
         */
        public static final String ID_NAME_REF_ID = "district_id";
        public static final String ID_NAME_REF_NAME = "district_name";
        public static final String IP_ADDRESS = "ip_address";
        /**
         * KEY_LANGUAGE, LANG, LANGUAGE, language and LOCALE all read and write "language".
         */
        public static final String KEY_LANGUAGE = "language";
        /**
         * "position" is also LOG_ID, LOG_REPORT_POSITION, POSITION, position and REPORT_LOG_ID.
         */
        public static final String KEY_POSITION = "position";
        public static final String LANG = "language";
        public static final String LANGUAGE = "language";
        public static final String language = "language";
        public static final String LATITUDE = "latitude";
        public static final String LOCAL_TYPE = "local_type";
        public static final String LOCALE = "language";
        public static final String LOCATION_NAME = "address";
        /**
         * Same key as OFFICE_LIST.
         */
        public static final String locations = "office_list";
        public static final String LOG_ID = "position";
        public static final String LOG_REPORT_POSITION = "position";
        public static final String LOG_STATUS_ID = "log_status_id";
        public static final String LOG_STATUS_NAME = "log_status_name";
        public static final String LOG_TIME = "log_time";
        public static final String LOG_TYPE_NAME = "log_type_name";
        public static final String LONGITUDE = "longitude";
        public static final String MAINTENANCE_COMPLETED = "maintenance_completed";
        public static final String MAINTENANCE_ID = "employee_avatar";
        public static final String MESSAGE = "message";
        public static final String message = "message";
        /**
         * The first and second message names alias the waiting and restarting keys below.
         */
        public static final String MODEM_FIRST_MESSAGE = "modem_offline_waiting";
        public static final String MODEM_OFFLINE_RESTARTING = "modem_offline_restarting";
        public static final String MODEM_OFFLINE_WAITING = "modem_offline_waiting";
        public static final String MODEM_SECOND_MESSAGE = "modem_offline_restarting";
        public static final String MODEM_STATUS = "modem_status";
        public static final String MODEM_SUPPORTS_DEVICES = "modem_supports_devices";
        /**
         * Same key as MODEM_SUPPORTS_DEVICES.
         */
        public static final String MODEM_SUPPORTS_DEVICES_CONNECTED = "modem_supports_devices";
        /**
         * Share the keys of CITY_CODE and CITY_NAME.
         */
        public static final String NAMED_ITEM_ID = "city_code";
        public static final String NAMED_ITEM_NAME = "city_name";
        public static final String NEW_BILLING_ID = "new_billing_id";
        public static final String NEW_PASSWORD = "new_password";
        public static final String noticeType = "dialog_type";
        public static final String notified = "notified";
        /**
         * Same key as CONNECTED_DEVICES.
         */
        public static final String NUMBER_OF_CONNECTED_DEVICES = "connected_devices";
        /**
         * Same key as PLACE_NAME.
         */
        public static final String OFFICE_ADDRESS = "place_name";
        public static final String OFFICE_LIST = "office_list";
        public static final String OPEN_CHAT = "open_chat";
        /**
         * Same key as OTP_KEY.
         */
        public static final String OTP_DATA = "otp_key";
        public static final String OTP_KEY = "otp_key";
        public static final String PAID = "billing_paid";
        public static final String PAID_TEXT = "paid_text";
        public static final String PASSWORD = "password";
        public static final String PAY_TV = "pay_tv";
        public static final String PAYMENT_CONFIG = "payment_config";
        /**
         * PHONE, PHONE_NUMBER and phoneNumber share "phone_number".
         */
        public static final String PHONE = "phone_number";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String phoneNumber = "phone_number";
        public static final String PLACE_NAME = "place_name";
        public static final String POSITION = "position";
        public static final String position = "position";
        public static final String PROVINCE_NAME = "city_name";
        public static final String REPORT_ID = "report_id";
        public static final String REPORT_LOG_ID = "position";
        public static final String CONTRACT_LOG_ID = "employee_avatar";
        public static final String RESULT_FLAG = "result_flag";
        public static final String SCREEN_WIDTH = "screen_width";
        /**
         * SELECT_TYPE, noticeType and DIALOG_TYPE all name "dialog_type"; ExtraKeys.DIALOG_TYPE is
         * a different key, "isDetail".
         */
        public static final String SELECT_TYPE = "dialog_type";
        public static final String SELECTED_CITY_CODE = "city_name";
        public static final String SELECTED_DISTRICT_ID = "district_name";
        public static final String SELECTED_LOG_ID = "support_data";
        public static final String SELECTED_STRING = "selected_string";
        public static final String SELECTED_TEXT = "selected_text";
        /**
         * selectedBillId is its own key; selectedId below reuses the "bill_id" of BILL_ID.
         */
        public static final String selectedBillId = "selectedbillid";
        public static final String selectedId = "bill_id";
        public static final String SERVICE_ID = "service_id";
        public static final String serviceStatus = "service_id";
        /**
         * SESSION and session are one key, shared with BundleParam.session and Keys.sessionKey;
         * BillingTest passes the session under SESSION.
         */
        public static final String SESSION = "session";
        public static final String session = "session";
        public static final String SHOW_BUTTON_CANCEL = "show_button_cancel";
        public static final String SHOW_CURRENT = "show_current";
        public static final String SHOW_NAPAS_PAYMENT = "show_napas_payment";
        public static final String SUPPORT_DATA = "support_data";
        /**
         * Same key as OPEN_CHAT and BundleParam.FULL_SCREEN.
         */
        public static final String SUPPORT_FLAG = "open_chat";
        public static final String SUPPORT_WIFI = "support_wifi";
        public static final String TIME = "time";
        public static final String TITLE = "language";
        public static final String TOKEN_VALUE = "token_value";
        public static final String TOTAL = "billing_total";
        public static final String TRAFFIC_ID = "traffic_id";
        public static final String TRAFFIC_STRING = "traffic_string";
        public static final String TRAFFIC_TIME = "traffic_time";
        public static final String TV_ONLY = "tv_only";
        public static final String UPLOAD_CONTRACT = "upload_contract";
        public static final String WIFI_NAME = "wifi_name";
        /**
         * Same key as WIFI_NAME.
         */
        public static final String WIFI_SSID = "wifi_name";
        public static final String WIFI_STATUS = "wifi_status";
    }

    /**
     * Each value here is also a BundleKeys value except the "sourcekey" of TAB_INDEX, so either
     * class can write an extra the other reads.
     */
    public static final class BundleParam {
        public static final String DIALOG_TYPE = "dialog_type";
        public static final String APPOINTMENT_DAY = "selected_string";
        public static final String APPOINTMENT_TIME = "selected_text";
        public static final String employeeGroupName = "employee_group_name";
        public static final String PAY_TV = "pay_tv";
        /**
         * Shares "open_chat" with BundleKeys.OPEN_CHAT and SUPPORT_FLAG.
         */
        public static final String FULL_SCREEN = "open_chat";
        public static final String IS_TOMORROW = "dateoptionenabled";
        public static final String LANGUAGE = "language";
        public static final String logID = "employee_avatar";
        public static final String MESSAGE = "message";
        public static final String FULL_NAME = "full_name";
        public static final String phoneNumber = "phone_number";
        public static final String CUSTOMER_REPORT_ID = "support_data";
        public static final String ADDRESS = "address";
        public static final String CONTRACT = "contract";
        public static final String CONTRACT_ID = "contractId";
        public static final String CODE_NAME_ID = "code_name_id";
        public static final String CODE_NAME_NAME = "code_name_name";
        public static final String SERVICE_ID = "service_id";
        public static final String session = "session";
        public static final String LOCAL_TYPE = "local_type";
        /**
         * "sourcekey" is shared only with Keys.sourceKey.
         */
        public static final String TAB_INDEX = "sourcekey";
        /**
         * Same key as BundleKeys.DATE_TIME.
         */
        public static final String TIME_NOW = "date_time";
    }

    /**
     * ACTIVATE, CONFIRM_REQUEST, LOGOUT, NOTICE, REBOOT and RESET carry the same numbers as
     * ActionType's WIFI_ON, CONFIRM, LOGOUT, version, REBOOT and WIFI_OFF.
     */
    public static final class DialogType {
        public static final int ACTIVATE = 12;
        public static final int CONFIRM_REQUEST = 2;
        public static final int LOGOUT = 7;
        public static final int NOTICE = 8;
        public static final int REBOOT = 9;
        public static final int RESET = 11;
    }

    /**
     * Key names in push data, camel-case as the payload writes them; BillingTest puts "type",
     * "isDetail", "contractId" and "contractNo" as extras under these same strings.
     */
    public static final class ExtraKeys {
        public static final String ACTION_TYPE = "type";
        public static final String CONTRACT_ID = "contractId";
        public static final String CONTRACT_NAME = "contractNo";
        public static final String DIALOG_TYPE = "isDetail";
    }

    /**
     * Fragment names, a separate set from FragmentTags: listDialog is "listdialog" while
     * FragmentTags.LIST_DIALOG is "list_dialog", and findFragmentByTag matches only the exact
     * string a fragment was added with.
     */
    public static final class FragmentName {
        public static final String CONFIRM_DIALOG = "confirm_dialog";
        public static final String listDialog = "listdialog";
        public static final String sendReport = "sendreport";
    }

    public static final class FragmentTags {
        public static final String CENTER_CONFIRM_DIALOG = "center_confirm_dialog";
        /**
         * Same string as FragmentName.CONFIRM_DIALOG.
         */
        public static final String CONFIRM_DIALOG = "confirm_dialog";
        public static final String DIALOG = "dialog";
        public static final String LIST_DIALOG = "list_dialog";
        public static final String MODEM_DETAIL = "modem_detail";
        public static final String NEAREST_LOCATION = "nearest_location";
        public static final String NO_INTERNET_DIALOG = "no_internet_dialog";
        public static final String NOTICE_DIALOG = "notice_dialog";
        /**
         * Tag of the push dialog that BillingTest looks up after a broadcast.
         */
        public static final String notification = "notification";
        public static final String SELECT_LOCATOR = "select_locator";
        public static final String SETTINGS = "settings";
        public static final String SUPPORT_EMAIL_DIALOG = "support_email_dialog";
        public static final String SUPPORT_INPUT_DIALOG = "support_input_dialog";
    }

    /**
     * Each value also appears in BundleKeys or BundleParam (sourceKey only as
     * BundleParam.TAB_INDEX), so these read the same extras.
     */
    public static final class Keys {
        public static final String employeeGroupKey = "employee_group_name";
        public static final String logIdKey = "employee_avatar";
        public static final String languageKey = "language";
        public static final String messageKey = "message";
        public static final String phoneKey = "phone_number";
        public static final String contractIdKey = "contractId";
        public static final String selectedReportKey = "support_data";
        public static final String sourceKey = "sourcekey";
        public static final String sessionKey = "session";
    }
}
