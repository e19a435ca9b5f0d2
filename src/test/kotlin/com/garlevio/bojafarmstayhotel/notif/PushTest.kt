/*
 * Tests the app's push handling through the service the manifest registers for the Firebase
 * MESSAGING_EVENT action. messagingService() finds that service through the package manager,
 * checks that it is the only one, and creates it with Robolectric. message() builds a
 * RemoteMessage bundle with notification keys and an optional "payload" entry. The tests then
 * check the posted notification and the activity its tap opens, and that a new token reaches the
 * backend once MainActivity starts.
 */
package com.garlevio.bojafarmstayhotel.notif

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.service.NotificationService
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /** The messaging service FCM delivers to: the one the manifest registers for MESSAGING_EVENT. */
    private fun messagingService(): FirebaseMessagingService {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        // Exactly one service may answer the event, and it must be NotificationService, so
        // resolveService then returns that same entry.
        assertEquals(listOf(NotificationService::class.java.name), context.packageManager.queryIntentServices(event, 0).map { it.serviceInfo.name })
        val info = context.packageManager.resolveService(event, 0)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.serviceInfo.name) as Class<FirebaseMessagingService>
        return Robolectric.buildService(type).create().get()
    }

    /** A message as FCM hands it over: a notification part (gcm.n.*) and the data entry "payload", if any. */
    private fun message(title: String, payload: String?) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1"); putString("gcm.n.title", title); putString("gcm.n.body", "Tap to see")
        // The message id embeds the payload so each message gets its own id, and a null payload
        // gives "m-null" with no "payload" key.
        putString("google.message_id", "m-$payload"); payload?.let { putString("payload", it) }
    })

    @Test
    fun aMessageShowsANotificationWhoseTapOpensTheScreenItsPayloadNames() {
        val service = messagingService()
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        for ((payload, screen) in listOf("1" to MainActivity::class, "3" to MyRequestActivity::class, "7" to ChatSocketIOActivity::class,
                null to ChatSocketIOActivity::class)) {
            service.onMessageReceived(message("Update $payload", payload))
            // All four messages are read back from notification id 1, so each read returns the
            // notification just posted in place of the previous one.
            val posted = manager.getNotification(1)
            assertEquals("Update $payload", shadowOf(posted).contentTitle)
            assertEquals(screen.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        }
        // After the loop, one of the payloads has left "activeTrips" under "direct" in the
        // "directReservation" preferences.
        assertEquals("activeTrips", pref("directReservation", "direct"))
    }

    @Test
    fun aNewTokenReachesTheBackendThroughTheMainScreensRegistration() {
        val guest = backend.addUser("Ana", "ana@mail.test", "0811", "pw")
        signIn(guest)
        messagingService().onNewToken("token-2")
        // The token travels through MainActivity: the service starts it, and setting up that
        // activity with the same intent registers the token for the signed-in guest.
        val next = shadowOf(context as Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        waitFor("the push token") { backend.pushTokens[guest.userId] != null }
    }
}
