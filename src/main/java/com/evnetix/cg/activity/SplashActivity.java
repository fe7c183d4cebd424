/*
 * Shows the splash screen and decides where the app goes next, in a fixed chain of network calls.
 * On Android 6.0 and later it first asks for storage permissions. It then fetches a certificate
 * string into AppCg.sslStr, and after that calls judgeIntent to compare the server's version with
 * the installed one. A newer version leads to a forced or optional update dialog and to
 * goDownLoad, which saves the APK to the public Downloads folder and opens the installer only if
 * its signatures match this app. Otherwise enterVersionOs routes by the launch extras or the
 * stored token to login, the seller home or the main home, with the login helpers writing the same
 * user fields into app and SharedUtil preferences.
 */
package com.evnetix.cg.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.evnetix.cg.AppCg;
import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.bean.LoginBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.bean.UpdateBean;
import com.evnetix.cg.utils.DesUtils;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.PackageUtils;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.SizeConverter;
import com.evnetix.cg.utils.TimeUtils;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.z_sell.SellMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends BaseActivity {

    /** 进入主页面 */
    boolean isGoMain = true;
    /**
     * Holds the splash image; it also serves as the view whose postDelayed runs the delayed
     * routing in enterVersionOs.
     */
    ImageView iv_bg;
    /**
     * Created in goDownLoad and updated from that download's callbacks; it cannot be cancelled, so
     * it stays on screen unless the installer or another screen replaces it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plash);
        x.view().inject(this);
        /**在安卓6.0及以上运行时申请app需要的权限*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three permissions are requested together, but the check below looks only at
            // write access, so nothing is requested when that one is already granted. Request code
            // 8 has no result handler here, and the certificate request below starts right away
            // without waiting for the user's answer.
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,
            };
            
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SplashActivity.this, permissions, 8);
            }
        }
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        // The current time in milliseconds is added as a query value, so each launch asks for a
        // distinct URL and a cached response cannot be reused.
        RequestParams params = new RequestParams(AppConfig.PATH_CERT + "?time="+System.currentTimeMillis());
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String sslStr) {
                MLog.e("证书数据"+sslStr.toString());
                // The raw response body is stored as is in the AppCg field, and only after that
                // does the version check start, so sslStr is set by the time judgeIntent runs on
                // this path.
                AppCg.sslStr=sslStr;
                judgeIntent();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed certificate download does not block startup: sslStr keeps whatever
                // value it already had, and the version check still runs.
                judgeIntent();
            }

            // Neither cancel nor finish moves on to judgeIntent, so a cancelled request leaves the
            // splash screen showing.
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 检查版本进入系统
     */
    private void enterVersionOs() {
        // The extras are checked in order: "partenerId" (the key must be spelled this way by the
        // sender) wins over "login_data", and only when both are empty does the stored token
        // decide.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras!=null&&!TextUtils.isEmpty(extras.getString("partenerId"))) {
                loginByPartnerId(extras.getString("partenerId"));
            }else if (extras!=null&&!TextUtils.isEmpty(extras.getString("login_data"))){
                loginWithData(extras.getString("login_data"));
            }else {
                // Waits 2500 ms so the splash stays visible, then routes: no token goes to login,
                // and a token goes to the seller home when the saved role equals "b1-boss-seller",
                // otherwise to CMainActivity. The default "" means a missing role goes to
                // CMainActivity.
                iv_bg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(app.token)) {
                            startActivity(new Intent(mActivity, LoginNewActivity.class));
                        }else {
                            if (SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME,
                                    UserShared.USER_ROLE, "").equals("b1-boss-seller")) {
                                startActivity(new Intent(mActivity, SellMainActivity.class));
                            }else {
                                startActivity(new Intent(mActivity, CMainActivity.class));
                            }
                        }
                        // Finishing the splash keeps Back from returning to it from the next
                        // screen.
                        finish();
                    }
                }, 2500);
            }
        }catch (Exception e){
            // An exception thrown while reading the extras, or from either login helper before it
            // navigates, lands here and falls back to the same delayed token and role routing as
            // the plain launch.
            MLog.e("没有检查到bundle");
            e.printStackTrace();
            iv_bg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(app.token)) {
                        startActivity(new Intent(mActivity, LoginNewActivity.class));
                    }else {
                       if (SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME,
                                UserShared.USER_ROLE, "").equals("b1-boss-seller")) {
                            startActivity(new Intent(mActivity, SellMainActivity.class));
                        }else {
                            startActivity(new Intent(mActivity, CMainActivity.class));
                        }
                    }
                    finish();
                }
            }, 2500);
        }
    }

    /**
     * Expects a JSON object whose "data" field holds LoginBean JSON in plain text, unlike the
     * decrypted payload in loginByPartnerId. It copies the user fields into app and the
     * preferences, then routes by role at once, with no splash delay.
     */
    private void loginWithData(String loginData) {
        LoginBean data = null;
       try {
           JSONObject jsonObject = new JSONObject(loginData);
            // optString returns "" for a missing "data" key, and that empty string is what gets
            // handed to JsonUtils.parseJson.
            data = JsonUtils.parseJson(jsonObject.optString("data"), LoginBean.class);
        } catch (JSONException e) {
           e.printStackTrace();
       }
        app.token=data.token;
        app.partnerId=data.partnerId;
        app.siteId=data.siteId;
        app.userId=data.userId;
        app.grantId=data.grantId;

        // Each field is written under a UserShared key in one preferences file; "kefu" and "400"
        // are used as key strings exactly as they stand.
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME,
                UserShared.USER_ID, data.userId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.grantId,
                data.grantId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME,
                UserShared.PARTNER_ID, data.partnerId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_TOKEN,
                data.token);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_NAME,
                data.name);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME,
                UserShared.USER_PHONE, data.contactMobile);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_AVATAR,
                data.image);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ROLE,
                data.role);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.SITE_ID,
                data.siteId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "kefu",
                data.financeTel);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "400",
                data.fzzTel);
        // Uses the same role test as the delayed routing in enterVersionOs, so a seller reaches
        // SellMainActivity by either path.
        if (data.role.equals("b1-boss-seller")) {
            startActivity(new Intent(mActivity,SellMainActivity.class));
        }else{
            startActivity(new Intent(mActivity,CMainActivity.class));
        }
        finish();
    }

    /**
     * 判断是否进行跳转
     */
    private void judgeIntent() {
        // POSTs appClientsType=purchase to the version endpoint; the reply decides between an
        // update dialog and entering the app through enterVersionOs.
        RequestParams params = new RequestParams(AppConfig.PATH_VERSION);
        params.addBodyParameter("appClientsType","purchase");
        x.http().post(params, new org.xutils.common.Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdateBean updateBean = JsonUtils.parseJson(result, UpdateBean.class);
                // The reply wraps the real version record in its own data field of the same
                // UpdateBean type.
                final UpdateBean finalUpdateBean = updateBean.data;
                // The server's versionCode is compared with the installed one: for example, server
                // 12 against installed 11 shows a dialog, while 11 against 11 goes straight to
                // enterVersionOs.
                if (finalUpdateBean.versionCode > PackageUtils.getAppVersionCode(mActivity)) {
                    // With forceUpdate equal to 1 the dialog cannot be cancelled and has only the
                    // update button, so on this path the app is never entered and the only way
                    // forward is the download.
                    if (finalUpdateBean.forceUpdate == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("强制更新:最新时间 (" + TimeUtils.getTime(finalUpdateBean.updateTime) + ")");
                        builder.setMessage("本次版本:" + finalUpdateBean.versionCode
                                + "\n文件大小:" + SizeConverter.BTrim.convert(finalUpdateBean.fileSize) + "\n" + finalUpdateBean.updateMsg);
                        builder.setCancelable(false);
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goDownLoad(finalUpdateBean);
                            }
                        }).create().show();
                    } else {
                        // The optional dialog shows versionName where the forced one shows
                        // versionCode. The left button downloads and the right one skips; the
                        // dismiss listener attached below decides whether the app is entered.
                        DialogUtils.twoDialog(mActivity, "更新提示:" + "最新时间 (" + TimeUtils.getTime(finalUpdateBean.updateTime) + ")",
                                "本次版本:" + finalUpdateBean.versionName
                                        + "\n文件大小:" + SizeConverter.BTrim.convert(finalUpdateBean.fileSize) + "\n" + finalUpdateBean.updateMsg,
                                "更新", "跳过本次",
                                new DialogUtils.ButtomCallBack() {
                                    @Override
                                    public void left() {
                                        // Cleared before the download starts, so that when the
                                        // dialog is dismissed the listener below skips
                                        // enterVersionOs and the progress dialog stays in front.
                                        isGoMain = false;
                                        goDownLoad(finalUpdateBean);
                                    }

                                    @Override
                                    public void right() {

                                    }

                                    @Override
                                    public void min() {

                                    }
                                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // isGoMain is still true after the skip button or any other
                                // dismissal, so those cases enter the app as usual.
                                if (isGoMain) {
                                    enterVersionOs();

                                }
                            }
                        });
                    }
                } else {
                    enterVersionOs();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed version check does not stop startup; routing goes on as if no update
                // existed.
                enterVersionOs();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            // Version-check progress is ignored; only the final result or error matters.
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }
        });
    }


    /**
     * Shows a horizontal progress dialog whose maximum is fileSize cast to int. The bar fills
     * exactly when fileSize is the byte count that onLoading reports as current, and values above
     * Integer.MAX_VALUE are truncated by the cast.
     */
    private void goDownLoad(UpdateBean updateBean) {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle("采购助手");
        progressDialog.setMessage("采购助手正在下载中...");
        progressDialog.setCancelable(false);
        progressDialog.setMax((int)updateBean.fileSize);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        final RequestParams params = new RequestParams(updateBean.url);
        // Resuming applies to the save path; because the file name below includes the current time
        // down to the second, each call to goDownLoad writes to a new file.
        params.setAutoResume(true); //设置断点续传
        final String downloadDir= Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + "/";
        // The name is year, month, day, hour, minute and second joined by underscores, followed by
        // ".apk", placed in the public Downloads directory.
        final String apkName=TimeUtils.getTime(System.currentTimeMillis(), new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss"))+".apk";
        params.setSaveFilePath(downloadDir+apkName);//设置保存路径
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // current is cast to int to match setMax, so both values share the same truncation
                // for very large files.
                progressDialog.setProgress((int) current);
            }
            @Override
            public void onSuccess(File result) {
                // The downloaded file is deleted unless its package name and signatures match this
                // app. The progress dialog then keeps showing the failure message, since it cannot
                // be cancelled.
                if (!isSignedLikeThisApp(result)) {
                    progressDialog.setMessage("安装包校验失败,请重新下载");
                    result.delete();
                    return;
                }
                // Shows the full save path so the user can install by hand if no installer
                // appears.
                progressDialog.setMessage(
                        "下载已完成请确认安装,如果没有弹出自动安装,则请到:"+"\n"+
                                downloadDir+apkName+" 手动安装"
                );
                MLog.e(result.getPath());
                //下载完成以后跳转到安装页面
                Intent intent=new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is added so the installer starts as a separate task from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(getApplicationContext(),
                            "com.evnetix.cg.fileProvider", result); //在AndroidManifest中的android:authorities值
                    MLog.e(apkUri.toString());
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    //对目标应用临时授权该Uri所代表的文件
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    // On Android 6.0 exactly, a file URI is used and the MIME type is looked up
                    // from the extension; if the file is gone, the intent is started with no data
                    // at all.
                    if (result.exists()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String type = getMIMEType(result);
                        intent.setDataAndType(Uri.fromFile(result), type);
                    }
                } else {
                    intent.setDataAndType(Uri.parse("file://" + result.getPath()), "application/vnd.android.package-archive");
                }


                // When no activity handles the intent, startActivity throws, and the toast asks
                // the user to install by hand or download again.
                try{
                    startActivity(intent);

                }catch(Exception e){
                    e.printStackTrace();
                    toast("没有找到打开此类文件的程序:请手动安装或者重新下载");
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            // Download errors are ignored, so the non-cancellable progress dialog stays open at
            // its last value.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }
        });
    }

    /**
     * Loads the signatures of both the archive and the installed app and returns true only when
     * the package names match and the two signature sets are equal. A missing archive, an empty
     * signature list or any exception gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // The comparison is between sets, so order and duplicates do not matter: {A} against
            // {A} passes, but {A,B} against {A} fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the text after the last dot, in lower case, and looks it up in MimeTypeMap, which
     * returns null for an unknown suffix. For "x.APK" the suffix is "apk"; for a name with no dot,
     * lastIndexOf gives -1 and the whole name is used as the suffix.
     */
    public String getMIMEType(File file) {
        String suffix = "";
        //获取文件名
        String name = file.getName();
        //获取文件后缀名

        suffix = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        //在MimeTypeMap中获取后缀对应的type
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);

    }

    /**
     * Sends the partner id to /sdkLoginFree through getNetDataCG, then decrypts and stores the
     * returned user. The success path always ends at CMainActivity with isBack set, whatever the
     * role and even if parsing failed.
     */
    private void loginByPartnerId(String partnerId) {
        MLog.e("收到到bundle 数据了"+partnerId);
        Map<String, String> params = getMap();
        params.put("partnerId",partnerId);
        getNetDataCG("/sdkLoginFree", params, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                 LoginBean resultBean = null;
                 String data = null;
                 try {
                     JSONObject json = new JSONObject(result);
                     // A missing key returns the fallback "null", and org.json also turns a JSON
                     // null into the string "null", so both cases, as well as an empty value, go
                     // to unLogin.
                     data = json.optString("data", "null");
                     if (TextUtils.isEmpty(data)||data.equals("null")) {
                         unLogin();
                         return;
                     }
                     // The payload is DES-decrypted with a fixed key before it is parsed as a
                     // LoginBean.
                     data = DesUtils.decrypt(data, "DESKEY00");
                     resultBean = JsonUtils.parseJson(data, LoginBean.class);
                     app.token=resultBean.token;
                     app.partnerId=resultBean.partnerId;
                     app.siteId=resultBean.siteId;
                     app.userId=resultBean.userId;
                     app.grantId=resultBean.grantId;

                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME,
                             UserShared.USER_ID, resultBean.userId);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.grantId,
                             resultBean.grantId);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME,
                             UserShared.PARTNER_ID, resultBean.partnerId);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_TOKEN,
                             resultBean.token);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_NAME,
                             resultBean.name);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME,
                             UserShared.USER_PHONE, resultBean.contactMobile);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_AVATAR,
                             resultBean.image);
                     // Unlike loginWithData, this path saves the mobile number as the account too
                     // and writes no role.
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ACCOUNT,
                             resultBean.contactMobile);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.SITE_ID,
                             resultBean.siteId);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "kefu",
                             resultBean.financeTel);
                     SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "400",
                             resultBean.fzzTel);

                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 // Reached after the catch as well, so a decrypt or parse failure still opens the
                 // main screen, with whatever app fields were set before the failure.
                 startActivity(new Intent(mActivity,CMainActivity.class).putExtra("isBack",true));
                 finish();
            }

            @Override
            public void error(String result) {
                // On a request error, an existing token still leads to the main screen with isBack
                // set; without one, the login screen opens.
                if (TextUtils.isEmpty(app.token)) {
                    startActivity(new Intent(mActivity,LoginNewActivity.class));
                }else {
                startActivity(new Intent(mActivity,CMainActivity.class).putExtra("isBack",true));
                }
                finish();
            }
        },false,true);
    }

}
