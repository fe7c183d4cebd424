/*
 * Describes an app update: version code and name, download url and size, message, timestamps, and
 * forceUpdate as an int flag; data nests the same type.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    public int versionCode;
    public String createTime;
    public long fileSize;
    public String updateMsg;
    public long updateTime;
    public int forceUpdate;
    public String versionName;
    public String appClientsType;
    public String url;
    public UpdateBean data;


    /**
     * Prints every field except data. updateTime and versionCode are numbers but print inside
     * quotes, for example versionCode='5'.
     */
    @Override
    public String toString() {
        return "UpdateBean{" +
                "createTime='" + createTime + '\'' +
                ", fileSize=" + fileSize +
                ", updateMsg='" + updateMsg + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", versionName='" + versionName + '\'' +
                ", appClientsType='" + appClientsType + '\'' +
                ", url='" + url + '\'' +
                ", versionCode='" + versionCode + '\'' +
                '}';
    }
}
