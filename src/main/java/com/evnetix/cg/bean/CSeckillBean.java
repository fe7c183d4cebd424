/*
 * Holds an activity with its status strings, three long timestamps, its CommodityBean items and a
 * list of image strings.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class CSeckillBean implements Serializable{

    public String activityId;
    public String activityName;
    public String activityStatus;
    public String countDownStatus;
    public long systemTime;
    public long startTime;
    public long endTime;
    public List<CommodityBean> itemlist;
    public List<String> imglist;
}
