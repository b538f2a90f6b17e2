/*
 * Hosts a customer's support requests either as a two-tab pager (current request, then history)
 * or, when FULL_SCREEN is set, as a single service report fragment. Child fragments and dialogs
 * report back through four listener methods, and each one switches on the int stored under
 * ActionKeys.ACTION. Those handlers open list, confirm and date dialogs, load report types, time
 * slots and support teams over Retrofit, and push the results back into the dialog or fragment
 * that asked for them. The last report-type and time-slot responses are cached in fields that
 * later actions reuse. The server time inside the report-type response drives every date check. A
 * shared clickEnabled flag throttles most actions. Phone calls always pass through a confirmation
 * dialog before the CALL_PHONE permission is checked.
 */
package com.alrebex.hiopennet.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.adapter.maintenance.TabPagerAdapter
import com.alrebex.hiopennet.model.ItemArrayResponse as TeamSupport
import com.alrebex.hiopennet.model.DetailResponse as TimeSupport
import com.alrebex.hiopennet.model.request.LocalTypeRequest
import com.alrebex.hiopennet.model.request.ReportGroupRequest
import com.alrebex.hiopennet.model.request.TodayRequest
import com.alrebex.hiopennet.model.report.ConfigsReportType
import com.alrebex.hiopennet.dialog.ConfirmDialog
import com.alrebex.hiopennet.dialog.ListDialogFragment
import com.alrebex.hiopennet.report2.CurrentReportFragment
import com.alrebex.hiopennet.report2.LogsReportFragment
import com.alrebex.hiopennet.report2.ServiceReportFragment
import com.alrebex.hiopennet.util.ActivityUtils
import com.alrebex.hiopennet.util.Constants as Constant
import com.alrebex.hiopennet.util.UiUtils as Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Implements the listener interfaces of its fragments and dialogs so they can call back here. The
 * same ACTION value can behave differently per listener: 23 forwards the whole incoming bundle in
 * onReportAction and onConfirmResult, but sends only ACTION and MESSAGE from handleAction and
 * onNavigate.
 */
class SupportActivity : SessionBaseActivity(), View.OnClickListener, ConfirmDialog.ConfirmListener,
    ListDialogFragment.ResultListener, CurrentReportFragment.OnReportActionListener, LogsReportFragment.LogsReportNavigator,
    ServiceReportFragment.ReportActionListener {

    /**
     * Passed to requestPermissions in dialPhone and matched again in onRequestPermissionsResult to
     * finish the pending call.
     */
    private val callPermissionRequestCode = 1

    /**
     * Set whenever a time slot dialog is opened, from handleAction type 11 or from loadTimeSupport
     * with isLoadData. onResult 37 then fills it from the cached timeSupport.
     */
    private var timeSupportFragment: ListDialogFragment? = null

    /**
     * Holds the day list dialog opened by handleAction 27 with dialog type 10.
     */
    private var dayFragment: ListDialogFragment? = null

    /**
     * Set by onNavigate 46. loadTeamSupport either fills it with teams or empties it on a non-zero
     * status.
     */
    private var employeeGroupFragment: ListDialogFragment? = null

    /**
     * Built in readIntentExtras and handed to the date picker that handleAction 39 opens.
     */
    private var dateSetListener: CalendarDatePickerDialogFragment.OnDateSetListener? = null

    /**
     * These values come from the launching intent in readIntentExtras and are copied into the
     * argument bundles of child fragments. They are nullable because Bundle.getString can return
     * null.
     */
    private var contractId: String? = ""

    private var contract: String? = ""

    private var address: String? = ""

    /**
     * Read from an encrypted preference rather than from the intent. It is passed to the service
     * report fragment as its phone number argument.
     */
    private var phoneNumber = ""

    private var fullName: String? = ""

    /**
     * The last time slot response body, whatever its status code. It is null when the body was
     * empty. handleAction 34 reuses it before fetching again, and onResult 37 reads it.
     */
    private var timeSupport: TimeSupport? = null

    private var localType: String? = ""

    private var payTv: String? = ""

    /**
     * When true, only the service report fragment is shown, no tabs are built, and back or action
     * 15 finishes the activity at once.
     */
    private var fullScreen = false

    /**
     * Kept across initTabs calls so a repeat call clears the old pages instead of adding duplicate
     * tabs.
     */
    private var pagerAdapter: TabPagerAdapter? = null

    /**
     * The most recent fragment created by showServiceReport. Each call replaces it. Appointment
     * day, time, status and the picked date are pushed into it.
     */
    private var serviceReportFragment: ServiceReportFragment? = null

    private var reportTypeFragment: ListDialogFragment? = null

    /**
     * The last report-type response body. Its reportData.timeNow is the server clock used for date
     * checks and for choosing the slot day. A null body overwrites it with null, and a non-zero
     * status still leaves it non-null.
     */
    private var configsReportType: ConfigsReportType? = null

    private var customerReportId: String? = ""

    /**
     * Shared throttle: disableClickTemporarily clears it for 500 ms. Every handler that tests it
     * ignores repeat taps arriving inside that window.
     */
    private var clickEnabled = true

    /**
     * Stored before dialPhone so onRequestPermissionsResult can still dial the same number after
     * the permission prompt returns.
     */
    private var callPhoneNumber: String = ""

    /**
     * Views are looked up through findViewCached. layoutLoading is asserted non-null, and the
     * pager and tab casts throw if those ids are absent or of another type.
     */
    private val btnBack get() = findViewCached(R.id.btnBack)
    private val layoutLoading get() = findViewCached(R.id.layoutLoading)!!
    private val viewPagerSupport get() = findViewCached(R.id.viewPagerSupport) as ViewPager
    private val tabLayoutSupport get() = findViewCached(R.id.tabLayoutSupport) as TabLayout

    /**
     * In-flight requests are kept so onDestroy can cancel them. Each callback checks isCanceled
     * and returns before touching views.
     */
    private var configsReportCall: Call<ConfigsReportType?>? = null
    private var timeSupportCall: Call<TimeSupport>? = null
    private var teamSupportCall: Call<TeamSupport?>? = null

    override fun initLayout() {
        setContentView(R.layout.activity_support)
    }

    /**
     * readIntentExtras must run before initTabs, because initTabs reads fullScreen, session and
     * contractId from the fields it fills.
     */
    override fun initViews() {
        ActivityUtils.setup(this)
        setupBackButton()
        readIntentExtras()
        initTabs()
    }

    override fun getActivityName(): String {
        return Constant.ActivityName.SupportActivity
    }

    private fun setupBackButton() {
        btnBack?.setOnClickListener(this)
    }

    /**
     * Throws if the intent has no extras or no session string. In full-screen mode the service
     * report is shown immediately, before the date listener below is assigned. The listener is
     * only used later, by handleAction 39.
     */
    private fun readIntentExtras() {
        session = intent.extras!!.getString(Constant.BundleParam.session)!!
        contractId = intent.extras!!.getString(Constant.BundleParam.CONTRACT_ID)
        language = intent.extras!!.getString(Constant.BundleParam.LANGUAGE)
        contract = intent.extras!!.getString(Constant.BundleParam.CONTRACT)
        address = intent.extras!!.getString(Constant.BundleParam.ADDRESS)
        phoneNumber = Utils.loadEncryptedPreference(this, getString(R.string.key_phone))
        fullName = intent.extras!!.getString(Constant.BundleParam.FULL_NAME)
        localType = intent.extras!!.getString(Constant.BundleParam.LOCAL_TYPE)
        payTv = intent.extras!!.getString(Constant.BundleParam.PAY_TV)
        fullScreen = intent.extras!!.getBoolean(Constant.BundleParam.FULL_SCREEN)
        customerReportId = intent.extras!!.getString(Constant.BundleParam.CUSTOMER_REPORT_ID)
        if (fullScreen) {
            showServiceReport()
        }
        // Compares the picked day at 00:00:00 with the server time from configsReportType. Only
        // days after the server's current day reach the service report. Earlier days and the same
        // day show a validation toast, and a pick is dropped entirely while configsReportType is
        // null.
        dateSetListener = CalendarDatePickerDialogFragment.OnDateSetListener {
                _, year, monthOfYear, dayOfMonth ->
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                if (this.configsReportType != null) {
                    val serverTime = dateFormat.parse(configsReportType!!.reportData.timeNow)
                    val calendarNow = Calendar.getInstance()
                    calendarNow.time = serverTime
                    // The picker's month is zero-based, so month 2 becomes "3". The string is not
                    // zero-padded, which the numeric fields of SimpleDateFormat still parse.
                    val selectDate = dateFormat.parse(year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 00:00:00")
                    val calendarSelected = Calendar.getInstance()
                    calendarSelected.time = selectDate
                    // A same-day pick becomes midnight, which is before any later server time, so
                    // this branch normally rejects it. The next branch only catches a server time
                    // of exactly 00:00:00.
                    if (calendarSelected.before(calendarNow)) {
                        Utils.showCustomToastShort(applicationContext, getString(R.string.ServiceReport_validate_time))
                    } else if (calendarSelected[Calendar.DAY_OF_MONTH] == calendarNow[Calendar.DAY_OF_MONTH] && calendarSelected[Calendar.MONTH] == calendarNow[Calendar.MONTH] && calendarSelected[Calendar.YEAR] == calendarNow[Calendar.YEAR]) {
                        Utils.showCustomToastShort(applicationContext, getString(R.string.ServiceReport_validate_time))
                    } else {
                        serviceReportFragment?.selectDate(calendarSelected)
                    }
                }
            } catch (ignore: ParseException) {
            }
        }
    }

    /**
     * Creates a fresh ServiceReportFragment from the cached intent values, without
     * customerReportId, and swaps it into the full-screen container with a slide. It is called on
     * start in full-screen mode and from onReportAction 32.
     */
    private fun showServiceReport() {
        val args = Bundle()
        args.putString(Constant.BundleParam.CONTRACT_ID, contractId)
        args.putString(Constant.BundleParam.session, session)
        args.putString(Constant.BundleParam.LANGUAGE, language)
        args.putString(Constant.BundleParam.CONTRACT, contract)
        args.putString(Constant.BundleParam.ADDRESS, address)
        args.putString(Constant.BundleParam.FULL_NAME, fullName)
        args.putString(Constant.BundleParam.LOCAL_TYPE, localType)
        args.putString(Constant.BundleParam.PAY_TV, payTv)
        args.putString(Constant.BundleParam.phoneNumber, phoneNumber)
        serviceReportFragment = ServiceReportFragment.newInstance(args)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        Utils.replaceWithSlideRight(fragmentTransaction, R.id.layoutContainFragmentFullScreen, serviceReportFragment,
            Constant.FragmentName.sendReport)
    }

    /**
     * In tab mode, page 0 is the current request and page 1 is the history. Action 76 relies on
     * these indices when it moves the pager by TAB_INDEX.
     */
    private fun initTabs() {
        if (!fullScreen) {
            if (pagerAdapter != null) {
                pagerAdapter?.clear()
            } else {
                pagerAdapter = TabPagerAdapter(supportFragmentManager)
            }
            val currentArgs = Bundle()
            currentArgs.putString(Constant.BundleParam.session, session)
            currentArgs.putString(Constant.BundleParam.LANGUAGE, language)
            currentArgs.putString(Constant.BundleParam.CONTRACT_ID, contractId)
            currentArgs.putString(Constant.BundleParam.CUSTOMER_REPORT_ID, customerReportId)
            val currentReportFragment = CurrentReportFragment.newInstance(currentArgs)
            pagerAdapter?.addFragment(currentReportFragment, getString(R.string.current_request))

            val logsArgs = Bundle()
            logsArgs.putString(Constant.BundleParam.session, session)
            logsArgs.putString(Constant.BundleParam.LANGUAGE, language)
            logsArgs.putString(Constant.BundleParam.CONTRACT_ID, contractId)
            // Logs only get CUSTOMER_REPORT_ID when it is non-empty. The current tab always gets
            // it, even if null.
            if (customerReportId?.isNotEmpty() == true) {
                logsArgs.putString(Constant.BundleParam.CUSTOMER_REPORT_ID, customerReportId)
            }
            val logsFragment = LogsReportFragment.newInstance(logsArgs)
            pagerAdapter?.addFragment(logsFragment, getString(R.string.history_request))
            viewPagerSupport.adapter = pagerAdapter
            // Passing true lets the tab titles follow later changes to the adapter.
            tabLayoutSupport.setupWithViewPager(viewPagerSupport, true)
        }
    }

    /**
     * Handles CurrentReportFragment actions. A null bundle matches no branch. Action 46 is handed
     * to onNavigate with the same bundle, where its own network and click checks apply. Action 61
     * is deliberately ignored here.
     */
    override fun onReportAction(bundle: Bundle?) {
        when (bundle?.getInt(Constant.ActionKeys.ACTION)) {
            23 -> {
                val backIntent = Intent()
                backIntent.putExtras(bundle)
                setResult(RESULT_OK, backIntent)
                finish()
            }
            // Opens a new service report screen, then locks clicks so a double tap does not stack
            // two fragments.
            32 -> if (Utils.checkNetwork(this) && clickEnabled) {
                showServiceReport()
                disableClickTemporarily()
            }
            // 30 follows the 77 that locked clicks, so it does not wait for the click window.
            30 -> if (Utils.checkNetwork(this)) {
                disableClickTemporarily()
                val args = Bundle()
                args.putInt(Constant.BundleParam.DIALOG_TYPE, 15)
                args.putString(Constant.BundleParam.phoneNumber, bundle.getString(Constant.BundleParam.phoneNumber))
                val confirmDialog = ConfirmDialog.newInstance(args)
                confirmDialog.show(supportFragmentManager, Constant.FragmentName.CONFIRM_DIALOG)
            }
            46 -> onNavigate(bundle)
            // Asks for confirmation before acting on the given log entry. The dialog receives
            // session and language so it can act on its own, and it reports back through
            // onConfirmResult.
            5 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                val args = Bundle()
                args.putInt(Constant.BundleParam.DIALOG_TYPE, Constant.ActionType.CONFIRM)
                args.putString(Constant.BundleParam.session, session)
                args.putString(Constant.BundleParam.LANGUAGE, language)
                args.putString(Constant.BundleParam.logID, bundle.getString(Constant.BundleParam.logID))
                val confirmDialog = ConfirmDialog.newInstance(args)
                confirmDialog.show(supportFragmentManager, Constant.FragmentName.CONFIRM_DIALOG)
            }
            61 -> {
            }
            17 -> layoutLoading.visibility = View.VISIBLE
            18 -> layoutLoading.visibility = View.GONE
            // Moves the pager only when the requested tab differs from the shown one, so no
            // redundant page change happens.
            76 -> {
                val position = bundle.getInt(Constant.BundleParam.TAB_INDEX)
                if (viewPagerSupport != null) {
                    if (viewPagerSupport.currentItem != position) {
                        viewPagerSupport.currentItem = position
                    }
                }
            }
            // Only starts the 500 ms lock. Action 30 from this listener then proceeds without
            // waiting for it.
            77 -> disableClickTemporarily()
        }
    }

    /**
     * Each call posts its own re-enable through a Handler on the calling thread's looper, and
     * earlier posts are not removed. So the first timer wins: calls at 0 ms and 300 ms re-enable
     * clicks at 500 ms, not 800 ms.
     */
    private fun disableClickTemporarily() {
        clickEnabled = false
        val handler = Handler()
        handler.postDelayed({ clickEnabled = true }, 500)
    }

    /**
     * Handles ServiceReportFragment actions. Action 27 opens one of three list dialogs chosen by
     * DIALOG_TYPE 9, 10 or 11. Type 10 needs the cached server time, so it opens nothing while
     * configsReportType is null, even though the click is still locked.
     */
    override fun handleAction(bundle: Bundle?) {
        when (bundle?.getInt(Constant.ActionKeys.ACTION)) {
            27 -> {
                if (Utils.checkNetwork(this) && clickEnabled) {
                    disableClickTemporarily()
                    when (bundle.getInt(Constant.BundleParam.DIALOG_TYPE)) {
                        9 -> {
                            val serviceArgs = Bundle()
                            serviceArgs.putInt(Constant.BundleParam.DIALOG_TYPE, 9)
                            serviceArgs.putString(Constant.BundleParam.SERVICE_ID, bundle.getString(Constant.BundleParam.SERVICE_ID))
                            serviceArgs.putString(Constant.BundleParam.session, session)
                            serviceArgs.putString(Constant.BundleParam.LANGUAGE, language)
                            serviceArgs.putString(Constant.BundleParam.CONTRACT_ID, contractId)
                            serviceArgs.putString(Constant.BundleParam.LOCAL_TYPE, localType)
                            serviceArgs.putString(Constant.BundleParam.PAY_TV, payTv)
                            reportTypeFragment = ListDialogFragment.newInstance(serviceArgs)
                            reportTypeFragment?.show(supportFragmentManager, Constant.FragmentName.listDialog)
                        }
                        10 -> if (configsReportType != null) {
                            val dayArgs = Bundle()
                            dayArgs.putInt(Constant.BundleParam.DIALOG_TYPE, 10)
                            dayArgs.putString(Constant.BundleParam.TIME_NOW, configsReportType!!.reportData.timeNow)
                            dayArgs.putString(Constant.BundleParam.APPOINTMENT_DAY, bundle.getString(Constant.BundleParam.APPOINTMENT_DAY))
                            dayFragment = ListDialogFragment.newInstance(dayArgs)
                            dayFragment?.show(supportFragmentManager, Constant.FragmentName.listDialog)
                        }
                        11 -> {
                            val timeArgs = Bundle()
                            timeArgs.putInt(Constant.BundleParam.DIALOG_TYPE, 11)
                            timeArgs.putString(Constant.BundleParam.APPOINTMENT_TIME, bundle.getString(Constant.BundleParam.APPOINTMENT_TIME))
                            timeSupportFragment = ListDialogFragment.newInstance(timeArgs)
                            timeSupportFragment?.show(supportFragmentManager, Constant.FragmentName.listDialog)
                        }
                    }
                }
            }
            // Restores the appointment at once when both caches hold data. Otherwise it reloads
            // report types with the sendReport tag, and that load then fetches time slots and
            // restores the appointment itself.
            34 -> if (configsReportType != null && timeSupport?.data?.timeSupports?.isNotEmpty() == true) {
                serviceReportFragment?.restoreAppointment(configsReportType!!.reportData.timeNow, timeSupport!!.data.timeSupports[0].display)
            } else {
                loadConfigsReportType(Constant.FragmentName.sendReport)
            }
            // isLoadData is true, so the slot dialog opens after loading. timeFirst is false, so
            // only the appointment time is set, not the day.
            36 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                loadTimeSupport(bundle.getBoolean(Constant.BundleParam.IS_TOMORROW), false, true)
            }
            // The picker opens on the server's date, and earlier days cannot be selected. Nothing
            // opens when configsReportType is null or its time fails to parse.
            39 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                if (configsReportType != null) {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    try {
                        val serverTime = dateFormat.parse(configsReportType!!.reportData.timeNow)
                        val calendarNow = Calendar.getInstance()
                        calendarNow.time = serverTime
                        val datePicker = CalendarDatePickerDialogFragment()
                            .setOnDateSetListener(dateSetListener)
                            .setFirstDayOfWeek(Calendar.SUNDAY)
                            .setDoneText(getString(R.string.btn_dialog_ok))
                            .setCancelText(getString(R.string.btn_cancel))
                            .setThemeLight()
                        // From 21:00 on the picker starts at the next day
                        if (calendarNow.get(Calendar.HOUR_OF_DAY) >= 21) {
                            calendarNow.add(Calendar.DAY_OF_MONTH, 1)
                        }
                        datePicker.setPreselectedDate(calendarNow[Calendar.YEAR], calendarNow[Calendar.MONTH], calendarNow[Calendar.DAY_OF_MONTH])
                        // The lower bound is the possibly advanced server day. The null upper
                        // bound leaves later dates open.
                        datePicker.setDateRange(MonthAdapter.CalendarDay(calendarNow), null)
                        datePicker.show(supportFragmentManager, "datePicker")
                    } catch (ignore: ParseException) {
                    }
                }
            }
            // Outside full-screen, onBackPressed pops the fragment back stack first, so this may
            // close an inner fragment rather than the activity.
            15 -> if (fullScreen) {
                finish()
            } else {
                Utils.hideKeyboard(this)
                onBackPressed()
            }
            17 -> layoutLoading.visibility = View.VISIBLE
            18 -> layoutLoading.visibility = View.GONE
            61 -> Utils.showError(this)
            71 -> Utils.hideKeyboard(this)
            // Returns only ACTION 23 and the message to the caller, then finishes with a
            // slide-back animation.
            23 -> {
                val backIntent = Intent()
                val args = Bundle()
                args.putInt(Constant.ActionKeys.ACTION, 23)
                args.putString(Constant.BundleParam.MESSAGE, bundle.getString(Constant.BundleParam.MESSAGE))
                backIntent.putExtras(args)
                setResult(RESULT_OK, backIntent)
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }
            // Returns a result holding nothing but ACTION 20.
            20 -> {
                val backIntent = Intent()
                val args = Bundle()
                args.putInt(Constant.ActionKeys.ACTION, 20)
                backIntent.putExtras(args)
                setResult(RESULT_OK, backIntent)
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }
            // Action 30 from each listener opens a confirmation with ACTION_TYPE 15 before any
            // call is placed. The dial itself arrives later through onConfirmResult.
            30 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                val args = Bundle()
                args.putInt(Constant.BundleParam.DIALOG_TYPE, 15)
                args.putString(Constant.BundleParam.phoneNumber, bundle.getString(Constant.BundleParam.phoneNumber))
                val confirmDialog = ConfirmDialog.newInstance(args)
                confirmDialog.show(supportFragmentManager, Constant.FragmentName.CONFIRM_DIALOG)
            }
        }
    }

    /**
     * Handles selections from ListDialogFragment. These push the chosen values into the service
     * report fragment or fill the open dialog, fetching from the server only where the cache is
     * empty.
     */
    override fun onResult(bundle: Bundle) {
        when (bundle.getInt(Constant.ActionKeys.ACTION)) {
            30 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                val args = Bundle()
                args.putInt(Constant.BundleParam.DIALOG_TYPE, 15)
                args.putString(Constant.BundleParam.phoneNumber, bundle.getString(Constant.BundleParam.phoneNumber))
                val confirmDialog = ConfirmDialog.newInstance(args)
                confirmDialog.show(supportFragmentManager, Constant.FragmentName.CONFIRM_DIALOG)
            }
            // Both extras are asserted non-null. onNavigate 46 passes them to the group dialog,
            // which sends them back here.
            47 -> loadTeamSupport(bundle.getString(Constant.BundleParam.employeeGroupName)!!, bundle.getString(Constant.BundleParam.logID)!!)
            // Report types are fetched only once. Later requests reuse the cached list, even if
            // that cached response had a non-zero status.
            34 -> if (configsReportType == null) {
                loadConfigsReportType(Constant.FragmentName.listDialog)
            } else {
                reportTypeFragment?.showReportTypes(configsReportType!!.reportData.reportTypes)
            }
            // Fills the slot dialog only from cached data and never triggers a fetch. A null cache
            // leaves the dialog unfilled.
            37 -> if (timeSupport?.data != null) {
                timeSupportFragment?.showTimeSlots(timeSupport!!, applicationContext)
            }
            35 -> serviceReportFragment?.setAppointmentDay(bundle.getString(Constant.BundleParam.APPOINTMENT_DAY))
            38 -> serviceReportFragment?.setAppointmentTime(bundle.getString(Constant.BundleParam.APPOINTMENT_TIME))
            // The chosen status is applied only while the service report fragment says it is ready
            // to be sent. Otherwise the selection is dropped after the click lock.
            33 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                if (serviceReportFragment != null && serviceReportFragment!!.isServiceReadyToSent) {
                    val serviceStatus = bundle.getString(Constant.BundleParam.CODE_NAME_ID)
                    val statusName = bundle.getString(Constant.BundleParam.CODE_NAME_NAME)
                    serviceReportFragment?.setServiceStatus(serviceStatus, statusName)
                }
            }
        }
    }

    /**
     * Handles ConfirmDialog outcomes. Actions 20 and 23 hand the dialog's whole bundle back to the
     * caller as the result.
     */
    override fun onConfirmResult(bundle: Bundle?) {
        when (bundle?.getInt(Constant.ActionKeys.ACTION)) {
            20 -> {
                val backIntent = Intent()
                backIntent.putExtras(bundle)
                setResult(RESULT_OK, backIntent)
                finish()
            }
            23 -> {
                val backIntent = Intent()
                backIntent.putExtras(bundle)
                setResult(RESULT_OK, backIntent)
                finish()
            }
            17 -> layoutLoading.visibility = View.VISIBLE
            18 -> layoutLoading.visibility = View.GONE
            // Skips the network check that opened the dialog. The number is stored first because
            // dialPhone may defer the call until the permission result arrives.
            30 -> if (clickEnabled) {
                disableClickTemporarily()
                callPhoneNumber = bundle.getString(Constant.BundleParam.phoneNumber)!!
                dialPhone(callPhoneNumber)
            }
        }
    }

    /**
     * Re-checks the CALL_PHONE permission instead of reading grantResults, then dials the stored
     * callPhoneNumber. A denial, or a missing dialer activity, ends silently.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == callPermissionRequestCode) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:$callPhoneNumber")
                try {
                    startActivity(callIntent)
                } catch (ignore: ActivityNotFoundException) {
                }
            }
        }
    }

    /**
     * Handles LogsReportFragment actions, plus action 46 forwarded from onReportAction. A null
     * bundle matches no branch.
     */
    override fun onNavigate(bundle: Bundle?) {
        when (bundle?.getInt(Constant.ActionKeys.ACTION)) {
            23 -> {
                val backIntent = Intent()
                val args = Bundle()
                args.putInt(Constant.ActionKeys.ACTION, 23)
                args.putString(Constant.BundleParam.MESSAGE, bundle.getString(Constant.BundleParam.MESSAGE))
                backIntent.putExtras(args)
                setResult(RESULT_OK, backIntent)
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }
            30 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                val args = Bundle()
                args.putInt(Constant.BundleParam.DIALOG_TYPE, 15)
                args.putString(Constant.BundleParam.phoneNumber, bundle.getString(Constant.BundleParam.phoneNumber))
                val confirmDialog = ConfirmDialog.newInstance(args)
                confirmDialog.show(supportFragmentManager, Constant.FragmentName.CONFIRM_DIALOG)
            }
            // Opens the employee group dialog, type 16. Its selection comes back as onResult 47,
            // which loads that group's team.
            46 -> if (Utils.checkNetwork(this) && clickEnabled) {
                disableClickTemporarily()
                val args = Bundle()
                args.putInt(Constant.BundleParam.DIALOG_TYPE, 16)
                args.putString(Constant.BundleParam.employeeGroupName, bundle.getString(Constant.BundleParam.employeeGroupName))
                // the history rows send the log id under LOG_ID, the current tab under logID
                args.putString(Constant.BundleParam.logID, bundle.getString(Constant.BundleParam.logID) ?: bundle.getString(Constant.BundleKeys.LOG_ID))
                employeeGroupFragment = ListDialogFragment.newInstance(args)
                employeeGroupFragment?.show(supportFragmentManager, Constant.FragmentName.listDialog)
            }
        }
    }

    /**
     * Only the back button is registered, in setupBackButton.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> onBackPressed()
        }
    }

    /**
     * Full-screen mode finishes at once, with no slide animation. Otherwise a fragment on the back
     * stack is popped first, and only an empty stack leaves the activity with the slide-back
     * animation.
     */
    override fun onBackPressed() {
        if (fullScreen) {
            finish()
        } else {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
    }

    /**
     * When the permission is missing, it only requests it. The call is then placed by
     * onRequestPermissionsResult using callPhoneNumber, so callers must set that field before
     * calling this.
     */
    private fun dialPhone(phoneNumber: String) {
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:$phoneNumber")
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), callPermissionRequestCode)
        } else {
            try {
                startActivity(callIntent)
            } catch (ignore: ActivityNotFoundException) {
            }
        }
    }

    override fun handleNotifyExtras(data: Bundle?) {}

    /**
     * Shows the loading overlay and requests the team for the group and log. Status "0" fills the
     * group dialog. Status "3" finishes with action 23 and the server message. Any other status
     * empties the dialog and toasts the message.
     */
    private fun loadTeamSupport(employeeGroupName: String, logId: String) {
        layoutLoading!!.visibility = View.VISIBLE
        val request = ReportGroupRequest(employeeGroupName, logId)
        // Only the latest call is held, so onDestroy cancels only the most recent team request.
        teamSupportCall = BaseApplication.apiClient.teamSupportByGroupName(session, request, language)
        teamSupportCall?.enqueue(object : Callback<TeamSupport?> {
            override fun onResponse(call: Call<TeamSupport?>?, response: Response<TeamSupport?>) {
                if (call == null || call.isCanceled) return
                layoutLoading!!.visibility = View.GONE
                val teamSupport = response.body()
                if (teamSupport == null) {
                    Utils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_error_api))
                } else {
                    if (teamSupport.statusCode == "0") {
                        if (employeeGroupFragment != null) {
                            employeeGroupFragment?.showTeamSupport(teamSupport.data)
                        }
                    } else if (teamSupport.statusCode == "3") {
                        val backIntent = Intent()
                        val args = Bundle()
                        args.putInt(Constant.ActionKeys.ACTION, 23)
                        args.putString(Constant.BundleParam.MESSAGE, teamSupport.message)
                        backIntent.putExtras(args)
                        setResult(RESULT_OK, backIntent)
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                        finish()
                    } else {
                        employeeGroupFragment?.clearItems()
                        Utils.showCustomToastShort(applicationContext, teamSupport.message)
                    }
                }
            }

            // A transport failure hides the overlay and shows the generic API error. The other two
            // loaders show the no-connection message instead.
            override fun onFailure(call: Call<TeamSupport?>?, t: Throwable) {
                if (call == null || call.isCanceled) return
                layoutLoading!!.visibility = View.GONE
                Utils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_error_api))
            }
        })
    }

    /**
     * reportTag decides the follow-up after a status "0" response. listDialog fills the report
     * type dialog, and sendReport chains into loadTimeSupport. Status "3" finishes with action 23,
     * and any other status toasts the server message.
     */
    private fun loadConfigsReportType(reportTag: String) {
        layoutLoading.visibility = View.VISIBLE
        // The local type and pay-TV values are trimmed before being sent. A null value stays null.
        configsReportCall = BaseApplication.apiClient.reportTypeList(session, LocalTypeRequest(localType?.trim(), payTv?.trim()), language)
        configsReportCall?.enqueue(object : Callback<ConfigsReportType?> {
            override fun onResponse(call: Call<ConfigsReportType?>?, response: Response<ConfigsReportType?>) {
                if (call == null || call.isCanceled) return
                layoutLoading.visibility = View.GONE
                configsReportType = response.body()
                if (configsReportType == null) {
                    Utils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_error_api))
                } else {
                    if (configsReportType!!.statusCode == "0") {
                        if (reportTag == Constant.FragmentName.listDialog) {
                            reportTypeFragment?.showReportTypes(configsReportType!!.reportData.reportTypes)
                        } else if (reportTag == Constant.FragmentName.sendReport) {
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            try {
                                val serverTime = dateFormat.parse(configsReportType!!.reportData.timeNow)
                                val calendarNow = Calendar.getInstance()
                                calendarNow.time = serverTime
                                // Server time decides the slot request. At 22:15 the hour is 22,
                                // which is at least 21, so isTomorrow is false and "NO" is sent.
                                // At 14:00, "YES" is sent. A time that fails to parse loads no
                                // slots.
                                if (calendarNow[Calendar.HOUR_OF_DAY] >= 21) {
                                    loadTimeSupport(isTomorrow = false, timeFirst = true, isLoadData = false)
                                } else {
                                    loadTimeSupport(isTomorrow = true, timeFirst = true, isLoadData = false)
                                }
                            } catch (ignore: ParseException) {
                            }
                        }
                    } else if (configsReportType!!.statusCode == "3") {
                        val backIntent = Intent()
                        val args = Bundle()
                        args.putInt(Constant.ActionKeys.ACTION, 23)
                        args.putString(Constant.BundleParam.MESSAGE, configsReportType!!.message)
                        backIntent.putExtras(args)
                        setResult(RESULT_OK, backIntent)
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                        finish()
                    } else {
                        Utils.showCustomToastShort(applicationContext, configsReportType!!.message)
                    }
                }
            }

            override fun onFailure(call: Call<ConfigsReportType?>?, t: Throwable) {
                if (call == null || call.isCanceled) return
                layoutLoading.visibility = View.GONE
                Utils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_no_connection))
            }
        })
    }

    /**
     * Sends "YES" when isTomorrow is true and "NO" otherwise. With slots present, timeFirst
     * chooses restoreAppointment (day and time) over setAppointmentTime, and both use the first
     * slot. isLoadData additionally opens the slot dialog.
     */
    private fun loadTimeSupport(isTomorrow: Boolean, timeFirst: Boolean, isLoadData : Boolean) {
        layoutLoading.visibility = View.VISIBLE
        timeSupportCall = null
        if (isTomorrow) {
            timeSupportCall = BaseApplication.apiClient.logTimeSupport(session, TodayRequest("YES"), language)
        } else {
            timeSupportCall = BaseApplication.apiClient.logTimeSupport(session, TodayRequest("NO"), language)
        }
        timeSupportCall?.enqueue(object : Callback<TimeSupport> {
            override fun onResponse(call: Call<TimeSupport>?, response: Response<TimeSupport>) {
                if (call == null || call.isCanceled) return
                layoutLoading.visibility = View.GONE
                timeSupport = response.body()
                if (timeSupport == null) {
                    Utils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_error_api))
                } else {
                    if (timeSupport!!.statusCode == "0") {
                        if (serviceReportFragment != null) {
                            if (timeSupport!!.data.timeSupports.isNotEmpty()) {
                                if (timeFirst) {
                                    // configsReportType is asserted here. The callers that pass
                                    // timeFirst as true are the sendReport chain, which runs only
                                    // after a successful config load.
                                    serviceReportFragment?.restoreAppointment(configsReportType!!.reportData.timeNow, timeSupport!!.data.timeSupports[0].display)
                                } else {
                                    serviceReportFragment?.setAppointmentTime(timeSupport!!.data.timeSupports[0].display)
                                }
                            }
                        }
                        // isLoadData opens the slot dialog preselected with the first entry, or
                        // with none when the list is empty.
                        if (isLoadData) {
                            val args = Bundle()
                            args.putInt(Constant.BundleParam.DIALOG_TYPE, 11)
                            args.putString(Constant.BundleParam.APPOINTMENT_TIME, timeSupport!!.data.timeSupports.firstOrNull()?.display)
                            timeSupportFragment = ListDialogFragment.newInstance(args)
                            timeSupportFragment?.show(supportFragmentManager, Constant.FragmentName.listDialog)
                        }
                    } else if (timeSupport!!.statusCode == "3") {
                        val backIntent = Intent()
                        val args = Bundle()
                        args.putInt(Constant.ActionKeys.ACTION, 23)
                        args.putString(Constant.BundleParam.MESSAGE, timeSupport!!.message)
                        backIntent.putExtras(args)
                        setResult(RESULT_OK, backIntent)
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                        finish()
                    } else {
                        Utils.showCustomToastShort(applicationContext, timeSupport!!.message)
                    }
                }
            }

            // A failure keeps the previous timeSupport value, because only onResponse overwrites
            // it.
            override fun onFailure(call: Call<TimeSupport>?, t: Throwable) {
                if (call == null || call.isCanceled) return
                layoutLoading.visibility = View.GONE
                Utils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_no_connection))
            }
        })
    }

    /** Empties the group list, so a failed reload does not keep an earlier team on screen. */
    private fun ListDialogFragment.clearItems() {
        // Does nothing when the dialog has no view yet or has no recyclerViewList.
        view?.findViewById<RecyclerView>(R.id.recyclerViewList)?.adapter = null
    }

    /**
     * Cancelling makes any late callback hit its isCanceled check and return without touching the
     * destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (configsReportCall != null) {
            configsReportCall?.cancel()
        }
        if (teamSupportCall != null) {
            teamSupportCall?.cancel()
        }
        if (timeSupportCall != null) {
            timeSupportCall?.cancel()
        }
    }
}
