/*
 * Shows the details of one facility: its name, address, HTML description and a set of images.
 * `init` binds the views, reads the facility id from the "facilitiesOthers" preferences and starts
 * `getLoadDetailFacilities`. That call posts `{"id": id}` on the IO dispatcher and fills the text
 * views on the main thread. When the payload has images, `onGetDataGambar` replaces `sampleImages`
 * and refreshes both the carousel and the horizontal list. Tapping a carousel page loads that
 * image into a `PhotoView` overlay and zooms it out to the root view's bounds; tapping the overlay
 * shrinks it back, and `currentAnimator` tracks whichever zoom is running.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.facilities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ContentValues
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

class DetailFacilitiesActivity : AppCompatActivity() {

    /**
     * Only `getLoadDetailFacilities` uses this service.
     */
    private val api: ApiService = ApiFactory.apiService
    private lateinit var txtTitle: TextView
    private lateinit var txtAlamat: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtDesc: TextView
    var carouselView: CarouselView? = null
    private lateinit var rlImageExpaded: RelativeLayout
    private lateinit var constraintLayout: ConstraintLayout

    /**
     * Backs the horizontal RecyclerView adapter; `onGetDataGambar` clears and refills it on each
     * non-empty image list.
     */
    private val listGambar = ArrayList<GambarLokasiResponse>()
    private var dataGambar: List<GambarLokasiResponse>? = null

    var imageArray = ArrayList<String>()

    /**
     * The zoom-in or zoom-out set that is running, or null; a close tap cancels it so two sets
     * never drive the same properties at once.
     */
    private var currentAnimator: Animator? = null
    /**
     * Used as the duration in milliseconds of both the zoom-in and zoom-out sets.
     */
    private var shortAnimationDuration: Int = 0

    /**
     * Image URLs indexed by carousel position, read by both `imageListener` and the click handler.
     * The carousel shows these three fixed URLs until `onGetDataGambar` replaces the array, so
     * `pageCount` must be reset whenever it changes.
     */
    var sampleImages: Array<String> = arrayOf(
        "https://cdn.pixabay.com/photo/2015/04/23/22/00/tree-736885_960_720.jpg",
        "https://raw.githubusercontent.com/sayyam/carouselview/master/sample/src/main/res/drawable/image_1.jpg",
        "https://raw.githubusercontent.com/sayyam/carouselview/master/sample/src/main/res/drawable/image_2.jpg")

    var imageListener: ImageListener = object : ImageListener {

        // Called by `CarouselView` for each page; `position` must be below `sampleImages.size`,
        // which `pageCount` guarantees.
        override fun setImageForPosition(position: Int, imageView: ImageView) {

            // Loading through the application context ties the Glide request to the application
            // lifecycle rather than to this activity.
            Glide.with(this@DetailFacilitiesActivity.applicationContext).load(sampleImages[position]).fitCenter().into(imageView)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_facilities)
        init()
    }

    fun init(){
        // `super@DetailFacilitiesActivity` skips the overridden `onBackPressed`, so this button
        // always leaves the screen, even while the overlay is open.
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                super@DetailFacilitiesActivity.onBackPressed()
            }

        })

        txtTitle = findViewById(R.id.txtTitle)
        txtAlamat = findViewById(R.id.txtAlamat)
        txtTime = findViewById(R.id.txtTime)
        txtDesc = findViewById(R.id.txtDesc)
        carouselView = findViewById(R.id.carouselView)
        constraintLayout = findViewById(R.id.constraintLayout)

        rlImageExpaded = findViewById(R.id.rlImageExpaded)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvSlideHorizontal).setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.rvSlideHorizontal).layoutManager = layoutManager


        val prefs = this.getSharedPreferences("facilitiesOthers", MODE_PRIVATE)
        // Falls back to id "1" when no id has been stored.
        val id = prefs.getString("id", "1").toString()
        // The request only launches here. Its response arrives later on the main thread, so the
        // carousel set up below first shows the fixed URLs.
        getLoadDetailFacilities(id)

        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)

        carouselView!!.setImageClickListener(object : ImageClickListener {

            override fun onClick(position: Int) {
                // After a response this is a server URL, or "" where that image had no `urlImg`.
                val element: String  = sampleImages[position]
                Log.e("TAG", " ELEMT : " + element)

                val expandedImage = findViewById<PhotoView>(R.id.expanded_image)

                Glide.with(this@DetailFacilitiesActivity).load(element).fitCenter().into(expandedImage)

                val startBoundsInt = Rect()
                val finalBoundsInt = Rect()
                val globalOffset = Point()

                // The final bounds are the root view's visible rectangle in window coordinates.
                // Subtracting `globalOffset` makes both rectangles relative to the root view, the
                // same space as `View.X`/`View.Y`.
                findViewById<View>(R.id.rlRoot)
                    .getGlobalVisibleRect(finalBoundsInt, globalOffset)
                startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
                finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)

                val startBounds = RectF(startBoundsInt)
                val finalBounds = RectF(finalBoundsInt)

                // Widen the start bounds to the final aspect ratio so the zoom does not stretch
                val startScale: Float
                // Example: final 1080x1920 (ratio 0.5625) against start 400x300 (ratio 1.33) takes
                // the else branch. `startScale` = 400/1080 ≈ 0.370 and `startHeight` ≈ 711, so
                // `deltaHeight` ≈ 205.5. `toInt` truncates this to 205, moving top up and bottom
                // down by 205.
                if ((finalBounds.width() / finalBounds.height() > startBounds.width() / startBounds.height())) {
                    startScale = startBounds.height() / finalBounds.height()
                    val startWidth: Float = startScale * finalBounds.width()
                    val deltaWidth: Float = (startWidth - startBounds.width()) / 2
                    startBounds.left -= deltaWidth.toInt()
                    startBounds.right += deltaWidth.toInt()
                } else {
                    startScale = startBounds.width() / finalBounds.width()
                    val startHeight: Float = startScale * finalBounds.height()
                    val deltaHeight: Float = (startHeight - startBounds.height()) / 2
                    startBounds.top -= deltaHeight.toInt()
                    startBounds.bottom += deltaHeight.toInt()
                }

                rlImageExpaded.visibility = View.VISIBLE
                expandedImage.visibility = View.VISIBLE

                // With the pivot at the top-left corner, scaling leaves the view's corner at the
                // animated X/Y. A centred pivot would shift the scaled overlay away from
                // `startBounds.left`/`top`.
                rlImageExpaded.pivotX = 0f
                rlImageExpaded.pivotY = 0f

                // All four animators run together: position moves from the start corner to the
                // final corner while scale grows from `startScale` to 1.
                val set = AnimatorSet()
                set
                    .play(
                        ObjectAnimator.ofFloat(
                            rlImageExpaded,
                            View.X, startBounds.left,
                            finalBounds.left
                        )
                    )
                    .with(
                        ObjectAnimator.ofFloat(
                            rlImageExpaded,
                            View.Y, startBounds.top,
                            finalBounds.top
                        )
                    )
                    .with(
                        ObjectAnimator.ofFloat(
                            rlImageExpaded,
                            View.SCALE_X, startScale, 1f
                        )
                    )
                    .with(
                        ObjectAnimator.ofFloat(
                            rlImageExpaded,
                            View.SCALE_Y, startScale, 1f
                        )
                    )

                set.duration = shortAnimationDuration.toLong()
                set.interpolator = DecelerateInterpolator()
                // Clearing `currentAnimator` on end and on cancel keeps a later close tap from
                // cancelling a set that has already finished.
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

                // Each opened image replaces this listener, so the close animation uses the bounds
                // and scale computed for the latest open.
                rlImageExpaded.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        currentAnimator?.cancel()

                        val setExit = AnimatorSet()

                        // Each single-value `ofFloat` animates from the view's current value, so
                        // closing works from wherever the zoom-in had reached when it was
                        // cancelled.
                        setExit.play(ObjectAnimator.ofFloat(rlImageExpaded, View.X, startBounds.left)).with(
                            ObjectAnimator.ofFloat(rlImageExpaded, View.Y, startBounds.top)).with(
                                ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_X, startScale)).with(
                                    ObjectAnimator.ofFloat(rlImageExpaded, View.SCALE_Y, startScale))
                        setExit.duration = shortAnimationDuration.toLong()
                        setExit.interpolator = DecelerateInterpolator()
                        setExit.addListener(object : AnimatorListenerAdapter() {

                            // Once the image has shrunk back, the overlay is hidden and the content
                            // shown again, as Back does.
                            override fun onAnimationEnd(animation: Animator) {
                                findViewById<RelativeLayout>(R.id.view).alpha = 1f
                                rlImageExpaded.visibility = View.INVISIBLE
                                constraintLayout.visibility = View.VISIBLE
                                currentAnimator = null
                            }
                            // Cancel does the same work as end, so a cancelled shrink still
                            // restores the normal layout; the steps can run twice without harm.
                            override fun onAnimationCancel(animation: Animator) {
                                findViewById<RelativeLayout>(R.id.view).alpha = 1f
                                rlImageExpaded.visibility = View.INVISIBLE
                                constraintLayout.visibility = View.VISIBLE
                                currentAnimator = null
                            }
                        })
                        setExit.start()
                        currentAnimator = setExit
                    }
                })
                // The normal content is hidden while the expanded image is shown. onBackPressed or a
                // tap on the image brings it back.
                constraintLayout.visibility = View.GONE
                rlImageExpaded.visibility = View.VISIBLE
            }
        })
    }

    /**
     * While the overlay is visible, Back hides it at once with no shrink animation and keeps the
     * activity open; otherwise it leaves as usual.
     */
    override fun onBackPressed() {
        if (rlImageExpaded.visibility == View.VISIBLE){
            rlImageExpaded.visibility = View.INVISIBLE
            constraintLayout.visibility = View.VISIBLE
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Runs the request under `Constants.REQUEST_TIMEOUT` on IO, then switches to the main thread
     * to update views or show an error dialog.
     */
    fun getLoadDetailFacilities(id: String){
        val rows = JSONObject()
        rows.put("id", id)

        val finalResult = rows.toString()
        val requestBody = finalResult.toRequestBody("application/json".toMediaTypeOrNull())

        // Shared between the IO block and the main-thread block. It stays null when the call
        // throws or times out.
        var result: Response<*>?  = null

        lifecycleScope.launch(Dispatchers.IO)
        {
            withContext(Dispatchers.Main)
            {

            }
            // On timeout `withTimeoutOrNull` cancels the block and returns null, leaving `result`
            // unset.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT)
            {
                try {
                    result = api.loadDetailFacilities(requestBody)
                } catch (t: Exception) {
                    Log.d(
                        ContentValues.TAG,
                        "catch getLoadDetailFacilities: ${t.message}" ) }
            }
            withContext(Dispatchers.Main)
            {
                // With a null result, body or status, `toString` on null yields "null", which then
                // fails the check below.
                val code: String =  (result?.body() as OtherResponse?)?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : " + code )

                // Only a status code of exactly "000" is treated as success; every other value,
                // "null" included, shows the error dialog.
                if(code.contentEquals("000"))
                {
                    withContext(Dispatchers.Main) {
                        val facility = (result?.body() as OtherResponse?)?.payload
                        // Images are loaded only when gbrFasilitas is present. Text fields are set
                        // either way and may become null; a missing description shows as empty.
                        facility?.gbrFasilitas.let {
                            if (it != null) {
                                onGetDataGambar(it)
                            }
                        }
                        txtTitle.text =  facility?.namaFasilitas
                        txtAlamat.text =  facility?.alamatFasilitas
                        val html = (facility?.deskripsiFasilitas) ?: ""

                        // `FROM_HTML_MODE_COMPACT` needs API 24 (N); older devices use the
                        // one-argument `fromHtml`.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txtDesc.text = Html.fromHtml(
                                html,
                                Html.FROM_HTML_MODE_COMPACT
                            )
                        } else {
                            txtDesc.text = Html.fromHtml(html)
                        }
                    }
                }
                else
                {
                    withContext(Dispatchers.Main)
                    {
                        dialogError("Failed to get getLoadDetailFacilities List. Please try again")
                    }
                }
            }
        }
    }

    /**
     * An empty list changes nothing, so the carousel and list keep what they showed before.
     */
    fun onGetDataGambar(data: List<GambarLokasiResponse>){
        if (data.isNotEmpty()){
            dataGambar = data
            listGambar.clear()
            // Entries start as "" and are overwritten only for non-null `urlImg`. This keeps
            // carousel positions aligned with `listGambar` indices.
            var arrImage = Array(data.size) { "" }
            var i = 0


            dataGambar?.let {
                listGambar.addAll(it)
            }

            // `i` counts every item, including those without a URL, so each URL lands at its
            // item's index.
            for (response : GambarLokasiResponse in listGambar){
                val item = response.urlImg

                if (item != null) {
                    arrImage[i] = item
                }
                i++
            }

            // Both `imageListener` and the zoom click handler read this array, so both switch to
            // the server images.
            sampleImages = arrImage

            // `pageCount` must be updated to the new array size, or the carousel could request
            // positions past its end.
            setCarouselView()

            // A new adapter over `listGambar` is built on each call and replaces any previous one.
            val listGambarLokasiAdapter = ListGambarLokasiAdapter(listGambar)
            val rv = findViewById<RecyclerView>(R.id.rvSlideHorizontal)
            rv.adapter = listGambarLokasiAdapter


            listGambarLokasiAdapter.setOnItemClickCallback(object :
                ListGambarLokasiAdapter.OnItemClickCallback {

                override fun onItemClicked(data: GambarLokasiResponse) {
                }
            })
        }
    }

    /**
     * Reapplying the listener together with the new `pageCount` makes the carousel reload its
     * pages from the replaced `sampleImages`.
     */
    fun setCarouselView(){
        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)
    }

    /**
     * Shows a "Success" dialog with the given message and an OK button that only dismisses it.
     */
    fun dialogSuccess(msg: String){
        val alertDialog = AlertDialog.Builder(this)

        alertDialog.setTitle("Success")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    /**
     * Shows a "Warning" dialog with the given message; `getLoadDetailFacilities` uses it when the
     * status code is not "000".
     */
    fun dialogError(msg: String){
        val alertDialog = AlertDialog.Builder(this)

        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }
}
