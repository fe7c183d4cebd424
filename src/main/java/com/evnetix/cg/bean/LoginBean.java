/*
 * Holds the login reply and user profile as text fields: token, role, site, partner, account and
 * contact data, with newVersion alongside.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
    public String token;
    public String roleCode;
    public String roleId;
    public String image;//头像
    public String name;//名字
    public String siteId;//站点id
    public String siteName;//站点名字
    public String userId;//用户id
    public String grantId;
    public String roleName;
    public String groupName;//机构
    public String userName;//用户名
    public String password;//密码
    public String role;
    public String account;//账号
    public String flag;
    public String newVersion;//新版本
    public String contactMobile;
    /**
     * Self-typed, so the reply wrapper and its body share one class.
     */
    public LoginBean data;
    public String partnerName;
    public String partnerId;
    public String fzzTel;//法助电话
    public String financeTel;//金融电话
    public String loginAccount;
    public String siteUserType;//网络货运用户时，前端传;predatorFront女内勤;predator 男内勤

}
