/*
 * Shows the details of one recommended location. An API request runs on the IO dispatcher, and the
 * result is applied on the main thread. The entry to show is picked by "jenis" and "position" from
 * the "detailArea" shared preferences, and its text goes into four TextViews. Its image list
 * replaces the carousel URLs and feeds a horizontal RecyclerView. Tapping a carousel page loads
 * that URL into a PhotoView overlay, animates the overlay into the root view's visible rectangle
 * and hides the main ConstraintLayout. Tapping the overlay animates it back, and Back hides it at
 * once. currentAnimator tracks the running zoom so a new tap can cancel it.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ContentValues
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
import com.garlevio.bojafarmstayhotel.model.service.OtherRecommendationAreaResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListGambarLokasiAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import com.github.chrisbanes.photoview.PhotoView
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import retrofit2.Response

class DetailRecommendationAreaActivity : AppCompatActivity() {
    private lateinit var txtTitle: TextView
    private lateinit var txtAlamat: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtDesc: TextView
    /**
     * Created when the activity is constructed; getListRecommendationArea uses it to make its one
     * request.
     */
    val api: ApiService = ApiFactory.apiService
    /**
     * Holds the last non-empty image list passed to onGetDataGambar; listGambar is the copy the
     * RecyclerView adapter displays, cleared and refilled on each call.
     */
    private var dataGambar: List<GambarLokasiResponse>? = null
    private val listGambar: ArrayList<GambarLokasiResponse> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_recommendation_area)

        // Must follow setContentView, because every findViewById in init needs the inflated
        // layout.
        init()
    }

    /**
     * Assigned in init and dereferenced with !! afterwards, so any use before init would throw.
     */
    var carouselView: CarouselView? = null
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var rlImageExpaded: RelativeLayout
    /**
     * Holds the running zoom AnimatorSet; both directions' listeners reset it to null on end or
     * cancel.
     */
    var currentAnimator: Animator? = null
    /**
     * Used as the duration in milliseconds of both the zoom-in and zoom-out AnimatorSets.
     */
    private var shortAnimationDuration: Int = 0
    fun init() {
        // Calls the superclass handler directly, so this button skips the overlay check in the
        // overridden onBackPressed.
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { super.onBackPressed() }
        txtTitle = findViewById(R.id.txtTitle)
        txtAlamat = findViewById(R.id.txtAlamat)
        txtTime = findViewById(R.id.txtTime)
        txtDesc = findViewById(R.id.txtDesc)

        carouselView = findViewById(R.id.carouselView)
        constraintLayout = findViewById(R.id.constraintLayout)
        rlImageExpaded = findViewById(R.id.rlImageExpaded)

        // Horizontal, not reversed: thumbnails scroll left to right in list order.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvSlideHorizontal).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvSlideHorizontal).layoutManager = layoutManager

        // Only launches a coroutine and returns, so the carousel setup below runs first with the
        // initial sampleImages; onGetDataGambar later resets the page count.
        getListRecommendationArea()

        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)

        carouselView!!.setImageClickListener {

            // Read from sampleImages at click time, so after onGetDataGambar replaces the array
            // this is the loaded image URL for that page index.
            val element = sampleImages[it]
            Log.e("TAG", " ELEMT : $element")

            // Load the high-resolution "zoomed-in" image.
            val expandedImageView: PhotoView = findViewById(R.id.expanded_image)
            // Glide loads asynchronously, so the overlay can start animating before the image
            // appears.
            Glide.with(this).load(element).fitCenter().into(expandedImageView)

            // Calculate the starting and ending bounds for the zoomed-in image.
            val startBoundsInt = Rect()
            val finalBoundsInt = Rect()
            val globalOffset = Point()

            // The final bounds are the global visible rectangle of the container view. Both
            // bounds are offset so the container view's offset is the origin, since that's
            // the origin for the positioning animation properties (X, Y).
            findViewById<View>(R.id.rlRoot).getGlobalVisibleRect(finalBoundsInt, globalOffset)
            // Both rects are moved into coordinates relative to the root view, matching the X and
            // Y properties animated below.
            startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
            finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)

            val startBounds = RectF(startBoundsInt)
            val finalBounds = RectF(finalBoundsInt)

            // Adjust the start bounds to be the same aspect ratio as the final bounds using the
            // "center crop" technique. This prevents undesirable stretching during the animation.
            // Also calculate the start scaling factor (the end scaling factor is always 1.0).
            val startScale: Float
            // Compares the width-to-height ratios, so the start rect is widened or heightened to
            // the final aspect ratio and the scale animation never distorts the image.
            if ((finalBounds.width() / finalBounds.height()
                    > startBounds.width() / startBounds.height())) {
                // Extend start bounds horizontally
                startScale = startBounds.height() / finalBounds.height()
                val startWidth: Float = startScale * finalBounds.width()
                val deltaWidth: Float = (startWidth - startBounds.width()) / 2
                startBounds.left -= deltaWidth.toInt()
                startBounds.right += deltaWidth.toInt()
            } else {
                // Extend start bounds vertically
                startScale = startBounds.width() / finalBounds.width()
                val startHeight: Float = startScale * finalBounds.height()
                val deltaHeight: Float = (startHeight - startBounds.height()) / 2f
                startBounds.top -= deltaHeight.toInt()
                startBounds.bottom += deltaHeight.toInt()
            }

            // Show the zoomed-in view.
            rlImageExpaded.visibility = View.VISIBLE

            // Set the pivot point for SCALE_X and SCALE_Y transformations to the top-left corner of
            // the zoomed-in view (the default is the center of the view)
            rlImageExpaded.pivotX = 0f
            rlImageExpaded.pivotY = 0f
            expandedImageView.visibility = View.VISIBLE

            // Construct and run the parallel animation of the four translation and scale properties
            // (X, Y, SCALE_X, and SCALE_Y).
            currentAnimator = AnimatorSet().apply {
                // play(...).with(...) makes all four animators start together and share the set's
                // duration and interpolator.
                play(ObjectAnimator.ofFloat(rlImageExpaded, View.X, startBounds.left,
                    finalBounds.left)).apply {
                    with(ObjectAnimator.ofFloat(rlImageExpaded, View.Y, startBounds.top,
                        finalBounds.top))
                    // Scales from startScale up to 1, so at the end the overlay fills finalBounds
                    // at its laid-out size.
                    with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_X, startScale, 1f))
                    with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_Y, startScale, 1f))
                }
                duration = shortAnimationDuration.toLong()
                interpolator = DecelerateInterpolator()
                // Both callbacks clear currentAnimator, so after either one nothing is left to
                // cancel.
                addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        currentAnimator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        currentAnimator = null
                    }
                })
                start()
            }

            // Clicking the zoomed-in view animates it back to the start bounds.

            rlImageExpaded.setOnClickListener {
                // Cancelling fires the zoom-in's onAnimationCancel, which nulls currentAnimator
                // before the new set is assigned below.
                currentAnimator?.cancel()

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                currentAnimator = AnimatorSet().apply {
                    // A single value animates from the property's current value, so a reverse that
                    // interrupts the zoom-in starts from wherever the overlay is.
                    play(ObjectAnimator.ofFloat(rlImageExpaded, View.X, startBounds.left)).apply {
                        with(ObjectAnimator.ofFloat(rlImageExpaded, View.Y, startBounds.top))
                        with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_X, startScale))
                        with(ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_Y, startScale))
                    }
                    duration = shortAnimationDuration.toLong()
                    interpolator = DecelerateInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The alpha of `R.id.view` is restored, the overlay hidden and the
                            // main content shown again both on end and on cancel, so an
                            // interrupted reverse still leaves the screen as Back does.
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
                    start()
                }
            }

            // The main content is hidden while the expanded image is shown. `onBackPressed` or a
            // tap on the image restores it.
            constraintLayout.visibility = View.GONE
            rlImageExpaded.visibility = View.VISIBLE

        }
    }

    /**
     * While the overlay is visible, Back hides it and shows the content at once, with no reverse
     * animation; otherwise the activity's normal Back handling runs.
     */
    override fun onBackPressed() {
        if (rlImageExpaded.visibility == View.VISIBLE) {
            rlImageExpaded.visibility = View.INVISIBLE
            constraintLayout.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    fun getListRecommendationArea(){
        // A local captured by the coroutine: written inside the IO block and read in the Main
        // block after it. It stays null on timeout or on an exception.
        var response: Response<OtherRecommendationAreaResponse>? = null

        lifecycleScope.launch(Dispatchers.IO) { // launches coroutine on the IO dispatcher

            withContext(Dispatchers.Main){
            }
            // withTimeoutOrNull gives null on timeout without throwing, so the flow still reaches
            // the status check below.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) { // Timed out after 50s
                try {
                    response = api.loadListRecommendationArea()
                }catch (e: Exception){
                    Log.d(ContentValues.TAG, "catch getListRecommendationArea: " + e.message)
                }
            }
            withContext(Dispatchers.Main){
                val status = response?.body()?.status
                // When status is null, toString() of the null value yields "null", so a timeout or
                // failure takes the error branch.
                val statusCode = status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                // Only the status code "000" counts as success; any other value, including "null",
                // shows the error dialog.
                if(statusCode == "000"){
                    withContext(Dispatchers.Main){

                        // Selection saved in the "detailArea" preferences; when absent, "umum" and
                        // position "0" are used.
                        val sharedPreference = getSharedPreferences("detailArea", Context.MODE_PRIVATE)
                        val jenis = sharedPreference.getString("jenis", "umum")
                        val position = sharedPreference.getString("position", "0")

                        // "umum" and "trending" pick their own lists; any other jenis value falls
                        // through to mostVisited.
                        if(jenis == "umum"){

                            // position is a string parsed with toInt(). A non-numeric value throws
                            // NumberFormatException, and an index outside the list throws from
                            // get.
                            val data = response?.body()?.payload?.umum?.get(position!!.toInt())
                            // Images are only replaced when gambarLokasi is non-null;
                            // onGetDataGambar also ignores an empty list.
                            data?.gambarLokasi?.let { onGetDataGambar(it) }
                            txtTitle.text = data?.namaLokasi
                            txtAlamat.text = data?.alamatLokasi
                            txtTime.text = "${data?.jarakLokasi} km"
                            // API 24 (N) and later take the flags overload; older versions use the
                            // single-argument form. A null description renders as empty text.
                            txtDesc.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(data?.deskripsiLokasi ?: "", Html.FROM_HTML_MODE_COMPACT)
                            } else {
                                Html.fromHtml(data?.deskripsiLokasi ?: "")
                            }

                        }else if(jenis == "trending"){


                            val data = response?.body()?.payload?.trending?.get(position!!.toInt())
                            data?.gambarLokasi?.let { onGetDataGambar(it) }
                            txtTitle.text = data?.namaLokasi
                            txtAlamat.text = data?.alamatLokasi
                            txtTime.text = "${data?.jarakLokasi} km"
                            txtDesc.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(data?.deskripsiLokasi ?: "", Html.FROM_HTML_MODE_COMPACT)
                            } else {
                                Html.fromHtml(data?.deskripsiLokasi ?: "")
                            }

                        }else{

                            val data = response?.body()?.payload?.mostVisited?.get(position!!.toInt())
                            data?.gambarLokasi?.let { onGetDataGambar(it) }
                            txtTitle.text = data?.namaLokasi
                            txtAlamat.text = data?.alamatLokasi
                            txtTime.text = "${data?.jarakLokasi} km"
                            txtDesc.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(data?.deskripsiLokasi ?: "", Html.FROM_HTML_MODE_COMPACT)
                            } else {
                                Html.fromHtml(data?.deskripsiLokasi ?: "")
                            }

                        }

                    }
                }else{
                    withContext(Dispatchers.Main){
                        // Runs on the main thread, because AlertDialog must be shown from the UI
                        // thread.
                        dialogError("Failed to get getListRecommendationArea List. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Initial carousel URLs, shown until onGetDataGambar replaces the array; imageListener and the
     * click handler read it by page index.
     */
    var sampleImages: Array<String> = arrayOf(
        "https://cdn.pixabay.com/photo/2015/04/23/22/00/tree-736885_960_720.jpg",
        "https://raw.githubusercontent.com/sayyam/carouselview/master/sample/src/main/res/drawable/image_1.jpg",
        "https://raw.githubusercontent.com/sayyam/carouselview/master/sample/src/main/res/drawable/image_2.jpg"
    )

    /**
     * An empty list leaves sampleImages, the carousel and the adapter unchanged.
     */
    fun onGetDataGambar(data: List<GambarLokasiResponse>) {
        if (data.isNotEmpty()) {

            // Sized to the full list, so indexes match listGambar. Example: three images whose
            // second urlImg is null give [url1, "", url3] and a page count of 3.
            sampleImages = Array(data.size) { "" }
            dataGambar = data

            listGambar.clear()

            // Copies the elements, so the adapter's list does not change if the caller's list
            // changes later.
            listGambar.addAll(dataGambar as List<GambarLokasiResponse>)

            var i = 0
            for (gambar in listGambar) {
                if (gambar.urlImg != null) {
                    sampleImages[i] = gambar.urlImg!!
                }
                i++
            }

            // Must run after sampleImages is rebuilt, so the page count matches the new array
            // size.
            setCarouselView()
            // A new adapter is built on each call and replaces the previous one on the
            // RecyclerView.
            val listGambarLokasiAdapter = ListGambarLokasiAdapter(listGambar)

            findViewById<RecyclerView>(R.id.rvSlideHorizontal).adapter = listGambarLokasiAdapter

            // The registered callback does nothing, so tapping a thumbnail has no effect here.
            listGambarLokasiAdapter.setOnItemClickCallback(object :
                ListGambarLokasiAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: GambarLokasiResponse) {}
            })
        }
    }

    /**
     * CarouselView calls this for each page it shows, passing the page index into sampleImages.
     * The !! on imageView throws if it is null.
     */
    var imageListener: ImageListener = object : ImageListener {
        override fun setImageForPosition(position: Int, imageView: ImageView?) {
            Glide.with(applicationContext).load(sampleImages[position]).fitCenter().into(imageView!!)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * Repeats the setup from init so CarouselView picks up the replaced array's size and reloads
     * its pages.
     */
    fun setCarouselView() {
        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)
    }

    /**
     * Shows a "Success" alert with the given message; OK only dismisses it.
     */
    fun dialogSuccess(msg: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Success")
        dialogBuilder.setIcon(R.mipmap.ic_dip)
        dialogBuilder.setPositiveButton(
            "OK"
        ) { dialog, whichButton -> dialog.dismiss() }
        dialogBuilder.setMessage(msg)
        dialogBuilder.show()
    }

    /**
     * Shows a "Warning" alert with the given message; OK only dismisses it and no retry is made.
     */
    fun dialogError(msg: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Warning")
        dialogBuilder.setIcon(R.mipmap.ic_dip)
        dialogBuilder.setPositiveButton(
            "OK"
        ) { dialog, whichButton -> dialog.dismiss() }
        dialogBuilder.setMessage(msg)
        dialogBuilder.show()
    }
}
