/*
 * Shows the customer's current service report for one contract and turns the user's taps into
 * bundles for the host activity. The host must implement OnReportActionListener, which onAttach
 * keeps, and every bundle sent carries an integer under the action key plus any ids the host
 * needs. onViewCreated reads the arguments, binds the four buttons, then starts the current-report
 * request. That response either fills the status timeline and employee card or hands control to
 * the host. The send button starts a second request that checks whether a new report may be sent,
 * and both pending calls are kept in fields so onDestroyView can cancel them.
 */
package com.alrebex.hiopennet.report2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.activity.BaseApplication
import com.alrebex.hiopennet.custom.CircleImageView
import com.alrebex.hiopennet.model.FeatureResponse as CheckReport
import com.alrebex.hiopennet.model.request.ContractStatusRequest
import com.alrebex.hiopennet.model.report.CurrentReport
import com.alrebex.hiopennet.util.Constants.Actions.action
import com.alrebex.hiopennet.util.Constants.Keys.employeeGroupKey
import com.alrebex.hiopennet.util.Constants.Keys.logIdKey
import com.alrebex.hiopennet.util.Constants.Keys.languageKey
import com.alrebex.hiopennet.util.Constants.Keys.messageKey
import com.alrebex.hiopennet.util.Constants.Keys.phoneKey
import com.alrebex.hiopennet.util.Constants.Keys.contractIdKey
import com.alrebex.hiopennet.util.Constants.Keys.selectedReportKey
import com.alrebex.hiopennet.util.Constants.Keys.sourceKey
import com.alrebex.hiopennet.util.Constants.Keys.sessionKey
import com.alrebex.hiopennet.util.UiUtils
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CurrentReportFragment : Fragment(), View.OnClickListener {

    // interface
    private var listener: OnReportActionListener? = null
    /**
     * Sole channel to the host: each call passes a bundle whose action integer selects the host's
     * reaction, with extra keys such as logIdKey, phoneKey, sourceKey or messageKey for some
     * codes.
     */
    interface OnReportActionListener{
        fun onReportAction(bundle: Bundle?)
    }

    // object
    private var context: Context? = null
    /**
     * Last body returned by the current-report request; onClick reads contractLog from it, so it
     * is null until a response arrives, and a null body replaces an earlier report.
     */
    private var currentReport: CurrentReport? = null
    /**
     * Kept so onDestroyView can cancel it; each loadCurrentReport call overwrites it.
     */
    private var reportCall: Call<CurrentReport>? = null
    /**
     * Overwritten by each tap on the send button while online, so onDestroyView cancels only the
     * latest check call.
     */
    private var checkReportCall: Call<CheckReport>? = null

    // string
    private var contractId: String? = ""
    /**
     * These fields start as empty strings but become null when arguments exist and lack the key,
     * since Bundle.getString returns null for a missing key; they are passed to both requests
     * unchanged.
     */
    private var session: String? = ""
    private var languageCode: String? = ""
    private var selectedReportId: String? = ""

    /**
     * context is stored before the cast, so if the host does not implement the interface the
     * ClassCastException is swallowed, context stays set and listener stays null, which turns
     * every listener branch below into a no-op.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            this.context = context
            listener = context as OnReportActionListener
        } catch (e: RuntimeException) { }
    }

    /**
     * Inflated without attaching to container, as the fragment manager adds the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_current_report, container, false) as ViewGroup
    }

    /**
     * readArguments must run before loadCurrentReport, because the request is built from
     * contractId, session and languageCode; the view exists at this point, which requireView in
     * the next two steps needs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // get data
        readArguments()
        // button click listener
        bindClickListeners()
        // get current report
        loadCurrentReport()
    }

    /**
     * With no arguments bundle the fields keep their empty-string defaults.
     */
    private fun readArguments() {
        val args = arguments
        if (args != null) {
            contractId = args.getString(contractIdKey)
            session = args.getString(sessionKey)
            languageCode = args.getString(languageKey)
            selectedReportId = args.getString(selectedReportKey)
        }
    }

    /**
     * The safe calls skip any button missing from the layout instead of throwing; all four buttons
     * share onClick.
     */
    private fun bindClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.btnSendRequest)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnCancelRequest)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnCallEmployee)?.setOnClickListener(this)
        requireView().findViewById<View>(R.id.btnViewMaintenanceGroup)?.setOnClickListener(this)
    }

    /**
     * A fresh bundle is built per tap; nothing is sent when listener is null, though the send
     * button still starts its request when online.
     */
    override fun onClick(v: View) {
        val actionBundle = Bundle()
        when (v.id) {
            // Two bundles go out in this order: first code 77 alone, then code 30 with the
            // employee phone from the loaded report.
            R.id.btnCallEmployee -> {
                if (listener != null){
                    actionBundle.putInt(action, 77)
                    listener!!.onReportAction(actionBundle)
                    val phoneNumberBundle = Bundle()
                    phoneNumberBundle.putString(phoneKey, currentReport!!.contractLog.employeePhone)
                    phoneNumberBundle.putInt(action, 30)
                    listener!!.onReportAction(phoneNumberBundle)
                }
            }
            // Sends code 5 with the contract log id of the loaded report.
            R.id.btnCancelRequest -> {
                if (listener != null){
                    actionBundle.putInt(action, 5)
                    actionBundle.putString(logIdKey, currentReport!!.contractLog.id)
                    listener!!.onReportAction(actionBundle)
                }
            }
            // Only this branch checks connectivity: online it starts the check request, offline it
            // sends code 61 and makes no call.
            R.id.btnSendRequest -> {
                if (UiUtils.isNetworkConnected(context)) {
                    loadCheckReport()
                } else {
                    if (listener != null){
                        actionBundle.putInt(action, 61)
                        listener!!.onReportAction(actionBundle)
                    }
                }
            }
            // Sends code 46 with the log id and the employee group name of the loaded report.
            R.id.btnViewMaintenanceGroup -> {
                if (listener != null){
                    actionBundle.putString(logIdKey, currentReport!!.contractLog.id)
                    actionBundle.putString(employeeGroupKey, currentReport!!.contractLog.employeeGroupName)
                    actionBundle.putInt(action, 46)
                    listener!!.onReportAction(actionBundle)
                }
            }
        }
    }

    /**
     * Shows the loading layout, then enqueues the request asynchronously; Retrofit on Android runs
     * the callback on the main thread, which is why it may touch views.
     */
    private fun loadCurrentReport() {
        requireView().findViewById<LinearLayout>(R.id.layoutLoading)!!.visibility = View.VISIBLE
        reportCall = BaseApplication.apiClient.customerReportCurrent(session, ContractStatusRequest(contractId), languageCode)
        reportCall?.enqueue(object : Callback<CurrentReport> {
            override fun onResponse(call: Call<CurrentReport>?, response: Response<CurrentReport>) {
                // Both callbacks do nothing unless the call is non-null and not cancelled. No
                // view is touched in that case, not even the loading indicator.
                if (call != null && !call.isCanceled) {
                    requireView().findViewById<LinearLayout>(R.id.layoutLoading)!!.visibility = View.GONE
                    // The body is stored before it is checked, so a null body also clears any
                    // earlier report that onClick would read.
                    currentReport = response.body()
                    if (currentReport == null) {
                        UiUtils.showCustomToastShort(context, getString(R.string.snack_bar_message_error_api))
                    } else {
                        // Only statuses "0", "3" and "6" are handled; for any other code the
                        // loading layout is hidden and nothing else is shown.
                        if (currentReport?.statusCode == "0") {
                            val contractLog = currentReport!!.contractLog
                            // Chooses sourceKey for code 76: 0 when the chosen id equals this
                            // log's id, 1 when a different non-empty id was chosen. For example,
                            // selectedReportId "12" with log id "12" gives 0, "12" with "15" gives
                            // 1, and null sends no bundle at all.
                            if (selectedReportId != null && selectedReportId == contractLog.id){
                                if (listener != null){
                                    val actionBundle = Bundle()
                                    actionBundle.putInt(action, 76)
                                    actionBundle.putInt(sourceKey, 0)
                                    listener!!.onReportAction(actionBundle)
                                }
                            } else {
                                if (selectedReportId != null && selectedReportId!!.isNotEmpty()){
                                    if (listener != null){
                                        val actionBundle = Bundle()
                                        actionBundle.putInt(action, 76)
                                        actionBundle.putInt(sourceKey, 1)
                                        listener!!.onReportAction(actionBundle)
                                    }
                                }
                            }
                            requireView().findViewById<TextView>(R.id.txtLogReportName)!!.text = contractLog.contractLogTypeName
                            // The title is the service_report string, one space, then createDate
                            // as received.
                            requireView().findViewById<TextView>(R.id.txtLogReportTitle)!!.text = getString(R.string.service_report) + " " + contractLog.createDate
                            // One row is inflated per status entry and appended in list order to
                            // layoutContainReportLogsSelected, which is not cleared first.
                            contractLog.logStatuses.forEach { logSelected ->
                                val viewLogStatusSelected = LayoutInflater.from(context).inflate(R.layout.maintenance_log_status_selected_item, null)
                                // title and time
                                viewLogStatusSelected.findViewById<TextView>(R.id.txtMaintenanceLogTitle)?.text = logSelected.name
                                viewLogStatusSelected.findViewById<TextView>(R.id.txtMaintenanceLogTime)?.text = logSelected.time
                                // top line
                                if (logSelected.lineTopColor.isNotEmpty()){
                                    viewLogStatusSelected.findViewById<View>(R.id.viewTopLineMaintenanceLog)?.visibility = View.VISIBLE
                                    viewLogStatusSelected.findViewById<View>(R.id.viewTopLineMaintenanceLog)?.setBackgroundColor(Color.parseColor(logSelected.lineTopColor))
                                } else {
                                    viewLogStatusSelected.findViewById<View>(R.id.viewTopLineMaintenanceLog)?.visibility = View.GONE
                                }
                                // bottom line
                                if (logSelected.lineBottomColor.isNotEmpty()){
                                    viewLogStatusSelected.findViewById<View>(R.id.viewBottomLineMaintenanceLog)?.visibility = View.VISIBLE
                                    viewLogStatusSelected.findViewById<View>(R.id.viewBottomLineMaintenanceLog)?.setBackgroundColor(Color.parseColor(logSelected.lineBottomColor))
                                } else {
                                    viewLogStatusSelected.findViewById<View>(R.id.viewBottomLineMaintenanceLog)?.visibility = View.GONE
                                }
                                // dot color
                                if (logSelected.isCompleted == "1"){
                                    val layoutParams = viewLogStatusSelected.findViewById<ImageView>(R.id.imgViewCircleMaintenanceLog)?.layoutParams as ConstraintLayout.LayoutParams
                                    layoutParams.width = context?.resources!!.getDimension(R.dimen.margin_12).toInt()
                                    layoutParams.height = context?.resources!!.getDimension(R.dimen.margin_12).toInt()
                                    viewLogStatusSelected.findViewById<ImageView>(R.id.imgViewCircleMaintenanceLog)?.layoutParams = layoutParams
                                    viewLogStatusSelected.findViewById<ImageView>(R.id.imgViewCircleMaintenanceLog)?.setImageResource(R.mipmap.ic_support_complete)
                                } else {
                                    // The dot's background can be one of several drawable types,
                                    // and each exposes its colour differently. For any other type
                                    // the colour is left unchanged. mutate() keeps it to this dot.
                                    val imageView = viewLogStatusSelected.findViewById<ImageView>(R.id.imgViewCircleMaintenanceLog)?.background?.mutate()
                                    if (imageView is ShapeDrawable) {
                                        imageView.paint.color = Color.parseColor(logSelected.dotColor)
                                    } else if (imageView is GradientDrawable) {
                                        imageView.setColor(Color.parseColor(logSelected.dotColor))
                                    } else if (imageView is ColorDrawable) {
                                        imageView.color = Color.parseColor(logSelected.dotColor)
                                    }
                                }
                                requireView().findViewById<LinearLayout>(R.id.layoutContainReportLogsSelected)?.addView(viewLogStatusSelected)
                            }
                            // The report area is shown only after every status row has been added.
                            requireView().findViewById<ScrollView>(R.id.layoutHaveReport)!!.visibility = View.VISIBLE
                            // employee group
                            if (contractLog.employeeGroupName.isEmpty()) {
                                requireView().findViewById<ConstraintLayout>(R.id.layoutEmployee)!!.visibility = View.GONE
                            } else {
                                requireView().findViewById<TextView>(R.id.txtEmployeeMaintenanceName)!!.text = contractLog.employee
                                requireView().findViewById<TextView>(R.id.txtEmployeeMaintenancePhone)!!.text = contractLog.employeePhone
                                // With no avatar URL the placeholder image itself is loaded.
                                // Otherwise the URL is loaded with the same image passed to placeholder().
                                if (contractLog.employeeAvatar.isEmpty()) {
                                    Picasso.with(context).load(R.mipmap.worker).placeholder(R.mipmap.worker).into(requireView().findViewById<CircleImageView>(R.id.imgViewEmployeeAvatar))
                                } else {
                                    Picasso.with(context).load(contractLog.employeeAvatar).placeholder(R.mipmap.worker).into(requireView().findViewById<CircleImageView>(R.id.imgViewEmployeeAvatar)!!)
                                }
                                // With no phone the call button is hidden, so it cannot be tapped
                                // to send an empty phone with code 30.
                                if (contractLog.employeePhone.isEmpty()) {
                                    requireView().findViewById<ImageView>(R.id.btnCallEmployee)!!.visibility = View.GONE
                                }
                            }
                        } else if (currentReport?.statusCode == "3") {
                            // Status "3" sends code 23 with no message, unlike the check request,
                            // which adds messageKey.
                            if (listener != null){
                                val actionBundle = Bundle()
                                actionBundle.putInt(action, 23)
                                listener!!.onReportAction(actionBundle)
                            }
                        } else if (currentReport?.statusCode == "6") {
                            // Status "6" has no log to compare, so any non-empty chosen id gives
                            // code 76 with source 1; the no-report layout is shown either way.
                            if (selectedReportId != null && selectedReportId!!.isNotEmpty()){
                                if (listener != null){
                                    val actionBundle = Bundle()
                                    actionBundle.putInt(action, 76)
                                    actionBundle.putInt(sourceKey, 1)
                                    listener!!.onReportAction(actionBundle)
                                }
                            }
                            requireView().findViewById<ConstraintLayout>(R.id.layoutNoHaveReport)!!.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // A failure only hides the loading layout and shows no toast, unlike loadCheckReport.
            override fun onFailure(call: Call<CurrentReport>?, t: Throwable) {
                if (call != null && !call.isCanceled) {
                    requireView().findViewById<LinearLayout>(R.id.layoutLoading)!!.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Asks the server whether a new report may be sent; the answer either sends code 32 to the
     * host or shows a toast with the server's reason.
     */
    private fun loadCheckReport() {
        requireView().findViewById<LinearLayout>(R.id.layoutLoading)!!.visibility = View.VISIBLE
        checkReportCall = BaseApplication.apiClient.customerReportCheck(session, ContractStatusRequest(contractId), languageCode)
        // Enqueued like the current-report call and guarded by the same isCanceled check before
        // any view is touched.
        checkReportCall!!.enqueue(object : Callback<CheckReport> {
            override fun onResponse(call: Call<CheckReport>?, response: Response<CheckReport>) {
                if (call != null && !call.isCanceled) {
                    requireView().findViewById<LinearLayout>(R.id.layoutLoading)!!.visibility = View.GONE
                    val checkReport = response.body()
                    if (checkReport == null) {
                        UiUtils.showCustomToastShort(context, getString(R.string.snack_bar_message_error_api))
                    } else {
                        if (checkReport.statusCode == "0") {
                            // enableInsert is upper-cased and then trimmed before the comparison,
                            // so " yes " and "Yes" both pass; any other value shows data.message
                            // instead.
                            if (checkReport.data.enableInsert.uppercase().trim() == "YES") {
                                if (listener != null){
                                    val actionBundle = Bundle()
                                    actionBundle.putInt(action, 32)
                                    listener!!.onReportAction(actionBundle)
                                }
                            } else {
                                UiUtils.showCustomToastShort(context, checkReport.data.message)
                            }
                        } else if (checkReport.statusCode == "3") {
                            // Code 23 here carries the top-level message under messageKey.
                            if (listener != null){
                                val actionBundle = Bundle()
                                actionBundle.putInt(action, 23)
                                actionBundle.putString(messageKey, checkReport.message)
                                listener!!.onReportAction(actionBundle)
                            }
                        } else {
                            // Any status other than "0" or "3" shows the top-level message as a
                            // toast.
                            UiUtils.showCustomToastShort(context, checkReport.message)
                        }
                    }
                }
            }

            // A failure hides the loading layout and shows the generic API error toast.
            override fun onFailure(call: Call<CheckReport>?, t: Throwable) {
                if (call != null && !call.isCanceled) {
                    requireView().findViewById<LinearLayout>(R.id.layoutLoading)!!.visibility = View.GONE
                    UiUtils.showCustomToastShort(context, getString(R.string.snack_bar_message_error_api))
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Both pending calls are cancelled when the fragment's view goes, so a screen left briefly
     * still gets its answer. Responses arriving after that are dropped by the isCanceled guard in
     * each callback.
     */
    override fun onDestroyView() {
        // A cancelled Retrofit call still reports onFailure; the isCanceled guard then skips
        // requireView, which would throw once the view is gone.
        super.onDestroyView()
        reportCall?.cancel()
        checkReportCall?.cancel()
    }

    companion object {
        /**
         * Arguments come only from this bundle. readArguments reads contractIdKey, sessionKey,
         * languageKey and selectedReportKey from it.
         */
        fun newInstance(bundle: Bundle) = CurrentReportFragment().apply { arguments = bundle }
    }
}
