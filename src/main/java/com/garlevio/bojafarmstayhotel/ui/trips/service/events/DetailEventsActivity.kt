/*
 * Shows the detail page for one event, using an id read from the "eventOthers" shared preferences,
 * and fills the title, address, date range and HTML description from the API reply. onCreate calls
 * init, which binds the views, starts the request and sets up the carousel with its three built-in
 * URLs until the reply arrives. When the reply carries images, onGetDataGambar swaps sampleImages
 * for their URLs and rebinds both the carousel and the horizontal RecyclerView. Tapping a carousel
 * page loads that URL into a PhotoView, animates the rlImageExpaded overlay in and hides the
 * detail layout. A tap on the overlay animates it back, while Back hides it at once.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.events

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.service.GambarLokasiResponse
import com.garlevio.bojafarmstayhotel.model.service.OtherResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListGambarLokasiAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import com.github.chrisbanes.photoview.PhotoView
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageClickListener
import com.synnapps.carouselview.ImageListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

class DetailEventsActivity : AppCompatActivity() {
    private val api: ApiService = ApiFactory.apiService
    /**
     * Backing list given to ListGambarLokasiAdapter; onGetDataGambar clears it and refills it from
     * each reply's image list.
     */
    private val listGambar = ArrayList<GambarLokasiResponse>()
    private var dataGambar : List<GambarLokasiResponse>? = null

    /**
     * Holds the zoom animation that is running, or null. The reverse tap cancels it first so two
     * sets never drive rlImageExpaded at once, and each set's listener sets it back to null on end
     * or cancel.
     */
    private var currentAnimator: Animator? = null
    private var shortAnimationDuration: Int = 0

    var imageArray = arrayListOf<String>()

    private lateinit var txtTitle : TextView
    private lateinit var txtAlamat : TextView
    private lateinit var txtTime : TextView
    private lateinit var txtDesc : TextView
    var carouselView: CarouselView? = null
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var rlImageExpaded: RelativeLayout

    /**
     * Read by index by both imageListener and the carousel click handler at the moment they run,
     * so once onGetDataGambar replaces this array, later pages and taps use the loaded URLs.
     */
    var sampleImages = arrayOf("https://cdn.pixabay.com/photo/2015/04/23/22/00/tree-736885_960_720.jpg",
        "https://raw.githubusercontent.com/sayyam/carouselview/master/sample/src/main/res/drawable/image_1.jpg",
        "https://raw.githubusercontent.com/sayyam/carouselview/master/sample/src/main/res/drawable/image_2.jpg")

    /**
     * Called by the carousel for each page. position indexes sampleImages, which setCarouselView
     * keeps in step by setting pageCount to the same size.
     */
    var imageListener: ImageListener = object : ImageListener {
        override fun setImageForPosition(position: Int, imageView: ImageView?) { // You can use Glide or Picasso here
            Glide.with(applicationContext)
                .load(sampleImages[position])
                .fitCenter()
                .centerInside()
                .into(imageView!!)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_events)
        init()
    }

    /**
     * Must run after setContentView, because every lateinit view field is bound here and both the
     * click handler and onBackPressed read them.
     */
    fun init(){
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            // Calls the superclass method directly, so this button closes the activity even while
            // the overlay is showing, unlike the overridden onBackPressed.
            super.onBackPressed()
        }

        txtTitle = findViewById(R.id.txtTitle)
        txtAlamat = findViewById(R.id.txtAlamat)
        txtTime = findViewById(R.id.txtTime)
        txtDesc = findViewById(R.id.txtDesc)
        carouselView = findViewById(R.id.carouselView)
        constraintLayout = findViewById(R.id.constraintLayout)
        rlImageExpaded = findViewById(R.id.rlImageExpaded)

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvSlideHorizontal).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvSlideHorizontal).layoutManager = linearLayoutManager

        // The id defaults to "1" when the key is missing. The request runs asynchronously, so the
        // carousel set up below first shows sampleImages as declared.
        getLoadDetailEvent(this.getSharedPreferences("eventOthers", Context.MODE_PRIVATE).getString("id","1").toString())

        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)
        // Receives the tapped page index. Each tap recomputes the bounds and installs a fresh
        // overlay click listener bound to this tap's start bounds and scale.
        carouselView!!.setImageClickListener(ImageClickListener {
            var element = sampleImages[it]

            Log.e("TAG"," ELEMT : "+element)
            val expandedImageView: PhotoView = findViewById(R.id.expanded_image)
            Glide.with(this)
                .load(element)
                .fitCenter()
                .into(expandedImageView)

            val startBoundsInt = Rect()
            val finalBoundsInt = Rect()
            val globalOffset = Point()

            // The final bounds are the root view's visible rectangle, so the overlay grows to
            // cover rlRoot.
            findViewById<View>(R.id.rlRoot)
                .getGlobalVisibleRect(finalBoundsInt, globalOffset)

            // Subtracting the root's global offset moves both rectangles into rlRoot's own
            // coordinates, so finalBounds starts at (0, 0).
            startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
            finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)
            val startBounds = RectF(startBoundsInt)
            val finalBounds = RectF(finalBoundsInt)
            val startScale: Float
            // Compares aspect ratios and stretches the start box along one axis to the final box's
            // ratio, keeping its centre, so one uniform startScale maps one box onto the other.
            // For example, start 100x100 and final 400x200 give 2 > 1, so startScale = 100/200 =
            // 0.5, startWidth = 200 and deltaWidth = 50, and the start box widens by 50 on each
            // side to 200x100.
            if ((finalBounds.width() / finalBounds.height()
                        > startBounds.width() / startBounds.height())
            ) { // Extend start bounds horizontally
                startScale = startBounds.height() / finalBounds.height()
                val startWidth: Float = startScale * finalBounds.width()
                val deltaWidth: Float = (startWidth - startBounds.width()) / 2
                startBounds.left -= deltaWidth.toInt()
                startBounds.right += deltaWidth.toInt()
            } else { // Extend start bounds vertically
                startScale = startBounds.width() / finalBounds.width()
                val startHeight: Float = startScale * finalBounds.height()
                val deltaHeight: Float = (startHeight - startBounds.height()) / 2
                startBounds.top -= deltaHeight.toInt()
                startBounds.bottom += deltaHeight.toInt()
            }
            // Both views are made visible before the set starts, so the first frame is drawn at
            // startScale from the start bounds.
            rlImageExpaded.visibility = View.VISIBLE
            expandedImageView.visibility = View.VISIBLE
            // Set the pivot point for SCALE_X and SCALE_Y transformations
            // to the top-left corner of the zoomed-in view (the default
            // is the center of the view).
            rlImageExpaded.pivotX = 0f
            rlImageExpaded.pivotY = 0f

            // Construct and run the parallel animation of the four translation and
            // scale properties: X, Y, SCALE_X, and SCALE_Y.
            val set = AnimatorSet()
            set.play(
                ObjectAnimator.ofFloat(
                    rlImageExpaded, View.X,
                    startBounds.left, finalBounds.left
                )
            )
                .with(ObjectAnimator.ofFloat(rlImageExpaded, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_Y, startScale, 1f))
            set.duration = shortAnimationDuration.toLong()
            set.interpolator = DecelerateInterpolator()
            // Clearing currentAnimator on end or cancel lets the overlay tap's cancel() skip an
            // animation that has already finished.
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    currentAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    currentAnimator = null
                }
            })
            set.start()
            currentAnimator = set
            // Replaced on every carousel tap, so the reverse animation returns to the start bounds
            // and scale computed for the most recent tap.
            rlImageExpaded.setOnClickListener {
                val duration = shortAnimationDuration
                // When the zoomed-in image is tapped, it zooms back to the original bounds.
                currentAnimator?.cancel()

                // Animate the four positioning and sizing properties in parallel,
                // back to their original values.
                val set = AnimatorSet()
                // The single-value ofFloat form starts each property from its current value, so a
                // reverse begun mid-zoom continues from wherever the cancelled animation left the
                // overlay.
                set.play(
                    ObjectAnimator
                        .ofFloat(rlImageExpaded, View.X, startBounds.left)
                )
                    .with(ObjectAnimator.ofFloat(rlImageExpaded, View.Y, startBounds.top))
                    .with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_X, startScale))
                    .with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_Y, startScale))
                set.duration = duration.toLong()
                set.interpolator = DecelerateInterpolator()
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Whether the reverse animation finishes or is cancelled, the alpha of
                        // R.id.view is set back to 1, the overlay is hidden and the detail layout
                        // shown again, as Back does.
                        findViewById<RelativeLayout>(R.id.view).alpha = 1f
                        rlImageExpaded.visibility = View.INVISIBLE
                        constraintLayout.visibility = View.VISIBLE
                        currentAnimator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.view).alpha = 1f
                        rlImageExpaded.visibility = View.INVISIBLE
                        constraintLayout.visibility = View.VISIBLE
                        currentAnimator = null
                    }
                })
                set.start()
                currentAnimator = set
            }

            // The detail layout is hidden while the image is expanded; onBackPressed or a tap on the
            // image makes it visible again.
            constraintLayout.visibility = View.GONE
            rlImageExpaded.visibility = View.VISIBLE


        })
    }

    /**
     * While the overlay is visible, Back only hides it and shows the detail layout again, with no
     * animation and without resetting R.id.view's alpha. Otherwise the superclass handles Back as
     * usual.
     */
    override fun onBackPressed() {
        if(rlImageExpaded.visibility == View.VISIBLE){
            rlImageExpaded.visibility = View.INVISIBLE
            constraintLayout.visibility = View.VISIBLE
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Sends the id as a JSON body through api.loadDetailEvent on the IO dispatcher, then switches
     * to the main thread for every view update or dialog.
     */
    fun getLoadDetailEvent(id:String) {
        val jsonObjectParam = JSONObject()
        jsonObjectParam.put(
            "id",
            id
        )

        // For id "5" the body is {"id":"5"}, sent with media type application/json.
        val requestBody = jsonObjectParam.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        // Written inside the timeout block and read after it. It stays null when the call throws
        // or the timeout passes first.
        var response : Response<OtherResponse>? =null
        lifecycleScope.launch (Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            // withTimeoutOrNull stops the call after Constants.REQUEST_TIMEOUT. The block's result
            // is discarded, so only response shows whether a reply arrived.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.loadDetailEvent(requestBody)
                } catch (ex: Exception) {
                    Log.d("ContentValues", "catch getLoadDetailEvent: "+ex.message)
                }
            }
            // With no response, a null body or a missing status, the ?. chain yields null and
            // toString() gives "null". That fails the "000" check below, and the error dialog is
            // shown.
            var statusCode = response?.body()?.status?.statusCode.toString()
            Log.e("TAG","Status Code : "+statusCode)
            if (statusCode == "000") {
                withContext(Dispatchers.Main) {
                    val data = response?.body()?.payload
                    // Images are applied only when gambarEvent is non-null. An empty list is
                    // passed on, but onGetDataGambar then leaves the carousel and RecyclerView as
                    // they were.
                    data?.gambarEvent?.let {
                        onGetDataGambar(it)
                    }
                    txtTitle.text = data?.namaEvent
                    txtAlamat.text = data?.alamatEvent
                    txtTime.text = data?.startDate + " - " + data?.endDate
                    // Html.FROM_HTML_MODE_COMPACT exists only from API 24 (N); older versions use
                    // the one-argument fromHtml. A null description is rendered from an empty
                    // string.
                    txtDesc.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(data?.deskripsiEvent ?: "", Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(data?.deskripsiEvent ?: "")
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    dialogError("Failed to get getLoadDetailEvent List. Please try again")
                }
            }
        }

    }

    /**
     * Copies the image list into listGambar and builds a URL array of the same length for the
     * carousel, then attaches a new adapter over listGambar. An empty list changes nothing.
     */
    fun onGetDataGambar(data : List<GambarLokasiResponse>){
        if (data.isNotEmpty()){
            val size = data.size

            // Every slot starts with the same initial value, and an item whose urlImg is null
            // keeps it. forEachIndexed writes URL i to slot i, so positions stay aligned between
            // the carousel and the list.
            val imgarray = Array<String>(size){""}

            this.dataGambar = data
            listGambar.clear()
            dataGambar?.let {
                listGambar.addAll(it)
            }
            listGambar.forEachIndexed { index, gambarLokasiResponse ->
                gambarLokasiResponse.urlImg?.let {
                    imgarray[index] = it
                }
            }

            // Replacing the array object is enough because imageListener and the click handler
            // read the field each time they run. setCarouselView then updates pageCount to the new
            // length.
            sampleImages = imgarray
            setCarouselView()
            val listGambarAdapter = ListGambarLokasiAdapter(listGambar)
            findViewById<RecyclerView>(R.id.rvSlideHorizontal).adapter = listGambarAdapter
            listGambarAdapter.setOnItemClickCallback(object : ListGambarLokasiAdapter.OnItemClickCallback{
                override fun onItemClicked(dataList: GambarLokasiResponse) {

                }

            })

        }
    }

    /**
     * Resets pageCount from the current sampleImages length and reattaches imageListener so the
     * carousel draws its pages from the new array.
     */
    fun setCarouselView() {
        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)
    }

    /**
     * Shows msg in a dialog titled "Success" with the ic_dip icon, and OK only dismisses it.
     * dialogError below differs only in its "Warning" title.
     */
    fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
    /**
     * Builds and shows the dialog on the calling thread. getLoadDetailEvent therefore calls it
     * inside withContext(Dispatchers.Main).
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
}
