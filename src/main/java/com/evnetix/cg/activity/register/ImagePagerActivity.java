/*
 * Shows a swipeable full-screen gallery of images whose addresses arrive in the launching intent,
 * starts at a given index, and lets the user save the visible image to external storage. onCreate
 * builds a HackyViewPager fed by an inner FragmentStatePagerAdapter that makes one detail fragment
 * per address. A page listener keeps pagerPosition and the "n of total" indicator in step with the
 * visible page. The save button loads the image at pagerPosition through Universal Image Loader
 * and hands the bitmap to saveFile, which writes a JPEG and asks the media scanner to index it.
 */
package com.evnetix.cg.activity.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetix.cg.R;
import com.evnetix.cg.bean.PhotosBean;
import com.evnetix.cg.fragment.CircleImageDetailFragment;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.TimeUtils;
import com.evnetix.cg.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 网络图片预览页面
 */
public class ImagePagerActivity extends AppCompatActivity {
    /**
     * Intent extra keys: a string list of image addresses, and the starting page index, which
     * defaults to 0.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    /**
     * Bundle key that keeps the visible page across activity recreation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager mPager;
    /**
     * Index of the page on screen; the save button reads it, so onPageSelected must keep it
     * current.
     */
    private int pagerPosition;
    private TextView indicator;
    private ArrayList<String> urls;
    private ImagePagerAdapter mAdapter;
    private boolean whatIsUri;//是否是uri为true，否为文件
    private TextView tv_save;// 保存

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_image_detail_pager);
        //当前下标
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // Passed unchanged to every detail fragment for each address; if the extra is absent it is
        // false.
        whatIsUri = getIntent().getBooleanExtra("whatIsUri", false);
        //只有url,所以取出string
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        mPager=(HackyViewPager)findViewById(R.id.vp_circle_show_image);

        // In a fresh instance mAdapter is still null here, so the adapter is created and attached
        // to the pager.
        if (mAdapter == null) {
            mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
            mPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        //返回
        indicator = (TextView)findViewById(R.id.tv_show_count);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        tv_save= (TextView) findViewById(R.id.tv_save);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultImages();
            }
        });
        //保存一张图片
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is fetched again by address rather than taken from the fragment's
                // view. Only a completed load saves; failed and cancelled loads do nothing.
                ImageLoader.getInstance().loadImage(urls.get(pagerPosition),new ImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try {
                            // The file name is the value of TimeUtils.getCurrentTimeInLong()
                            // followed by ".jpg". An IOException is only printed.
                            saveFile(bitmap,TimeUtils.getCurrentTimeInLong()+".jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });

            }
        });

        // The indicator starts at page 1 of the adapter count. A nonzero start page is shown once
        // setCurrentItem below triggers onPageSelected.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition=position;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A position saved during recreation takes precedence over the index from the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        // This runs after the listener is registered, so onPageSelected can update pagerPosition
        // and the indicator for the starting page.
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the page the pager actually shows, which onCreate reads back.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPager = null;
    }




    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        private FragmentManager fm;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fm = fm;
            this.fileList = fileList;
        }

        @Override
        public int getCount() {

            // A missing address list gives an empty pager instead of a NullPointerException.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for each requested position. FragmentStatePagerAdapter keeps
            // only nearby pages alive and calls this again for pages it has dropped.
            return CircleImageDetailFragment.newInstance(fileList.get(position),whatIsUri);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class drops the fragment, it is also removed in a separate
            // transaction that is committed at once.
            super.destroyItem(container, position, object);
            Fragment fragment = (Fragment) object;
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }
    }

    @Override
    public void onBackPressed() {
        resultImages();
    }
    private ArrayList<PhotosBean> photobeans;
    /**
     * Finishes with RESULT_OK and puts photobeans in the result under the key "object". Both the
     * back icon and the system back key come here.
     */
    public void resultImages() {
        Intent data = new Intent();
        data.putExtra("object", photobeans);
        setResult(RESULT_OK, data);
        finish();
    }

    /*
    * -----------------------------------保存图片------------------------------------
    * */
    //保存文件
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        // 兼容6.0权限申请问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When write access is not granted, both storage permissions are requested together
            // under request code 8.
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //检查是否有存储的权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //没有打开权限的请求
                ActivityCompat.requestPermissions(this, mPermissionList, 8);
            }
        }
        try {
            // The target is a download folder under the root of external storage, and the file
            // takes the given name inside it.
            String dirPath = Environment.getExternalStorageDirectory() + "/download/";
            File myCaptureFile = new File(dirPath + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // Encodes at JPEG quality 100, the highest setting, then flushes and closes the stream
            // before the file is scanned.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            //媒体库刷新
             MediaScannerConnection.scanFile(this,
                    new String[]{myCaptureFile.getAbsolutePath()}, new String[]{"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String str, Uri uri) {
                        }
                    });
            //发出广播
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scannerIntent.setData(Uri.fromFile(myCaptureFile));
            this.sendBroadcast(scannerIntent);
            // The full path is logged and shown in a toast. A failure anywhere in the write is
            // printed, and the user sees no message.
            MLog.e("保存一张照片:"+myCaptureFile.getAbsolutePath());
            Toast.makeText(this, "保存一张照片:"+myCaptureFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
