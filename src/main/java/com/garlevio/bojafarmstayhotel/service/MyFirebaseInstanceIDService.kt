/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a system
 * notification whose tap opens a screen chosen by the numeric "payload" data field.
 * onMessageReceived reads the notification title and body, converts the payload to a category
 * number (0 when missing or empty) and passes all three to showNotification. showNotification
 * first stores a flag in the "directReservation" preferences, then wraps the chosen activity in a
 * PendingIntent with its parent stack and posts it on channel "1" under notification id 1.
 * onNewToken does not store the token here; it only logs and opens MainActivity.
 */
package com.garlevio.bojafarmstayhotel.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.Log
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseInstanceIDService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("TAG", "MyFirebaseInstanceIDService onNewToken")
        // A service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to launch MainActivity from here.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }


    /**
     * A null notification part becomes the text "null" through toString() on a nullable value, so
     * a data-only message still yields a notification titled "null".
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.e("TAG", "MyFirebaseInstanceIDService - title : " + remoteMessage.notification?.title)
        Log.e("TAG", "MyFirebaseInstanceIDService - body : " + remoteMessage.notification?.body)
        Log.e("TAG", "MyFirebaseInstanceIDService -  payload : ${remoteMessage.data["payload"]}")

        // A missing or empty payload falls back to category 0, which lands in the else branch and
        // opens ChatSocketIOActivity.
        if (remoteMessage.data["payload"].isNullOrEmpty()) {

            showNotification(
                remoteMessage.notification?.title.toString(),
                remoteMessage.notification?.body.toString(), 0
            )

        } else {
            // The payload must be a decimal integer: "4" becomes 4 and opens MyRequestActivity,
            // while text such as "abc" makes toInt() throw NumberFormatException before any
            // notification is shown.
            remoteMessage.data["payload"]?.let {
                showNotification(
                    remoteMessage.notification?.title.toString(),
                    remoteMessage.notification?.body.toString(), it.toInt()
                )
            }

        }


    }

    /**
     * Maps idCategory to a target screen: 1, 2, 6, 8 and 10 open MainActivity, 3 to 5 open
     * MyRequestActivity, and any other value (including 0) opens ChatSocketIOActivity.
     */
    fun showNotification(title: String, message: String, idCategory: Int) {

        // This runs for every category, before the notification is built, so the stored value is
        // the same whatever screen the tap opens.
        getSharedPreferences("directReservation", Context.MODE_PRIVATE).edit().run {
            putString("direct", "activeTrips")
            // commit() writes synchronously, so the value is already saved when the notification
            // appears.
            commit()
        }


        when (idCategory) {
            1, 2, 6, 8, 10 -> {

                val intent = Intent(this, MainActivity::class.java)
                // BROUGHT_TO_FRONT replaces all existing flags on this intent instead of adding to
                // them.
                intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                // addNextIntentWithParentStack puts the parent activities declared for the target
                // in front of it, so pressing Back after the tap leads to the parent and not out
                // of the app.
                val pendingIntent = TaskStackBuilder.create(this).run {
                    addNextIntentWithParentStack(intent)
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the
                    // same target refreshes the existing PendingIntent's extras rather than
                    // creating a second one.
                    getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                }


                val manager: NotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val builder = Notification.Builder(this)
                builder.setContentInfo("content info")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))


                // From Android O onward a notification without a channel is not shown, so the
                // channel is created and attached before build().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelId = 1
                    val channel = NotificationChannel(
                        "$channelId",
                        "DIP Notification Engine",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.enableLights(true)
                    // Color.green(1) extracts the green byte of the int 1, which is 0, and that
                    // number is what is stored as the light color.
                    channel.lightColor = Color.green(1)
                    channel.setShowBadge(true)
                    // Creating channel "1" again on each message is allowed; once the channel
                    // exists, a repeat call does not change its importance.
                    manager.createNotificationChannel(channel)
                    builder.setChannelId("$channelId")
                }
                val notification = builder.build()
                // Every branch posts with id 1, so each new message replaces the notification
                // currently shown rather than stacking.
                manager.notify(1, notification)

            }
            3,
            4,
            5 -> {

                // This branch matches the first one step for step except for the target activity,
                // so changes to the notification setup must be made in all three branches.
                val intent = Intent(this, MyRequestActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                val pendingIntent = TaskStackBuilder.create(this).run {
                    addNextIntentWithParentStack(intent)
                    getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                }


                val manager: NotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val builder = Notification.Builder(this)
                builder.setContentInfo("content info")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelId = 1
                    val channel = NotificationChannel(
                        "$channelId",
                        "DIP Notification Engine",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.enableLights(true)
                    channel.lightColor = Color.green(1)
                    channel.setShowBadge(true)
                    manager.createNotificationChannel(channel)
                    builder.setChannelId("$channelId")
                }
                val notification = builder.build()
                // The same id 1 is used here, so a request notification replaces a trip or chat
                // one still on screen.
                manager.notify(1, notification)

            }
            else -> {

                // This branch handles every category not listed above, including 0 from an empty
                // payload and any negative number.
                val intent = Intent(this, ChatSocketIOActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                val pendingIntent = TaskStackBuilder.create(this).run {
                    addNextIntentWithParentStack(intent)
                    getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                }


                val manager: NotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val builder = Notification.Builder(this)
                builder.setContentInfo("content info")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelId = 1
                    val channel = NotificationChannel(
                        "$channelId",
                        "DIP Notification Engine",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.enableLights(true)
                    channel.lightColor = Color.green(1)
                    channel.setShowBadge(true)
                    manager.createNotificationChannel(channel)
                    builder.setChannelId("$channelId")
                }
                val notification = builder.build()
                // The chat notification also uses id 1 and request code 0, so it shares
                // replacement behaviour with the other two branches.
                manager.notify(1, notification)
            }
        }


    }

}
