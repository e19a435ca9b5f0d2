/*
 * Exercises the guest chat screen against a stubbed chat server and hotel backend: joining,
 * history, text and image messages, replies, pending orders and recreation. Before each test a new
 * guest is added and signed in. open() builds the screen and waits until the server counts one
 * socket for that guest, so every assertion runs on a joined chat. The controller is kept in a
 * field so the teardown can finish and destroy the screen and it does not stay open into the next
 * test. Image picks go through the gallery button, a hand-fed permission result and a faked
 * chooser result that carries a file or content Uri.
 */
package com.garlevio.bojafarmstayhotel.notif

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.stubs.ChatServer
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

class ChatTest : AppTest() {
    private lateinit var guest: HotelBackend.User
    /**
     * Stays null until open() runs, so leave() has nothing to tear down in a test that never
     * opened the screen.
     */
    private var controller: ActivityController<ChatSocketIOActivity>? = null

    @Before
    fun guest() {
        guest = backend.addUser("Ana", "ana@mail.test", "0811", "pw")
        signIn(guest)
    }

    @After
    fun leave() {
        controller?.let { it.get().finish(); it.pause().stop().destroy() }
    }

    private fun open(): ChatSocketIOActivity {
        controller = Robolectric.buildActivity(ChatSocketIOActivity::class.java).setup()
        val screen = controller!!.get()
        // One socket for the guest means the screen joined exactly once, and a second join would
        // push the count to 2 and this wait would not be met.
        waitFor("the join") { chat.sockets(guest.userId) == 1 }
        return screen
    }

    /**
     * Counts the rows the list's adapter holds rather than the rows on screen, so it needs no
     * layout pass.
     */
    private fun rows(screen: Activity) = screen.findViewById<ListView>(R.id.messageListView).adapter.count

    private fun send(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.textField).setText(text)
        screen.findViewById<View>(R.id.btnSend).performClick()
    }

    /** The guest picks an image in the gallery (the system's chooser answers with its Uri): by default a 4x4 image file. */
    private fun pickImage(screen: ChatSocketIOActivity, picked: Uri? = null) {
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.btnGallery).performClick()
        // The permission answer is delivered by hand with request code 0, standing in for the
        // system dialog, before the chooser request is read.
        screen.onRequestPermissionsResult(0, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val chooser = shadowOf(screen).nextStartedActivityForResult
        // Writes a real 4x4 RGB PNG so the upload carries genuine image bytes, which the test
        // later compares with what the backend stored.
        val file = File.createTempFile("photo", ".png").apply { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked ?: Uri.fromFile(file)))
    }

    @Test
    fun joinsShowsHistorySendsAndReceives() {
        chat.reply(guest.userId, "Welcome to Boja")
        // A reply sent before the guest opens the chat counts as unread, and opening the screen
        // and loading the history brings that count to 0.
        assertEquals(1, chat.unreadCount(guest.userId))
        val screen = open()
        waitFor("the history") { rows(screen) == 1 }
        assertTrue("Welcome to Boja" in visibleTexts(screen))
        assertEquals(0, chat.unreadCount(guest.userId))

        // A message of blank spaces is not sent: the server ends up holding just one message from
        // the guest.
        send(screen, "   ")
        send(screen, "Two more towels, please")
        assertEquals("", screen.findViewById<EditText>(R.id.textField).text.toString())
        // The two rows are the welcome line from the history and the echo of the guest's own
        // message.
        waitFor("the echo") { rows(screen) == 2 }
        assertEquals(listOf("Ana:Two more towels, please"),
            chat.messages(guest.userId).filter { !it.fromFrontDesk }.map { it.sender + ":" + it.content })

        chat.reply(guest.userId, "On the way")
        waitFor("the reply") { rows(screen) == 3 }
        // Lets the list lay out its new row so visibleTexts can find the reply, since the adapter
        // count alone puts no text on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue("On the way" in visibleTexts(screen))
        assertEquals(0, chat.unreadCount(guest.userId))
    }

    @Test
    fun sendsAnImageThatZoomsOnTapAndOpensTheCallPopup() {
        val screen = open()
        // Both checks are needed: the server holds no messages, and the screen shows its
        // empty-history view.
        waitFor("the history") { chat.messages(guest.userId).isEmpty() && screen.findViewById<View>(R.id.rlNoMessage).visibility == View.VISIBLE }
        pickImage(screen)
        waitFor("the image message") { rows(screen) == 1 }
        val sent = chat.messages(guest.userId).single()
        assertEquals("image", sent.tipe)
        // The first upload is stored as upload1.png under the backend's img path, and the message
        // carries that full address.
        assertEquals(backend.url + "img/upload1.png", sent.content)
        // The picture read back from its address is the one uploaded: the 4x4 image, not a placeholder.
        val served = java.net.URL(sent.content).readBytes()
        assertTrue(served.contentEquals(backend.uploads["upload1.png"]))
        assertEquals(4, ImageIO.read(served.inputStream()).width)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = screen.findViewById<ListView>(R.id.messageListView)
        // Tapping the image row opens the zoom overlay, which also shows the sender's name.
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rlImageExpaded).visibility)
        assertEquals("Ana", screen.findViewById<TextView>(R.id.txtNamaExpanded).text.toString())
        // Back hides the overlay as INVISIBLE, not GONE, which is what the assertion expects.
        screen.onBackPressed()
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.rlImageExpaded).visibility)
        // A tap on the zoomed image closes it too.
        list.performItemClick(list.getChildAt(0), 0, 0)
        screen.findViewById<View>(R.id.rlImageExpaded).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.rlImageExpaded).visibility)

        screen.findViewById<View>(R.id.btnCall).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        popup.findViewById<Button>(R.id.stopOnCalling).performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun aRefusedOrFailedUploadAndAPathlessPickSaySo() {
        val screen = open()
        // With no tokens the backend refuses the upload, the screen reports it with the size
        // warning, and no message reaches the server.
        backend.tokens.clear()
        pickImage(screen)
        waitFor("the warning") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() ==
            "File Size too Large, Max 5 MB. Please try again" }
        assertTrue(chat.messages(guest.userId).isEmpty())

        // Marks uploadFile as failing so the call errors, and no ProgressDialog may still be
        // showing afterwards.
        backend.broken += "uploadFile"
        pickImage(screen)
        waitFor("the failure") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() ==
            "Failed to upload the image. Please try again" }
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })

        // Registers PathlessGallery under the authority "test.gallery" so the picked content Uri
        // resolves to a row whose path column is null.
        Robolectric.setupContentProvider(PathlessGallery::class.java, "test.gallery")
        pickImage(screen, Uri.parse("content://test.gallery/images/1"))
        assertEquals("ImagePath is null", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPendingOrderGoesOutOnceAndARotatedChatLeavesNoListenerBehind() {
        // A saved order in "chatOrder" is sent as the guest's first message when the chat opens:
        // the category, then one "- name (Qty: n)" line per item.
        context.getSharedPreferences("chatOrder", Context.MODE_PRIVATE).edit().putString("kategori", "Extra Towel")
            .putString("nameItem1", "Bath towel").putString("qtyItem1", "2").commit()
        val first = open()
        waitFor("the order") { rows(first) == 1 }
        assertEquals(listOf("Extra Towel\n- Bath towel (Qty: 2)\n"), chat.messages(guest.userId).map { it.content })

        // Recreating the controller gives a new screen instance, as a rotation would, while the
        // old instance stays in the first variable.
        controller!!.recreate()
        val second = controller!!.get()
        waitFor("the history") { rows(second) == 1 }
        chat.reply(guest.userId, "On the way")
        waitFor("the reply") { rows(second) == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The old screen's list stays at one row and the server still holds one guest message, so
        // the order was not sent again and the reply reached only the new screen.
        assertEquals(1, rows(first))
        assertEquals(1, chat.messages(guest.userId).count { !it.fromFrontDesk })
    }

    /** A gallery whose picked image has no file path (a null DATA column), as on newer Android. */
    class PathlessGallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query answers with one row holding id 1 and a null _data, whatever Uri, projection
         * or selection is asked for.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf("_id", "_data")).apply { addRow(arrayOf<Any?>(1, null)) }
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
