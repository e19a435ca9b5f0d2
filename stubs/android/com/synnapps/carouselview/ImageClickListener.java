// Stand-in for com.synnapps:carouselview (not served here): the listener a CarouselView tells
// which page was tapped.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
