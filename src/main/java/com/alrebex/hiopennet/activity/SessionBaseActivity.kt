/*
 * Acts as the base for activities that need the stored session, share a view-lookup cache and show
 * in-app notifications. onCreate runs the subclass hooks in a fixed order: layout, then the
 * decrypted session and language, then the activity name, then the views. While the activity is
 * resumed, a private broadcast receiver forwards notification intents to onNewIntent.
 * dispatchExtras then gives the extras first to exempt subclasses and always shows them in a
 * NotificationDialogFragment. When the user acts in the dialog, onInteraction adds the session
 * context and passes the bundle to PurchaseResultHandler.
 */
package com.alrebex.hiopennet.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.dialog.NotificationDialogFragment
import com.alrebex.hiopennet.util.ActivityUtils
import com.alrebex.hiopennet.util.Constants.ActionKeys
import com.alrebex.hiopennet.util.Constants.ActivityName
import com.alrebex.hiopennet.util.Constants.BundleKeys
import com.alrebex.hiopennet.util.Constants.FragmentTags
import com.alrebex.hiopennet.util.PreferenceStore
import com.alrebex.hiopennet.util.PurchaseResultHandler

abstract class SessionBaseActivity : AppCompatActivity(), NotificationDialogFragment.NotificationListener {

    protected var session = ""
    protected var language: String? = ""
    private var activityName = ""

    private var notifyReceiver: BroadcastReceiver? = null
    /**
     * The cache is created on the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null result is stored, but it counts as a miss on the next call, so views that are still
     * missing are searched for again each time.
     */
    open fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = hashMapOf<Int, View?>()
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    abstract fun initLayout()
    abstract fun initViews()
    abstract fun getActivityName(): String
    abstract fun handleNotifyExtras(extras: Bundle?)

    /**
     * The layout must be set before initViews, and preferences loaded before it too, so that
     * subclasses see session and language, and activityName is read before it for notifications
     * dispatched from initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        loadPreferences()
        activityName = getActivityName()
        initViews()
    }

    /**
     * The dialog calls this back. It overwrites any existing session, language and activity name
     * keys so that the handler always sees this activity's current values.
     */
    override fun onInteraction(bundle: Bundle) {
        bundle.putString(BundleKeys.session, session)
        bundle.putString(BundleKeys.language, language)
        bundle.putString(BundleKeys.activityName, activityName)

        PurchaseResultHandler(this, bundle).handleResult()
    }

    override fun onNewIntent(intent: Intent?) {
        // The extras are dispatched before super. getIntent still returns the launching intent, so
        // subclasses that read extras in initViews do not see this intent.
        intent?.extras?.also { dispatchExtras(it) }
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        unregisterNotificationReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps at most one receiver, active only
        // while the activity is in the foreground.
        registerNotificationReceiver()
    }

    protected fun registerNotificationReceiver() {
        val filter = IntentFilter().apply { addAction("com.alrebex.hiopennet.SHOW_NOTIFY") }
        notifyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Routing the broadcast through onNewIntent makes it follow the same path as a new
                // launch intent.
                this@SessionBaseActivity.onNewIntent(intent)
            }
        }
        // With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, notifyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    protected fun unregisterNotificationReceiver() {
        notifyReceiver?.also {
            unregisterReceiver(it)
            notifyReceiver = null
        }
    }

    protected fun dispatchExtras(extras: Bundle) {
        // Exempt activities get the extras first unless they were already notified
        if (isExemptActivity(activityName) && !extras.getBoolean(BundleKeys.notified, false)) {
            // This changes the shared bundle, so the dialog shown below also receives action 59.
            // Extras marked as notified skip this step.
            extras.putInt(ActionKeys.action, 59)
            handleNotifyExtras(extras)
        }

        // Show notification dialog with extras
        NotificationDialogFragment.newInstance(extras).show(supportFragmentManager, FragmentTags.notification)
    }

    private fun loadPreferences() {
        PreferenceStore.init(applicationContext)
        ActivityUtils.setup(this)

        // When the keys are absent, session falls back to an empty string and language to "en".
        session = PreferenceStore.getDecryptedString(getString(R.string.key_session), "", applicationContext)
        language = PreferenceStore.getDecryptedString(getString(R.string.key_language), "en", applicationContext)
    }

    private fun isExemptActivity(activityName: String): Boolean {
        val exemptActivities = arrayOf(
            ActivityName.HomeActivity,
            ActivityName.BillingActivity,
            ActivityName.NOTIFICATIONS
        )
        // Matches the exact name that each subclass returns from getActivityName.
        return exemptActivities.contains(activityName)
    }

}
