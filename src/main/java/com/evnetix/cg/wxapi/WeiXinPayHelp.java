/*
 * Holds one process-wide IWXAPI registered under APP_ID and turns server-supplied payment fields
 * into a PayReq sent through it. getInstance must run before getWXAPI or pay, because it creates
 * and registers msgApi. The first Context passed is the one kept, and later calls ignore their
 * argument.
 */
package com.evnetix.cg.wxapi;

import android.content.Context;

import com.evnetix.cg.bean.WxInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinPayHelp {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//app_id

    private static IWXAPI msgApi;
    private static WeiXinPayHelp instance;

    /**
     * One PayReq is reused across calls, and each pay overwrites the seven fields it sets before
     * sending.
     */
    private PayReq mPayReq;
    private static Context mContext;

    /**
     * 单例
     */
    public static WeiXinPayHelp getInstance(Context context){
        // The outer test skips the lock once the instance exists, and the inner test stops a
        // second thread that also saw null from creating and registering another api.
        if(instance==null){
            synchronized (WeiXinPayHelp.class) {
                if(instance==null) {
                    mContext=context;
                    //api初始化
                    msgApi = WXAPIFactory.createWXAPI(context, APP_ID,false);
                    msgApi.registerApp(APP_ID);
                    instance  = new WeiXinPayHelp();
                }
            }
        }
        return instance;
    }

    /**
     * 构造函数
     * 在这里完成初始化操作
     */
    private WeiXinPayHelp(){
        mPayReq = new PayReq();
    }

    /**
     * 获取Api.
     */
    public IWXAPI getWXAPI(){
        return msgApi;
    }

    /**
     * 发起支付请求
     * @param wxInfo 支付所需参数
     */
    public void pay(WxInfo wxInfo) {
        mPayReq.appId = wxInfo.appid;
        mPayReq.partnerId = wxInfo.partnerid;
        mPayReq.prepayId = wxInfo.prepayid;
        // packageValue is a fixed literal, while every other field comes from wxInfo.
        mPayReq.packageValue = "Sign=WXPay";
        mPayReq.nonceStr = wxInfo.noncestr;
        mPayReq.timeStamp = wxInfo.timestamp;
        mPayReq.sign = wxInfo.sign;

        // The payment outcome arrives later through WXPayEntryActivity.onResp, not as a return
        // value of this call.
        msgApi.sendReq(mPayReq);
    }

}
