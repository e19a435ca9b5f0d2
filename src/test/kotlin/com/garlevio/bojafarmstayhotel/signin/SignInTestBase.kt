package com.garlevio.bojafarmstayhotel.signin

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.Executor

/** What the sign-in and register tests share: typing, tapping, reading messages, playing Google and Facebook. */
abstract class SignInTestBase : AppTest() {
    /** The Graph requests the Facebook SDK would send: held here, answered by the test in Facebook's place. */
    private val graphTasks = mutableListOf<Runnable>()

    @Before
    fun holdFacebookRequests() {
        // The executor first: whatever the SDK would send to Facebook, from its start on, is held, never sent.
        FacebookSdk.setExecutor(Executor { graphTasks += it })
        // The id and client token are set before sdkInitialize, which reads them.
        FacebookSdk.setApplicationId("1234567890")
        FacebookSdk.setClientToken("test-client-token")
        @Suppress("DEPRECATION") FacebookSdk.sdkInitialize(context)
        FacebookSdk.setAutoInitEnabled(false)
    }

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    /**
     * Idling after the click runs whatever the click posted to the main thread before the next
     * step.
     */
    fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); idle() }
    fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The texts of the snackbars shown on [activity], newest last. */
    fun Activity.snackbars(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text && v is TextView) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return out
    }

    /** Waits for [text] in a snackbar, letting the clock run so one snackbar can make way for the next. */
    fun waitForSnackbar(activity: Activity, text: String) =
        waitFor("snackbar \"$text\" (have ${activity.snackbars()})", seconds = 30) { idleFor(50); activity.snackbars().lastOrNull() == text }

    /** Waits until the backend answered [route] after its [since]th call, then lets [ms] of screen time pass. */
    fun waitForServed(route: String, since: Int, ms: Long = 0) {
        // drop(since) skips earlier answers to the same route. For example, since = 3 looks only
        // at served[3] onward.
        waitFor("$route to be answered") { route in backend.served.drop(since) }
        var passed = 0L
        // Screen time moves in 50 ms steps; for example, 2100 ms takes 42 steps. With ms = 0 the
        // wait ends at once.
        waitFor("$ms ms") { passed >= ms || run { idleFor(50); passed += 50; false } }
    }

    /** The messages of the alert dialogs shown so far, oldest first. */
    fun dialogMessages(): List<String> = ShadowDialog.getShownDialogs()
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    fun waitForDialog(text: String) = waitFor("dialog \"$text\" (have ${dialogMessages()})") { text in dialogMessages() }

    /** The newest dialog showing the view [id] (a dialog built on its own layout). */
    fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** Email and password on the sign-in screen, as a guest types them; ends when the session is stored. */
    fun signInWithPassword(activity: SignInActivity, id: String, password: String) {
        activity.type(R.id.txtInputEmail, id)
        activity.tap(R.id.btnSignIn)
        waitFor("the password panel") { activity.shown(R.id.rlPassword) }
        activity.type(R.id.txtPassword, password)
        // The count is taken before the tap, so an earlier login's answer cannot end the wait.
        val calls = backend.served.size
        activity.tap(R.id.btnSendPassword)
        // The screen reads the answer when the request ends; a little screen time lets it show.
        waitForServed("postLoginPassword", calls, 2100)
    }

    /** Waits until [activity] started MainActivity, as every sign-in ends, and returns it. */
    fun waitForMain(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so a later call sees only a later
        // start.
        waitFor("MainActivity to start") { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return next!!
    }

    /** Plays Google: the Google sign-in screen that the button opened returns a signed-in account. */
    fun signInWithGoogle(activity: Activity, email: String, name: String) {
        activity.tap(R.id.loginGmail)
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("Google sign-in did not open")
        // The Google start is recorded both here and in the for-result list. Taking it from both
        // keeps waitForMain from finding it.
        shadowOf(activity).nextStartedActivity // the same start, from the started-activities list
        val account = GoogleSignInAccount.zaa("g-" + email, null, email, name, name, null, null, 4102444800L, "obfuscated", emptySet())
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
    }

    /** Plays Facebook: a login result to [callback], then the Graph "me" answer to the request the code sent. */
    fun signInWithFacebook(callback: com.facebook.FacebookCallback<LoginResult>, email: String?, firstName: String) {
        val token = AccessToken("fb-token", "1234567890", "fb-" + email, listOf("email", "public_profile"), null, null, null, null, null, null)
        // Cleared so that last() is the request this login sends.
        graphTasks.clear()
        callback.onSuccess(LoginResult(token, null, setOf("email", "public_profile"), emptySet()))
        waitFor("the Graph request") { graphTasks.isNotEmpty() }
        val task = graphTask(graphTasks.last())
        val request = task.requests[0]
        assertEquals("me", request.graphPath)
        assertEquals("email,first_name", request.parameters.getString("fields"))
        val me = JSONObject().put("email", email).put("first_name", firstName)
        // The answer goes straight to the request's callback. The held task itself never runs.
        request.callback!!.onCompleted(GraphResponse(request, null, me.toString(), me))
    }

    /** The GraphRequestAsyncTask whose future (an inner class of AsyncTask) was handed to the SDK's executor. */
    private fun graphTask(runnable: Runnable): GraphRequestAsyncTask {
        // The task is found as the first field of the runnable whose type is an AsyncTask.
        val outer = runnable.javaClass.declaredFields.first { AsyncTask::class.java.isAssignableFrom(it.type) }
        return outer.apply { isAccessible = true }.get(runnable) as GraphRequestAsyncTask
    }
}
