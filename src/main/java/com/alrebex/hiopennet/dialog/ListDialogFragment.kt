/*
 * Shows a bottom-anchored, full-width dialog holding one selectable list, chosen by the integer
 * dialog type in its arguments. onViewCreated reads the arguments, wires the cancel button and
 * then branches on the type. Types 6 and 10 build their list locally. Types 9, 11, 13, 14 and 16
 * send a request-action bundle to the host, which is expected to answer by calling one of the
 * public show methods. Type 5 fetches traffic itself through Retrofit. Every adapter shares one
 * BundleCallback, which closes the dialog and forwards the picked bundle to the host's
 * ResultListener, so readArguments must run before any list is built.
 */
package com.alrebex.hiopennet.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.activity.BaseApplication
import com.alrebex.hiopennet.adapter.LanguageListAdapter
import com.alrebex.hiopennet.adapter.maintenance.LabelAdapter
import com.alrebex.hiopennet.adapter.maintenance.MaintenanceGroupAdapter
import com.alrebex.hiopennet.adapter.maintenance.StringListAdapter
import com.alrebex.hiopennet.adapter.maintenance.TextItemAdapter
import com.alrebex.hiopennet.adapter.select.IdSelectAdapter
import com.alrebex.hiopennet.adapter.select.NameSelectAdapter
import com.alrebex.hiopennet.adapter3.ModemTrafficAdapter
import com.alrebex.hiopennet.callback.BundleCallback
import com.alrebex.hiopennet.model.DetailResponse
import com.alrebex.hiopennet.model.SummaryResponse as Traffics
import com.alrebex.hiopennet.model.output.CodeName
import com.alrebex.hiopennet.model.output.Contact
import com.alrebex.hiopennet.model.output.IdNameRef
import com.alrebex.hiopennet.model.output.NamedItem
import com.alrebex.hiopennet.model.request.ContractInfoRequest
import com.alrebex.hiopennet.util.Constants
import com.alrebex.hiopennet.util.UiUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host context should implement ResultListener; otherwise every result bundle built here is
 * silently dropped.
 */
class ListDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Set in onAttach and passed to every adapter and toast; it shadows the Fragment's own context
     * property, which is why showTrafficResult reaches that property through super.getContext().
     */
    private var context: Context? = null
    /**
     * Stays null when the host does not implement ResultListener, and every onResult call here is
     * null-safe because of that.
     */
    private var listener: ResultListener? = null
    /**
     * Stays -1 when there are no arguments, and becomes 0 when the bundle lacks the key; both fall
     * into the empty else branch of setupByType.
     */
    private var dialogType = -1
    /**
     * Only type 5 ever assigns this; onDestroy cancels it so a late response does not touch a
     * destroyed fragment.
     */
    private var call: Call<Any>? = null
    /**
     * These string defaults are replaced by null whenever the arguments bundle lacks the matching
     * key, because Bundle.getString returns null for a missing key.
     */
    private var session: String? = ""
    private var lang: String? = ""
    private var contractId: String? = ""
    private var reportId: String? = ""
    private var callback: BundleCallback? = null
    private var serviceId: String? = ""
    private var dateTime: String? = ""
    private var districtId: String? = ""
    private var employeeGroupName: String? = ""
    private var contractLogId: String? = ""
    private var cityName: String? = ""
    private var districtName: String? = ""
    /**
     * Kept in fields so the built adapters outlive the method that created them.
     */
    private var cityAdapter: IdSelectAdapter? = null
    private var districtAdapter: NameSelectAdapter? = null

    /**
     * The context is stored before the cast, so a host that is not a ResultListener still leaves
     * context set; the ClassCastException, a RuntimeException, is swallowed and listener stays
     * null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            this.context = context
            listener = context as ResultListener
        } catch (e: RuntimeException) {
        }

    }

    /**
     * The no-title feature is requested here because a window feature must be requested before any
     * content is added to the dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(R.layout.fragment_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readArguments()

        setupCancelButton()

        setupByType()
    }

    /**
     * The window only exists once the dialog is built; this styling makes it full width, content
     * height and anchored at the bottom, with a transparent background so only the inflated
     * layout's own background is drawn.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog!!.window

        val windowParams = window!!.attributes
        windowParams.windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
    }

    /**
     * Only the cancel button is registered with this listener, so any other view id is ignored.
     */
    override fun onClick(view: View?) {
        view?.let {
            when(it.id) {
                R.id.txtCancel -> dismiss()
            }
        }
    }

    private fun setupCancelButton() {
        view?.findViewById<TextView>(R.id.txtCancel)?.setOnClickListener(this)
    }

    /**
     * getInt returns 0 for a missing key, so a bundle without DIALOG_TYPE behaves as an unknown
     * type.
     */
    private fun readArguments() {
        arguments?.let {
            dialogType = it.getInt(Constants.BundleKeys.DIALOG_TYPE)
            session = it.getString(Constants.BundleKeys.SESSION)
            lang = it.getString(Constants.BundleKeys.LANG)
            contractId = it.getString(Constants.BundleKeys.CONTRACT_ID)
            reportId = it.getString(Constants.BundleKeys.REPORT_ID)
            serviceId = it.getString(Constants.BundleKeys.SERVICE_ID)
            dateTime = it.getString(Constants.BundleKeys.DATE_TIME)
            districtId = it.getString(Constants.BundleKeys.DISTRICT_ID)
            contractLogId = it.getString(Constants.BundleKeys.CONTRACT_LOG_ID)
            employeeGroupName = it.getString(Constants.BundleKeys.EMPLOYEE_GROUP_NAME)
            cityName = it.getString(Constants.BundleKeys.CITY_NAME)
            districtName = it.getString(Constants.BundleKeys.DISTRICT_NAME)
        }

        // The same instance is handed to every adapter below. It dismisses first, so any action
        // code outside the two listed groups just closes the dialog and reaches no one. For
        // example, an action-33 bundle coming from a type-13 list gains DIALOG_TYPE 13 before the
        // host sees it.
        callback = object : BundleCallback {
            override fun onAction(bundle: Bundle?) {
                dismiss()
                bundle?.let {
                    // results 30 and 24 are passed on as they are, the others also carry the dialog type
                    when(it.getInt(Constants.ActionKeys.ACTION)) {
                        30, 24 -> listener?.onResult(it)
                        33, 35, 38, 42, 43 -> {
                            it.putInt(Constants.BundleKeys.DIALOG_TYPE, dialogType)
                            listener?.onResult(it)
                        }
                    }

                }
            }
        }
    }

    /**
     * Titles and button texts are set per type; types without a branch keep the layout's default
     * texts and an empty list.
     */
    private fun setupByType() {
        when(dialogType) {
            5 -> {
                view?.findViewById<TextView>(R.id.txtTitleDialog)?.text = getString(R.string.home_screen_usage_title)
                requestData()
                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.btn_dialog_ok)
            }

            6 -> {
                view?.findViewById<TextView>(R.id.txtTitleDialog)?.text = getString(R.string.settings_screen_language_title)

                showLanguageList()

                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.dialog_no)
            }

            9 -> {
                view?.findViewById<TextView>(R.id.txtTitleDialog)?.text = getString(R.string.select_required_content)

                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.btn_cancel)

                requestData()
            }

            10 -> {
                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.btn_cancel)
                view?.findViewById<TextView>(R.id.txtTitleDialog)?.text = getString(R.string.select_date)

                showDateOptions()

            }

            11 -> {
                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.btn_cancel)
                view?.findViewById<TextView>(R.id.txtTitleDialog)?.text = getString(R.string.select_hour)
                requestData()
            }

            13 -> {
                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.btn_cancel)
                view?.findViewById<TextView>(R.id.txtTitleDialog)?.text = getString(R.string.city)

                requestData()
            }

            14 -> {
                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.btn_cancel)
                // Safe to call from here because onViewCreated has already produced the view;
                // requireView would throw otherwise.
                requireView().findViewById<TextView>(R.id.txtTitleDialog).text = getString(R.string.district)

                requestData()
            }

            16 -> {
                view?.findViewById<TextView>(R.id.txtCancel)?.text = getString(R.string.btn_cancel)
                view?.findViewById<TextView>(R.id.txtTitleDialog)?.text = getString(R.string.title_activity_team_support)

                requestData()
            }

            else -> {

            }
        }
    }

    /**
     * Passes the current lang to the adapter along with the shared callback.
     */
    private fun showLanguageList() {
        val adapter = LanguageListAdapter(context, callback, lang)
        adapter.setHasStableIds(true)
        val mLayoutManager =  LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Resetting call first means only type 5 reaches enqueue below. For every other type the call
     * stays null, so the safe call on enqueue skips the network step entirely.
     */
    private fun requestData() {
        call = null

        when(dialogType) {
            5 -> {
                listener?.let {
                    val bundle  = Bundle()
                    // Action 17 is sent just before the request. It is paired with action 18,
                    // which is sent once the call either responds or fails.
                    bundle.putInt(Constants.ActionKeys.ACTION, 17)
                    it.onResult(bundle)
                }

                // The typed call is cast unchecked to Call<Any> so it can use the single generic
                // callback; onResponse casts the body back to Traffics.
                call = BaseApplication.apiClient.trafficByContractId(session, ContractInfoRequest(contractId), lang) as Call<Any>
            }

            9 -> {
                val bundle = Bundle()
                bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, dialogType)
                bundle.putInt(Constants.ActionKeys.ACTION, 34)
                listener?.onResult(bundle)
            }

            11 -> {
                val bundle = Bundle()
                bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, dialogType)
                bundle.putInt(Constants.ActionKeys.ACTION, 37)
                listener?.onResult(bundle)
            }

            16 -> {
                val bundle = Bundle()
                bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, dialogType)
                bundle.putString(Constants.BundleKeys.EMPLOYEE_GROUP_NAME, employeeGroupName)
                bundle.putString(Constants.BundleKeys.CONTRACT_LOG_ID, contractLogId)
                bundle.putInt(Constants.ActionKeys.ACTION, 47)
                listener?.onResult(bundle)
            }

            13 -> {
                listener?.let {listener ->
                    val bundle = Bundle()
                    bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, dialogType)
                    bundle.putInt(Constants.ActionKeys.ACTION, 40)
                    listener.onResult(bundle)
                }

            }

            14 -> {
                val bundle = Bundle()
                bundle.putInt(Constants.BundleKeys.DIALOG_TYPE, dialogType)
                bundle.putInt(Constants.ActionKeys.ACTION, 41)
                listener?.onResult(bundle)
            }
        }

        // On Android, Retrofit delivers these callbacks on the main thread, so the views can be
        // touched directly inside them.
        call?.enqueue(object: Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                listener?.let {
                    val bundle = Bundle()
                    // Action 18 is sent before the cancellation and status checks, so the host
                    // receives it even when the body is then ignored.
                    bundle.putInt(Constants.ActionKeys.ACTION, 18)
                    it.onResult(bundle)
                }

                // A cancelled call has its result dropped here, because onDestroy cancels the call
                // as the fragment goes away.
                if (call != null && !call.isCanceled) {
                    when (dialogType) {
                        5 -> {
                            // The body is a Traffics, or null on an HTTP error status; that closes
                            // the dialog with the API error.
                            val result = response?.body() as Traffics?
                            if (result == null) {
                                dialog?.dismiss()
                                context?.let { UiUtils.showCustomToastShort(it, it.getString(R.string.snack_bar_message_error_api)) }
                                return
                            }
                            // "0" is success, "3" means the session has expired
                            when (result.statusCode) {
                                "0" -> showTrafficResult(result)
                                "3" -> {
                                    // Action 23 passes the server's message to the host, so the
                                    // host decides how to handle the expired session.
                                    val bundle  = Bundle()
                                    bundle.putInt(Constants.ActionKeys.ACTION, 23)
                                    bundle.putString(Constants.BundleKeys.MESSAGE, result.message)
                                    listener?.onResult(bundle)
                                }

                                else -> context?.let { UiUtils.showCustomToastShort(it, result.message)}
                            }

                        }
                    }
                }
            }

            // The failure path only sends action 18; no toast is shown and the list is left empty.
            override fun onFailure(call: Call<Any>?, t: Throwable) {
                listener?.let {
                    val bundle = Bundle()
                    bundle.putInt(Constants.ActionKeys.ACTION, 18)
                    it.onResult(bundle)
                }

                if (call != null && call.isCanceled) {

                }
            }
        })
    }

    /**
     * The early return inside the let keeps the dialog open. A null result, null data or null
     * trafficList instead dismisses the dialog and shows the server message, if there is one.
     */
    private fun showTrafficResult(result: Traffics?) {
        result?.data?.let {data ->
            data.trafficList?.let {
                val adapter = ModemTrafficAdapter(it, context)
                val mLayoutManager = LinearLayoutManager(context)
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
                recyclerView.layoutManager = mLayoutManager
                recyclerView.adapter = adapter
                return
            }
        }

        dialog?.dismiss()
        // super.getContext() is used because the context field shadows the Fragment property of
        // the same name.
        result?.message?.let { super.getContext()?.let { context -> UiUtils.showCustomToastShort(context, it) } }
    }

    /**
     * Called by the host after it receives a request action; reportId from the arguments goes to
     * the adapter together with the shared callback.
     */
    fun showReportTypes(arrReportType: Array<CodeName>) {
        val adapter = LabelAdapter(arrReportType, reportId, callback, context)
        adapter.setHasStableIds(true)
        val mLayoutManager =  LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
    }

    /**
     * The context parameter only builds the layout manager; the adapter gets the fragment's stored
     * context instead. timeSupport.data is read without a null check.
     */
    fun showTimeSlots(timeSupport: DetailResponse, context: Context) {
        val timeSupportList = timeSupport.data.timeSupports
        val adapter = TextItemAdapter(timeSupportList, this@ListDialogFragment.context, serviceId, callback)
        adapter.setHasStableIds(true)
        val mLayoutManager =  LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
    }

    /**
     * The dateTime argument is parsed in the device's default time zone, the same zone
     * Calendar.getInstance uses, so the hour read back matches the text. A malformed string raises
     * ParseException and leaves the list empty.
     */
    private fun showDateOptions() {
        val dfDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        try {
            val date = dfDateTime.parse(dateTime)

            val calendarNow = Calendar.getInstance()
            calendarNow.time = date
            val slots = ArrayList<String>()

            // from 21:00 on, "now" is no longer offered
            if (calendarNow.get(Calendar.HOUR_OF_DAY) >= 21) {
                // For example, an hour of 21 or 23 yields three options starting at tomorrow,
                // while an hour of 20 yields four options starting at now.
                slots.add(context?.getString(R.string.ServiceReport_Tomorrow) ?: "")
                slots.add(context?.getString(R.string.ServiceReport_AfterTomorrow) ?: "")
                slots.add(context?.getString(R.string.ServiceReport_Option) ?: "")
            } else {
                slots.add(context?.getString(R.string.ServiceReport_Now) ?: "")
                slots.add(context?.getString(R.string.ServiceReport_Tomorrow) ?: "")
                slots.add(context?.getString(R.string.ServiceReport_AfterTomorrow) ?: "")
                slots.add(context?.getString(R.string.ServiceReport_Option) ?: "")
            }

            // districtId goes to the adapter together with the shared callback.
            val adapter = StringListAdapter(slots, context, districtId, callback)
            adapter.setHasStableIds(true)
            val mLayoutManager =  LinearLayoutManager(context)
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
            recyclerView.layoutManager = mLayoutManager
            recyclerView.adapter = adapter
        } catch (e: ParseException) {
        }
    }

    /**
     * Also filled in by the host after a request action, and it selects through the shared
     * callback like the other lists.
     */
    fun showTeamSupport(listTeamSupport: Array<Contact>) {
        val adapter = MaintenanceGroupAdapter(listTeamSupport, context, callback)
        adapter.setHasStableIds(true)
        val mLayoutManager =  LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Cancelling a Retrofit call makes it end in onFailure, which still sends action 18 to the
     * host if one is attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        call?.cancel()
    }

    /**
     * Every bundle delivered through this interface carries an int under
     * Constants.ActionKeys.ACTION, and most of them also carry DIALOG_TYPE.
     */
    interface ResultListener {
        fun onResult(bundle: Bundle)
    }

    /**
     * cityName is handed to the adapter together with the shared callback. Like the other show
     * methods, this needs the view to exist, since requireView throws otherwise.
     */
    fun showCities(cities: Array<NamedItem>) {
        cityAdapter = IdSelectAdapter(cities, callback, context, cityName)
        cityAdapter?.setHasStableIds(true)
        val mLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).apply {
            layoutManager = mLayoutManager
            adapter = cityAdapter
        }
    }

    /**
     * Mirrors showCities for districts, handing districtName to a NameSelectAdapter.
     */
    fun showDistricts(districts: Array<IdNameRef>) {
        districtAdapter = NameSelectAdapter(districts, callback, context, districtName)
        districtAdapter?.setHasStableIds(true)
        val mLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).apply {
            layoutManager = mLayoutManager
            adapter = districtAdapter
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): ListDialogFragment = ListDialogFragment().apply {
            this.arguments = bundle
        }
    }

}
