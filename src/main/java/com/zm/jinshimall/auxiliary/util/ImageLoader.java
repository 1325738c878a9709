/*
 * These are static Glide helpers for a circular avatar, a disk-cached image with a placeholder,
 * PNG encoding of a Bitmap to bytes, and a load that resizes the ImageView's height to the image's
 * aspect ratio.
 */
package com.zm.jinshimall.auxiliary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;

import java.io.ByteArrayOutputStream;

public class ImageLoader {

    /**
     * 加载圆形头像
     */
    public static void loadCircleAvatar(String url, final ImageView imageView, Integer placeholderId) {
        // A null or empty url shows the fixed default icon and starts no Glide request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.user_icon_write);
        } else {
            // asBitmap makes the target receive a Bitmap. It is centre-cropped first, so the
            // circle cut from it shows the middle of the image.
            Glide.with(imageView.getContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            // setCircular rounds the corners by half the shorter side, which draws
                            // the bitmap as a circle. Overriding setResource replaces the target's
                            // plain bitmap display.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                                    imageView.getContext().getResources(), bitmap);
                            drawable.setCircular(true);
                            imageView.setImageDrawable(drawable);
                        }
                    });
        }
    }

    /**
     * 加载图片，可缓存
     */
    public static void loadImage(String url, ImageView imageView, Integer placeholderId) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        // The same drawable id serves both as the placeholder while loading and as the error
        // image, falling back to the default icon when null.
        if (placeholderId == null) {
            placeholderId = R.mipmap.user_icon_write;
        }
        Glide.with(imageView.getContext())
                .load(url)
                .centerCrop()
                .placeholder(placeholderId.intValue())
                .error(placeholderId.intValue())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }


    /**
     * PNG is lossless, so the quality value 100 has no effect on the output. If recycle is true,
     * the caller must not use the bitmap after this returns.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // Recycling is safe at this point because the compressed bytes are already in the stream.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, and the catch only satisfies the checked
        // exception close declares.
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public static void loadFitWidth(Context context, String photoUrl, final ImageView fitWidth) {
        // SOURCE caches only the original download, since the displayed size depends on the view's
        // width.
        Glide.with(context).load(photoUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>(){

                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, so its default error
                        // behaviour applies.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (null != fitWidth) {
                            // FIT_XY stretches the drawable to fill the box exactly, so the
                            // computed height decides the displayed aspect.
                            if (fitWidth.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                fitWidth.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            ViewGroup.LayoutParams layoutParams = fitWidth.getLayoutParams();
                            // Height is the content width divided by the intrinsic width, times
                            // the intrinsic height, plus vertical padding. For example, a width of
                            // 1080 with no padding and a 750x500 image gives 1080/750*500 = 720.
                            // The view must already be laid out, because a width of 0 leaves only
                            // the padding.
                            layoutParams.height =
                                    Math.round((float) (fitWidth.getWidth() -
                                            fitWidth.getPaddingLeft() -
                                            fitWidth.getPaddingRight()) /
                                            resource.getIntrinsicWidth() *
                                            resource.getIntrinsicHeight()) +
                                            fitWidth.getPaddingTop() +
                                            fitWidth.getPaddingBottom();
                            fitWidth.setLayoutParams(layoutParams);
                        }
                        // Returning false lets Glide still set the drawable into fitWidth after
                        // the resize.
                        return false;
                    }
                }).into(fitWidth);
    }
}
