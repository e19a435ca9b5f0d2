/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a single system notification
 * whose tap target depends on a numeric category carried in the message data. onMessageReceived
 * reads the notification title and body and the "payload" data entry, turns the payload into that
 * category, and passes all three to showNotification. showNotification first records a value in
 * the "directReservation" preferences. It then builds the notification, its channel on Android 8
 * and later, and a back-stack PendingIntent for the chosen screen. getCategoryNotif separately
 * posts a category id to the backend through the shared ApiService and logs the category it gets
 * back.
 */
package com.garlevio.bojafarmstayhotel.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.Log
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.notifications.CategoryNotficationResponse
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.bojafarmstayhotel.util.Constants
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class NotificationService : FirebaseMessagingService() {
    /**
     * Shared API client taken from ApiFactory; only getCategoryNotif uses it in this class.
     */
    val api: ApiService = ApiFactory.apiService
    /**
     * A refreshed token only relaunches MainActivity; this method does not pass the token value
     * on.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK or the framework rejects the call.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Calling toString on a nullable title or body turns a missing value into the text "null",
     * which is then shown as-is in the notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e("TAG", "NotificationService - title : ${remoteMessage.notification?.title.toString()}")
        Log.e("TAG", "NotificationService - body : ${remoteMessage.notification?.body.toString()}")
        Log.e("TAG", "NotificationService -  payload : ${remoteMessage.data.get("payload")}")
        // A missing or empty "payload" posts the notification with category 0.
        if (remoteMessage.data.get("payload").isNullOrEmpty()) {
            showNotification(
                remoteMessage.notification?.title.toString(),
                remoteMessage.notification?.body.toString(),
                0
            )
        } else {
            // A non-numeric payload such as "abc" makes toInt throw NumberFormatException, so
            // nothing is posted; "3" becomes category 3 and opens MyRequestActivity.
            remoteMessage.data.get("payload")?.let {
                showNotification(
                    remoteMessage.notification?.title.toString(),
                    remoteMessage.notification?.body.toString(),
                    it.toInt()
                )
            }
        }
    }

    /**
     * Posts one notification per call, and the three branches differ only in the activity the
     * PendingIntent starts. For example, category 8 opens MainActivity and 4 opens
     * MyRequestActivity, while 0, 7, 9 or any other value falls through to ChatSocketIOActivity.
     */
    fun showNotification(title: String, message: String, idCategory: Int) {
        // Every category writes "direct" = "activeTrips" here, before any branch is chosen; commit
        // writes synchronously, so the value is stored before the notification appears.
        var shared: SharedPreferences =
            getSharedPreferences("directReservation", Context.MODE_PRIVATE)
        var editor: SharedPreferences.Editor = shared.edit()
        editor.putString("direct", "activeTrips")
        editor.commit()
        // The notification category decides which screen the notification opens
        if (idCategory == 1 || idCategory == 2 || idCategory == 6 || idCategory == 8 || idCategory == 10) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            // addNextIntentWithParentStack adds the parent activities declared for the target in
            // the manifest, so Back from the opened screen walks up that chain instead of leaving
            // the app.
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            val pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Priority and default sound only take effect below Android 8; from Android 8 on, the
            // channel importance decides instead.
            val builder =
                Notification.Builder(this).setContentInfo("content info")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.resources,
                            R.mipmap.ic_launcher
                        )
                    )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The importance is set only on creation: recreating a channel with
                // an existing id keeps the settings already stored for it, so later changes here
                // do not reach installed apps.
                val notificationChannel =
                    NotificationChannel("1", "DIP Notification Engine", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(true)
                // Color.green returns the green byte of its argument, so Color.green(1) evaluates
                // to 0 here.
                notificationChannel.lightColor = Color.green(1)
                notificationChannel.setShowBadge(true)
                notificationManager.createNotificationChannel(notificationChannel)
                // From Android 8 on, a notification without a valid channel id is not shown, so
                // this must follow the channel creation above.
                builder.setChannelId("1")
            }
            val notification = builder.build()
            // The fixed id 1 means each new notification replaces the one still shown, whatever
            // its category; only the latest message stays in the tray.
            notificationManager.notify(1, notification)
        } else if (idCategory == 3 || idCategory == 4 || idCategory == 5) {
            // Categories 3, 4 and 5 lead to MyRequestActivity; the rest of this branch repeats the
            // first one step for step, channel included.
            val intent = Intent(this, MyRequestActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            val pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder =
                Notification.Builder(this).setContentInfo("content info")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.resources,
                            R.mipmap.ic_launcher
                        )
                    )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    NotificationChannel("1", "DIP Notification Engine", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.green(1)
                notificationChannel.setShowBadge(true)
                notificationManager.createNotificationChannel(notificationChannel)
                builder.setChannelId("1")
            }
            val notification = builder.build()
            notificationManager.notify(1, notification)
        } else {
            // Catch-all branch, also reached by category 0 when the payload is missing or empty.
            val intent = Intent(this, ChatSocketIOActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            val pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder =
                Notification.Builder(this).setContentInfo("content info")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.resources,
                            R.mipmap.ic_launcher
                        )
                    )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    NotificationChannel("1", "DIP Notification Engine", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.green(1)
                notificationChannel.setShowBadge(true)
                notificationManager.createNotificationChannel(notificationChannel)
                builder.setChannelId("1")
            }
            val notification = builder.build()
            notificationManager.notify(1, notification)
        }
    }

    /**
     * Sends {"idCategory": n} as a JSON body and, after the call finishes or times out, reads the
     * status code on the main thread.
     */
    fun getCategoryNotif(idCategory: Int) {
        val paramObject = JSONObject()
        var response: Response<*>? = null
        paramObject.put("idCategory", idCategory)
        val requestBody =
            paramObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // GlobalScope ties the request to no lifecycle, so it keeps running even after the service
        // is destroyed.
        GlobalScope.launch(Dispatchers.IO){
            // If REQUEST_TIMEOUT elapses, withTimeoutOrNull cancels the call and returns null,
            // leaving response null; a thrown exception is logged and also leaves it null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.postListCategory(requestBody)
                } catch (e: Exception) {
                    Log.d("ContentValues", "catch getCategoryNotif: ${e.message}")
                }
            }
            withContext(Dispatchers.Main){
                // A null response or body makes category null, and toString then yields "null",
                // which fails the "000" check below.
                val category = response?.body() as CategoryNotficationResponse?
                val statusCode = category?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                if (statusCode== "000"){
                    withContext(Dispatchers.Main){
                        // The ?. operators guard only against null: an empty payload list still
                        // makes get(0) throw IndexOutOfBoundsException.
                        val payloadCategori = category?.payload?.get(0)?.category
                        Log.e("TAG", "Payload - Categori : $payloadCategori")

                    }
                }else{
                    withContext(Dispatchers.Main){


                    }
                }
            }
        }


    }
}
