// Stand-in for the CarouselView library (com.synnapps.carouselview is not served by the package registries here);
// fills the image of one page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
