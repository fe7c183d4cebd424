/*
 * Keeps the base addresses the app joins paths onto as public mutable statics, and builds a full
 * image address from a relative path.
 */
package com.evnetix.cg.config;

public class AppConfig {

    //图片拼接头
    public static String IMAGE_PATH_HEAD = "https://img.shop.example/";

    //接口拼接头
    public static String PATH_CAI_GOU = "https://api.shop.example";

    //金融全部接口域名接口域名
    public static String PATH_JIN_RONG = "https://finance.shop.example";

    public static String PATH_TUAN_CAI = "https://group.shop.example";

    //证书地址
    public static String PATH_CERT = "https://cert.vendor.example/app.cer";

    //版本检查地址
    public static String PATH_VERSION = "http://version.vendor.example/api/versionsPlus";

    /**
     * Plain concatenation with no slash handling, so "a/b.png" is appended directly after
     * IMAGE_PATH_HEAD.
     */
    public static String JoinQiNiu(String img) {
        return IMAGE_PATH_HEAD + img;
    }

}
