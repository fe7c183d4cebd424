/*
 * Holds a classification's id, name and icon; data and list nest the same class.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分类
 */
public class CClassifyBean implements Serializable {

    public String id;
    public List<CClassifyBean> data;
    public List<CClassifyBean> list;
    public String name;
    public String icon;
}
