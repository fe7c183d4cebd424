/*
 * Models a category tree in which children holds sub-categories and parentId refers upward.
 * pageInfo and list nest the same class for paged results. Values such as level and orderNum are
 * strings.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 子分类
 */
public class CCategoryBean implements Serializable {

    public String id;
    public CCategoryBean pageInfo;
    public List<CCategoryBean> list;

    public String code;
    public String name;
    public String productNum;
    public String parentId;
    public String orderNum;
    public String icon;
    public String level;
    public String isNew;
    public List<CCategoryBean> children;

    public boolean isSelect;//用于过滤报表


}
