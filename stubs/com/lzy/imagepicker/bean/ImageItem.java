package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Stand-in for the image picker's picked-image item (com.lzy.imagepicker.bean.ImageItem): the picker hands back a list
 * of these in the result extra "extra_result_items".
 */
public class ImageItem implements Serializable {
    /** 图片的路径 */
    public String path;
}
