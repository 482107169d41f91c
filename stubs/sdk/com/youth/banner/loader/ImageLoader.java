// Stand-in for the image banner library's loader base class (com.youth.banner.loader.ImageLoader, 1.4.x).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Shows the image described by path (one item of the list given to Banner.setImages) in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
