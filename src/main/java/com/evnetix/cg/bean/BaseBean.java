/*
 * Holds the response fields shared by subclasses (message, state, messageContent, success and
 * buttomType), plus string constants that callers compare state against.
 */
package com.evnetix.cg.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 基类
 */
public class BaseBean implements Serializable {


    public static String App_Version_Invalid_Error = "appVersionInvalidError";//APP版本无效

    public static String RESULT_TOKEN_ERROR = "tokenError";//token错误

    public static String RESULT_TOKEN_PAST_DUE = "tokenInvalid";//token过期

    public static String RESULT_SUCCESS = "success";

    public static String RESULT_LOW_STOCKES = "lowStocks";//库存不足

    public static String RESULT_SERVER_SIGN = "server_sign";//服务签名启用或停用，需要刷新tab

    public String message;

    public String state;

    public String messageContent;

    public boolean success;

    @Expose
    public int buttomType;//提交订单类型    0为默认 不弹框, 1为 领导不在 不采购弹框，2带有选中状态变化类型，但不能变为true,3弹框后点击确定，原本未选中的变为选，原本选中的变为未选
}
