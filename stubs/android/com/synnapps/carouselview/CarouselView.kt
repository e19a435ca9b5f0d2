// Stand-in for com.synnapps:carouselview (not served here): a horizontal pager of image pages.
// Each page is an ImageView filled through ImageListener.setImageForPosition; a tap on a page
// calls ImageClickListener.onClick with its position. Only the members the app calls.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

open class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * A bare pager, with no page indicator and no automatic sliding, both of which the library's
     * CarouselView has.
     */
    private val pager = ViewPager(context)
    private val adapter = PagesAdapter()
    private var imageListener: ImageListener? = null
    private var imageClickListener: ImageClickListener? = null

    /** The number of pages; setting it rebuilds the pages. */
    var pageCount: Int = 0
        set(value) {
            field = maxOf(0, value)
            adapter.notifyDataSetChanged()
        }

    init {
        pager.id = View.generateViewId()
        pager.adapter = adapter
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Sets the listener that fills each page's ImageView, and refills the pages shown. */
    fun setImageListener(listener: ImageListener?) {
        imageListener = listener
        adapter.notifyDataSetChanged()
    }

    /** Sets the listener told the position of a tapped page. */
    fun setImageClickListener(listener: ImageClickListener?) {
        imageClickListener = listener
    }

    private inner class PagesAdapter : PagerAdapter() {
        override fun getCount(): Int = pageCount

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setOnClickListener { imageClickListener?.onClick(position) }
            imageListener?.setImageForPosition(position, imageView)
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        // Pages are built anew after a change of count or listener.
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }
}
