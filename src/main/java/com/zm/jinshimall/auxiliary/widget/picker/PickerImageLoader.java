/*
 * The picker calls displayImage with a file path and a cell size. Glide loads the file at that
 * size into the given view, tied to the activity's lifecycle.
 */
package com.zm.jinshimall.auxiliary.widget.picker;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Image loader for the image picker: shows a local picture with Glide, decoded at the cell size.
 */
public class PickerImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).override(width, height).into(imageView);
    }
}
