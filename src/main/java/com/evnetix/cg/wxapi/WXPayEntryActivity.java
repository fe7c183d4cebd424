/*
 * Receives WeChat SDK callbacks for this app. onCreate and onNewIntent both pass the delivered
 * intent to an IWXAPI built with WeiXinPayHelp.APP_ID, and that api calls back into onReq or
 * onResp. A payment response is broadcast inside this app's own package with its error code and
 * message, and then the activity closes.
 */
package com.evnetix.cg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evnetix.cg.utils.MLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private int code=-2;//微信返回码,默认是返回错误

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WeiXinPayHelp.APP_ID, true);
        // Parsing the launch intent here is what triggers onResp when the activity is freshly
        // started.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the latest delivery when an
        // existing instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        MLog.e(req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("xxxxx", "onPayFinish, errCode = " + resp.errCode+"::"+resp.errStr);

        // 5: 微信支付结果
        if (resp.getType() == 5) {
            Intent intent = new Intent("com.evnetix.gywo.wxapi.SUSSES_RECEIVED_ACTION");
            // Limiting the broadcast to this package means only receivers inside this app get the
            // payment result.
            intent.setPackage(getPackageName());
            intent.putExtra("code", resp.errCode);
            intent.putExtra("msg", resp.errStr);
            sendBroadcast(intent);
            // Only payment responses close the activity, so other response types leave it open.
            finish();
        }
    }
}
