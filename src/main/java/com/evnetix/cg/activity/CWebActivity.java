/*
 * Shows a web page in a WebView from the "webUrl" extra, adds token, partnerId and siteId to its
 * query, and exposes this activity to page scripts under two bridge names. Links load in the view
 * only when their host matches the starting page or one of two AppConfig bases; any other link
 * goes to an ACTION_VIEW handler. Scripts call the @JavascriptInterface methods to close the page,
 * open a cart or store, add to the cart, browse images, apply for finance or show a toast. Adding
 * to the cart takes two requests: fetch the current quantity, show a quantity dialog, then post
 * the chosen quantity. partnerGrantId from the launch intent picks the cart screen and joins cart
 * requests when set.
 */
package com.evnetix.cg.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.commodity.CCartActivity;
import com.evnetix.cg.activity.commodity.StoreDetailsActivity;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.bean.StoreBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.XDbUtils;
import com.evnetix.cg.z_sell.SellCartActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CWebActivity extends BaseActivity {


    /**
     * Injected in onCreate after setContentView, before addListener touches it.
     */
    @ViewInject(R.id.wView)
    WebView ww_web;

    @ViewInject(R.id.iv_cart)
    ImageView iv_cart;


    @ViewInject(R.id.head_title)
    TextView head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_web);
        x.view().inject(mActivity);
        addListener();
    }

    @Event({R.id.head_back, R.id.iv_cart})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                if (ww_web.canGoBack()) {
                    ww_web.goBack();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.iv_cart:
                goCartPay();
                break;
        }
    }

    @Override
    protected void addListener() {
        // Read before the page loads, because goCartPay, addCart and postCommodityNumber all
        // branch on it.
        partnerGrantId = getIntent().getStringExtra("partnerGrantId");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android 5.0
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        head_title.setText("加载中");
        // The "isCart" extra decides whether the cart icon shows; INVISIBLE keeps its space in the
        // header.
        if (getIntent().getBooleanExtra("isCart", false)) {
            iv_cart.setVisibility(View.VISIBLE);
        } else {
            iv_cart.setVisibility(View.INVISIBLE);
        }
        WebSettings wSet = ww_web.getSettings();
        wSet.setJavaScriptEnabled(true);// 设置此参数，web支持一些js操作
        wSet.setAllowFileAccess(true);//设置在WebView内部是否允许访问文件
        wSet.setDomStorageEnabled(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置加载模式——>不使用缓存
        wSet.setBlockNetworkImage(false);//打开
        // One activity instance is registered under two names, so pages using either name reach
        // the same methods; only @JavascriptInterface methods are callable from script.
        ww_web.addJavascriptInterface(this, "dph_open_js");
        ww_web.addJavascriptInterface(this, "yf_open_js");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some plain-HTTP content load inside HTTPS pages.
            ww_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        ww_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MLog.e(url + "准备加载");
                // Only the opened page's host and the app's own bases load here, with the bridges;
                // a link to any other host opens in the browser.
                String host = Uri.parse(url).getHost();
                // The starting host is read again from the "webUrl" extra on every navigation; a
                // URL with no host, such as a tel: link, takes the external branch.
                if (host != null && (host.equals(Uri.parse(getIntent().getStringExtra("webUrl")).getHost())
                        || host.equals(Uri.parse(AppConfig.PATH_CAI_GOU).getHost()) || host.equals(Uri.parse(AppConfig.PATH_JIN_RONG).getHost()))) {
                    view.loadUrl(url);
                } else {
                    try {
                        // With no app to handle the URL the exception is only logged, and true is
                        // still returned, so the WebView never loads it itself.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            //证书校验失败时不继续加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });

        ww_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                MLog.e(ww_web.getProgress() + " 加载完成率");
                // On each load reaching 100%, the header shows the page title and the page's
                // hideBack script function is called.
                if (newProgress == 100) {
                    head_title.setText(view.getTitle());
                    ww_web.loadUrl("javascript:hideBack()");
                }
            }
        });
        String link = getIntent().getStringExtra("webUrl");
        if (!link.contains("?")) {
            link = link + "?token=" + app.token;
        } else {
            link = link + "&token=" + app.token;
        }
        if (!TextUtils.isEmpty(app.partnerId)) {
            link = link + "&partnerId=" + app.partnerId;
        }
        if (!TextUtils.isEmpty(app.siteId)) {
            link = link + "&siteId=" + app.siteId;
        }
        if (ww_web != null && !TextUtils.isEmpty(link)) {
            MLog.e("初始化加载" + link);
            ww_web.loadUrl(link);
        }


    }

    //供H5调用，关闭当前页面
    @JavascriptInterface
    public void close() {
        // Called by the page; like the back paths, it finishes with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Every way out of this screen reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    String partnerGrantId;

    @JavascriptInterface
    public void goCartPay() {
        // Without partnerGrantId, CCartActivity opens; with it, SellCartActivity opens for result
        // with request code 1111, receiving the grant id and the "partnerName" extra.
        if (TextUtils.isEmpty(partnerGrantId)) {
            startActivity(new Intent(mActivity, CCartActivity.class));
        } else {
            startActivityForResult(new Intent(mActivity, SellCartActivity.class).putExtra("partnerGrantId", partnerGrantId).putExtra("partnerName", getIntent().getStringExtra("partnerName")), 1111);
        }
    }

    /**
     * 去店铺详情页
     */
    @JavascriptInterface
    public void toManufacturerDetails(String str) {
        // The page passes store JSON, which is parsed and sent on as the "storeBean" extra.
        StoreBean mStoreBean = JsonUtils.parseJson(str, StoreBean.class);
        startActivity(new Intent(mActivity, StoreDetailsActivity.class).putExtra("storeBean", mStoreBean));
    }

    @JavascriptInterface
    public void addCart(String str) {
        MLog.e("添加到：" + str);
        // The page passes product JSON; the quantity already in the cart is fetched before the
        // dialog opens.
        final CommodityBean commodityBean = JsonUtils.parseJson(str, CommodityBean.class);
        Map<String, String> map = getMap();
        map.put("supplierProductId", commodityBean.supplierProductId);
        if (!TextUtils.isEmpty(partnerGrantId)) {
            map.put("partnerGrantId", partnerGrantId);
        }
        getNetDataCG("/app/api/shopping/carts/findshoppingCartProductNum", map, new MyRequestCallBack() {
            @Override
            public void succeed(String t) {
                try {
                    JSONObject j = new JSONObject(t);
                    JSONObject jsonObject = j.optJSONObject("data");
                    // Defaults to "1" when data or num is absent or the response is not valid
                    // JSON.
                    commodityBean.num = jsonObject == null ? "1" : jsonObject.optString("num", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                    commodityBean.num = "1";
                }
                // Posted to the WebView so the dialog is built on its thread. The callback is set
                // on XDbUtils before the dialog shows, so the chosen purchaseNums goes to
                // postCommodityNumber.
                ww_web.post(new Runnable() {
                    @Override
                    public void run() {
                        XDbUtils.setOnClick(new XDbUtils.OnNextClick() {
                            @Override
                            public void onClick(String purchaseNums) {
                                postCommodityNumber(commodityBean.supplierProductId, purchaseNums);
                            }
                        });
                        XDbUtils.showCommodityCartDialog(mActivity, commodityBean, ww_web);
                    }
                });


            }
        });

    }

    //图片放大
    @JavascriptInterface
    public void luckImage(int position, String imgUris) {
        // imgUris is comma-separated and empty pieces are dropped, e.g. "a.jpg,,b.jpg" gives two
        // entries; position is passed on unchanged.
        String[] uris = imgUris.split(",");
        ArrayList<String> list = new ArrayList<String>();
        for (String url : uris) {
            if (!TextUtils.isEmpty(url)) {
                list.add(url);
            }
        }
        imageBrowser(position, list, false);
    }

    @Override
    protected void postCommodityNumber(String supplierProductId, String purchaseQuantity) {
        Map<String, String> map = getMap();
        map.put("supplierProductId", supplierProductId);
        map.put("purchaseQuantity", purchaseQuantity);
        if (!TextUtils.isEmpty(partnerGrantId)) {
            map.put("partnerGrantId", partnerGrantId);
        }
        getNetDataCG("/app/api/shopping/carts", map, new MyRequestCallBack() {
            @Override
            public void succeed(String t) {
                toast("商品添加购物车成功，请到购物车查看并刷新");
            }
        });
    }



    @JavascriptInterface
    public void registerApplyFinance() {
        // On error the result is set to RESULT_OK but the page stays open. On success a dialog
        // says the application was submitted, and dismissing it sets RESULT_OK and finishes.
        getNetDataCG("/app/api/period/finance_register_apply", getMap(), new MyRequestCallBack() {
            @Override
            public void error(String error) {
                super.error(error);
                setResult(RESULT_OK);
            }

            @Override
            public void succeed(String t) {
                DialogUtils.singleDialog(mActivity, "系统提示", "已提交\n请耐心等待工作人员联系", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }, false, false);
    }

    @JavascriptInterface
    public void alertToast(final String msg) {
        // Bridge methods run off the UI thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(msg);
            }
        });
    }
}
