/*
 * Holds one banner or advertisement entry with its image, link, jump and supplier fields, together
 * with the wrapper levels around it: data, bannerList and advertisebannerList all nest this class.
 * The quota fields tips, amount, availableQuotaAmount and tipsVo live in the same type, so a tip
 * response is read with it as well.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告轮播图
 */
public class CBannderBean implements Serializable {

    public List<CBannderBean> bannerList;
    public CBannderBean data;
    public String id;
    public String name;
    public String pathType;
    public String url;
    public String productId;
    public String category;
    public String jumpType;
    public String supplierId;
    public String supplierName;
    public String supplierImageUrl;
    public String grantId;
    public String tipsContent;
    public String status;

    public String imageUrl;
    public String sortNo;

    public String createTime;
    public String updateTime;

    //白条额度
    public boolean tips;
    public String amount;
    public CBannderBean availableQuotaAmount;
    public CBannderBean tipsVo;

    public List<CBannderBean> advertisebannerList;// 广告轮播/广告(顺序：产品详情，商品列表，创采详情，创采列表，定制详情，定制列表)
    public String explainInfo;// 定制多组商品跳转id以|分隔
}
