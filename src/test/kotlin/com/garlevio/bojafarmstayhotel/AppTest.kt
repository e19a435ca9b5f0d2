package com.garlevio.bojafarmstayhotel

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.garlevio.bojafarmstayhotel.stubs.ChatServer
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.google.firebase.FirebaseApp
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** Base of the jobs' tests: the stand-in backend and chat server on loopback, the app pointed at them. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    val backend: HotelBackend get() = HotelBackend.shared
    val chat: ChatServer get() = sharedChat
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIns() {
        // Firebase's init provider is not run by Robolectric: the test starts Firebase the way it
        // would, from the options in res/values/firebase.xml.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        backend.reset()
        chat.reset()
        // The system properties are set before any screen is built. Pay uses the backend's URL,
        // and the help center is a path under it.
        System.setProperty("hotel.baseUrl", backend.url)
        System.setProperty("hotel.chatUrl", chat.url)
        System.setProperty("hotel.payUrl", backend.url)
        System.setProperty("hotel.helpCenterUrl", backend.url + "helpcenter/knowledgecenter")
    }

    /** Runs the main looper until [done] holds; the app's calls run on IO threads and post back. */
    fun waitFor(what: String = "condition", seconds: Int = 10, done: () -> Boolean) {
        // With seconds = 10 the deadline is 10,000 ms ahead; the condition is checked roughly
        // every 20 ms.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // In PAUSED mode, tasks posted to the main thread run only when its looper is idled,
            // so each check comes after an idle.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Stores a session as sign-in does, for screens that need a signed-in guest. */
    fun signIn(user: HotelBackend.User): String {
        val token = backend.signIn(user)
        // commit() writes synchronously, so the session is stored before the test opens a screen.
        context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
            .putString("userId", user.userId).putString("accessToken", token)
            .putString("expired", backend.expiry()).commit()
        context.getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
            .putString("userId", user.userId).putString("name", user.name).putString("email", user.email)
            .putString("phoneNumber", user.phoneNumber).putString("address", user.address).commit()
        return token
    }

    fun pref(file: String, key: String): String? =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null)

    /** The texts a person sees on the screen, in layout order. */
    fun visibleTexts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A hidden view skips its whole subtree, and blank texts are dropped.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    companion object {
        /**
         * The chat server starts on first use and then lives for the whole run.
         */
        private val sharedChat: ChatServer by lazy { ChatServer.start() }
    }
}
