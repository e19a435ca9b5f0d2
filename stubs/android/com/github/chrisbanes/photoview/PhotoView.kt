// Stand-in for com.github.chrisbanes:PhotoView (not served here): the app only uses it as an
// ImageView (findViewById, Glide's into, visibility) and calls no zoom API, so it is a plain
// AppCompatImageView usable from XML.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
