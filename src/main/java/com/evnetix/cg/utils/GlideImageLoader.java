package com.evnetix.cg.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The image picker's loader; shows local files through Universal Image Loader. */
public class GlideImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }

    @Override
    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** Shows a picked file; isLocal false takes path as a full URI. */
    public static void displayImage(Activity activity, String path, ImageView imageView, boolean isLocal) {
        ImageLoader.getInstance().displayImage(isLocal ? "file://" + path : path, imageView);
    }
}
