/*
 * Shows a contract's bills in two pager tabs, current bill and billing history, built from launch
 * extras read in initViews. The activity keeps contractId and contractName and passes them to both
 * fragments. Notifications arriving through handleNotifyExtras either call both tabs' load
 * methods, switch to the history tab, or retarget the tabs to another contract. Fragments report
 * back through listener callbacks, which toggle a loading overlay, return a result to the caller,
 * or open the QR pay notification screen.
 */
package com.alrebex.hiopennet.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.billing.BillingHistoryFragment
import com.alrebex.hiopennet.billing.CurrentBillingFragment
import com.alrebex.hiopennet.billing.ui.BillingTabsAdapter
import com.alrebex.hiopennet.util.ActivityUtils
import com.alrebex.hiopennet.util.Constants as Constant
import com.alrebex.hiopennet.util.SessionManager

class BillingActivity : SessionBaseActivity(), View.OnClickListener, BillingHistoryFragment.Listener, CurrentBillingFragment.Listener {

    private var adapter: BillingTabsAdapter? = null

    private var billingFragment: CurrentBillingFragment? = null
    private var historyFragment: BillingHistoryFragment? = null
    /**
     * Each of these starts as an empty string but becomes null when the activity is launched with
     * extras that lack its key, since Bundle.getString returns null for a missing key.
     */
    private var contractId: String? = ""
    private var contractName: String? = ""
    private var billId: String? = ""
    private var extraInfo: String? = ""
    /**
     * When true, setupPager opens the history tab at start; it is read with a false default.
     */
    private var autoOpenHistory: Boolean? = false
    override fun getActivityName(): String
        = Constant.ActivityName.BillingActivity

    override fun initLayout() {
        setContentView(R.layout.activity_billing)
    }

    override fun initViews() {
        // Extras must be read before setupPager, which copies contractId and billId
        // into the tab arguments.
        readIntentExtras()
        setupBackButton()
        setupPager()
    }

    /**
     * Notification action 59 for this contract reloads both tabs. Action 58 for this contract just
     * shows history. Action 58 for any other contract first retargets the screen to that contract,
     * then shows history.
     */
    override fun handleNotifyExtras(extras: Bundle?) {
        // A null Bundle makes every test false, so nothing happens; a missing action key reads as
        // 0 and matches no branch.
        if (extras?.getInt(Constant.ActionKeys.ACTION) == 59
            && extras.getString(Constant.ExtraKeys.CONTRACT_ID) == contractId
        ) {
            billingFragment?.loadCurrentBill()
            historyFragment?.loadBillingHistory()
        } else if (extras?.getInt(Constant.ActionKeys.ACTION) == 58
            && extras.getString(Constant.ExtraKeys.CONTRACT_ID) == contractId) {
            findViewById<ViewPager>(R.id.viewPagerBilling).currentItem = 1
        } else if (extras?.getInt(Constant.ActionKeys.ACTION) == 58) {
            // Keys absent from the notification keep the current contract id and name.
            extras.getString(Constant.ExtraKeys.CONTRACT_ID)?.let {
                contractId = it
            }
            extras.getString(Constant.ExtraKeys.CONTRACT_NAME)?.let {
                contractName = it
            }
            billingFragment?.setAccountNumber(contractId)
            historyFragment?.setAccountNumber(contractId)
            findViewById<ViewPager>(R.id.viewPagerBilling).currentItem = 1
        }
    }

    private fun setupBackButton() {
        findViewById<LinearLayout>(R.id.btnBack).setOnClickListener(this)
    }

    private fun readIntentExtras() {
        ActivityUtils.setup(this)
        val extras = intent.extras
        extras?.let {
            contractId = it.getString(Constant.BundleKeys.CONTRACT_ID)
            contractName = it.getString(Constant.BundleKeys.CONTRACT_NAME)
            billId = it.getString(Constant.BundleKeys.BILL_ID)
            extraInfo = it.getString(Constant.BundleKeys.EXTRA_INFO)
            autoOpenHistory = it.getBoolean(Constant.BundleKeys.AUTO_OPEN_HISTORY, false)
        }
    }

    private fun setupPager() {
        // A second call resets the existing adapter instead of creating another on the support
        // FragmentManager.
        if (adapter != null) {
            adapter!!.reset()
        } else {
            adapter = BillingTabsAdapter(supportFragmentManager)
        }
        var bundle = Bundle()
        bundle.putString(Constant.BundleKeys.SESSION, session)
        bundle.putString(Constant.BundleKeys.LANGUAGE, language)
        bundle.putString(Constant.BundleKeys.CONTRACT_ID, contractId)
        bundle.putBoolean(Constant.BundleKeys.SHOW_CURRENT, true)
        bundle.putInt(Constant.BundleKeys.SCREEN_WIDTH, getScreenWidth())
        billingFragment = CurrentBillingFragment.newInstance(bundle)
        adapter?.addFragment(billingFragment, getString(R.string.bottom_nav_item_2_title))
        // A fresh Bundle is used, so SHOW_CURRENT and SCREEN_WIDTH reach only the current-bill
        // tab.
        bundle = Bundle()
        bundle.putString(Constant.BundleKeys.SESSION, session)
        bundle.putString(Constant.BundleKeys.LANGUAGE, language)
        bundle.putString(Constant.BundleKeys.CONTRACT_ID, contractId)
        // BILL_ID is left out entirely when it is null or empty, rather than stored blank.
        if (!billId.isNullOrEmpty()) {
            bundle.putString(Constant.BundleKeys.BILL_ID, billId)
        }
        historyFragment = BillingHistoryFragment.newInstance(bundle)
        adapter?.addFragment(historyFragment, getString(R.string.billing_history))
        // The pager and the tab layout are each wired only when the layout contains them.
        if (findViewById<ViewPager?>(R.id.viewPagerBilling) != null) {
            val viewPager = findViewById<ViewPager>(R.id.viewPagerBilling)
            viewPager.adapter = adapter
        }
        if (findViewById<TabLayout?>(R.id.tabLayoutBilling) != null) {
            val tabLayout = findViewById<TabLayout>(R.id.tabLayoutBilling)
            tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerBilling))
        }
        // Index 1 is the history tab, added second; either a bill id or autoOpenHistory opens it
        // first.
        if (!billId.isNullOrEmpty()) {
            findViewById<ViewPager>(R.id.viewPagerBilling).currentItem = 1
        }
        if (autoOpenHistory == true) {
            findViewById<ViewPager>(R.id.viewPagerBilling).currentItem = 1
        }
    }

    private fun getScreenWidth(): Int {
        // Pixel width of the default display, handed to the current-bill tab as SCREEN_WIDTH.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size);
        return size.x;
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> onBackPressed()
        }
    }

    override fun onCurrentBillingAction(action: Bundle?) {
        // 17 shows and 18 hides the loading overlay; codes without a branch, or a null action, do
        // nothing.
        when (action?.getInt(Constant.ActionKeys.ACTION)) {
            17 -> {
                findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.VISIBLE
            }
            18 -> {
                findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
            }
            23 -> {
                // Close this activity and hand the action back to the caller
                val intent = Intent()
                intent.putExtras(action)
                setResult(RESULT_OK, intent)
                finish()
            }
            55 -> {
                // Opens the QR pay notification screen with the contract name as its only extra,
                // which may be null.
                val qrPayNotificationIntent = Intent(this, QRPayNotificationActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constant.BundleKeys.CONTRACT_NAME, contractName)
                // With no name, it is looked up among the session's contracts by contractId; no
                // match or a missing list leaves it null.
                if (contractName.isNullOrBlank()) {
                    contractName = SessionManager.sessionManager.contract?.data?.contracts?.firstOrNull { it.id == contractId }?.contract
                    // The looked-up name stays in contractName, so later taps skip the search when
                    // a name was found.
                    bundle.putString(Constant.BundleKeys.CONTRACT_NAME, contractName)
                }
                qrPayNotificationIntent.putExtras(bundle)
                startActivity(qrPayNotificationIntent)
            }
        }
    }

    override fun onBillingHistoryAction(action: Bundle?) {
        // Handles action 23 the same way onCurrentBillingAction does.
        if (action?.getInt(Constant.ActionKeys.ACTION) == 23) {
            val intent = Intent()
            intent.putExtras(action)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
