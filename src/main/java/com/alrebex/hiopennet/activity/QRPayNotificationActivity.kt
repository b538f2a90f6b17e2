/*
 * Shows a payment QR code for the contract number passed in the launching intent, fetched from the
 * billing API with the session and language that the base class loads. The reply either reveals
 * the QR image and its text code or shows an HTML error message in their place. The loaded image
 * URL and code text are kept in fields so the save and copy buttons can use them later. Saving
 * downloads the image into a file with a timestamped name, and asks for storage permission first
 * on older Android versions.
 */
package com.alrebex.hiopennet.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.model.billing.ApiError
import com.alrebex.hiopennet.model.billing.ApiResponse as BillingQRCode
import com.alrebex.hiopennet.model.billing.ContractRequest
import com.alrebex.hiopennet.util.Constants.ActivityName
import com.alrebex.hiopennet.util.Constants.BundleKeys
import com.alrebex.hiopennet.util.FileDownloadTask
import com.alrebex.hiopennet.util.UiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date

class QRPayNotificationActivity : SessionBaseActivity(), View.OnClickListener {

    /**
     * Holds the server's image URL after a successful type "1" reply. It stays empty until then,
     * and saving downloads from this URL rather than taking the displayed bitmap.
     */
    private var qrCodeUrl = ""
    private var contractNo: String? = ""
    private var qrText = ""
    /**
     * This same code tags the permission request in saveQRCode and is matched again in
     * onRequestPermissionsResult.
     */
    private val requestCode = 1

    /**
     * Each getter goes through findViewCached, so every id is looked up once and returns null if
     * the layout lacks that view.
     */
    private val groupHaveCode: Group?
        get() = findViewCached(R.id.groupHaveCode) as Group?
    private val tvErrorDescription: TextView?
        get() = findViewCached(R.id.tvErrorDescription) as TextView?
    private val imgQR: ImageView?
        get() = findViewCached(R.id.imgQR) as ImageView?
    private val tvQRCode: TextView?
        get() = findViewCached(R.id.tvQRCode) as TextView?
    private val btnSaveQR: TextView?
        get() = findViewCached(R.id.btnSaveQR) as TextView?
    private val btnClose: TextView?
        get() = findViewCached(R.id.btnClose) as TextView?
    private val imgCopy: LinearLayout?
        get() = findViewCached(R.id.imgCopy) as LinearLayout?
    private val btnBack: LinearLayout?
        get() = findViewCached(R.id.btnBack) as LinearLayout?
    private val layoutLoading: LinearLayout?
        get() = findViewCached(R.id.layoutLoading) as LinearLayout?

    override fun initLayout() {
        setContentView(R.layout.activity_qr_code)
    }

    /**
     * The base onCreate calls this after the layout and preferences are set, so session and
     * language are already filled in. The extras must be read before loadQrCode because the
     * request needs contractNo.
     */
    override fun initViews() {
        readIntentExtras()
        bindClickListeners()
        loadQrCode()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked because a single permission is requested. A
        // denial does nothing.
        if (requestCode == this.requestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            FileDownloadTask(this, buildFileName()).execute(this.qrCodeUrl)
    }

    private fun loadQrCode() {
        // A missing extra leaves contractNo null and nothing is fetched. The field starts as "" but
        // is overwritten whenever extras exist.
        if (contractNo == null) return

        layoutLoading?.visibility = View.VISIBLE
        val contractRequest = ContractRequest(contractNo!!)
        // Retrofit runs the request in the background and delivers the callbacks on the main
        // thread on Android, so they can change views directly.
        BaseApplication.apiClient.billingQrCode(session, contractRequest, language).enqueue(object: Callback<BillingQRCode> {
            override fun onFailure(call: Call<BillingQRCode>?, t: Throwable?) {
                // On failure the loader is hidden and the user told there is no connection.
                layoutLoading?.visibility = View.GONE
                UiUtils.showShortToast(this@QRPayNotificationActivity, getString(R.string.snack_bar_message_no_connection))
            }

            override fun onResponse(call: Call<BillingQRCode>?, response: Response<BillingQRCode>?) {
                layoutLoading?.visibility = View.GONE

                // A null body, as on an HTTP error status, only hides the loader. A statusCode of
                // "0" means success, and any other code shows the server's message if one is
                // present.
                response?.body()?.also {
                    if (it.statusCode == "0") {
                        applyResult(it.data)
                    } else it.message?.also { message ->
                        UiUtils.showShortToast(this@QRPayNotificationActivity, message)
                    }
                }
            }
        })
    }

    private fun applyResult(payload: ApiError?) {
        // Type "1" shows the QR group. Any other type, including a null payload, shows the error
        // view instead, and with no message that view keeps whatever text it already had.
        when (payload?.type) {
            "1" -> {
                // Display QR code
                groupHaveCode?.visibility = View.VISIBLE
                tvErrorDescription?.visibility = View.GONE

                payload?.imageUrl?.also {
                    qrCodeUrl = it
                    Picasso.with(this).load(it).into(imgQR)
                }

                payload?.code?.also {
                    qrText = it
                    tvQRCode?.text = it
                }
            }

            else -> {
                groupHaveCode?.visibility = View.GONE
                tvErrorDescription?.visibility = View.VISIBLE

                // The message is rendered as HTML, so server markup is shown formatted rather than
                // as raw tags.
                payload?.message?.also {
                    UiUtils.setHtmlText(tvErrorDescription, it)
                }
            }
        }
    }

    private fun bindClickListeners() {
        btnBack?.setOnClickListener(this)
        btnClose?.setOnClickListener(this)
        btnSaveQR?.setOnClickListener(this)
        imgCopy?.setOnClickListener(this)
    }

    override fun getActivityName(): String {
        return ActivityName.QRPayNotificationActivity
    }

    private fun readIntentExtras() {
        intent?.extras?.also {
            contractNo = it.getString(BundleKeys.CONTRACT)
        }
    }

    override fun onClick(v: View?) {
        // The clicked id is compared with the cached views' ids. Back and close both go through
        // onBackPressed, so both get the slide-out animation.
        when (v?.id) {
            btnBack?.id -> onBackPressed()
            btnClose?.id -> onBackPressed()
            btnSaveQR?.id -> saveQRCode()
            // Until a type "1" reply arrives this copies an empty string.
            imgCopy?.id -> UiUtils.copyToClipboard(this, qrText)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super so that the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    private fun saveQRCode() {
        // Check storage write permission, which Android 10 and later no longer grant nor need for
        // the app's own storage
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            FileDownloadTask(this, buildFileName()).execute(this.qrCodeUrl)
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    private fun buildFileName(): String {
        // The fields run from year down to second, so the names sort in time order. Two saves
        // within the same second produce the same file name.
        val dateFormat = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
        val currentDateAndTime = dateFormat.format(Date())
        return "QR-code-$currentDateAndTime.jpg"
    }

    /**
     * Extras need no handling here. The base class still shows the notification dialog for them.
     */
    override fun handleNotifyExtras(extras: Bundle?) {}
}
