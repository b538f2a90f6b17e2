/*
 * Acts on a notification result bundle: only action 56 with ACTION_TYPE PURCHASE goes on. If
 * ACTIVITY_NAME is BillingActivity, the action becomes 58 and the bundle goes back to the
 * activity's handleNotifyExtras; otherwise BillingActivity is started for a result with the bundle
 * as extras.
 */
package com.alrebex.hiopennet.util

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.activity.BillingActivity
import com.alrebex.hiopennet.activity.SessionBaseActivity
import com.alrebex.hiopennet.util.Constants.ActionKeys
import com.alrebex.hiopennet.util.Constants.ActionTypes
import com.alrebex.hiopennet.util.Constants.ActivityName
import com.alrebex.hiopennet.util.Constants.BundleKeys
import com.alrebex.hiopennet.util.Constants.ExtraKeys

class PurchaseResultHandler(private val activity: SessionBaseActivity?,private val bundle: Bundle?) {
   fun handleResult(){
        // A null bundle gives a null action, and Bundle.getInt returns 0 for a missing key, so
        // neither case proceeds.
        val action = bundle?.getInt( ActionKeys.ACTION)
        // 56: the notification was accepted
        if (action == 56) {
            processPurchase(bundle)
        }
    }



    private fun processPurchase(bundle: Bundle?) {
        //if purchase notification
        if (bundle?.getString( ExtraKeys.ACTION_TYPE) == ActionTypes.PURCHASE) {
            try {
                // The BillingActivity name gets action code 58 and is handled in place; any other
                // name opens BillingActivity.
                if (bundle?.getString(BundleKeys.ACTIVITY_NAME, "") == ActivityName.BillingActivity) {
                    bundle?.putInt(ActionKeys.ACTION, 58)
                    activity?.handleNotifyExtras(bundle)
                } else {
                    val mIntent = Intent(activity, BillingActivity::class.java)
                    // FROM_PURCHASE is added to the same bundle before it is copied into the
                    // intent extras.
                    bundle?.putBoolean(BundleKeys.FROM_PURCHASE, true)
                    if (bundle != null) {
                        mIntent.putExtras(bundle)
                    }
                    // The result comes back to the activity's onActivityResult under request code
                    // 13.
                    activity?.startActivityForResult(mIntent, 13)
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

                }
            } catch (e: ClassNotFoundException) {
                // Failures are only logged; nothing is started and the caller is not told.
                Log.i("Exception", "class not found")
            } catch (e: Exception) {
                Log.i("Exception", e.message ?: "")
            }

        }
    }

}
