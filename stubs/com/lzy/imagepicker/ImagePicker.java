package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Stand-in for the image picker's settings singleton (com.lzy.imagepicker.ImagePicker), with the members the app calls:
 * getInstance, setImageLoader and three obfuscated switches a/b/c. What the switches mean is not known from the app
 * (multi-select, crop and camera are the picker's usual ones); the app sets them all the same way, and this stand-in's
 * grid (ui.ImageGridActivity) always picks one picture, without camera or crop, so it accepts them and does nothing.
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    /**
     * The library's singleton also keeps the selected images and the pick limit; this one keeps
     * only the loader.
     */
    private ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }
}
