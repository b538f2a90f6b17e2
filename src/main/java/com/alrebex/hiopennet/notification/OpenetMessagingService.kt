/*
 * Handles incoming Firebase messages. For each message with a notification block, it copies the
 * title, body and selected data fields into one shared Bundle and broadcasts them with the
 * SHOW_NOTIFY action. Then, if both title and body are non-empty, showNotification posts a system
 * notification that opens HomeActivity with the same extras. Per-message state lives in fields
 * that onMessageReceived resets before reading the message. showNotification makes sure the app's
 * two channels exist on Android 8+, then builds the notification on the message's channel.
 */
package com.alrebex.hiopennet.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.activity.HomeActivity
import com.alrebex.hiopennet.util.Constants.BundleKeys
import org.json.JSONException
import org.json.JSONObject

class OpenetMessagingService : FirebaseMessagingService() {
    /**
     * Comes from the data key "idnoti" and stays null when that key is absent; showNotification
     * turns it into the numeric notification id.
     */
    private var notificationId: String? = null
    private var title: String? = null
    private var body: String? = null
    private var channelId: String? = ""
    /** One Bundle for every message, emptied as each one arrives, as are title, body and id. */
    private val extras: Bundle = Bundle()
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Clearing first keeps keys from an earlier message, such as contractNo, out of this
        // message's extras.
        extras.clear()
        title = null
        body = null
        notificationId = null

        val notification = remoteMessage.notification
        if (notification != null) {
            title = notification.title
            body = notification.body
            // Both a null and an empty channel id fall back to the default; for example, ""
            // becomes "HiOpennetNotificationChannel".
            channelId =
                notification.channelId ?: "HiOpennetNotificationChannel"
            if (channelId!!.isEmpty()) {
                channelId = "HiOpennetNotificationChannel"
            }

            val intent = Intent("com.alrebex.hiopennet.SHOW_NOTIFY")
            extras.putString(BundleKeys.TITLE, title)
            extras.putString(BundleKeys.BODY, body)
            if (remoteMessage.data.isNotEmpty()) {
                val data = remoteMessage.data
                // Data fields are copied only when "idnoti" is present. When type or isDetail is
                // missing, it is stored as "", so receivers always find those keys.
                if (data != null && data.containsKey("idnoti")) {
                    try {
                        notificationId = data["idnoti"]
                        if (notificationId != null) {
                            extras.putString("notificationId", notificationId)
                        }
                        if (data.containsKey("type")) {
                            extras.putString("type", data["type"])
                        } else {
                            extras.putString("type", "")
                        }
                        if (data.containsKey("isDetail")) {
                            extras.putString("isDetail", data["isDetail"])
                        } else {
                            extras.putString("isDetail", "")
                        }
                        // "data" holds a JSON string. For example, {"contractId":12} gives
                        // contractId "12" and contractNo "". If the string is not valid JSON, the
                        // catch below leaves out both contract keys.
                        if (data.containsKey("data")) {
                            val dataItems = data["data"]
                            try {
                                val jsonData = JSONObject(dataItems)
                                if (!jsonData.isNull("contractId")) {
                                    extras.putString(
                                        "contractId",
                                        jsonData.getString("contractId")
                                    )
                                } else {
                                    extras.putString("contractId", "")
                                }
                                if (!jsonData.isNull("contractNo")) {
                                    extras.putString(
                                        "contractNo",
                                        jsonData.getString("contractNo")
                                    )
                                } else {
                                    extras.putString("contractNo", "")
                                }
                            } catch (ignored: JSONException) {
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

            // Extras are attached only after every key has been added. The broadcast goes out for
            // each message with a notification block, even one whose empty title or body later
            // stops the notification from being posted.
            intent.putExtras(extras)
            sendBroadcast(intent)
        }
        // Reached even with no notification block; title and body are then null and nothing is
        // shown.
        if (title == null || title!!.isEmpty() || body == null || body!!.isEmpty()) {
            return
        }
        // Passes the shared Bundle, to which showNotification adds FROM_NOTIFICATION.
        showNotification(title!!, body!!, notificationId, extras, channelId ?: "HiOpennetNotificationChannel")
    }

    companion object {}

    /**
     * Only delegates to super; the new token is not stored or sent anywhere in this class.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }


    private fun showNotification(
        title: String,
        body: String,
        id: String?,
        extras: Bundle?,
        channelId: String
    ) {
        // a missing, blank or "null" id falls back to "0"
        val notificationId =
            if (id == null || id.isBlank()) {
                "0"
            } else {
                // For example, " null " becomes "0", and "17" stays "17".
                if (id.trim() == "null") "0" else id
            }

        val intent = Intent(this, HomeActivity::class.java)
        intent.run {
            // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses a
            // HomeActivity that is already on top instead of stacking a second one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // This writes into the shared Bundle before it is copied into this intent.
            extras?.putBoolean(BundleKeys.FROM_NOTIFICATION, true)
            putExtras(extras)
        }
        // The id doubles as the request code, an id that is not a whole number as 0; equal ids
        // share one PendingIntent, whose extras FLAG_UPDATE_CURRENT replaces.
        // Android 12+ requires the mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId.toIntOrNull() ?: 0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder: NotificationCompat.Builder
        val notificationManager = baseContext.getSystemService(
            NOTIFICATION_SERVICE
        ) as NotificationManager
        // Both channels are created together, and only when the default channel is missing. On
        // Android 8+, a channelId that names neither channel must already exist, or the
        // notification does not appear.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("HiOpennetNotificationChannel") == null) {
                val defaultChannel = NotificationChannel(
                    "HiOpennetNotificationChannel",
                    "SampleApp Notification",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                defaultChannel.description =
                    "SampleApp Notification Description"
                notificationManager.createNotificationChannel(
                    defaultChannel
                )
                // A message can choose this quieter, low-importance channel through the channel id
                // "HiOpennetNotificationChannelNoSound".
                val noSoundChannel = NotificationChannel(
                    "HiOpennetNotificationChannelNoSound",
                    "SampleApp Night Notification", NotificationManager.IMPORTANCE_LOW
                )
                noSoundChannel
                    .description = "SampleApp Night Notification Description"
                notificationManager.createNotificationChannel(
                    noSoundChannel
                )
            }
        }
        // PRIORITY_HIGH affects only devices below Android 8; on newer ones the channel's
        // importance decides.
        builder = NotificationCompat.Builder(baseContext, channelId)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // From Lollipop on, the monochrome icon is tinted with colorPrimaryDark; older versions
        // use the launcher icon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_noti_no_color)
            builder.color = resources.getColor(R.color.colorPrimaryDark)
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher)
        }

        // On Android 8+, the channel's sound settings override this one.
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        builder.setSound(uri)

        builder.setAutoCancel(true)
        // Posting with an id that is already showing replaces that notification. For example, the
        // ids "abc" and "0" both map to 0, so the second message replaces the first.
        notificationManager.notify(notificationId.toIntOrNull() ?: 0 /* ID of notification */, builder.build())
    }

}
