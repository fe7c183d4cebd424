/*
 * Shows one image full-screen with pinch-zoom, loading it through Universal Image Loader from
 * either a web address or a local file path. A factory stores the address in the arguments bundle
 * under "url", and onCreate reads it back. onCreateView inflates the layout and wires the zoom
 * attacher and spinner, then onActivityCreated starts the load, so the views exist before the
 * address is used. Loader callbacks toggle the spinner, toast a message on failure and refresh the
 * attacher once the bitmap is in place. A tap on the photo either hands control to the pager host
 * or finishes the activity.
 */
package com.evnetix.cg.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.register.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CircleImageDetailFragment extends Fragment {
    private static final String TAG = CircleImageDetailFragment.class.getSimpleName();
    /**
     * Read from the "url" argument in onCreate. Any value not starting with "http" is treated as a
     * local file path.
     */
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    /**
     * Kept as a field so onLoadingComplete can call update() on the same attacher that was
     * attached to mImageView.
     */
    private PhotoViewAttacher mAttacher;
    /**
     * Static, so one value is shared by every instance. It is set only by the two-argument
     * factory, is not saved in the arguments, and is read here only by the log line in
     * onActivityCreated.
     */
    private static boolean whatIsUri;

    /**
     * Passes the address through setArguments rather than a field, so onCreate can read it again
     * when the fragment is re-created.
     */
    public static CircleImageDetailFragment newInstance(String imageUrl) {
        final CircleImageDetailFragment f = new CircleImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    public static CircleImageDetailFragment newInstance(String imageUrl, boolean isUri) {
        final CircleImageDetailFragment f = new CircleImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        // Written to the static field, so the most recent call of this overload wins for all
        // instances.
        whatIsUri = isUri;
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public CircleImageDetailFragment() {
    }

    /**
     * Populate image using a url from extras, use the convenience factory method
     * {@link CircleImageDetailFragment#newInstance(String)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mImageUrl becomes null. onActivityCreated calls startsWith on it, so
        // callers must create the fragment through a factory.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    /**
     * Inflate the layout containing a {@link ImageView} and {@link ProgressBar}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.c_image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        // The attacher adds zoom and pan gestures to the ImageView. It must be created after
        // findViewById so it wraps the inflated view.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Inside ImagePagerActivity a tap calls resultImages() on the host. In any other
                // host the tap simply finishes the activity.
                if (getActivity() instanceof ImagePagerActivity) {
                    ((ImagePagerActivity) getActivity()).resultImages();
                } else {
                    getActivity().finish();
                }
            }
        });
        // The spinner is shown and hidden only by the loader callbacks below.
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "请求地址:" + mImageUrl + "是URI吗？" + whatIsUri);

        if (mImageUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // Maps each of the five listed failure types to its own short user message. A
                    // type outside those cases leaves message null.
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            break;
                    }
                    // The toast is shown first, then the spinner is hidden, so a failed load never
                    // leaves the spinner running.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    // Makes the attacher recompute its scaling for the newly loaded bitmap, so
                    // zoom limits follow the real image size.
                    mAttacher.update();
                }
            });
        } else {
            // Local-file branch. Its callbacks behave the same as the network branch above, and
            // only the requested address differs.
            ImageLoader.getInstance().displayImage("file://" + mImageUrl, mImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            break;
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    mAttacher.update();
                }
            });
        }

    }
}
