/*
 * Runs a chat screen over a Socket.IO connection. On creation it reads the login and profile
 * preferences, connects, registers listeners whose event names carry the user id, joins the user's
 * room, then asks for the unread count and the first page of history. Incoming events are moved to
 * the UI thread and appended to a ListView adapter. Text, uploaded image URLs and a pending order
 * kept in the "chatOrder" preferences all go out as "sendmessage" events that carry the access
 * token. Images from the camera or a gallery chooser are re-encoded as Base64 JPEG and uploaded
 * through the Retrofit API. Tapping an image row zooms it into a full-screen viewer, and leaving
 * clears the "directReservation" preferences and removes the socket listeners.
 */
package com.garlevio.bojafarmstayhotel.ui.chat.socketIO

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.chat.UploadFile
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.util.Constants
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.JsonObject

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import java.io.ByteArrayOutputStream
import java.net.URISyntaxException

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The socket listeners, the upload callback and the click handlers all read userID, Username and
 * accessToken. init fills these from preferences before anything is emitted, so init must run
 * before any send method.
 */
class ChatSocketIOActivity : AppCompatActivity() {

    val TAG = "Chat Socket IO"
    /**
     * The one API service this screen uses; only uploadImage calls it.
     */
    private val api: ApiService = ApiFactory.apiService
    lateinit var context: Context
    /**
     * Null until init creates it. Every later emit and off call uses !!, so none of them may run
     * before init.
     */
    private var mSocket: Socket? = null
    var dialog: ProgressDialog? = null
    private var textField: EditText? = null
    private lateinit var messageListView: ListView
    private var messageAdapter: MessageAdapter? = null

    private lateinit var rlNoMessage: RelativeLayout
    private lateinit var rlRoot: RelativeLayout
    var voiceButton: Button? = null
    /**
     * Only logged. It is set to true right after the join emit, not by any connect event.
     */
    private var hasConnection = false
    private var startTyping = false
    var uniqueId: String? = null
    var Username: String? = ""
    private lateinit var rlImageExpaded: RelativeLayout
    private lateinit var btnGallery: ImageView
    /**
     * Guards the layout listener so that each keyboard opening adds exactly one spacer and each
     * closing removes it exactly once.
     */
    var inputKeyboard = false
    private var btnCall: ImageView? = null
    private var rvIpPhoneParent: RecyclerView? = null
    var txtConfirmed: TextView? = null
    var txtTimerOnCalling: TextView? = null
    var txtTimerOnCalling2: TextView? = null
    var stopOnCalling: Button? = null
    private val MY_PERMISSIONS_RECORD_AUDIO = 1
    private var thread2: Thread? = null
    private var mUri: Uri? = null
    private var mediaPath: String? = null
    private var postPath: String? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Holds the latest upload call so onDestroy can cancel it. A newer upload replaces the
     * reference.
     */
    private var uploadCall: Call<UploadFile>? = null
    private val OPERATION_CAPTURE_PHOTO = 42
    /**
     * onActivityResult checks this code to pick the gallery branch, and the chooser from
     * pickFromImageGallery returns under it.
     */
    private val OPERATION_CHOOSE_PHOTO = 2
    var accessToken: String? = ""
    var userID: String? = ""

    /**
     * The order fields below are overwritten by sendServiceChat each time it finds a non-empty
     * kategori in the "chatOrder" preferences. There are eight fixed name and quantity slots.
     */
    var kategori: String = ""
    var nameItem1: String = ""
    var nameItem2: String = ""
    var nameItem3: String = ""
    var nameItem4: String = ""
    var nameItem5: String = ""
    var nameItem6: String = ""
    var nameItem7: String = ""
    var nameItem8: String = ""
    var comment: String = ""
    var qtyItem1 = 0
    var qtyItem2 = 0
    var qtyItem3 = 0
    var qtyItem4 = 0
    var qtyItem5 = 0
    var qtyItem6 = 0
    var qtyItem7 = 0
    var qtyItem8 = 0
    var inputAmount = 1

    /**
     * Stays true until history or a new message arrives. The keyboard listener uses it to decide
     * whether to hide or show the empty-state panel.
     */
    var noData = true

    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    //upload image
    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * All three start at 0. PERMISSION_CODE tags the gallery permission request, and
     * CAMERA_REQUEST_CODE is what takePhotoFromCamera gets after the camera permission is granted.
     */
    private var PERMISSION_CODE = 0
    private var IMAGE_PICK_CODE = 0
    private var CAMERA_REQUEST_CODE = 0
    private val REQUEST_OPEN_CAMERA = 1
    var serverUploadDirectoryPath: String = Constants.BASE_URL + "api/uploadFile"
    val client = OkHttpClient()
    /**
     * Written by onActivityResult or renderImage just before uploadImage, which reads it. The
     * write must come first, or the previous image is sent.
     */
    private var encodeImage: String =""
    /**
     * Request code for the camera permission asked in onCreate.
     */
    val TAKE_PHOTO = 100
    var imageUri: String? = ""

    // Animation time
    private var currentAnimator: Animator? = null
    /**
     * Nothing in this file assigns it, so both zoom animations run with a duration of 0 ms.
     */
    private var shortAnimationDuration: Int = 0

    /**
     * Sets up the layout, asks for the camera permission, clears notifications and installs the
     * keyboard listener, then calls init for the socket and the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_socket_i_o)

        // The application context is used for permission checks, Glide and Toasts. Dialogs instead
        // use the activity itself.
        context = applicationContext

        addPermissionCamera()

        // cancelAll removes every notification this app has posted, since the chat is now on
        // screen.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancelAll()

        // One LayoutParams object is reused for every spacer. Because only one spacer exists at a
        // time, changing its margin never affects another view.
        val params = LinearLayout.LayoutParams(0, 0)
        // Holds the current spacer, captured by the listener below, so the closed branch removes
        // the same view it added.
        var padding: ImageView? = null

        rlRoot = findViewById(R.id.rlRoot)
        btnCall = findViewById(R.id.btnCall)
        btnCall?.setOnClickListener { showOnCallingPopUp() }
        btnGallery = findViewById(R.id.btnGallery)
        rlImageExpaded = findViewById(R.id.rlImageExpaded)

        // Runs on every layout pass, including those caused by the soft keyboard showing or
        // hiding, so the branches below must stay idempotent.
        rlRoot.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()
                        rlRoot.getWindowVisibleDisplayFrame(r)
                        val screenHeight = rlRoot.getRootView().height

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        val keypadHeight = screenHeight - r.bottom

                        // Example: screenHeight 2000 and r.bottom 1200 give keypadHeight 800,
                        // scale 133 (integer division) and a bottom margin of 933.
                        val scale = keypadHeight / 6
                        val mergeKeypadHeight = keypadHeight + scale

                        // With a 2000 px root the threshold is 300 px, so a small gap such as 100
                        // px still counts as closed.
                        if (keypadHeight > screenHeight * 0.15) {
                            // keyboard is opened
                            if (!inputKeyboard) {
                                val llInputChat = findViewById<LinearLayout>(R.id.llInputChat)
                                padding = ImageView(this@ChatSocketIOActivity)
                                // params belongs to the one spacer shown while the keyboard is
                                // open; the closed branch removes that spacer again.
                                params.bottomMargin = (mergeKeypadHeight)
                                llInputChat.addView(padding, params)
                                inputKeyboard = true

                                // The empty-state panel is hidden only while no message has
                                // arrived, and is shown again when the keyboard closes.
                                if (noData) {
                                    rlNoMessage.visibility = View.GONE
                                }
                            }
                        } else {
                            // keyboard is closed
                            if (inputKeyboard) {
                                val llInputChat = findViewById<LinearLayout>(R.id.llInputChat)
                                // Removing the spacer added when the keyboard opened pulls the
                                // layout back by the amount it was pushed up.
                                llInputChat.removeView(padding)
                                inputKeyboard = false
                                if (noData) {
                                    rlNoMessage.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                })

        // The layout listener reads rlNoMessage, which init assigns. Layout passes only run after
        // onCreate returns, so the field is set before any callback reads it.
        init()
    }

    /**
     * Asks only when the permission is missing. The answer arrives in onRequestPermissionsResult
     * under code 100.
     */
    fun addPermissionCamera(){
        if (ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.CAMERA),
                TAKE_PHOTO
            )
        }
    }

    /**
     * Without the write-storage permission it only requests both storage permissions, and nothing
     * opens on this call. With it, it opens a chooser that offers image sources plus the camera
     * capture intent.
     */
    fun pickFromImageGallery() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            )
        } else {
            val imageChooserIntent = Intent(Intent.ACTION_PICK)
            imageChooserIntent.type = "image/*"
            // This replaces the ACTION_PICK set in the constructor, so the chooser's main intent
            // is a GET_CONTENT for any image type.
            imageChooserIntent.action = Intent.ACTION_GET_CONTENT
            val openCameraIntent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            openCameraIntent.putExtra("OPEN_CAMERA", "on")

            val chooserIntent = Intent.createChooser(imageChooserIntent, "Select or take a new Picture")
            // Both the gallery and the camera entry return under OPERATION_CHOOSE_PHOTO.
            // onActivityResult tells them apart by the "data" extra, not by this code.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(openCameraIntent))

            startActivityForResult(chooserIntent, OPERATION_CHOOSE_PHOTO)
        }
    }

    /**
     * Shows the progress dialog, reads the token again from preferences and posts it with
     * encodeImage to api.uploadFile. Every callback branch below closes the dialog, except a
     * cancelled call.
     */
    fun uploadImage(){
        loadingOn()

        val sharedPreferences: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // Falls back to a single space when no token is stored.
        accessToken = sharedPreferences.getString("accessToken", " ")

        val upload = JsonObject()
        upload.addProperty("accessToken", accessToken)
        upload.addProperty("image", encodeImage)

        // toString on a null token yields the text "null". The Call is saved in uploadCall before
        // enqueue so it can be cancelled.
        api.uploadFile(accessToken.toString(), upload).also { uploadCall = it }.enqueue(object :
            Callback<UploadFile> {
            override fun onFailure(call: Call<UploadFile>, t: Throwable) {
                // A call cancelled in onDestroy ends here too: the screen is gone, so nothing shows.
                if (call.isCanceled) return
                dialogError("Failed to upload the image. Please try again")
                loadingOff()
            }

            override fun onResponse(call: Call<UploadFile>, response: Response<UploadFile>) {

                // A response with no body, like a failed request, shows an error and closes the
                // progress dialog.
                if (response.body() != null) {
                    val statusCode: String? = response.body()?.status?.statusCode
                    // A missing status or status code becomes the string "null" here, which then
                    // takes the size-error branch.
                    val status = statusCode.toString()
                    Log.e("TAG", "Status Code : $status")

                    // Only the exact code "000" counts as success. Any other value shows the size
                    // message, whatever the server's reason was.
                    if (status == "000"){
                        Log.e("TAG", "image URL : "+response.body()?.payload?.url)

                        // If the payload or its URL is null, nothing is sent and the dialog just
                        // closes with no error.
                        response.body()?.payload?.url?.let { sendImage(it) }

                        loadingOff()
                    }else{
                        dialogError("File Size too Large, Max 5 MB. Please try again")
                        loadingOff()
                    }


                    Log.i("Response", "true")
                } else {
                    Log.v("Response", response.body().toString())
                    Log.v("Response", "false")
                    dialogError("Failed to upload the image. Please try again")
                    loadingOff()
                }
            }

        })
    }

    /**
     * Built on the activity, because an AlertDialog needs an activity window. It has one OK button
     * that only dismisses.
     */
    fun dialogError(msg: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        //create the alert dialog and show it
        builder.show()

    }

    /**
     * No output URI is given, so the camera returns a small Bitmap in the "data" extra.
     * onActivityResult treats that extra as the mark of a camera result.
     */
    private fun takePhotoFromCamera(requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Each known request code takes its own branch. The audio branch returns early, while the
     * code-5 and PERMISSION_CODE checks run one after the other, so a code matching both would run
     * both.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_RECORD_AUDIO) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(context, "Permissions Denied to record audio", Toast.LENGTH_LONG)
                    .show()
            }
            return
        }
        // 5 is the code checkPermissionAndOpenCamera uses. When granted, the camera opens with
        // CAMERA_REQUEST_CODE, which is 0.
        if (requestCode == 5) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhotoFromCamera(CAMERA_REQUEST_CODE)
            }
        }

        // With PERMISSION_CODE 0, a grant reaches pickFromImageGallery, which checks the
        // write-storage permission separately.
        if (requestCode == PERMISSION_CODE){
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                pickFromImageGallery()
            }else{
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Asks for the camera permission under code 5 when it is denied. Otherwise it opens the camera
     * at once with the caller's code.
     */
    private fun checkPermissionAndOpenCamera(requestCode: Int) {

        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CAMERA), 5)
        } else {
            takePhotoFromCamera(requestCode)
        }
    }

    // Copy of a socket payload for logging, without the access token
    private fun logSafe(data: JSONObject): String {
        // Parsing the string gives a separate object, so removing the key leaves the emitted
        // payload untouched.
        val copy = JSONObject(data.toString())
        copy.remove("accessToken")
        return copy.toString()
    }

    /**
     * Steps must stay in this order: preferences, socket, listeners, join, views, adapter, history
     * requests, gallery button. The listeners are registered before the requests whose replies
     * they handle, and the adapter exists before any reply can add to it.
     */
    fun init() {
        // loadingOn and loadingOff use safe calls, so calling them before this line does nothing.
        progressDialog = ProgressDialog(this)

        // A missing profile name becomes a single space, and that space is sent as the sender.
        Username = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("name", " ")
        val sharedPreferences: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        accessToken = sharedPreferences.getString("accessToken", " ")
        userID = sharedPreferences.getString("userId", " ")

        val dtf: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val time: String = dtf.format(Instant.now())
        val session = SessionResponse()
        session.userId = userID
        session.timestamp = time
        val requestBody = RoomRequest()
        requestBody.session = session

        try {
            mSocket = IO.socket(Constants.BASE_URL_CHAT)
        } catch (e: URISyntaxException) {}
        mSocket!!.connect()
        // Names carry the user id, for example "message.42" for userID 42. onDestroy must call off
        // with the same strings and the same listener objects.
        mSocket!!.on("message."+userID, onNewMessage)
        mSocket!!.on("chat.history."+userID, onHistoryMessage)
        mSocket!!.on("chat.unread."+userID, onGetTotalChat)

        // The join payload names the user's own id as the room. The same three fields go out again
        // when the screen is left.
        val joinData = JSONObject()
        try {
            joinData.put("sender", Username)
            joinData.put("room", userID)
            joinData.put("accessToken", accessToken)
            mSocket!!.emit("joinRoom", joinData)

            Log.e(TAG, "Join : ${logSafe(joinData)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.i(TAG, "onCreate: $hasConnection")
        hasConnection = true
        Log.i(TAG, "onCreate: $Username Connected")

        textField = findViewById(R.id.textField)
        messageListView = findViewById(R.id.messageListView)
        rlNoMessage = findViewById(R.id.rlNoMessage)
        val btnBackChat = findViewById<ImageView>(R.id.btnBackChat)
        // Clears the "directReservation" preferences and restarts MainActivity in a cleared task.
        // Clearing the task finishes this activity, and its onDestroy then leaves the room and
        // disconnects.
        btnBackChat.setOnClickListener{
            val shared: SharedPreferences =
                getSharedPreferences("directReservation", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = shared.edit()
            editor.clear()
            // commit writes synchronously, so the preferences are already empty before
            // MainActivity starts.
            editor.commit()

            clearEndpoint()
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        // The adapter owns this list. The socket listeners add rows through the adapter, never
        // through the list itself.
        val messageFormatList: MutableList<MessageFormat> = ArrayList()
        messageAdapter = MessageAdapter(this, R.layout.item_message, messageFormatList)
        messageListView.adapter = messageAdapter

        // Only rows whose tipe is "image" open the viewer. For those rows, message holds the image
        // URL that Glide loads.
        messageListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
                val messageText: String? = messageAdapter!!.getItem(position)?.message
                Log.e("TAG", " ELEMT : $messageText")

                val expandedImageView = findViewById<PhotoView>(R.id.expanded_image)
                val txtNamaExpanded = findViewById<TextView>(R.id.txtNamaExpanded)
                val txtTimeExpanded = findViewById<TextView>(R.id.txtTimeExpanded)

                if (messageAdapter!!.getItem(position)?.tipe == "image"){
                    txtNamaExpanded.text = messageAdapter!!.getItem(position)?.username
                    txtTimeExpanded.text = messageAdapter!!.getItem(position)?.time

                    Glide.with(context)
                        .load(messageText)
                        .fitCenter()
                        .into(expandedImageView)

                    val startBoundsInt = Rect()
                    val finalBoundsInt = Rect()
                    val globalOffset = Point()

                    // Both rectangles are shifted by rlRoot's global offset, which puts the tapped
                    // row and the full-screen target in rlRoot's coordinates.
                    v.getGlobalVisibleRect(startBoundsInt)
                    rlRoot
                        .getGlobalVisibleRect(finalBoundsInt, globalOffset)
                    startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
                    finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)

                    val startBounds = RectF(startBoundsInt)
                    val finalBounds = RectF(finalBoundsInt)

                    var startScale = 1f
                    // A val copy of the chosen scale, captured by the close listener so that
                    // closing returns to the same scale the opening started from.
                    val startScaleFinal: Float

                    // Adjust image aspect ratio to possibly oversize image.
                    if ((finalBounds.width() / finalBounds.height() > startBounds.width() / startBounds.height())) {
                        // Extend start bounds horizontally
                        startScale = startBounds.height() / finalBounds.height()
                        val startWidth: Float = startScale * finalBounds.width()
                        val deltaWidth = ((startWidth - startBounds.width()) / 2).toInt()
                        startBounds.left -= deltaWidth.toFloat()
                        startBounds.right += deltaWidth.toFloat()

                        startScaleFinal = startScale
                    } else {
                        // Extend start bounds vertically
                        startScale = startBounds.width() / finalBounds.width()
                        // Example: a 500x200 row and a 1000x2000 root give ratios 2.5 and 0.5, so
                        // this branch runs. startScale is 0.5, startHeight is 1000 and deltaHeight
                        // is 400, so the start bounds grow 400 up and 400 down.
                        val startHeight: Float = startScale * finalBounds.height()
                        val deltaHeight =
                            ((startHeight - startBounds.height()) / 2).toInt()

                        startBounds.top -= deltaHeight.toFloat()
                        startBounds.bottom += deltaHeight.toFloat()

                        startScaleFinal = startScale
                    }

                    // Show the expanded image and scale it from its top-left corner.
                    rlImageExpaded.visibility =
                        View.VISIBLE
                    expandedImageView.visibility =
                        View.VISIBLE

                    // A top-left pivot keeps the scaled view's corner at X and Y, so the X and Y
                    // animations line up with the bounds' left and top.
                    rlImageExpaded.pivotX = 0f
                    rlImageExpaded.pivotY = 0f

                    // Construct and run the parallel animation of the four translation and
                    // scale properties (X, Y, SCALE_X, and SCALE_Y).
                    val set = AnimatorSet()
                    set
                        .play(
                            ObjectAnimator.ofFloat(
                                rlImageExpaded, View.X,
                                startBounds.left, finalBounds.left
                            )
                        )
                        .with(
                            ObjectAnimator.ofFloat(
                                rlImageExpaded, View.Y,
                                startBounds.top, finalBounds.top
                            )
                        )
                        .with(
                            ObjectAnimator
                                .ofFloat(rlImageExpaded, View.SCALE_X, startScale, 1f)
                        )
                        .with(
                            ObjectAnimator
                                .ofFloat(rlImageExpaded, View.SCALE_Y, startScale, 1f)
                        )
                    set.duration = shortAnimationDuration.toLong()
                    set.interpolator = DecelerateInterpolator()
                    set.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            currentAnimator = null
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            currentAnimator = null
                        }
                    })
                    // The running set is stored so that a close tap can cancel an opening that has
                    // not finished yet.
                    set.start()
                    currentAnimator = set

                    // Set again on every opening, replacing the previous listener, so a close
                    // always uses the bounds and row v of the latest image.
                    rlImageExpaded.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            currentAnimator?.cancel()

                            // Animate the four positioning/sizing properties in parallel,
                            // back to their original values.
                            val set = AnimatorSet()
                            // Each single-value animator runs from the view's current value back
                            // to the start bounds and scale, so a close started mid-opening still
                            // ends in the right place.
                            set.play(
                                ObjectAnimator
                                    .ofFloat(rlImageExpaded, View.X, startBounds.left)
                            ).apply {
                                with(ObjectAnimator.ofFloat(rlImageExpaded, View.Y, startBounds.top))
                                with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_X, startScaleFinal))
                                with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_Y, startScaleFinal))
                            }
                            set.duration = shortAnimationDuration.toLong()
                            set.interpolator = DecelerateInterpolator()
                            set.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // v is the tapped row. Its alpha is restored and the viewer
                                    // hidden, as Back does, whether the close animation ends or is
                                    // cancelled.
                                    v.alpha = 1f
                                    rlImageExpaded.visibility = View.INVISIBLE
                                    currentAnimator = null
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    v.alpha = 1f
                                    rlImageExpaded.visibility = View.INVISIBLE
                                    currentAnimator = null
                                }
                            })
                            set.start()
                            currentAnimator = set
                        }
                    })
                }
            }
        }


        try {
            val requestChatHistory = JSONObject()
            // Asks for page 0 with 20 messages; both numbers are sent as strings. The reply
            // arrives on "chat.history.<userID>".
            requestChatHistory.put("limit", "20")
            requestChatHistory.put("pageNumber", "0")
            requestChatHistory.put("userId", userID)
            requestChatHistory.put("accessToken", accessToken)

            Log.e(TAG, "CHAT HISTORY : ${logSafe(requestChatHistory)}")

            val requestTotalChat = JSONObject()
            requestTotalChat.put("userId", userID)
            requestTotalChat.put("accessToken", accessToken)
            // The unread request goes out before the history request. Its reply is handled by
            // onGetTotalChat.
            mSocket!!.emit("chat.unread", requestTotalChat)
            Log.e("TAG", "chat.unread : ${logSafe(requestTotalChat)}")

            // emit returns the socket itself, so the log below prints the socket, not a server
            // reply.
            val response = mSocket!!.emit("chat.history", requestChatHistory)
            Log.i(TAG, "CHAT HISTORY: 1$response")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Below API 23 the picker is asked for directly. From 23 on, a granted read permission
        // goes through requestPermissions with PERMISSION_CODE, whose handler opens the picker,
        // and otherwise pickFromImageGallery asks for storage itself.
        btnGallery.setOnClickListener{
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                pickFromImageGallery()
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                val canReadStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                if (canReadStorage){
                    val mPermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    requestPermissions(mPermission, PERMISSION_CODE)
                }else{
                    pickFromImageGallery()
                }
            }
        }

    }

    /**
     * Shows the on-call layout in an AlertDialog. The only wiring is that stopOnCalling dismisses
     * it.
     */
    fun showOnCallingPopUp() {
        val mDialogView =
            LayoutInflater.from(this).inflate(R.layout.on_calling_popup, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
        val mAlertDialog = mBuilder.show()
        // Looked up on the dialog after show(), since an AlertDialog creates its content views
        // only when shown.
        mAlertDialog.findViewById<Button>(R.id.stopOnCalling)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mAlertDialog.dismiss()
            }
        })
    }

    fun sendMessage(v: View) {
        Log.i(TAG, "sendMessage: ")
        // The predicate trims spaces and control characters from both ends, so "  hi \n" becomes
        // "hi". Text made only of such characters returns below, and the field keeps its text.
        val message = textField!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(message)) {
            Log.i(TAG, "sendMessage:2 ")
            return
        }
        // The field is cleared before the emit. Nothing is added to the adapter here, because the
        // list grows only from socket events.
        textField!!.setText("")

        val sendData = JSONObject()
        try {
            sendData.put("content", message)
            sendData.put("sender", Username)
            sendData.put("room", userID)
            sendData.put("tipe", "chat")
            sendData.put("accessToken", accessToken)

            Log.e(TAG, "DATA : ${logSafe(sendData)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val response = mSocket!!.emit("sendmessage", sendData)
        Log.i(TAG, "sendMessage: 1$response")
    }

    /**
     * Sends the uploaded image's URL as the content with tipe "image". The row click handler later
     * loads that content with Glide.
     */
    fun sendImage(url: String) {
        val message = url.trim { it <= ' ' }

        val sendData = JSONObject()
        try {
            sendData.put("content", message)
            sendData.put("sender", Username)
            sendData.put("room", userID)
            sendData.put("tipe", "image")
            sendData.put("accessToken", accessToken)

            Log.e(TAG, "DATA : ${logSafe(sendData)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val response = mSocket!!.emit("sendmessage", sendData)
        Log.i(TAG, "sendImage: 1$response")
    }

    /**
     * Socket.IO calls this off the main thread, so all work moves to the UI thread before the
     * adapter and views are touched. Each history row needs username, message, tipe and cdate.
     */
    var onHistoryMessage: Emitter.Listener = object: Emitter.Listener{
        override fun call(vararg args: Any) {
            runOnUiThread{
                val chatHistory: JSONObject = args[0] as JSONObject
                try {
                    val jsonArray: JSONArray = chatHistory.getJSONArray("chatHistory")
                    Log.e(TAG, "chatHistory: ${jsonArray.length()}")

                    // An empty history leaves the empty-state panel and noData unchanged.
                    if (jsonArray.length() >= 1){
                        rlNoMessage.visibility = View.INVISIBLE
                        noData = false
                    }

                    for (i in 0 until jsonArray.length()) {
                        val jsonObject: JSONObject = jsonArray.getJSONObject(i)

                        val authorName: String = jsonObject.getString("username")
                        val message: String = jsonObject.getString("message")
                        val tipe: String = jsonObject.getString("tipe")
                        val time: String = jsonObject.getString("cdate")
                        val format = MessageFormat(authorName, message, tipe,time)
                        this@ChatSocketIOActivity.messageAdapter!!.add(format)
                    }
                    // The pending order from the chatOrder preferences is sent only after history
                    // has been added, so it appears after the earlier messages. Sending it clears
                    // the preferences, so it goes out once.
                    sendServiceChat()
                } catch (e: JSONException) {
                    // A row missing a key ends the loop: rows before it stay in the list, and
                    // sendServiceChat is skipped for this reply.
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * New messages use different keys from history rows: sender, content, tipe and dtm.
     */
    var onNewMessage: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread {
            Log.e("TAG", "onNewMessage - PESAN BARU DATANG")
            val data = args[0] as JSONObject
            // Any object with more than one key hides the empty state, even if parsing below then
            // fails.
            if (data.length() > 1){
                rlNoMessage.visibility = View.INVISIBLE
                noData = false
            }

            // Clears this app's notifications, since the message is now shown in the open chat.
            val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancelAll()

            val authorName: String
            val message: String
            val tipe: String
            val date: String
            try {
                authorName = data.getString("sender")
                message = data.getString("content")
                tipe = data.getString("tipe")
                date = data.getString("dtm")
                Log.e(TAG, "TIME : $date")

                // add the message to view
                val format = MessageFormat(authorName, message, tipe, date)
                this@ChatSocketIOActivity.messageAdapter!!.add(format)
            } catch (e: Exception) {
                return@runOnUiThread
            }
        }
    }

    /**
     * Only reads and logs totalUnread. Nothing on screen shows it, and a missing key just ends the
     * handler.
     */
    var onGetTotalChat: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread(Runnable {
            val data = args[0] as JSONObject
            Log.e("TAG", "onGetTotalChat run: ${data.toString()}")
            val totalUnread: String
            try {
                totalUnread = data.getString("totalUnread")
                Log.e(TAG, "TIME : $totalUnread")
            } catch (e: Exception) {
                return@Runnable
            }
        })
    }

    fun loadingOn() {
        progressDialog?.setMessage("Upload...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * Saves the bitmap into the shared image store and returns its content URI. onActivityResult
     * decodes the image back through that URI.
     */
    fun getImageUriFromBitmap(context: Context, bitmap: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title", null)
        return Uri.parse(path.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // toString on a missing extra yields the text "null". The string test below separates
        // camera results, which carry a thumbnail, from gallery results.
        val dataExtra = data?.extras?.get("data").toString()
        Log.e("TAG", "onActivityResult data : $dataExtra")

        // The camera branch checks neither requestCode nor resultCode. Any result carrying a
        // "data" extra is uploaded.
        if (dataExtra != "null"){
//            camera
            val bitmap = data?.extras?.get("data") as Bitmap
            //If you want to get Uri from Bitmap,you have to pass the bitmap from intent.extras["data"]
            val uri = getImageUriFromBitmap(context, bitmap)
            val bitmapImage = BitmapFactory.decodeStream(uri?.let { contentResolver.openInputStream(it) })

            encodeImage = encodeImageBase64(bitmapImage)

            uploadImage()
        }else{
//            gallery
            if(requestCode == OPERATION_CHOOSE_PHOTO){
                if(resultCode == Activity.RESULT_OK){

                    // Below KitKat a gallery result is ignored and nothing is uploaded.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        handleImageOnKitkat(data)
                    }
                }
            }
        }
    }

    /**
     * Turns the picked URI into a file path through three cases: documents-provider URIs, plain
     * content URIs and file URIs. renderImage gets null when no case yields a path.
     */
    @SuppressLint("NewApi")
    private fun handleImageOnKitkat(data: Intent?){
        var imagePath: String? = null
        val uri : Uri? = data!!.data

        if(DocumentsContract.isDocumentUri(this, uri)){
            val docId = DocumentsContract.getDocumentId(uri)
            if("com.android.providers.media.documents" == uri?.authority){
                // A document id such as "image:57" gives id "57" and the selection "_id=57"
                // against the external images table.
                val id = docId.split(":")[1]
                val selection = MediaStore.Images.Media._ID+"="+id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)

            }else if ("com.android.providers.downloads.documents" == uri?.authority){
                // Only a numeric id names a row of the public downloads; other ids ("raw:…",
                // "msf:…") leave imagePath null.
                docId.toLongOrNull()?.let {
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), it)
                    imagePath = getImagePath(contentUri, null)
                }
            }
        }else if ("content".equals(uri?.scheme, ignoreCase = true)){
            // A plain content URI is queried directly for its DATA column.
            imagePath = getImagePath(uri, null)
        }else if ("file".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = uri?.path
        }
        renderImage(imagePath)
    }

    /**
     * Decodes the whole file at full size, then encodes and uploads it. A null path shows a Toast
     * instead.
     */
    private fun renderImage(imagePath : String?) {
        if(imagePath!= null){
            val bitmap = BitmapFactory.decodeFile(imagePath)

            encodeImage = encodeImageBase64(bitmap)

            uploadImage()

        }else{
            Toast.makeText(this, "ImagePath is null", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getImagePath(uri: Uri?,selection : String?) : String?{
        var path : String? = null
        // uri must not be null here. With no projection, the DATA column is looked up by name, so
        // a missing column gives index -1, which the next check guards.
        val cursor = this.contentResolver.query(uri!!,null,selection,null,null)
        if(cursor != null){
            val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if(cursor.moveToFirst() && column >= 0){
                path = cursor.getString(column)
            }
            cursor.close()
        }
        // Null when the query returns no cursor, no rows or no DATA value; renderImage then says so.
        return path
    }

    /**
     * Compresses as JPEG at quality 100. NO_WRAP keeps the Base64 on one line, so the whole string
     * fits in a single JSON property.
     */
    private fun encodeImageBase64(bitmap : Bitmap) : String{
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val imageData = stream.toByteArray()

        val prefix = "data:image/png;base64,"

        return prefix + Base64.encodeToString(imageData, Base64.NO_WRAP)
    }

    /**
     * With the viewer open, Back only hides it, with no animation. Otherwise it leaves for
     * MainActivity.
     */
    override fun onBackPressed() {
        if (rlImageExpaded.visibility == View.VISIBLE){
            rlImageExpaded.visibility = View.INVISIBLE
        }else{
            clearEndpoint()

            // super.onBackPressed is not called, so nothing here has finished the activity before
            // this check. In the usual case the cleared-task start below ends it, and onDestroy
            // then leaves and disconnects.
            if (isFinishing) {
                Log.i(TAG, "onDestroy: ")
                val joinData = JSONObject()
                try {
                    joinData.put("sender", Username)
                    joinData.put("room", userID)
                    joinData.put("accessToken", accessToken)
                    mSocket!!.emit("joinRoom", joinData)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                mSocket!!.disconnect()
                mSocket!!.off("message."+userID, onNewMessage)
                mSocket!!.off("chat.history."+userID, onHistoryMessage)
                Username = ""
                messageAdapter!!.clear()
            } else {
                // is getting configuration change
                Log.i(TAG, "onDestroy: is rotating.....")
            }

            val shared: SharedPreferences =
                getSharedPreferences("directReservation", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = shared.edit()
            editor.clear()
            editor.commit()

            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    /**
     * Emits a "chat" message with the given text. The sender comes from the Username field.
     */
    fun sendMessageManual(username: String, txt: String) {
        val sendData = JSONObject()
        try {
            sendData.put("content", txt)
            sendData.put("sender", Username)
            sendData.put("room", userID)
            sendData.put("tipe", "chat")
            sendData.put("accessToken", accessToken)

            Log.e(TAG, "DATA : ${logSafe(sendData)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val response = mSocket!!.emit("sendmessage", sendData)
        Log.i(TAG, "sendMessage: 1$response")
    }

    /**
     * Sends one chat message built from the "chatOrder" preferences, then clears them. With no
     * kategori stored, it does nothing.
     */
    fun sendServiceChat () {
        val sharedDataRoom: SharedPreferences = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
        // "-" is the default when no room number is stored, and it decides below whether the
        // message gets a room line.
        val roomNumber: String? = sharedDataRoom.getString("RoomNumber", "-").toString()

        val shared: SharedPreferences = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
        kategori = shared.getString("kategori", "").toString()

        if (kategori != ""){
            nameItem1 = shared.getString("nameItem1", "").toString()
            nameItem2 = shared.getString("nameItem2", "").toString()
            nameItem3 = shared.getString("nameItem3", "").toString()
            nameItem4 = shared.getString("nameItem4", "").toString()
            nameItem5 = shared.getString("nameItem5", "").toString()
            nameItem6 = shared.getString("nameItem6", "").toString()
            nameItem7 = shared.getString("nameItem7", "").toString()
            nameItem8 = shared.getString("nameItem8", "").toString()

            // Each quantity is stored as a string and must parse as an Int. A missing key counts
            // as 0.
            qtyItem1 = shared.getString("qtyItem1", "0").toString().toInt()
            qtyItem2 = shared.getString("qtyItem2", "0").toString().toInt()
            qtyItem3 = shared.getString("qtyItem3", "0").toString().toInt()
            qtyItem4 = shared.getString("qtyItem4", "0").toString().toInt()
            qtyItem5 = shared.getString("qtyItem5", "0").toString().toInt()
            qtyItem6 = shared.getString("qtyItem6", "0").toString().toInt()
            qtyItem7 = shared.getString("qtyItem7", "0").toString().toInt()
            qtyItem8 = shared.getString("qtyItem8", "0").toString().toInt()
            comment = shared.getString("comment", "").toString()

            // item 1
            var itemFinal1 = ""
            // Items with quantity 0 are left out. Example: room "101", kategori "Towels", item 1
            // "Bath" with qty 2 and all others 0 give "Room Number : 101\nTowels\n- Bath (Qty:
            // 2)\n".
            if (qtyItem1 != 0) itemFinal1 = "- $nameItem1 (Qty: $qtyItem1)\n"
            // item 2
            var itemFinal2 = ""
            if (qtyItem2 != 0) itemFinal2 = "- $nameItem2 (Qty: $qtyItem2)\n"
            // item 3
            var itemFinal3 = ""
            if (qtyItem3 != 0) itemFinal3 = "- $nameItem3 (Qty: $qtyItem3)\n"
            // item 4
            var itemFinal4 = ""
            if (qtyItem4 != 0) itemFinal4 = "- $nameItem4 (Qty: $qtyItem4)\n"
            // item 5
            var itemFinal5 = ""
            if (qtyItem5 != 0) itemFinal5 = "- $nameItem5 (Qty: $qtyItem5)\n"
            // item 6
            var itemFinal6 = ""
            if (qtyItem6 != 0) itemFinal6 = "- $nameItem6 (Qty: $qtyItem6)\n"
            // item 7
            var itemFinal7 = ""
            if (qtyItem7 != 0) itemFinal7 = "- $nameItem7 (Qty: $qtyItem7)\n"
            // item 8
            var itemFinal8 = ""
            if (qtyItem8 != 0) itemFinal8 = "- $nameItem8 (Qty: $qtyItem8)\n"

            // comment
            var finalComment = ""
            if (comment != "") finalComment = "\n$comment"

            if (roomNumber != "-"){
                sendMessageManual(
                    Username!!, "Room Number : $roomNumber\n$kategori\n$itemFinal1$itemFinal2$itemFinal3$itemFinal4"+"$itemFinal5$itemFinal6$itemFinal7$itemFinal8$finalComment")

            }else{
                sendMessageManual(
                    Username!!, "$kategori\n$itemFinal1$itemFinal2$itemFinal3$itemFinal4"+"$itemFinal5$itemFinal6$itemFinal7$itemFinal8$finalComment")
            }

            rlNoMessage.visibility = View.INVISIBLE
            // commit writes synchronously, so a second history reply finds kategori empty and
            // sends nothing.
            shared.edit().clear().commit()
        }
    }


    fun clearEndpoint(){}



    /**
     * Cancels any pending upload, leaves the room on a real exit, then always disconnects and
     * removes the three listeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A cancelled call reaches onFailure with isCanceled set, so it returns before touching
        // dialogs on this destroyed screen.
        uploadCall?.cancel()

        clearEndpoint()

        // isFinishing separates a real exit from a configuration change. Only a real exit leaves
        // the room and clears the messages.
        if (isFinishing) {
            Log.i(TAG, "onDestroy: ")
            val joinData = JSONObject()
            try {
                joinData.put("sender", Username)
                joinData.put("room", userID)
                joinData.put("accessToken", accessToken)
                // Sends the same sender, room and token payload that init sent when joining.
                mSocket!!.emit("joinRoom", joinData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Username = ""
            messageAdapter!!.clear()
        } else {
            // is getting configuration change
            Log.i(TAG, "onDestroy: is rotating.....")
        }
        // Either way this activity's socket and listeners go: after a rotation the new activity
        // connects and registers its own. off() must use the same suffixed names and listener
        // instances that were passed to on() in init.
        mSocket!!.disconnect()
        mSocket!!.off("message."+userID, onNewMessage)
        mSocket!!.off("chat.history."+userID, onHistoryMessage)
        // The unread listener is removed like the other two, using the same suffixed name and
        // listener object that init registered.
        mSocket!!.off("chat.unread."+userID, onGetTotalChat)
    }

}
