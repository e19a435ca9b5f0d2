// Stand-in for com.synnapps:carouselview (not served here): the listener a CarouselView asks
// to fill the ImageView of each page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
