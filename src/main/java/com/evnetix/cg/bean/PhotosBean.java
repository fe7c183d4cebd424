/*
 * One photo entry: an id, an image string and a cover flag.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

public class PhotosBean implements Serializable {
    /**
     * A fixed UID keeps serialized forms readable after the fields change.
     */
    private static final long serialVersionUID = 3949931779015371788L;

    public boolean is_cover;//是否是封面
    public String img;
    public String id;

    @Override
    public String toString() {
        return "PhotosBean [ id=" + id + ", img=" + img
                + ", is_cover=" + is_cover + "]";
    }
}
