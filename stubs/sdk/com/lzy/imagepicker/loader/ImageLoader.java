// Stand-in for the lzy ImagePicker library's ImageLoader (not served by any registry): the app's image loader hook.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
