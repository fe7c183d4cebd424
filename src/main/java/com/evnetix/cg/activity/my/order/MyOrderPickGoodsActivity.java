/*
 * Shows the pickup records for the order whose id comes in the "orderId" extra. One request
 * fetches page 1 with up to 1000 records, and each pull-to-refresh repeats it and installs a new
 * adapter. Each record row shows its creation time, an HTML line with delivery person and plate
 * number, and a call button that opens the dialer. A nested list under each row shows the
 * delivered goods. PickGoodsBean serves as the response wrapper, the record and the goods item
 * alike.
 */
package com.evnetix.cg.activity.my.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.PickGoodsBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.NoScollerListView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提货记录
 */
public class MyOrderPickGoodsActivity extends BaseActivity {
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_my_order_pick_goods);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "提货记录", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int id) {
                finish();
            }
        });
        // Load-more is off, so only the first page of up to 1000 records requested below is ever
        // shown.
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(true);
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is stopped before the request is sent, so it ends at once
                // rather than when the data arrives.
                xlv.stopRefresh();
                getNetData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        getNetData();

    }

    private void getNetData() {
        Map<String, String> map = getMap();
        // A single page sized 1000 stands in for paging; with load-more disabled, records past the
        // first 1000 are not fetched.
        map.put("pageNum", "1");
        map.put("pageSize", "1000");
        map.put("orderId", getIntent().getStringExtra("orderId"));
        getNetDataCG("/app/api/staging/partnerStagingRecordQuery", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                PickGoodsBean pickGoodsBean = JsonUtils.parseJson(result, PickGoodsBean.class);
                PickGoodsBean data = pickGoodsBean.data;
                // A missing list is replaced by an empty one, so the adapter always gets a
                // non-null list and an empty response shows no rows.
                if (data.pageInfo.list == null) {
                    data.pageInfo.list = new ArrayList<PickGoodsBean>();
                }
                xlv.setAdapter(new PickGoodsAdapter(mActivity, data.pageInfo.list));

            }
        }, true, false);
    }


    private class PickGoodsAdapter extends LVBaseAdapter<PickGoodsBean> {

        public PickGoodsAdapter(Context context, List<PickGoodsBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_my_order_pick_goods, null);
            }
            TextView tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
            NoScollerListView nolv = (NoScollerListView) convertView.findViewById(R.id.nolv);
            TextView tv_delivery_and_plate_number = (TextView) convertView.findViewById(R.id.tv_delivery_and_plate_number);
            tv_createTime.setText(list.get(position).createTime);
            convertView.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialer opens only when a phone number is present; ACTION_DIAL fills in
                    // the number but leaves placing the call to the user.
                    if (!TextUtils.isEmpty(list.get(position).deliveryTel)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).deliveryTel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        toast("没有填写送货人信息");
                    }

                }
            });
            StringBuffer sb = new StringBuffer();
            sb.append("<font color='#666666'>送货人:</font>");
            if (!TextUtils.isEmpty(list.get(position).deliveryName)) {
                sb.append("<font color='#000000'>" + list.get(position).deliveryName + "</font>");
            }
            if (!TextUtils.isEmpty(list.get(position).deliveryTel)) {
                sb.append("<font color='#000000'>　/　" + list.get(position).deliveryTel + "</font>");
            }
            sb.append("<font color='#666666'><br>车牌号:</font>");
            if (!TextUtils.isEmpty(list.get(position).plateNumber)) {
                sb.append("<font color='#000000'>" + list.get(position).plateNumber + "</font>");
            }

            tv_delivery_and_plate_number.setText(Html.fromHtml(sb.toString()));
            // A new goods adapter is built on every bind from this record's ssuList, so a recycled
            // row never keeps the previous record's items.
            nolv.setAdapter(new CommodityItemAdapter(mActivity, list.get(position).ssuList));
            return convertView;
        }
    }

    /**
     * The constructor takes a raw List; its elements are read as PickGoodsBean for the image,
     * name, specification and delivery quantity fields.
     */
    private class CommodityItemAdapter extends LVBaseAdapter<PickGoodsBean> {

        public CommodityItemAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_my_order_pick_goods_commodity, null);
            }

            ImageView iv_productImage = (ImageView) convertView.findViewById(R.id.iv_productImage);
            TextView tv_productName = (TextView) convertView.findViewById(R.id.tv_productName);
            TextView tv_productSpecification = (TextView) convertView.findViewById(R.id.tv_productSpecification);
            TextView tv_deliveryNum = (TextView) convertView.findViewById(R.id.tv_deliveryNum);
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).productImage), iv_productImage);
            tv_productName.setText(list.get(position).productName);
            tv_productSpecification.setText(list.get(position).productSpecification);
            // The quantity is shown after an "x", so a quantity of 3 appears as "x3".
            tv_deliveryNum.setText("x" + list.get(position).deliveryNum.quantity.toString());
            return convertView;
        }
    }


}
