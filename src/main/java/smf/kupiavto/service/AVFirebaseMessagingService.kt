/*
 * Turns incoming push data messages into tapped-to-open system notifications and keeps the latest
 * push token in local preferences. onMessageReceived bumps a shared counter, then picks a branch
 * by the payload's "action" value; each branch chooses which payload fields become the
 * notification's title and text and builds an Intent for the target screen. sendNotification turns
 * that Intent into a PendingIntent, optionally fetches a picture from "picture_url", and posts the
 * notification. The builder and the channel created on Android O and later share the id
 * "channel_id", so both strings must change together.
 */
package smf.kupiavto.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.net.URL
import java.util.Random

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.MyPerfomsActivity
import smf.kupiavto.activity.views.PerformActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.LiveDataCounter
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.list_company.ListCompanyActivity
import smf.kupiavto.mvp.news.NewsViewActivity
import smf.kupiavto.mvp.penalty.PenaltyActivity
import smf.kupiavto.mvp.penalty.sms_design.SubscribePenaltyActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.post.post_data_collection.PostDataCollectionListActivity
import smf.kupiavto.mvp.sn.views.profile.SNNotificationsActivity
import smf.kupiavto.mvp.stock.coupon.CouponActivity

class AVFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Log tag used by onMessageReceived; onNewToken logs under the companion TAG instead.
     */
    internal var TAG_NOT = "*-*-*-*-*-*NOTIFIATION"

    /**
     * Only writes the token into the default preferences under "push_token", through the
     * PreferenceHelper set operator; no request is made here, and a null token is passed through
     * as is.
     */
    private fun sendRegistrationToServer(token: String?) {
        // store the token in the default preferences
        PreferenceHelper.defaultPrefs(this)["push_token"] = token
    }

    /**
     * Runs for each incoming data message; every branch that shows something ends in
     * sendNotification, which takes the notification title first and the text second.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Counted once per message before dispatch, so silent actions such as "locationCampaign"
        // and unmatched "viewDataCollection" types still increase it.
        LiveDataCounter.incData(1)

        Log.d(TAG_NOT, "From: " + remoteMessage!!.from!!)
        Log.d(TAG_NOT, "Data" + remoteMessage.data)

        if (remoteMessage.data.containsKey("push_id")) {
            Log.d(TAG_NOT, remoteMessage.data["push_id"] ?: "")
        }

        val data = remoteMessage.data
        //if message contains the action type, then perform different actions in different activities

        when {
            // The payload's "subtitle" becomes the notification title and its "title" becomes the
            // text.
            data["action"] == "promocode" -> {
                sendNotification(data["subtitle"], data["title"], data, Intent(this, MainActivity::class.java))
            }
            data["action"] == "performerRequestResponse" -> {
                sendNotification(data["subtitle"], data["body"], data, Intent(this, MyPerfomsActivity::class.java))
            }
            // The message is consumed with nothing shown.
            data["action"] == "locationCampaign" -> {
                // no notification is shown for this action
            }
            data["action"] == "balance" -> {
                sendNotification(getString(R.string.app_name), data["title"], data, Intent(this, MainActivity::class.java))
            }
            // The title is always the app name, and the extras mark the launch as coming from a
            // notification and carry the post "code".
            data["action"] == "post" -> {
                val title = getString(R.string.app_name)
                val subtitle = data["title"]
                val code = data["code"]
                val intent = Intent(this, PostViewActivity::class.java)
                intent.putExtra("notification", true)
                intent.putExtra("code", code)
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "viewPost" -> {
                val subtitle = data["title"]
                // "body" is preferred and "subtitle" is the fallback; a present but empty "body"
                // still wins over "subtitle".
                val title = if (data.containsKey("body")) {
                    data["body"]
                } else {
                    data["subtitle"]
                }
                val code = data["code"]
                val intent = Intent(this, PostViewActivity::class.java)
                intent.putExtra("notification", true)
                intent.putExtra("code", code)
                // The payload title is the notification title here. With {title:"A", body:"B"}
                // this shows title "A" and text "B", while "postResponse" below swaps them to
                // title "B" and text "A".
                sendNotification(subtitle, title, data, intent)
            }
            data["action"] == "postResponse" -> {
                val subtitle = data["title"]
                val title = if (data.containsKey("body")) {
                    data["body"]
                } else {
                    data["subtitle"]
                }
                val code = data["code"]
                val intent = Intent(this, PostViewActivity::class.java)
                intent.putExtra("notification", true)
                intent.putExtra("code", code)
                // Same field lookup as "viewPost", but the arguments are passed in the opposite
                // order.
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "viewCar" -> {
                sendNotification(data["title"], data["body"], data, Intent(this, MainActivity::class.java))
            }
            data["action"] == "viewPerformerRequests" -> {
                val title = data["title"]
                val subtitle = data["body"]
                val code = data["code"]
                val type = data["type"]
                // Only the notification flag and "code" are forwarded to the screen.
                val intent = Intent(this, PerformActivity::class.java)
                intent.putExtra("notification", true)
                intent.putExtra("code", code)
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "viewBanner" -> {
                sendNotification(data["subtitle"], data["body"], data, Intent(this, MainActivity::class.java))
            }
            data["action"] == "viewPenalty" -> {
                val title = data["title"]
                // Kotlin string concatenation turns a missing field into the text "null"; subtitle
                // "X" with no body gives "X\nnull".
                val subtitle = data["subtitle"] + "\n" + data["body"]
                val intent = Intent(this, PenaltyActivity::class.java)
                intent.putExtra("from", "notification")
                intent.putExtra("fragment", "garage")
                // "iin" and "bin" are forwarded only when present in the payload.
                if (data.containsKey("iin")) intent.putExtra("iin", data["iin"])
                if (data.containsKey("bin")) intent.putExtra("bin", data["bin"])
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "createPerformerRequest" -> {
                val title = data["title"]
                val subtitle = data["subtitle"] + "\n" + data["body"]
                // All extras are fixed values, independent of the payload apart from title and
                // text.
                val intent = Intent(this, CreatePerformActivity::class.java)
                intent.putExtra("typeService", "strahovka")
                intent.putExtra("type", "services")
                intent.putExtra("serviceType", "services")
                intent.putExtra("title", getString(R.string.add_service))
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "viewNews" -> {
                val title = getString(R.string.app_name)
                val url = data["url"]
                val subtitle = data["body"]
                val code = data["code"]
                // The token is read through the application context and is "" when none is saved;
                // it is embedded with the payload "url" and "code" in the page address passed to
                // the news screen. A missing "url" or "code" appears as "null" in that address.
                val token = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getString("token", "")
                val intent = Intent(this, NewsViewActivity::class.java)
                intent.putExtra("url", "https://m.cars-portal.example/news/$url?code=$code&source=webview&token=$token")
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "newsCommentLike" -> {
                val url = data["url"]
                val subtitle = data["body"]
                val title = data["title"]
                val token = PreferenceHelper.defaultPrefs(AvtoVseApplication.cx).getString("token", "")
                val intent = Intent(this, NewsViewActivity::class.java)
                // Same as "viewNews" but without the code parameter, and the payload title is used
                // instead of the app name.
                intent.putExtra("url", "https://m.cars-portal.example/news/$url?source=webview&token=$token")
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "viewClubSale" -> {
                val intent = Intent(this, CouponActivity::class.java)
                intent.putExtra("code", data["code"])
                sendNotification(data["title"], data["body"], data, intent)
            }
            // The screen depends on "dataCollection_type". Any other or missing type leaves intent
            // null, so nothing is shown.
            data["action"] == "viewDataCollection" -> {
                val dataCollectionType = data["dataCollection_type"]
                val dataCollectionCode = data["dataCollection_code"]
                val title = data["subtitle"]
                val subtitle = data["body"]
                var intent: Intent? = null
                if (dataCollectionType == "serviceCompanies") {
                    intent = Intent(this, ListCompanyActivity::class.java)
                    intent.putExtra("dataCollectionCode", dataCollectionCode)
                    intent.putExtra("dataCollectionType", dataCollectionType)
                    // A service is not an activity, so NEW_TASK is needed for startActivity from
                    // here. This branch opens the screen immediately and also posts a notification
                    // built from the same Intent object.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else if (dataCollectionType == "posts") {
                    intent = Intent(this, PostDataCollectionListActivity::class.java)
                    intent.putExtra("dataCollectionCode", dataCollectionCode)
                    intent.putExtra("dataCollectionType", dataCollectionType)
                }
                // Runs only when one of the two known types produced an Intent.
                intent?.run {
                    sendNotification(title, subtitle, data, this)
                }
            }
            data["action"] == "leaveFeedbackForApp" -> {
                val title = data["title"]
                val subtitle = data["body"]
                val intent = Intent(this, SNNotificationsActivity::class.java)
                intent.putExtra("select_tab", "notification")
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "openPenalties" -> {
                sendNotification(data["title"], data["body"], data, Intent(this, SNPenaltyActivity::class.java))
            }
            data["action"] == "openPenaltiesSubscription" -> {
                sendNotification(data["title"], data["body"], data, Intent(this, SubscribePenaltyActivity::class.java))
            }
            data["action"] == "openInsurance" -> {
                sendNotification(data["title"], data["body"], data, Intent(this, MainInsuranceActivity::class.java))
            }
            data["action"] == "chatevent" -> {
                val title = data["title"]
                val subtitle = data["body"]
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("select_tab", "chat")
                sendNotification(title, subtitle, data, intent)
            }
            data["action"] == "webview" -> {
                val title = data["title"]
                val subtitle = data["body"]

                // A non-empty "actionUrl" opens the web view, with the address in the
                // "notification" extra. A missing or empty one falls back to the notifications
                // screen without a tab extra.
                if (data["actionUrl"] != null && data["actionUrl"]!!.isNotEmpty()) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("type", "notification")
                    intent.putExtra("notification", data["actionUrl"])

                    sendNotification(title, subtitle, data, intent)
                } else {
                    val intent = Intent(this, SNNotificationsActivity::class.java)
                    sendNotification(title, subtitle, data, intent)
                }
            }
            else -> {
                // Default: the app name is the title, the payload "title" is the text, and the
                // notifications tab is preselected.
                val title = getString(R.string.app_name)
                val subtitle = data["title"]

                val intent = Intent(this, SNNotificationsActivity::class.java)
                intent.putExtra("select_tab", "notification")
                sendNotification(title, subtitle, data, intent)
            }
        }
    }


    /**
     * Called when the messaging library issues a new registration token; the token is stored
     * locally by sendRegistrationToServer.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token")

        sendRegistrationToServer(token)
    }

    /**
     * The caller's Intent is modified in place with CLEAR_TOP before wrapping. A random request
     * code keeps PendingIntents from different notifications apart, since equal Intents with equal
     * request codes would share one PendingIntent and its extras. FLAG_ONE_SHOT lets each one fire
     * only once.
     */
    fun sendNotification(title: String?, body: String?, data: Map<String, String>, intent: Intent) {
        val largeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_avto_vse)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, Random().nextInt() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val vibrationPatern = longArrayOf(1000.toLong(), 1000.toLong(), 1000.toLong(), 1000.toLong(), 1000.toLong())
        var notificationBuilder = NotificationCompat
                .Builder(this, "channel_id")
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(vibrationPatern)
                .setContentIntent(pendingIntent)
                .setContentInfo(title)
                .setLargeIcon(largeIcon)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))/*Notification with Icon*/
                .setColor(Color.RED)
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_launcher_avto_vse)

        // The download runs synchronously on the calling thread. On success the text style is
        // replaced by a picture style with the body as summary text. Only IOException (including a
        // malformed URL) is caught, and then the text style set above stays in effect.
        try {
            val picture_url = data["picture_url"]
            if (picture_url != null && "" != picture_url) {
                val url = URL(picture_url)
                val bigPicture = BitmapFactory.decodeStream(url.openConnection().getInputStream())
                notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(body))/*Notification with Image*/
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The notification id is a random number from 1000 to 9999, so notifications normally
        // stack; an id collision replaces the earlier notification.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Re-creating a channel with an existing id does not change its importance, lights or
        // vibration, so these settings apply only the first time. From O on, the channel's
        // vibration pattern and lights take over from those set on the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            //Channel will be base id for notifications. Any number of notifications can be sent with same channel.
            val channelName = resources.getString(R.string.app_name)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TODO("VERSION.SDK_INT < O")
            }
            val channel = NotificationChannel("channel_id",
                    channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.setDescription("channel description")
            channel.setShowBadge(true)
            channel.canShowBadge()
            channel.enableLights(true)
            channel.setLightColor(Color.RED)
            channel.enableVibration(true)
            channel.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500))
            notificationManager.createNotificationChannel(channel)
        }

        //Building Notification to be displayed
        notificationManager.notify(Random().nextInt(8999) + 1000 /* ID of notification */, notificationBuilder.build())
    }

    /**
     * TAG is used only by onNewToken.
     */
    companion object {
        private val TAG = "MyFirebaseIIDService"
    }
}
