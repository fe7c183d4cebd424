/*
 * Application subclass that, when the process starts, loads the saved session values and a device
 * identifier from shared preferences into public fields. It then sets up xUtils, the database
 * helper, JPush, the image loader, the shared ImagePicker and Umeng. Other code reads the session
 * fields from this instance, can call checkNetworkInfo before network work, and can call the
 * static getSSLContext. getSSLContext builds a TLS context that trusts the certificate held in
 * sslStr. sslStr has to be set before that call, or getSSLContext returns null.
 */
package com.evnetix.cg;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evnetix.cg.utils.GlideImageLoader;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.utils.XDbUtils;
import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.commonsdk.UMConfigure;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.x;

public class AppCg extends Application {
    /**
     * X.509 certificate text that getSSLContext turns into its only trusted certificate; while
     * null or empty, getSSLContext returns null.
     */
    public static String sslStr;
    /**
     * Session values copied from the UserShared preference file in onCreate; deviceId holds the
     * stored random UUID string.
     */
    public String siteId, partnerId, token, userId, grantId, deviceId;
    ImagePicker imagePicker;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is initialized first, and its debug output is switched off.
        x.Ext.init(this);
        x.Ext.setDebug(false);

        userId = SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.USER_ID, "");
        token = SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.USER_TOKEN, "");
        partnerId = SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.PARTNER_ID, "");
        siteId = SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.SITE_ID, "");
        grantId = SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.grantId, "");
        // An empty result means no UUID has been saved yet.
        String duuid = SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.FILE_UUID, "");
        // 首次启动时生成并保存设备标识
        if (TextUtils.isEmpty(duuid)) {
            UUID uuid = UUID.randomUUID();
            SharedUtil.writeStringMethod(this, UserShared.FILE_NAME, UserShared.FILE_UUID, uuid.toString());
        }
        // Read back after the possible write, so deviceId is the stored UUID whether it was made
        // just now or on an earlier launch.
        deviceId = SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.FILE_UUID, "");

        XDbUtils.init(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        initImageload();
        // Umeng starts for the phone device type with a null push secret.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
    }


    /**
     * Creates the disk cache folder, builds default display options and the loader configuration,
     * and initializes the ImageLoader singleton before configuring ImagePicker.
     */
    private void initImageload() {
        // Folder under external storage; mkdirs also creates any missing parent folders.
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/dph/image");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_image) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.load_image)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024)// 可用于缓存图片的磁盘大小。
                .discCacheFileCount(100)// 缓存一百张图片
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
        // Switches off the library's debug and general log output through its static L logger.
        L.writeDebugLogs(false);
        L.writeLogs(false);


        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        // Multi-select of up to 9 images with a camera button and no cropping.
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素

    }

    /**
     * Returns the singleton configured in initImageload.
     */
    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }


    /**
     * True when the mobile or Wi-Fi network is connected or connecting. When there is no mobile
     * network info, only the Wi-Fi state decides. Example: mobile DISCONNECTED and Wi-Fi
     * CONNECTING gives true.
     */
    public boolean checkNetworkInfo() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobileInfo == null) {
            State wifi = wifiInfo.getState();
            return wifi == State.CONNECTED || wifi == State.CONNECTING;
        } else {

            State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            return mobile == State.CONNECTED || mobile == State.CONNECTING
                    || wifi == State.CONNECTED || wifi == State.CONNECTING;
        }

    }

    /**
     * Parses sslStr as an X.509 certificate and stores it under the alias "trust" in a new, empty
     * key store. That store then seeds the default trust manager factory. An empty sslStr, or any
     * exception (printed), gives null.
     */
    public static SSLContext getSSLContext() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream is;
            if (TextUtils.isEmpty(sslStr)) {
                return null;
            } else {
                is = new ByteArrayInputStream(sslStr.getBytes("UTF-8"));
            }

            Certificate cert;
            try {
                cert = cf.generateCertificate(is);
                MLog.e("证书信息" + cert.getPublicKey().toString());
            } finally {
                // Closed in finally so the stream is released even when parsing throws.
                is.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty store, which has to be done before an entry can be
            // set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", cert);

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // With null key managers, no client certificate is offered; only the trust managers
            // built above are used.
            context.init(null, tmf.getTrustManagers(), new SecureRandom());
            return context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Short toast using this Application as the context.
     */
    public void toast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
}
