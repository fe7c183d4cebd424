/*
 * Base screen for the app's activities: it sets window styling, tracks analytics sessions, and
 * lets any screen close every other open one through the shared "cg_app_finish" broadcast, which
 * each instance registers for in onCreate and drops in onDestroy. Its three request helpers
 * (getNetDataCG, getNetDataTC, getNetDataJR) each add session fields from the AppCg application
 * object to the caller's map, sign the map and send it with xUtils. A reply whose success flag is
 * set goes to the caller's succeed callback, while failures become dialogs, toasts or a forced
 * logout. unLogin clears the session held in AppCg and in shared preferences except the saved
 * account, opens the login screen and broadcasts the finish action. One loading dialog, created in
 * onCreate, is shared by all requests of an activity.
 */
package com.evnetix.cg.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.evnetix.cg.AppCg;
import com.evnetix.cg.activity.CMainActivity;
import com.evnetix.cg.activity.LoginNewActivity;
import com.evnetix.cg.activity.register.ImagePagerActivity;
import com.evnetix.cg.bean.BaseBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.SignUtil;
import com.evnetix.cg.utils.TimeUtils;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.LoadingDialog;
import com.evnetix.cg.view.xList.XListView;
import com.umeng.analytics.MobclickAgent;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Subclasses must call super.onCreate before using loading, app or mActivity, since all three are
 * assigned there.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Created once per activity in initDialog; the request helpers show it in onStarted and hide
     * it in onFinished when isShowDialog is true, so overlapping requests share this one dialog.
     */
    protected LoadingDialog loading;
    /**
     * Application instance holding the session values (token, userId, partnerId, siteId, grantId)
     * that the request helpers read and unLogin clears.
     */
    protected AppCg app;
    /**
     * Refers to this same instance; set in onCreate and used as the Context for dialogs, toasts
     * and intents, including inside the anonymous callbacks.
     */
    protected Activity mActivity;
    /**
     * Built on the first showTokenError call and reused on every later call.
     */
    public AlertDialog tokenErrorDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; receiving the finish action closes
     * this activity.
     */
    MyBroadCastReceiver myBroadCastReceiver;
    /**
     * Holds 0 at first, then the time of the last back press, or briefly the gap between two
     * presses; see onKeyBack.
     */
    private long mCurrentTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        app = (AppCg) getApplication();
        // setStatusBarColor exists from Lollipop on; 0x66000000 is ARGB black with alpha 0x66 (102
        // of 255, about 40% opacity).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0x66000000);
        }
        // Requests hardware acceleration on API 12 and up, strictly above Honeycomb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Must run before any request helper is used, because onStarted calls loading.show()
        // without a null check.
        initDialog();
        // Every BaseActivity registers for the same action, so one sendBroadcast of cg_app_finish
        // finishes all open instances that have not yet been destroyed.
        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cg_app_finish");
        registerReceiver(myBroadCastReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // Only the main screen needs a second back press to exit; every other screen keeps the
        // default back behaviour.
        if (mActivity instanceof CMainActivity) {
            onKeyBack(System.currentTimeMillis());
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Trace: a first press at t=5000 finds 0 (at most 1000), toasts and stores 5000. A press at
     * 5600 stores the gap 600, under 1000, so the activity finishes. A press at 6500 instead
     * stores 1500, toasts again and restarts from 6500. The at-most-1000 test tells the initial 0
     * apart from a stored timestamp.
     */
    public void onKeyBack(long time) {
        if (mCurrentTime <= 1000) {
            toast("双击退出");
            mCurrentTime = time;
        } else {
            mCurrentTime = time - mCurrentTime;
            if (mCurrentTime >= 1000) {
                toast("双击退出");
                mCurrentTime = time;
            } else {
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the Umeng analytics agent can time each screen's visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registerReceiver in onCreate; a receiver left registered past onDestroy would
        // leak the activity.
        if (myBroadCastReceiver != null) {
            unregisterReceiver(myBroadCastReceiver);
        }
    }

    /**
     * 初始化弹出框
     */
    private void initDialog() {
        loading = new LoadingDialog(this, true);
    }

    /**
     * token验证错误
     */
    public void showTokenError(String message) {
        // Once built, the dialog is shown again with the message of the first call; messages
        // passed on later calls are not used.
        if (tokenErrorDialog != null) {
            tokenErrorDialog.show();
        } else {
            // Both the left and right buttons call unLogin, so either choice ends the session; min
            // does nothing.
            tokenErrorDialog = DialogUtils.twoDialog(mActivity, "提示", message, "退出", "重新登录", new DialogUtils.ButtomCallBack() {

                @Override
                public void min() {

                }

                @Override
                public void right() {
                    unLogin();
                }

                @Override
                public void left() {
                    unLogin();
                }
            });
        }

    }

    /**
     * 注销
     */
    public void unLogin() {
        // With these cleared, the request helpers stop adding uId, userId, partnerId, siteId and
        // token, since each is added only when non-empty. grantId is not cleared here.
        app.token = null;
        app.userId = null;
        app.partnerId = null;
        app.siteId = null;
        // The account is read before the preferences file is wiped and written back after it, so
        // the stored account survives while all other stored user data is removed.
        String account = SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ACCOUNT, "");
        SharedUtil.removeSharedMethod(mActivity, UserShared.FILE_NAME);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ACCOUNT, account);
        // The login screen is started first, then the broadcast closes every open BaseActivity,
        // and finish closes this one.
        startActivity(new Intent(mActivity, LoginNewActivity.class));
        sendBroadcast(new Intent("cg_app_finish"));
        finish();
    }

    /**
     * 监听器
     */
    protected void addListener() {

    }

    /**
     * Uses mActivity as the context, so it can be called from inside the network callbacks.
     */
    protected void toast(String content) {
        Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the string resource first; an id with no resource throws
     * Resources.NotFoundException.
     */
    protected void toast(int id) {
        Toast.makeText(mActivity, getResources().getString(id), Toast.LENGTH_SHORT).show();
    }

    /**
     * 网络请求采购
     */
    public void getNetDataCG(String url, Map<String, String> paramsMap, final MyRequestCallBack callBack) {
        // Shorthand that shows the loading dialog and sends a POST.
        getNetDataCG(url, paramsMap, callBack, true, true);
    }

    /**
     * 网络请求
     */
    public void getNetDataCG(final String url, final Map<String, String> paramsMap,
                             final MyRequestCallBack callBack, final boolean isShowDialog, boolean isPost) {
        String signature;
        if (!app.checkNetworkInfo()) {
            toast("没有可用的网络,请先检查网络");
        }
        // The caller's map is changed in place, so these keys stay in it after the call and a
        // reused map carries them into the next request. uId and token always take the session
        // value; userId, partnerId, siteId and grantId are filled only when the caller left them
        // missing or empty.
        paramsMap.put("devices", "android");
        if (!TextUtils.isEmpty(app.userId)) {
            paramsMap.put("uId", app.userId);
            if (TextUtils.isEmpty(paramsMap.get("userId"))) {
                paramsMap.put("userId", app.userId);
            }
        }
        if (!TextUtils.isEmpty(app.partnerId)) {
            if (TextUtils.isEmpty(paramsMap.get("partnerId"))) {
                paramsMap.put("partnerId", app.partnerId);
            }
        }
        if (!TextUtils.isEmpty(app.siteId)) {
            if (TextUtils.isEmpty(paramsMap.get("siteId"))) {
                paramsMap.put("siteId", app.siteId);
            }
        }
        if (!TextUtils.isEmpty(app.token)) {
            paramsMap.put("token", app.token);
        }
        if (!TextUtils.isEmpty(app.grantId)) {
            if (TextUtils.isEmpty(paramsMap.get("grantId"))) {
                paramsMap.put("grantId", app.grantId);
            }
        }
        // Request time in whole seconds, for example 12345678 ms becomes "12345"; it is part of
        // the signed map.
        paramsMap.put("rdateline", System.currentTimeMillis() / 1000 + "");
        // The path is appended to the purchase base URL; of the three helpers, only this one adds
        // the app header.
        final RequestParams requestParams = new RequestParams(AppConfig.PATH_CAI_GOU + url);
        requestParams.addHeader("app","PURCHASE");

        // When AppCg supplies an SSL context, its socket factory is used for this request; when it
        // is null, xUtils keeps its own default.
        SSLContext sslContext = AppCg.getSSLContext();
        if (sslContext != null) {
            requestParams.setSslSocketFactory(sslContext.getSocketFactory());
        }
        // Body parameters follow the map's own iteration order; with a HashMap from getMap that is
        // not insertion order.
        Iterator<String> iterator = paramsMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            requestParams.addBodyParameter(key, paramsMap.get(key));
        }
        // The signature covers every key now in the map, including the added session fields and
        // rdateline. isign goes only into the request, not into the map, so it is never part of
        // what is signed.
        signature = SignUtil.getSignature(paramsMap, "YOUR_CG_SIGN_KEY");

        requestParams.addBodyParameter("isign", signature);
        // Both branches handle the reply the same way; only the HTTP verb differs.
        if (isPost) {
            x.http().post(requestParams, new ProgressCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // Rebuilds a query-string view of the body for logging, for example a=1 and
                    // b=2 become "?a=1&b=2", with isign included.
                    List<KeyValue> bodyParams = requestParams.getBodyParams();
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0, length = bodyParams.size(); i < length; i++) {
                        if (i == 0) {
                            stringBuffer.append("?" + bodyParams.get(i).key + "=" + bodyParams.get(i).getValueStr());
                        } else {
                            stringBuffer.append("&" + bodyParams.get(i).key + "=" + bodyParams.get(i).getValueStr());
                        }
                    }
                    // The log line carries the base URL, the path, the rebuilt query and the raw
                    // reply.
                    MLog.e(AppConfig.PATH_CAI_GOU + url + stringBuffer.toString() + "\n结果：" + result);
                    // Every reply is first parsed as BaseBean; on success the raw text goes to the
                    // caller, who parses it into its own type.
                    BaseBean baseBean = JsonUtils.parseJson(result, BaseBean.class);
                    if (baseBean.success) {
                        callBack.succeed(result);
                    } else {
                        // States fall into two dialog kinds: token error and expired token get
                        // kind 2, while the server-sign state and any other state get kind 1.
                        if (BaseBean.RESULT_SERVER_SIGN.equals(baseBean.state)) {
                            baseBean.buttomType = 1;
                        } else if (BaseBean.RESULT_TOKEN_ERROR.equals(baseBean.state)) {
                            baseBean.buttomType = 2;
                        } else if (BaseBean.RESULT_TOKEN_PAST_DUE.equals(baseBean.state)) {
                            baseBean.buttomType = 2;
                        } else {
                            baseBean.buttomType = 1;
                        }
                        // Kind 1 shows a one-button dialog and passes the raw reply to
                        // callBack.error only when that dialog is dismissed, so the caller's error
                        // handling waits for the user.
                        if (baseBean.buttomType == 1) {
                            DialogUtils.singleDialog(mActivity, "提示", baseBean.message, "确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    callBack.error(result);
                                }
                            });
                        } else {
                            // Kind 2 never calls callBack.error: re-login runs unLogin, and exit
                            // broadcasts the finish action so every open BaseActivity closes.
                            DialogUtils.twoDialog(mActivity, "提示", baseBean.message, "退出", "重新登录", new DialogUtils.ButtomCallBack() {
                                @Override
                                public void min() {

                                }

                                @Override
                                public void right() {
                                    unLogin();
                                }

                                @Override
                                public void left() {
                                    mActivity.sendBroadcast(new Intent("cg_app_finish"));
                                }
                            });
                        }
                    }
                }

                @Override
                public void onStarted() {
                    // Paired with onFinished, the library's closing callback for each request, so
                    // the dialog is hidden again once the request ends.
                    if (isShowDialog)
                        loading.show();
                }

                @Override
                public void onFinished() {
                    // The isShowing check skips dismissing a dialog that is already closed, for
                    // example by another request sharing it.
                    if (isShowDialog)
                        if (loading.isShowing())
                            loading.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // ConnectException is a subclass of SocketException, so it must be tested
                    // before the SocketException branch or it would get that branch's message;
                    // SocketTimeoutException is not a SocketException and has its own test.
                    if (ex instanceof ConnectException) {
                        toast("网络请求超时");
                    } else if (ex instanceof SocketTimeoutException) {
                        toast("数据读取超时");
                    } else if (ex instanceof SocketException) {
                        toast("数据连接中断");
                    } else {
                        toast("数据请求失败,请联系服务人员");
                    }
                    // The error text carries the full URI and the map, which by now also holds the
                    // added session fields and rdateline.
                    callBack.error("error: " + "请求接口:" + requestParams.getUri() + ":::请求参数:" + String.valueOf(paramsMap));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }

                @Override
                public void onWaiting() {

                }

            });
        } else {
            // GET branch: same parameters and the same reply handling as the POST branch above,
            // sent with xUtils' get.
            x.http().get(requestParams, new ProgressCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    List<KeyValue> bodyParams = requestParams.getBodyParams();
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0, length = bodyParams.size(); i < length; i++) {
                        if (i == 0) {
                            stringBuffer.append("?" + bodyParams.get(i).key + "=" + bodyParams.get(i).getValueStr());
                        } else {
                            stringBuffer.append("&" + bodyParams.get(i).key + "=" + bodyParams.get(i).getValueStr());
                        }
                    }
                    MLog.e(AppConfig.PATH_CAI_GOU + url + stringBuffer.toString() + "\n结果：" + result);
                    BaseBean baseBean = JsonUtils.parseJson(result, BaseBean.class);
                    if (baseBean.success) {
                        callBack.succeed(result);
                    } else {
                        if (BaseBean.RESULT_SERVER_SIGN.equals(baseBean.state)) {
                            baseBean.buttomType = 1;
                        } else if (BaseBean.RESULT_TOKEN_ERROR.equals(baseBean.state)) {
                            baseBean.buttomType = 2;
                        } else if (BaseBean.RESULT_TOKEN_PAST_DUE.equals(baseBean.state)) {
                            baseBean.buttomType = 2;
                        } else {
                            baseBean.buttomType = 1;
                        }
                        // As in the POST branch, only kind 1 reaches callBack.error, after its
                        // dialog is dismissed.
                        if (baseBean.buttomType == 1) {
                            DialogUtils.singleDialog(mActivity, "提示", baseBean.message, "确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    callBack.error(result);
                                }
                            });
                        } else {
                            DialogUtils.twoDialog(mActivity, "提示", baseBean.message, "退出", "重新登录", new DialogUtils.ButtomCallBack() {
                                @Override
                                public void min() {

                                }

                                @Override
                                public void right() {
                                    unLogin();
                                }

                                @Override
                                public void left() {
                                    mActivity.sendBroadcast(new Intent("cg_app_finish"));
                                }
                            });
                        }
                    }
                }

                @Override
                public void onStarted() {
                    if (isShowDialog)
                        loading.show();
                }

                @Override
                public void onFinished() {
                    if (isShowDialog)
                        if (loading.isShowing())
                            loading.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (ex instanceof ConnectException) {
                        toast("网络请求超时");
                    } else if (ex instanceof SocketTimeoutException) {
                        toast("数据读取超时");
                    } else if (ex instanceof SocketException) {
                        toast("数据连接中断");
                    } else {
                        toast("数据请求失败,请联系服务人员");
                    }
                    callBack.error("error: " + "请求接口:" + requestParams.getUri() + ":::请求参数:" + String.valueOf(paramsMap));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }

                @Override
                public void onWaiting() {

                }

            });
        }
    }


    /**
     * 网络请求团采
     */
    protected void getNetDataTC(HttpMethod httpMethod, final String url, final Map<String, String> paramsMap,
                                final MyRequestCallBack callBack, final boolean isShowDialog) {
        // Unlike getNetDataCG, the caller chooses the HTTP method, no app header is sent, and the
        // whole map is also sent as one JSON string.
        String signature;
        if (!app.checkNetworkInfo()) {
            toast("没有可用的网络,请先检查网络");
        }
        paramsMap.put("devices", "android");
        if (!TextUtils.isEmpty(app.userId)) {
            paramsMap.put("uId", app.userId);
            if (TextUtils.isEmpty(paramsMap.get("userId"))) {
                paramsMap.put("userId", app.userId);
            }
        }
        if (!TextUtils.isEmpty(app.partnerId)) {
            if (TextUtils.isEmpty(paramsMap.get("partnerId"))) {
                paramsMap.put("partnerId", app.partnerId);
            }
        }
        if (!TextUtils.isEmpty(app.grantId)) {
            if (TextUtils.isEmpty(paramsMap.get("grantId"))) {
                paramsMap.put("grantId", app.grantId);
            }
        }
        if (!TextUtils.isEmpty(app.siteId)) {
            if (TextUtils.isEmpty(paramsMap.get("siteId"))) {
                paramsMap.put("siteId", app.siteId);
            }
        }
        if (!TextUtils.isEmpty(app.token)) {
            paramsMap.put("token", app.token);
        }
        paramsMap.put("rdateline", System.currentTimeMillis() / 1000 + "");
        final RequestParams requestParams = new RequestParams(AppConfig.PATH_TUAN_CAI + url);
        SSLContext sslContext = AppCg.getSSLContext();
        if (sslContext != null) {
            requestParams.setSslSocketFactory(sslContext.getSocketFactory());
        }
        // Filled alongside the body parameters; a JSONException on one key is printed and the loop
        // goes on with the next key.
        final JSONObject jsonObject = new JSONObject();
        Iterator<String> iterator = paramsMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            requestParams.addBodyParameter(key, paramsMap.get(key));
            try {
                jsonObject.put(key, paramsMap.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The JSON string is built after all session fields are in the map, so it contains them;
        // it is then put into both the body and the map, so the signature covers it too.
        final String jsonStr = JsonUtils.Object2Json(paramsMap);
        requestParams.addBodyParameter("jsonObject", jsonStr);
        paramsMap.put("jsonObject", jsonStr);
        // Signed with a different key string from the purchase and finance helpers.
        signature = SignUtil.getSignature(paramsMap, "YOUR_TC_SIGN_KEY");

        requestParams.addBodyParameter("isign", signature);

        x.http().request(httpMethod, requestParams, new ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // On success the caller's map is emptied and left holding only jsonObject, which
                // the log line then prints; a caller reusing the map afterwards sees only that
                // key.
                paramsMap.clear();
                paramsMap.put("jsonObject", jsonStr);

                MLog.e(AppConfig.PATH_TUAN_CAI + url + " 参数:" + paramsMap.toString() + ": 结果 " + result);
                BaseBean baseBean = JsonUtils.parseJson(result, BaseBean.class);
                if (baseBean.success) {
                    callBack.succeed(result);
                } else {
                    // Same two dialog kinds as getNetDataCG, but neither kind calls
                    // callBack.error.
                    if (BaseBean.RESULT_SERVER_SIGN.equals(baseBean.state)) {
                        baseBean.buttomType = 1;
                    } else if (BaseBean.RESULT_TOKEN_ERROR.equals(baseBean.state)) {
                        baseBean.buttomType = 2;
                    } else if (BaseBean.RESULT_TOKEN_PAST_DUE.equals(baseBean.state)) {
                        baseBean.buttomType = 2;
                    } else {
                        baseBean.buttomType = 1;
                    }
                    if (baseBean.buttomType == 1) {
                        DialogUtils.singleDialog(mActivity, "提示", baseBean.message, "确定", null);
                    } else {
                        DialogUtils.twoDialog(mActivity, "提示", baseBean.message, "退出", "重新登录", new DialogUtils.ButtomCallBack() {
                            @Override
                            public void min() {

                            }

                            // Re-login here opens the login screen and closes screens by broadcast
                            // without calling unLogin, so the session fields in AppCg and the
                            // stored preferences stay as they were.
                            @Override
                            public void right() {
                                startActivity(new Intent(mActivity, LoginNewActivity.class));
                                mActivity.sendBroadcast(new Intent("cg_app_finish"));
                                mActivity.finish();
                            }

                            @Override
                            public void left() {
                                mActivity.sendBroadcast(new Intent("cg_app_finish"));
                            }
                        });
                    }
                }
            }

            @Override
            public void onStarted() {
                if (isShowDialog)
                    loading.show();
            }

            @Override
            public void onFinished() {

                if (isShowDialog)
                    if (loading.isShowing())
                        loading.dismiss();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (ex instanceof ConnectException) {
                    toast("网络请求超时");
                } else if (ex instanceof SocketTimeoutException) {
                    toast("数据读取超时");
                } else if (ex instanceof SocketException) {
                    toast("数据连接中断");
                } else {
                    toast("数据请求失败,请联系服务人员");
                }
                // paramsMap still holds the full signed map here, because only onSuccess clears
                // it.
                callBack.error("error: " + "请求接口:" + requestParams.getUri() + ":::请求参数:" + String.valueOf(paramsMap));

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onWaiting() {

            }

        });
    }


    /**
     * 加载更多成功后UI处理
     */
    protected void lvLoadSucceed(XListView listView) {
        // Ends both the pull-to-refresh and the load-more states, then stamps the header with the
        // current time as formatted by TimeUtils.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtils.getTime(System.currentTimeMillis()));
    }

    /**
     * Returns a new HashMap on each call, so each request gets its own map, which the helpers then
     * fill in place.
     */
    public Map<String, String> getMap() {
        return new HashMap<String, String>();
    }

    /**
     * Sends a product's cart quantity through getNetDataCG with its defaults (loading dialog,
     * POST); the succeed callback ignores the reply, and failures get the shared dialog handling.
     */
    protected void postCommodityNumber(String productId, String productNum) {
        Map<String, String> map = getMap();
        map.put("supplierProductId", productId);
        map.put("purchaseQuantity", productNum);
        getNetDataCG("/app/api/shopping/carts", map,
                new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {

                    }
                });
    }

    /**
     * 金融网络请求
     */
    protected void getNetDataJR(String url, Map<String, String> paramsMap,
                                MyRequestCallBack callBack) {
        // Defaults to showing the loading dialog and sending a GET, unlike getNetDataCG's default
        // of POST.
        getNetDataJR(url, paramsMap, callBack, true, false);
    }

    /**
     * 金融网络请求
     */
    protected void getNetDataJR(final String url, final Map<String, String> paramsMap,
                                final MyRequestCallBack callBack, final boolean isShowDialog, final boolean isPost) {
        String signature;
        if (!app.checkNetworkInfo()) {
            toast("没有可用的网络,请先检查网络");
        }
        // Session fields are added as in getNetDataCG, except grantId, which this helper does not
        // add.
        paramsMap.put("devices", "android");
        if (!TextUtils.isEmpty(app.userId)) {
            paramsMap.put("uId", app.userId);
            if (TextUtils.isEmpty(paramsMap.get("userId"))) {
                paramsMap.put("userId", app.userId);
            }

        }
        if (!TextUtils.isEmpty(app.partnerId)) {
            if (TextUtils.isEmpty(paramsMap.get("partnerId"))) {
                paramsMap.put("partnerId", app.partnerId);
            }

        }
        if (!TextUtils.isEmpty(app.siteId)) {
            if (TextUtils.isEmpty(paramsMap.get("siteId"))) {
                paramsMap.put("siteId", app.siteId);
            }
        }
        if (!TextUtils.isEmpty(app.token)) {
            paramsMap.put("token", app.token);
        }
        paramsMap.put("rdateline", System.currentTimeMillis() / 1000 + "");
        // Finance base URL; the log line below prints requestParams.getUri() instead of joining
        // the base and the path itself.
        final RequestParams requestParams = new RequestParams(AppConfig.PATH_JIN_RONG + url);
        SSLContext sslContext = AppCg.getSSLContext();
        if (sslContext != null) {
            requestParams.setSslSocketFactory(sslContext.getSocketFactory());
        }
        Iterator<String> iterator = paramsMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            requestParams.addBodyParameter(key, paramsMap.get(key));
        }
        // The signature covers the map before isign is added, as in getNetDataCG.
        signature = SignUtil.getSignature(paramsMap, "YOUR_JR_SIGN_KEY");

        requestParams.addBodyParameter("isign", signature);

        // A single request call picks the verb from isPost, so the reply handling is written only
        // once.
        x.http().request(isPost ? HttpMethod.POST : HttpMethod.GET, requestParams, new ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                List<KeyValue> bodyParams = requestParams.getBodyParams();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0, length = bodyParams.size(); i < length; i++) {
                    if (i == 0) {
                        stringBuffer.append("?" + bodyParams.get(i).key + "=" + bodyParams.get(i).getValueStr());
                    } else {
                        stringBuffer.append("&" + bodyParams.get(i).key + "=" + bodyParams.get(i).getValueStr());
                    }
                }
                MLog.e(requestParams.getUri() + stringBuffer.toString() + "\n结果：" + result);
                BaseBean baseBean = JsonUtils.parseJson(result, BaseBean.class);
                // Any unsuccessful reply, token errors included, shows a one-button dialog with
                // the server message and does not call callBack.error, so the caller hears only of
                // transport failures, through onError.
                if (baseBean.success) {
                    callBack.succeed(result);
                } else {
                    DialogUtils.singleDialog(mActivity, "提示", baseBean.message, "关闭", null);
                }
            }

            @Override
            public void onStarted() {
                if (isShowDialog)
                    loading.show();
            }

            @Override
            public void onFinished() {

                if (isShowDialog)
                    if (loading.isShowing())
                        loading.dismiss();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (ex instanceof ConnectException) {
                    toast("网络请求超时");
                } else if (ex instanceof SocketTimeoutException) {
                    toast("数据读取超时");
                } else if (ex instanceof SocketException) {
                    toast("数据连接中断");
                } else {
                    toast("数据请求失败,请联系服务人员");
                }
                callBack.error("error: " + "请求接口:" + requestParams.getUri() + ":::请求参数:" + String.valueOf(paramsMap));

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onWaiting() {

            }

        });
    }

    /**
     * position picks the first image shown from urls; whatIsUri is passed under its own key for
     * ImagePagerActivity to read.
     */
    protected void imageBrowser(int position, ArrayList<String> urls, boolean whatIsUri) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        intent.putExtra("whatIsUri", whatIsUri);
        startActivity(intent);
    }


    /**
     * Inner non-static class, so finish() acts on the enclosing activity.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the class name of the activity being closed before it finishes.
            MLog.e(mActivity.getClass().getName()+"_"+"cg_app_finish");
            finish();
        }
    }
}
