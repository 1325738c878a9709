package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Stand-in for the image picker's image loader interface (com.lzy.imagepicker.loader.ImageLoader): the app supplies
 * it (PickerImageLoader) and the picker's grid uses it to show each local picture.
 */
public interface ImageLoader {

    /**
     * The library's interface also declares clearMemoryCache.
     */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
