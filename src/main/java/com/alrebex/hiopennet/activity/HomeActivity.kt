/*
 * Shows a signed-in customer's contracts as ViewPager pages, with one ContractDetailFragment per
 * contract, and routes every action that those fragments, the settings panel, dialogs and started
 * activities send back. Loading runs as a chain of enqueued requests. loadConfigsAndShow stores
 * configs and, on status "0", calls loadContracts. loadContracts builds the pages through
 * setupContractAdapter, which then calls setupTabViews and loadHighlightContracts, and finally
 * refreshes the unread count. Later callbacks read the shared fields configs, numberOfContract,
 * highlightContracts and contractDetailMap, so each depends on the earlier step having filled
 * them. A status "3" response or an action 23 result always ends in navigateToLogin, and most taps
 * pass through the 500 ms clickEnabled gate.
 */
package com.alrebex.hiopennet.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.contract.ui.FragmentTabAdapter
import com.alrebex.hiopennet.contractdetail.ContractDetailFragment
import com.alrebex.hiopennet.contractdetail.SettingsFragment
import com.alrebex.hiopennet.dialog.ConfirmCenterDialog
import com.alrebex.hiopennet.dialog.ConfirmDialog
import com.alrebex.hiopennet.dialog.ListDialogFragment
import com.alrebex.hiopennet.dialog.NoticeDialog
import com.alrebex.hiopennet.dialog.SupportEmailDialog
import com.alrebex.hiopennet.dialog.SupportInputDialog
import com.alrebex.hiopennet.model.BaseResponse
import com.alrebex.hiopennet.model.OrderResponse as Configs
import com.alrebex.hiopennet.model.ContractResponse
import com.alrebex.hiopennet.model.ReportResponse as MessageCount
import com.alrebex.hiopennet.model.contract.AccountDetails
import com.alrebex.hiopennet.model.contract.BillingInfo
import com.alrebex.hiopennet.model.contract.BillingMessages
import com.alrebex.hiopennet.model.contract.CompletedStatusMessages
import com.alrebex.hiopennet.model.contract.ContactInfo
import com.alrebex.hiopennet.model.contract.ContractInfo
import com.alrebex.hiopennet.model.contract.CustomerReport
import com.alrebex.hiopennet.model.contract.ContractListResponse as HighlightContracts
import com.alrebex.hiopennet.model.contract.ModemInfo
import com.alrebex.hiopennet.model.contract.ModemMessages
import com.alrebex.hiopennet.model.contract.ContractResponse as NumberOfContract
import com.alrebex.hiopennet.model.contract.TrafficInfo
import com.alrebex.hiopennet.util.ActivityUtils
import com.alrebex.hiopennet.util.Constants as Constant
import com.alrebex.hiopennet.util.Constants.ActionKeys
import com.alrebex.hiopennet.util.Constants.BundleKeys
import com.alrebex.hiopennet.util.Constants.DialogType
import com.alrebex.hiopennet.util.Constants.FragmentTags
import com.alrebex.hiopennet.util.SessionManager
import com.alrebex.hiopennet.util.UiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Each listener callback receives a Bundle and switches on its ActionKeys.ACTION integer, so one
 * number can mean different things in different callbacks. For example, 24 opens the language list
 * in onSettingsAction but applies a chosen language in onResult. Wherever 23 is handled, it leads
 * to navigateToLogin.
 */
class HomeActivity : SessionBaseActivity(), View.OnClickListener,
    ContractDetailFragment.Listener, ConfirmCenterDialog.CenterConfirmListener,
    ConfirmDialog.ConfirmListener, SupportInputDialog.InputDialogListener,
    ListDialogFragment.ResultListener, SettingsFragment.SettingsListener {

    /**
     * Kept as a field so that onDestroy can unregister the same instance that
     * registerReloadReceiver registered.
     */
    private var contractReceiver: BroadcastReceiver? = null
    /**
     * Body of the last configs response, or null when that response had no body.
     * setupContractAdapter dereferences it with !!, while the billing and notification navigation
     * leave out the payment extras when it is null.
     */
    private var configs: Configs? = null
    /**
     * Body of the last contracts response. The index of each entry in data.contracts is also its
     * page and tab position, so refreshTabHighlights, setupTabViews and loadHighlightContracts
     * walk the list and the tabs with the same index.
     */
    private var numberOfContract: NumberOfContract? = null
    /**
     * Created on the first successful contracts load and reused after that; setupContractAdapter
     * clears its fragments instead of replacing it.
     */
    private var contractAdapter: FragmentTabAdapter? = null
    /**
     * Body of the last highlight response; isContractHighlighted treats a null value or empty data
     * as no contract highlighted.
     */
    private var highlightContracts: HighlightContracts? = null
    /**
     * Set when the menu button opens the settings panel, and cleared by settings action 15.
     */
    private var fullScreenOpen: Boolean = false
    /**
     * The settings fragment that the menu button puts into the full-screen container. It is
     * removed before going to login or changing language, and it receives the email from action
     * 70.
     */
    private var fullScreenFragment: SettingsFragment? = null
    /**
     * Contract details that fragments send with action 13, keyed by contract id; a null id is a
     * valid key. Action 12 reads the map to refresh a page without a new request, and both
     * loadContracts and registerReloadReceiver empty it.
     */
    private var contractDetailMap = HashMap<String?, ContractResponse>()
    /**
     * Tap gate: it stays false for 500 ms after each gated navigation; see
     * disableClicksTemporarily.
     */
    private var clickEnabled = true

    /**
     * Sent as CONTRACT_ID to ProfileActivity; nothing in this class assigns it after its empty
     * start value.
     */
    private var selectedContractId = ""

    // Call
    private val callPermissionRequestCode = 1
    /**
     * Number from the last confirm result with action 30. It is kept so that
     * onRequestPermissionsResult can place the call after the user grants the permission.
     */
    private var phoneNumber: String? = ""

    // Views of activity_home
    private val swipeRefeshHome get() = findViewCached(R.id.swipeRefeshHome) as SwipeRefreshLayout
    /**
     * Like swipeRefeshHome above, each view property is a getter, so every access calls
     * findViewCached again instead of reading a stored reference.
     */
    private val txtFullName get() = findViewCached(R.id.txtFullName) as TextView
    private val btnMenuHome get() = findViewCached(R.id.btnMenuHome) as View
    private val imgViewUserAvatar get() = findViewCached(R.id.imgViewUserAvatar) as ImageView
    private val imgViewNotification get() = findViewCached(R.id.imgViewNotification) as ImageView
    private val viewPagerContract get() = findViewCached(R.id.viewPagerContract) as ViewPager
    private val tabLayoutContract get() = findViewCached(R.id.tabLayoutContract) as TabLayout
    private val layoutLoading get() = findViewCached(R.id.layoutLoading) as View
    private val txtMessageCount get() = findViewCached(R.id.txtMessageCount) as TextView
    private val txtNumberOfContractHome get() = findViewCached(R.id.txtNumberOfContractHome) as TextView
    private val imgViewNumberOfContractImage get() = findViewCached(R.id.imgViewNumberOfContractImage) as ImageView

    /**
     * Sets activity_home as the content view; the view getters above need this layout before they
     * are first read.
     */
    override fun initLayout() {
        setContentView(R.layout.activity_home)
    }

    /**
     * The reload receiver and the listeners are set up before loadConfigsAndShow starts the
     * request chain. Notification extras are dispatched only when the launch intent carries
     * FROM_NOTIFICATION set to true.
     */
    override fun initViews() {
        registerReloadReceiver()
        setupListeners()
        loadConfigsAndShow()

        val launchIntent = intent
        if (launchIntent != null) {
            val bundle = launchIntent.extras
            if (bundle != null && bundle.getBoolean(BundleKeys.FROM_NOTIFICATION, false)) {
                // Reads the launch intent's extras a second time; dispatchExtras receives them
                // only when they are non-null.
                val extras = intent.extras

                extras?.let { notifyExtras ->
                    dispatchExtras(notifyExtras)
                }
            }
        }
    }

    /**
     * A null bundle skips the action check but still refreshes the count. Example: action 59 with
     * configs already set calls loadContracts and then loadMessageCountFor, and the callback of
     * loadContracts asks for the count once more, so two count requests go out.
     */
    override fun handleNotifyExtras(extras: Bundle?) {
        extras?.let { bundle ->
            val actionType = bundle.getInt(ActionKeys.ACTION)

            // Action 59 reloads the contract list once configs are there (the configs answer
            // loads them otherwise). Every notification also refreshes the unread message count.
            if (actionType == 59 && configs != null) {
                loadContracts()
            }
        }

        loadMessageCountFor(session)
    }

    override fun getActivityName(): String = Constant.ActivityName.HomeActivity

    /**
     * Checks the permission again with checkSelfPermission instead of reading grantResults, and
     * dials the stored phoneNumber field rather than anything carried by the request.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            callPermissionRequestCode -> {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$phoneNumber")
                    try {
                        startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                    }
                }
            }
        }
    }

    /**
     * Besides registering the receiver, this empties contractDetailMap before the first contracts
     * load.
     */
    private fun registerReloadReceiver() {
        contractDetailMap = HashMap()

        ActivityUtils.setup(this)

        // Receiver to reload home
        val intentF = IntentFilter()
        intentF.addAction("com.alrebex.hiopennet.RELOAD_HOME")

        // On the reload broadcast, the activity starts a new copy of itself in a cleared new task
        // and finishes this one, so every field and page is rebuilt from the configs request
        // onward.
        contractReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val restartIntent = Intent(this@HomeActivity, HomeActivity::class.java)
                restartIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                startActivity(restartIntent)
                finish()
            }
        }
        // The receiver is registered here and unregistered in onDestroy, so the context does not
        // leak. Not exported, so only this app can reload home.
        ContextCompat.registerReceiver(this, contractReceiver, intentF, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * The safe call unregisters only when registerReloadReceiver has set the field.
     */
    override fun onDestroy() {
        super.onDestroy()
        contractReceiver?.let { unregisterReceiver(it) }
    }

    /**
     * Pulling to refresh restarts the whole request chain only when the network check passes;
     * otherwise it just stops the spinner.
     */
    private fun setupListeners() {
        // Refresh
        swipeRefeshHome.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (UiUtils.checkNetwork(this@HomeActivity)) {
                    swipeRefeshHome.setRefreshing(true)
                    loadConfigsAndShow()
                } else {
                    swipeRefeshHome.setRefreshing(false)
                }
            }
        })

        // Full name
        var displayName = UiUtils.loadEncryptedPreference(this, this.getString(R.string.key_shortname))
        // The stored string "null" counts the same as an empty value. Example: a short name of
        // "null" and a full name of "X" show "X". If both are empty or "null", txtFullName keeps
        // the text the layout gave it.
        if (displayName == "null" || displayName == "") {
            displayName = UiUtils.loadEncryptedPreference(this, this.getString(R.string.key_fullname))

            if (displayName != "null" && displayName != "") {
                txtFullName.text = displayName
            }
        } else {
            txtFullName.text = displayName
        }

        btnMenuHome.setOnClickListener(this)
        imgViewUserAvatar.setOnClickListener(this)
        imgViewNotification.setOnClickListener(this)

        // Every page change recomputes the highlight dots. The dot disappears from the tab being
        // viewed and comes back once another page is selected.
        viewPagerContract?.let { pager ->
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    refreshTabHighlights(position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    /**
     * Shows the dot on tab i only when contract i is in highlightContracts and i is not the
     * selected page. Example: with three contracts, the first two highlighted and page 1 selected,
     * tab 0 is visible while tabs 1 and 2 are gone. It does nothing until numberOfContract is set,
     * and it reads the custom tab views that setupTabViews attached.
     */
    private fun refreshTabHighlights(position: Int) {
        numberOfContract?.let { numContract ->
            if (numContract.data.contracts.size > 0) {
                val size = numContract.data.contracts.size

                for (i in 0 until size) {
                    // Skips the work while the tab layout has no tabs yet.
                    if (tabLayoutContract?.tabCount != 0) {
                        val tab = tabLayoutContract.getTabAt(i)!!

                        val customView = tab.customView
                        val imgHighlight =
                            customView?.findViewById<View>(R.id.imgHighlight) as ImageView

                        val contractId = numContract.data.contracts[i].id

                        if (isContractHighlighted(contractId) && position != i) {
                            imgHighlight.visibility = View.VISIBLE
                        } else {
                            imgHighlight.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the refresh spinner at once and shows the loading overlay instead. Status "0" goes on
     * to loadContracts. Status "3" goes to login with the server message. Any other status shows
     * that message as a toast. A missing body leaves configs null and starts nothing more.
     */
    private fun loadConfigsAndShow() {
        swipeRefeshHome.setRefreshing(false)

        // Show loading
        layoutLoading.visibility = View.VISIBLE

        // Get configs
        BaseApplication.apiService.configs(session, language).enqueue(
            object : Callback<Configs> {
                override fun onResponse(call: Call<Configs>, response: Response<Configs>) {
                    // Assigned before the status check, so an empty or failed answer also replaces
                    // the configs left by an earlier load.
                    configs = response.body()

                    configs?.let { body ->
                        if (body.statusCode == "0") {
                            loadContracts()
                        } else if (body.statusCode == "3") {
                            navigateToLogin(body.message)
                        } else {
                            UiUtils.showCustomToastShort(applicationContext, body.message)
                        }
                    }
                }

                // A network failure hides both the spinner and the overlay and keeps the pages
                // already shown.
                override fun onFailure(call: Call<Configs>, t: Throwable) {
                    UiUtils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_error_api))
                    swipeRefeshHome.setRefreshing(false)
                    layoutLoading.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Success and failure both hide the overlay and recreate the activity, so the screen is
     * rebuilt whether or not the server accepted the new language.
     */
    private fun updateLanguage(language: String?) {
        swipeRefeshHome.setRefreshing(false)
        layoutLoading.visibility = View.VISIBLE

        BaseApplication.apiService.changeLanguage(session, language).enqueue(
            object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>?, ex: Throwable?) {
                    layoutLoading.visibility = View.GONE
                    recreate()
                }

                override fun onResponse(
                    call: Call<BaseResponse>?,
                    response: Response<BaseResponse>?
                ) {
                    layoutLoading.visibility = View.GONE
                    recreate()
                }
            }
        )
    }

    /**
     * Emptying contractDetailMap first means the pages built by this load never reuse details
     * cached for an earlier set of fragments.
     */
    private fun loadContracts() {
        // Show loading
        layoutLoading.visibility = View.VISIBLE

        contractDetailMap.clear()

        BaseApplication.apiService.contracts(session, language).enqueue(
            object : Callback<NumberOfContract> {
                override fun onResponse(call: Call<NumberOfContract>, response: Response<NumberOfContract>) {
                    layoutLoading.visibility = View.GONE

                    numberOfContract = response.body()

                    // Shared through SessionManager before any check, so a null body or a failed
                    // status is stored there too.
                    SessionManager.sessionManager.contract = numberOfContract

                    // A null body shows an error dialog. Status "0" builds the pages, and "3" goes
                    // to login. Any other status changes no view.
                    if (numberOfContract == null) {
                        UiUtils.showMessageDialog(getString(R.string.snack_bar_message_error_api), this@HomeActivity)
                    } else if (numberOfContract!!.statusCode == "0") {
                        setupContractAdapter(numberOfContract!!)

                        // More than two contracts make the tabs scroll, and two or fewer share
                        // fixed-width tabs. Example: totalContracts 3 gives MODE_SCROLLABLE; 2
                        // gives MODE_FIXED.
                        if (numberOfContract!!.data.totalContracts > 2) {
                            tabLayoutContract.setTabMode(TabLayout.MODE_SCROLLABLE)
                        } else {
                            tabLayoutContract.setTabMode(TabLayout.MODE_FIXED)
                        }

                        // With two or more contracts, the single-contract header is hidden and the
                        // tab strip is shown. With one or none, the tabs are hidden and the header
                        // shows the first contract's name and type icon, if the list has an entry.
                        // Example: totalContracts 1 with one entry sets the header text to
                        // contracts[0].contract.
                        if (numberOfContract!!.data.totalContracts > 1) {
                            txtNumberOfContractHome.visibility = View.GONE
                            imgViewNumberOfContractImage.visibility = View.GONE
                            tabLayoutContract.visibility = View.VISIBLE
                        } else {
                            if (numberOfContract!!.data.contracts.size > 0) {
                                txtNumberOfContractHome.text = numberOfContract!!.data.contracts[0].contract

                                // Type 1, 2 and 3 select the vip, company and soc icons. Any other
                                // value, including 0, falls back to the normal icon; setupTabViews
                                // uses the same mapping for tabs.
                                when (numberOfContract!!.data.contracts[0].contractType) {
                                    1 -> imgViewNumberOfContractImage.setImageResource(R.mipmap.ic_contract_vip_white)
                                    2 -> imgViewNumberOfContractImage.setImageResource(R.mipmap.ic_contract_company_white)
                                    3 -> imgViewNumberOfContractImage.setImageResource(R.mipmap.ic_contract_soc_white)
                                    else -> imgViewNumberOfContractImage.setImageResource(R.mipmap.ic_contract_normal_white)
                                }
                            }

                            txtNumberOfContractHome.visibility = View.VISIBLE
                            imgViewNumberOfContractImage.visibility = View.VISIBLE
                            tabLayoutContract.visibility = View.GONE
                        }
                    } else if (numberOfContract!!.statusCode == "3") {
                        navigateToLogin(numberOfContract!!.message)
                    }

                    // Runs after every response, including a null body and status "3".
                    loadMessageCountFor(session)
                }

                // A failure hides the overlay but leaves the previous pages and numberOfContract
                // as they were.
                override fun onFailure(call: Call<NumberOfContract>, t: Throwable) {
                    UiUtils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_error_api))
                    layoutLoading.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Counts above nine show as "9+", while the launcher badge gets the exact number. Example:
     * newCount 12 shows "9+" with a badge of 12. A null body shows an error toast; a status other
     * than "0" changes nothing.
     */
    private fun loadMessageCountFor(session: String?) {
        BaseApplication.apiService.newMessageCount(session).enqueue(object : Callback<MessageCount> {
            override fun onResponse(call: Call<MessageCount>, response: Response<MessageCount>) {
                val messageCount = response.body()

                messageCount?.let { body ->
                    if (body.statusCode == "0") {
                        val counts = body.data.newCount

                        if (counts > 0) {
                            txtMessageCount.visibility = View.VISIBLE

                            if (counts > 9) {
                                txtMessageCount.text = "9+"
                            } else {
                                txtMessageCount.text = counts.toString()
                            }

                            // Badger
                            ShortcutBadger.applyCount(applicationContext, counts)
                        } else {
                            // Zero or a negative count hides the counter and clears the launcher
                            // badge.
                            txtMessageCount.visibility = View.GONE

                            // Badger
                            ShortcutBadger.applyCount(applicationContext, 0)
                        }
                    }
                } ?: UiUtils.showCustomToastShort(applicationContext, getString(R.string.snack_bar_message_error_api))
            }

            override fun onFailure(call: Call<MessageCount>, t: Throwable) {
                // Do nothing
            }
        })
    }

    /**
     * A null or empty message shows no toast, which is why logout passes an empty string. The
     * current activity is finished, and login starts in the cleared task set below.
     */
    private fun navigateToLogin(messages: String?) {
        if (messages != null && !messages.isEmpty()) {
            UiUtils.showCustomToastShort(applicationContext, messages)
        }

        // Navigate to login
        val intent = Intent(this@HomeActivity, LoginActivity::class.java)
        // Login opens in a new, cleared task, so no earlier screen stays behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        finish()
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * The adapter is reused across reloads. Each page gets a bundle with its position, contract
     * id, session, language and three config values as ints, and the contract name becomes its tab
     * title.
     */
    private fun setupContractAdapter(numContract: NumberOfContract) {
        // On a reload the existing adapter drops its old fragments before the new ones are added.
        if (contractAdapter != null) {
            contractAdapter?.clearFragments()
        } else {
            contractAdapter = FragmentTabAdapter(supportFragmentManager)
        }

        // The loop runs over totalContracts but indexes listContractID, so the list must hold at
        // least totalContracts entries. configs is dereferenced with !!, which means this must
        // only run after a successful getConfigs; loadContracts is reached only once configs are set.
        for (i in 0 until numContract.data.totalContracts) {
            val contractDetailBundle = Bundle()
            contractDetailBundle.putInt(BundleKeys.POSITION, i)
            contractDetailBundle.putString(BundleKeys.CONTRACT_ID, numContract.data.contracts[i].id)
            contractDetailBundle.putString(BundleKeys.SESSION, session)
            contractDetailBundle.putString(BundleKeys.LANGUAGE, language)
            contractDetailBundle.putInt(BundleKeys.ALLOW_EVENT, configs!!.data.allowEvent.toInt())
            // A missing isShowNapasPayment counts as "1". Example: null gives 1; "0" gives 0.
            contractDetailBundle.putInt(BundleKeys.SHOW_NAPAS_PAYMENT, (configs!!.data.isShowNapasPayment ?: "1").toInt())
            contractDetailBundle.putInt(BundleKeys.ALLOW_PAYMENT, configs!!.data.allowPayment.toInt())

            contractAdapter?.addFragment(
                ContractDetailFragment.newInstance(contractDetailBundle),
                numContract.data.contracts[i].contract
            )
        }

        // setAdapter and then setupWithViewPager create the default tabs from the page titles.
        // setupTabViews must run after them to attach custom views, and the highlight request
        // comes last because it reads those views.
        viewPagerContract.setAdapter(contractAdapter)
        tabLayoutContract.setupWithViewPager(viewPagerContract)

        setupTabViews()
        loadHighlightContracts()
    }

    /**
     * Replaces each tab's default view with custom_tab_layout_item, which shows the contract name
     * and type icon. The imgHighlight inside it is what refreshTabHighlights and
     * loadHighlightContracts toggle. It reads numberOfContract with !!, so it needs a successful
     * contracts load first, as setupContractAdapter ensures.
     */
    private fun setupTabViews() {
        viewPagerContract?.let { _ ->
            for (i in 0 until numberOfContract!!.data.totalContracts) {
                val contract = numberOfContract!!.data.contracts[i]

                // Inflated with a null parent, so the tab layout supplies the layout parameters
                // when the view becomes a tab's custom view.
                val tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_layout_item, null)

                val txtTabLayoutName = tabView.findViewById<TextView>(R.id.txtTablayoutName)
                val imgViewTabLayoutImage = tabView.findViewById<ImageView>(R.id.imgViewTabLayoutImage)
                val imgHighlight = tabView.findViewById<ImageView>(R.id.imgHighlight)

                txtTabLayoutName.text = numberOfContract!!.data.contracts[i].contract
                // getTabAt(i)!! relies on setupWithViewPager having made one tab for each adapter
                // page.
                tabLayoutContract.getTabAt(i)!!.setCustomView(tabView)

                when (contract.contractType) {
                    1 -> imgViewTabLayoutImage.setImageResource(R.mipmap.ic_contract_vip_white)
                    2 -> imgViewTabLayoutImage.setImageResource(R.mipmap.ic_contract_company_white)
                    3 -> imgViewTabLayoutImage.setImageResource(R.mipmap.ic_contract_soc_white)
                    else -> imgViewTabLayoutImage.setImageResource(R.mipmap.ic_contract_normal_white)
                }
            }
        }
    }

    /**
     * Status "0" sets every tab's dot from the new list, and "3" goes to login. A null body shows
     * an error toast, and a failure changes nothing. After any page change, refreshTabHighlights
     * takes over and exempts the selected page instead of index 0.
     */
    private fun loadHighlightContracts() {
        BaseApplication.apiService.highlightContracts(session).enqueue(object : Callback<HighlightContracts> {
            override fun onResponse(
                call: Call<HighlightContracts>,
                response: Response<HighlightContracts>
            ) {
                highlightContracts = response.body()

                highlightContracts?.let { body ->
                    if (body.statusCode == "0") {
                        // Loops over contracts.size and dereferences getTabAt(i) and customView
                        // with !!. It therefore needs the tabs and custom views that setupTabViews
                        // made from the same list.
                        val size = numberOfContract!!.data.contracts.size

                        for (i in 0 until size) {
                            val tab = tabLayoutContract.getTabAt(i)!!
                            val customView = tab.customView!!

                            val imgHighlight =
                                customView.findViewById<ImageView>(R.id.imgHighlight)

                            val contractId = numberOfContract!!.data.contracts[i].id

                            // The first tab is never marked
                            if (isContractHighlighted(contractId) && i != 0) {
                                imgHighlight.visibility = View.VISIBLE
                            } else {
                                imgHighlight.visibility = View.GONE
                            }
                        }
                    } else if (body.statusCode == "3") {
                        navigateToLogin(highlightContracts!!.message)
                    }
                } ?: UiUtils.showCustomToastShort(this@HomeActivity, getString(R.string.snack_bar_message_error_api))
            }

            override fun onFailure(call: Call<HighlightContracts>, t: Throwable) {
                // Do nothing
            }
        })
    }

    /**
     * Scans the list and compares each item's contractId with the given id. A null response, empty
     * data or no match all return false. Example: data with ids "A" and "B" gives true for "B" and
     * false for "C".
     */
    private fun isContractHighlighted(contractId: String): Boolean {
        if (highlightContracts != null) {
            if (highlightContracts!!.data.isNotEmpty()) {
                for (item in highlightContracts!!.data) {
                    if (item.contractId == contractId) {
                        return true
                    }
                }

                return false
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Refreshes the unread count every time the screen returns to the foreground, for example
     * after NotificationsActivity closes.
     */
    override fun onResume() {
        super.onResume()

        loadMessageCountFor(session)
    }

    /**
     * Called by ContractDetailFragment. Navigation actions need both the network check and the
     * click gate, and they close the gate first. Action 30 skips only the network check, and
     * actions 13 and 12 skip both. The request code chosen here decides how onActivityResult reads
     * the answer: 4 for the pay locator, 13 for billing and 7 for support.
     */
    override fun onBundleAction(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        when (bundle.getInt(ActionKeys.ACTION)) {
            // Opens the pay locator for the contract id the fragment sent; of its results, only
            // actions 20 and 23 have an effect.
            11 -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()

                    val intent = Intent(this@HomeActivity, PayLocatorActivity::class.java)
                    val data = Bundle()
                    data.putString(BundleKeys.CONTRACT_ID, bundle.getString(BundleKeys.CONTRACT_ID))
                    intent.putExtras(data)
                    startActivityForResult(intent, 4)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }

            // The payment config is added only once configs has loaded; without it, the billing
            // screen gets no PAYMENT_CONFIG extra.
            3 -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()

                    val intent = Intent(this@HomeActivity, BillingActivity::class.java)

                    val data = Bundle()
                    data.putString(BundleKeys.SESSION, session)
                    data.putString(BundleKeys.LANGUAGE, language)
                    data.putString(BundleKeys.CONTRACT, bundle.getString(BundleKeys.CONTRACT))
                    data.putString(BundleKeys.BILL_ID, bundle.getString(BundleKeys.BILL_ID))
                    if (configs != null) {
                        data.putString(BundleKeys.PAYMENT_CONFIG, configs!!.data.paymentConfig)
                    }
                    data.putString(BundleKeys.CONTRACT_ID, bundle.getString(BundleKeys.CONTRACT_ID))
                    intent.putExtras(data)
                    startActivityForResult(intent, 13)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }

            // Shows confirm dialog type 15 with the phone number; the number is dialled only when
            // onConfirmResult later receives action 30.
            30 -> {
                if (clickEnabled) {
                    disableClicksTemporarily()

                    val data = Bundle()
                    data.putInt(BundleKeys.DIALOG_TYPE, 15)
                    data.putString(BundleKeys.PHONE_NUMBER, bundle.getString(BundleKeys.PHONE_NUMBER))
                    ConfirmDialog.newInstance(data).show(
                        supportFragmentManager,
                        FragmentTags.CONFIRM_DIALOG
                    )
                }
            }

            // Opens the CONFIRM_REQUEST confirm dialog with the session, language and the employee
            // avatar the fragment sent.
            5 -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()
                    val data = Bundle()
                    data.putInt(BundleKeys.DIALOG_TYPE, DialogType.CONFIRM_REQUEST)
                    data.putString(BundleKeys.SESSION, session)
                    data.putString(
                        BundleKeys.LANGUAGE,
                        language
                    )
                    data.putString(BundleKeys.EMPLOYEE_AVATAR, bundle.getString(BundleKeys.EMPLOYEE_AVATAR))
                    ConfirmDialog.newInstance(data).show(
                        supportFragmentManager,
                        FragmentTags.CONFIRM_DIALOG
                    )
                }
            }

            // Starts SupportActivity with OPEN_CHAT false. Action 45 below builds the same extras
            // with OPEN_CHAT true, and both use request code 7.
            6 -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()

                    val intent = Intent(this@HomeActivity, SupportActivity::class.java)

                    val data = Bundle()
                    data.putString(BundleKeys.SESSION, session)
                    data.putString(
                        BundleKeys.LANGUAGE,
                        language
                    )
                    data.putString(BundleKeys.CONTRACT_ID, bundle.getString(BundleKeys.CONTRACT_ID))
                    data.putString(BundleKeys.CONTRACT, bundle.getString(BundleKeys.CONTRACT))
                    data.putString(BundleKeys.ADDRESS, bundle.getString(BundleKeys.ADDRESS))
                    data.putString(BundleKeys.FULL_NAME, bundle.getString(BundleKeys.FULL_NAME))
                    data.putString(BundleKeys.LOCAL_TYPE, bundle.getString(BundleKeys.LOCAL_TYPE))
                    data.putString(BundleKeys.PAY_TV, bundle.getString(BundleKeys.PAY_TV))
                    data.putBoolean(BundleKeys.OPEN_CHAT, false)
                    intent.putExtras(data)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    startActivityForResult(intent, 7)
                }
            }

            45 -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()

                    val intent = Intent(this@HomeActivity, SupportActivity::class.java)

                    val data = Bundle()
                    data.putString(BundleKeys.SESSION, session)
                    data.putString(
                        BundleKeys.LANGUAGE,
                        language
                    )
                    data.putString(BundleKeys.CONTRACT_ID, bundle.getString(BundleKeys.CONTRACT_ID))
                    data.putString(BundleKeys.CONTRACT, bundle.getString(BundleKeys.CONTRACT))
                    data.putString(BundleKeys.ADDRESS, bundle.getString(BundleKeys.ADDRESS))
                    data.putString(BundleKeys.FULL_NAME, bundle.getString(BundleKeys.FULL_NAME))
                    data.putString(BundleKeys.LOCAL_TYPE, bundle.getString(BundleKeys.LOCAL_TYPE))
                    data.putString(BundleKeys.PAY_TV, bundle.getString(BundleKeys.PAY_TV))
                    data.putBoolean(BundleKeys.OPEN_CHAT, true)
                    intent.putExtras(data)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    startActivityForResult(intent, 7)
                }
            }

            // Opens list dialog type 5 for the contract the fragment sent, together with the
            // session and language.
            27 -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()

                    val data = Bundle()
                    data.putInt(BundleKeys.DIALOG_TYPE, 5)
                    data.putString(BundleKeys.SESSION, session)
                    data.putString(
                        BundleKeys.LANGUAGE,
                        language
                    )
                    data.putString(BundleKeys.CONTRACT_ID, bundle.getString(BundleKeys.CONTRACT_ID))

                    ListDialogFragment.newInstance(data).show(
                        supportFragmentManager,
                        FragmentTags.LIST_DIALOG
                    )
                }
            }

            // Rebuilds a ContractResponse from flat bundle strings; any key the fragment did not
            // send becomes a null field.
            13 -> {
                // Cache the contract detail sent by the fragment
                val data = ContractResponse()
                val accountDetails = AccountDetails()

                val contract = ContractInfo()
                contract.id = bundle.getString(BundleKeys.CONTRACT_ID)
                contract.contract = bundle.getString(BundleKeys.CONTRACT)
                contract.localType = bundle.getString(BundleKeys.LOCAL_TYPE)
                contract.uploadContract = bundle.getString(BundleKeys.UPLOAD_CONTRACT)
                contract.payTV = bundle.getString(BundleKeys.PAY_TV)
                contract.downloadContract = bundle.getString(BundleKeys.DOWNLOAD_CONTRACT)
                contract.tvOnly = bundle.getString(BundleKeys.TV_ONLY)
                contract.channelsHD = bundle.getString(BundleKeys.CHANNELS_HD)
                contract.channelsSD = bundle.getString(BundleKeys.CHANNELS_SD)
                contract.address = bundle.getString(BundleKeys.ADDRESS)
                contract.fullName = bundle.getString(BundleKeys.FULL_NAME)

                accountDetails.contract = contract

                val billInfo = BillingInfo()
                billInfo.paid = bundle.getString(BundleKeys.BILLING_PAID)
                billInfo.total = bundle.getString(BundleKeys.BILLING_TOTAL)
                billInfo.billDay = bundle.getString(BundleKeys.BILL_DAY)
                billInfo.newBillingId = bundle.getString(BundleKeys.NEW_BILLING_ID)
                billInfo.hasBilling = bundle.getString(BundleKeys.HAS_BILLING)
                billInfo.hasReceipt = bundle.getString(BundleKeys.HAS_RECEIPT)
                val billingMessages = BillingMessages()

                // BILLING_MESSAGE lands in one of three slots. Example: hasBilling "0" fills
                // unpaidText. hasBilling "1" with paid "1" fills paidText. hasBilling "1" with
                // paid "0" fills noInformationText.
                if (billInfo.hasBilling == "0") {
                    billingMessages.unpaidText = bundle.getString(BundleKeys.BILLING_MESSAGE)
                } else {
                    if (billInfo.paid == "1") {
                        billingMessages.paidText = bundle.getString(BundleKeys.BILLING_MESSAGE)
                    } else {
                        billingMessages.noInformationText = bundle.getString(BundleKeys.BILLING_MESSAGE)
                    }
                }
                billInfo.messages = billingMessages

                accountDetails.billing = billInfo

                val traffic = TrafficInfo()
                traffic.trafficString = bundle.getString(BundleKeys.TRAFFIC_STRING)
                traffic.trafficTime = bundle.getString(BundleKeys.TRAFFIC_TIME)
                traffic.trafficId = bundle.getString(BundleKeys.TRAFFIC_ID)
                accountDetails.traffic = traffic

                val customerReport = CustomerReport()
                customerReport.employeePhone = bundle.getString(BundleKeys.EMPLOYEE_PHONE)
                customerReport.employeeGroupName = bundle.getString(BundleKeys.EMPLOYEE_GROUP_NAME)
                customerReport.logId = bundle.getString(BundleKeys.LOG_ID)
                customerReport.logStatusName = bundle.getString(BundleKeys.LOG_STATUS_NAME)
                customerReport.logTime = bundle.getString(BundleKeys.LOG_TIME)
                customerReport.employeeAvatar = bundle.getString(BundleKeys.EMPLOYEE_AVATAR)
                customerReport.logTypeName = bundle.getString(BundleKeys.LOG_TYPE_NAME)
                customerReport.dotColor = bundle.getString(BundleKeys.DOT_COLOR)
                customerReport.hasRating = bundle.getString(BundleKeys.HAS_RATING)
                customerReport.completed = bundle.getString(BundleKeys.COMPLETED)
                customerReport.time = bundle.getString(BundleKeys.TIME)
                customerReport.showButtonCancel = bundle.getString(BundleKeys.SHOW_BUTTON_CANCEL)
                customerReport.employee = bundle.getString(BundleKeys.EMPLOYEE)
                customerReport.logStatusId = bundle.getString(BundleKeys.LOG_STATUS_ID)

                val customerReportMessages = CompletedStatusMessages()
                customerReportMessages.completedStatusText = bundle.getString(BundleKeys.COMPLETED_STATUS_TEXT)
                customerReport.messages = customerReportMessages

                accountDetails.customerReport = customerReport

                // Unless HAS_MODEM is true, modemInfo keeps the value that AccountDetails() starts
                // with.
                if (bundle.getBoolean(BundleKeys.HAS_MODEM)) {

                    val modem = ModemInfo()
                    modem.ipAddress = bundle.getString(BundleKeys.IP_ADDRESS)
                    modem.wifiName = bundle.getString(BundleKeys.WIFI_NAME)
                    modem.numberOfConnectedDevices = bundle.getString(BundleKeys.CONNECTED_DEVICES)
                    modem.modemStatus = bundle.getString(BundleKeys.MODEM_STATUS)
                    modem.wifiStatus = bundle.getString(BundleKeys.WIFI_STATUS)
                    modem.supportWifi = bundle.getString(BundleKeys.SUPPORT_WIFI)
                    modem.modemSupportsDevicesConnected = bundle.getString(BundleKeys.MODEM_SUPPORTS_DEVICES)

                    val modemMessages = ModemMessages()
                    modemMessages.modemOfflineRestarting = bundle.getString(BundleKeys.MODEM_OFFLINE_RESTARTING)
                    modemMessages.modemOfflineWaiting = bundle.getString(BundleKeys.MODEM_OFFLINE_WAITING)
                    modem.messages = modemMessages

                    accountDetails.modemInfo = modem
                }

                val contact = ContactInfo()
                contact.customerServicePhone = bundle.getString(BundleKeys.CUSTOMER_SERVICE_PHONE)

                accountDetails.contact = contact
                // Runs after the branch above and reaches the same BillingMessages object through
                // billInfo. When both write paidText, the PAID_TEXT value replaces
                // BILLING_MESSAGE.
                accountDetails.billing.messages.paidText = bundle.getString(BundleKeys.PAID_TEXT)

                data.data = accountDetails

                // A later action 13 for the same contract id replaces this entry, and a null id is
                // stored under the null key.
                contractDetailMap[bundle.getString(BundleKeys.CONTRACT_ID)] = data
            }

            // Both paths reset the page first. Details cached by action 13 are applied directly;
            // otherwise the fragment loads its own. The item at position is cast to
            // ContractDetailFragment, so position must be a valid page index.
            12 -> {
                // Refresh contract
                val contractId = bundle.getString(BundleKeys.CONTRACT_ID)
                val position = bundle.getInt(BundleKeys.POSITION)

                // Cached data, if any
                val data = contractDetailMap[contractId]

                if (contractAdapter != null) {
                    val fragment = contractAdapter?.getItem(position) as ContractDetailFragment

                    if (data == null) {
                        fragment.resetContractView()
                        fragment.loadContractDetail()
                    } else {
                        fragment.resetContractView()
                        fragment.updateContract(data)
                    }
                }
            }
        }
    }

    /**
     * Called by SettingsFragment. Unlike onBundleAction, these branches never use the click gate,
     * though several still require the network check.
     */
    override fun onSettingsAction(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        when (bundle.getInt(ActionKeys.ACTION)) {
            7 -> {
                // TV guide
                startActivity(Intent(this@HomeActivity, ChannelSchedulesActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            8 -> {
                // About the app: the welcome slides
                startActivity(Intent(this@HomeActivity, WelcomeActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            9 -> {
                // Policy page
                if (UiUtils.checkNetwork(this@HomeActivity)) {
                    val intent = Intent(this@HomeActivity, WebViewPolicyActivity::class.java)
                    intent.putExtra(
                        WebViewPolicyActivity.KEY_URL,
                        getString(R.string.url_policy) + "/" + UiUtils.getLanguage(this@HomeActivity)
                    )
                    intent.putExtra(WebViewPolicyActivity.KEY_TITLE, getString(R.string.more_policy))
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }

            11 -> {
                // Pay locator for the selected contract
                if (UiUtils.checkNetwork(this@HomeActivity)) {
                    // Takes the contract id from the page currently shown, not from the bundle.
                    val fragment =
                        contractAdapter?.getItem(viewPagerContract.currentItem) as ContractDetailFragment

                    val intent = Intent(this@HomeActivity, PayLocatorActivity::class.java)
                    val data = Bundle()
                    data.putString(BundleKeys.CONTRACT_ID, fragment.contractId)
                    intent.putExtras(data)
                    startActivityForResult(intent, 4)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }

            15 -> {
                // Close full screen
                fullScreenOpen = false
                // The flag is cleared before the back press is handled.
                onBackPressed()
            }

            23 -> {
                // commitAllowingStateLoss does not throw when the activity state has already been
                // saved, which plain commit would.
                fullScreenFragment?.let { fScreen ->
                    supportFragmentManager.beginTransaction().remove(fScreen).commitAllowingStateLoss()
                }

                // Back to login
                navigateToLogin(bundle.getString(BundleKeys.MESSAGE))
            }

            24 -> {
                // Language list
                if (UiUtils.checkNetwork(this@HomeActivity)) {
                    val data = Bundle()
                    // Opens list dialog type 6, seeded with the current language.
                    data.putInt(BundleKeys.DIALOG_TYPE, 6)
                    data.putString(BundleKeys.LANGUAGE, language)
                    ListDialogFragment.newInstance(data).show(supportFragmentManager, FragmentTags.LIST_DIALOG)
                }
            }

            69 -> {
                if (UiUtils.checkNetwork(this@HomeActivity)) {
                    val data = Bundle()
                    data.putString(BundleKeys.SESSION, session)
                    data.putString(BundleKeys.LANGUAGE, language)
                    // Opens the support input dialog with the session and language; onInputResult
                    // handles its actions 23 and 70.
                    SupportInputDialog.newInstance(data).show(supportFragmentManager, FragmentTags.SUPPORT_INPUT_DIALOG)
                }
            }

            70 -> {
                val data = Bundle()
                data.putString(BundleKeys.EMAIL, bundle.getString(BundleKeys.EMAIL))
                SupportEmailDialog.newInstance(data).show(supportFragmentManager, FragmentTags.SUPPORT_EMAIL_DIALOG)
                // Same steps as action 70 in onInputResult, except the keyboard is not hidden
                // here; the settings panel is also given the email.
                fullScreenFragment?.setAccountNumber(bundle.getString(BundleKeys.EMAIL))
            }

            28 -> {
                val data = Bundle()
                data.putInt(BundleKeys.DIALOG_TYPE, DialogType.NOTICE)
                NoticeDialog.newInstance(data).show(supportFragmentManager, FragmentTags.NOTICE_DIALOG)
            }

            29 -> {
                // Logout confirmation
                if (UiUtils.checkNetwork(this@HomeActivity)) {
                    val data = Bundle()
                    data.putInt(BundleKeys.DIALOG_TYPE, DialogType.LOGOUT)
                    data.putString(BundleKeys.SESSION, session)
                    data.putString(BundleKeys.LANGUAGE, language)
                    // Logout happens only after confirmation; onCenterConfirmResult performs it on
                    // action 29.
                    ConfirmCenterDialog.newInstance(data).show(supportFragmentManager, FragmentTags.CENTER_CONFIRM_DIALOG)
                }
            }

            // Same dialog as onBundleAction action 30, but with no click gate.
            30 -> {
                val data = Bundle()
                data.putInt(BundleKeys.DIALOG_TYPE, 15)
                data.putString(BundleKeys.PHONE_NUMBER, bundle.getString(BundleKeys.PHONE_NUMBER))
                ConfirmDialog.newInstance(data).show(supportFragmentManager, FragmentTags.CONFIRM_DIALOG)
            }
        }
    }

    /**
     * Actions 17 and 18 show and hide the loading overlay. Action 24 closes the settings panel,
     * stores the language through UiUtils.setLanguage, and then calls updateLanguage, which
     * recreates the activity.
     */
    override fun onResult(bundle: Bundle) {
        when (bundle.getInt(ActionKeys.ACTION)) {
            17 -> layoutLoading.visibility = View.VISIBLE
            18 -> layoutLoading.visibility = View.GONE
            23 -> {
                // Back to login
                navigateToLogin(bundle.getString(BundleKeys.MESSAGE))
            }
            24 -> {
                // Close full screen
                if (fullScreenFragment != null) {
                    supportFragmentManager.beginTransaction().remove(fullScreenFragment!!).commitAllowingStateLoss()
                }

                // Change app language
                val language = bundle.getString(BundleKeys.LANGUAGE)
                UiUtils.setLanguage(language, this@HomeActivity)
                updateLanguage(language)
            }
        }
    }

    /**
     * Example: a second tap 200 ms after a gated one is ignored, while one after 600 ms goes
     * through. Handler() binds to the calling thread's looper, so when called from UI callbacks
     * the reset runs on the main thread.
     */
    private fun disableClicksTemporarily() {
        clickEnabled = false

        Handler().postDelayed({
            clickEnabled = true
        }, 500L)
    }

    /**
     * item is the index of the current page; only the notification branch uses it.
     */
    override fun onClick(view: View?) {
        val item = viewPagerContract.currentItem

        when (view?.id) {
            // Requires numberOfContract because the whole contract list is sent to ProfileActivity
            // as a parcelable list.
            R.id.imgViewUserAvatar -> {
                if (UiUtils.checkNetwork(this@HomeActivity)
                    && clickEnabled
                    && numberOfContract != null
                ) {
                    disableClicksTemporarily()
                    val intent = Intent(this@HomeActivity, ProfileActivity::class.java)
                    intent.putParcelableArrayListExtra(
                        BundleKeys.CONTRACT_LIST,
                        numberOfContract!!.data.contracts
                    )
                    intent.putExtra(BundleKeys.CONTRACT_ID, selectedContractId)
                    startActivityForResult(intent, 12)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }

            R.id.imgViewNotification -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()

                    // Nothing opens until the adapter exists. The counter and the badge are
                    // cleared before NotificationsActivity starts, without waiting for the server
                    // count.
                    contractAdapter?.let { adapter ->

                        val fragment = adapter.getItem(item) as ContractDetailFragment

                        txtMessageCount.visibility = View.GONE
                        ShortcutBadger.applyCount(this@HomeActivity, 0)

                        val intent = Intent(this@HomeActivity, NotificationsActivity::class.java)
                        val bundle = Bundle()

                        // Contract extras are added only when the current page's fragment has
                        // loaded its contract; otherwise the notifications screen starts with an
                        // empty bundle.
                        if (fragment.contract != null) {
                            bundle.putString(BundleKeys.CONTRACT, fragment.contract.data.contract.contract)
                            bundle.putString(BundleKeys.ADDRESS, fragment.contract.data.contract.address)
                            bundle.putString(BundleKeys.FULL_NAME, fragment.contract.data.contract.fullName)

                            if (configs != null) {
                                bundle.putString(BundleKeys.ALLOW_PAYMENT, configs!!.data.allowPayment)
                                bundle.putString(BundleKeys.PAYMENT_CONFIG, configs!!.data.paymentConfig)
                            }

                            bundle.putString(BundleKeys.LOCAL_TYPE, fragment.contract.data.contract.localType)
                            bundle.putString(BundleKeys.PAY_TV, fragment.contract.data.contract.payTV)
                        }

                        intent.putExtras(bundle)
                        startActivityForResult(intent, 16)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                }
            }

            // Marks the full screen as open and places a new SettingsFragment in the full-screen
            // container through UiUtils.replaceWithSlideLeft, keeping it in fullScreenFragment for
            // later removal.
            R.id.btnMenuHome -> {
                if (UiUtils.checkNetwork(this@HomeActivity) && clickEnabled) {
                    disableClicksTemporarily()
                    fullScreenOpen = true
                    val bundle = Bundle()
                    bundle.putString(BundleKeys.SESSION, session)
                    bundle.putString(BundleKeys.LANGUAGE, language)
                    fullScreenFragment = SettingsFragment.newInstance(bundle)

                    UiUtils.replaceWithSlideLeft(
                        supportFragmentManager.beginTransaction(),
                        R.id.layoutContainFragmentFullScreen,
                        fullScreenFragment,
                        FragmentTags.SETTINGS
                    )
                }
            }
        }
    }

    /**
     * Action 29 logs out, actions 17 and 18 toggle the overlay, and action 23 goes to login with
     * the given message.
     */
    override fun onCenterConfirmResult(bundle: Bundle?) {
        if (bundle == null) return

        when (bundle.getInt(ActionKeys.ACTION)) {
            29 -> {
                // Logout
                UiUtils.clearPreferences(this@HomeActivity)
                // Written after clearPreferences, so this value survives the wipe.
                UiUtils.saveEncryptedPreference(
                    this@HomeActivity,
                    getString(R.string.key_welcome),
                    "false"
                )

                // Remove application badge
                ShortcutBadger.applyCount(this, 0)

                // Back to login
                navigateToLogin("")
            }

            17 -> layoutLoading.visibility = View.VISIBLE
            18 -> layoutLoading.visibility = View.GONE
            23 -> {
                // Back to login
                navigateToLogin(bundle.getString(BundleKeys.MESSAGE))
            }
        }
    }

    /**
     * Action 19 starts ActiveOtpModemActivity with request code 3, a code that onActivityResult
     * only checks for action 23. Action 20 reruns the whole load chain from configs. Action 30
     * stores the number and dials it.
     */
    override fun onConfirmResult(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        when (bundle.getInt(ActionKeys.ACTION)) {
            17 -> layoutLoading.visibility = View.VISIBLE
            18 -> layoutLoading.visibility = View.GONE
            19 -> {
                val intent = Intent(this@HomeActivity, ActiveOtpModemActivity::class.java)

                val data = Bundle()
                data.putString(BundleKeys.OTP_KEY, bundle.getString(BundleKeys.OTP_KEY))
                data.putString(BundleKeys.CONTRACT_ID, bundle.getString(BundleKeys.CONTRACT_ID))
                data.putString(BundleKeys.SESSION, session)

                intent.putExtras(data)
                startActivityForResult(intent, 3)
            }

            20 -> {
                loadConfigsAndShow()
            }

            23 -> {
                // Back to login
                navigateToLogin(bundle.getString(BundleKeys.MESSAGE))
            }

            20 -> {
                loadConfigsAndShow()
            }

            30 -> {
                // Stored in the field first, so that if the permission has to be requested,
                // onRequestPermissionsResult dials the same number.
                phoneNumber = bundle.getString(BundleKeys.PHONE_NUMBER)
                dialPhone(phoneNumber!!)
            }
        }
    }

    /**
     * Pay locator results (code 4) are read whatever the result code, while support (7) and
     * billing (13) need RESULT_OK. Every other code, such as 3, 12 and 16, only reacts to action
     * 23. Action 20 reruns the full chain from configs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            4 -> {
                // Back from pay locator
                if (data?.extras != null) {
                    when (data.extras!!.getInt(ActionKeys.ACTION)) {
                        20 -> {
                            loadConfigsAndShow()
                        }

                        23 -> {
                            // Back to login
                            navigateToLogin(data.extras!!.getString(BundleKeys.MESSAGE))
                        }
                    }
                }
            }

            7 -> {
                // Back from support
                if (resultCode == Activity.RESULT_OK && data?.extras != null) {
                    when (data.extras!!.getInt(ActionKeys.ACTION)) {
                        20 -> {
                            loadConfigsAndShow()
                        }

                        23 -> {
                            // Back to login
                            navigateToLogin(data.extras!!.getString(BundleKeys.MESSAGE))
                        }
                    }
                }
            }

            13 -> {
                // Back from billing
                if (resultCode == Activity.RESULT_OK && data?.extras != null) {
                    when (data.extras!!.getInt(ActionKeys.ACTION)) {
                        20 -> {
                            loadConfigsAndShow()
                        }

                        23 -> {
                            // Back to login
                            navigateToLogin(data.extras!!.getString(BundleKeys.MESSAGE))
                        }
                    }
                }
            }

            else -> {
                // Covers requests 3, 12 and 16 started from this activity; only a login redirect
                // is handled.
                if (data?.extras != null) {
                    if (data.extras!!.getInt(ActionKeys.ACTION) == 23) {
                        navigateToLogin(data.extras!!.getString(BundleKeys.MESSAGE))
                    }
                }
            }
        }
    }

    /**
     * Without CALL_PHONE, it asks for the permission and returns; the call is then placed by
     * onRequestPermissionsResult using the phoneNumber field, not this argument. With the
     * permission granted, it starts a direct ACTION_CALL with no dialer step.
     */
    private fun dialPhone(phone: String) {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$phone")

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CALL_PHONE),
                callPermissionRequestCode
            )
            return
        }

        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
        }
    }

    /**
     * Action 23 closes the settings panel before going to login. Action 70 hides the keyboard,
     * then shows the support email dialog and passes the email to the settings panel, like
     * settings action 70.
     */
    override fun onInputResult(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        when (bundle.getInt(ActionKeys.ACTION)) {
            23 -> {
                fullScreenFragment?.let { fScreen ->
                    supportFragmentManager.beginTransaction().remove(fScreen).commitAllowingStateLoss()
                }

                // Back to login
                navigateToLogin(bundle.getString(BundleKeys.MESSAGE))
            }

            70 -> {
                UiUtils.hideKeyboard(this@HomeActivity)

                val data = Bundle()
                data.putString(BundleKeys.EMAIL, bundle.getString(BundleKeys.EMAIL))
                SupportEmailDialog.newInstance(data).show(supportFragmentManager, FragmentTags.SUPPORT_EMAIL_DIALOG)
                fullScreenFragment?.setAccountNumber(bundle.getString(BundleKeys.EMAIL))
            }
        }
    }
}
