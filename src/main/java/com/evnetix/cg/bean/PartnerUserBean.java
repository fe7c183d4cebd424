/*
 * Paged partner reply: data and pageInfo nest this type, and list holds PartnerBean entries.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class PartnerUserBean implements Serializable {
    public String total;
    public String size;
    public List<PartnerBean> list;
    public PartnerUserBean data;
    public PartnerUserBean pageInfo;
}
