/*
 * Shows a paged list of partners matching a keyword passed in by the caller, and from each row
 * lets the user open that partner's orders, a commodity list or a details popup. addListener reads
 * the keyword, wires the header, the empty-state layout and the list's pull listeners, then starts
 * the first load. Every load goes through getNetData, which shares pageNum and mList with its
 * success and error callbacks. The adapter is created on the first successful load and afterwards
 * only notified, because it holds the same mList that each load clears or appends to. Tapping a
 * row's group area calls showPPP, which builds a fresh full-screen popup for that partner.
 */
package com.evnetix.cg.z_sell.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.PartnerBean;
import com.evnetix.cg.bean.PartnerUserBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.cg.z_sell.SellCommodityListActivity;
import com.evnetix.cg.z_sell.luck.LuckOrderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchUserDetailsActivity extends BaseActivity {

    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    /**
     * Read once from the "keyWords" intent extra in addListener and sent unchanged with every page
     * request.
     */
    String keyWords;
    /**
     * Backing list shared with the adapter; it is cleared only when page 1 succeeds.
     */
    List<PartnerBean> mList = new ArrayList<>();
    /**
     * Holds the last page requested; a failed request gives its page back. 0 means nothing has
     * been loaded yet, so the next request sends page 1.
     */
    int pageNum = 0;
    /**
     * Stays null until the first successful response creates it.
     */
    SellOneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_search_sell_user_details);
        // Injection must come before addListener, which uses the injected head, xlv and
        // error_data_layout.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        keyWords = getIntent().getStringExtra("keyWords");
        head.setBack(1, "搜索结果", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int index) {
                // The caller gets a success result when the user leaves through the back button.
                setResult(RESULT_OK);
                finish();
            }
        });
        // Tapping the empty-state layout retries from page 1.
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });
        getNetData(true);
    }

    /**
     * refresh resets pageNum to 0 so the pre-increment below sends page 1, while a load-more sends
     * the next page. For example, after pages 1 and 2 have loaded pageNum is 2, a load-more sends
     * 3, and if that request fails the error callback brings pageNum back to 2.
     */
    private void getNetData(boolean refresh) {
        if (refresh) pageNum = 0;
        Map<String, String> map = getMap();
        map.put("keyWords", keyWords);
        map.put("pageNum", ++pageNum + "");
        getNetDataCG("/app/api/seller/partner/list", map, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                super.error(message);
                // The failed page was not loaded, so the next pull asks for it again.
                pageNum--;
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String json) {
                // Clearing on page 1 success rather than when the request is sent keeps the old
                // rows visible during a refresh and drops them just before the new page is added.
                if (pageNum == 1) mList.clear();
                lvLoadSucceed(xlv);
                PartnerUserBean infoBean = JsonUtils.parseJson(json, PartnerUserBean.class).data;
                // A page shorter than 10 rows is taken as the last one and turns off load-more. A
                // full page leaves it on, so when the total is an exact multiple of 10 one extra
                // request returns an empty page.
                if (infoBean.pageInfo.list.size() < 10) xlv.setPullLoadEnable(false);
                else xlv.setPullLoadEnable(true);
                mList.addAll(infoBean.pageInfo.list);
                // The empty-state layout shows only when the first page brings no rows; a later
                // empty page leaves the earlier rows on screen.
                if (pageNum == 1 && mList.size() == 0)
                    error_data_layout.setVisibility(View.VISIBLE);
                else error_data_layout.setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new SellOneAdapter(mActivity, mList);
                    xlv.setAdapter(adapter);
                } else adapter.notifyDataSetChanged();
            }
        }, true, false);
    }


    /**
     * Binds each PartnerBean to a row; list is the list handed to the constructor, which is the
     * activity's mList.
     */
    private class SellOneAdapter extends LVBaseAdapter<PartnerBean> {
        public SellOneAdapter(Context context, List<PartnerBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views are reused as they are, so every text and listener below is set again
            // on each call to match the current position.
            if (convertView == null)
                convertView = View.inflate(mActivity, R.layout.item_c_sell_one_fragment, null);

            TextView tv_partnerName = (TextView) convertView.findViewById(R.id.tv_partnerName);
            TextView tv_user_msg = (TextView) convertView.findViewById(R.id.tv_user_msg);
            TextView tv_luck_order = (TextView) convertView.findViewById(R.id.tv_luck_order);
            TextView tv_replase_order = (TextView) convertView.findViewById(R.id.tv_replase_order);

            tv_partnerName.setText(list.get(position).partnerName);
            // Province, city and region are joined with no separator, then contact name and phone
            // go on a second line.
            tv_user_msg.setText(list.get(position).province + list.get(position).city +
                    list.get(position).region + "\n" + list.get(position).contactsUser + " / " +
                    list.get(position).mobile);
            // Both buttons pass the partner's grantId as "partnerGrantId", the extra that
            // LuckOrderActivity sends with its request and forwards to its search screen.
            tv_replase_order.setOnClickListener(v -> startActivity(new Intent(mActivity,SellCommodityListActivity.class)
                    .putExtra("partnerGrantId",list.get(position).grantId)
                    .putExtra("partnerName",list.get(position).partnerName)));

            tv_luck_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, LuckOrderActivity.class)
                            .putExtra("partnerName",list.get(position).partnerName)
                            .putExtra("partnerGrantId",list.get(position).grantId));
                }
            });

            convertView.findViewById(R.id.ll_group).setOnClickListener(v -> showPPP(list.get(position)));

            return convertView;
        }
    }

    /**
     * Holds only the most recent popup; the dismiss listener sets it back to null.
     */
    PopupWindow popupWindow;

    /**
     * Builds a new popup on each call, fills it from bean, shows it full screen at the bottom of
     * the list, and offers a close button and a shortcut to LuckOrderActivity.
     */
    private void showPPP(PartnerBean bean) {
        View popView = View.inflate(mActivity, R.layout.ppp_sell_partner_details, null);
        popView.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView tv_partnerName = (TextView) popView.findViewById(R.id.tv_partnerName);
        TextView tv_contactsUser = (TextView) popView.findViewById(R.id.tv_contactsUser);
        TextView tv_mobile = (TextView) popView.findViewById(R.id.tv_mobile);
        TextView tv_detailAddress = (TextView) popView.findViewById(R.id.tv_detailAddress);
        TextView tv_regSourceName = (TextView) popView.findViewById(R.id.tv_regSourceName);
        TextView tv_createTime = (TextView) popView.findViewById(R.id.tv_createTime);
        TextView tv_lastOrderTime = (TextView) popView.findViewById(R.id.tv_lastOrderTime);
        RelativeLayout rl_luck_order = (RelativeLayout) popView.findViewById(R.id.rl_luck_order);

        tv_partnerName.setText(bean.partnerName);
        tv_contactsUser.setText(bean.contactsUser);
        tv_mobile.setText(bean.mobile);
        tv_detailAddress.setText(bean.detailAddress);
        tv_regSourceName.setText(bean.regSourceName);
        tv_createTime.setText(bean.createTime);
        tv_lastOrderTime.setText(bean.lastOrderTime);

        popupWindow = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // With focus, a background drawable and outside touch enabled, a touch outside the content
        // or the back key can dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x22000000));
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAtLocation(xlv, Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams param = mActivity.getWindow().getAttributes();
                mActivity.getWindow().setAttributes(param);
                popupWindow = null;
            }
        });
        rl_luck_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, LuckOrderActivity.class).
                        putExtra("partnerName", bean.partnerName).
                        putExtra("partnerGrantId", bean.grantId));
                // Dismissing after the next screen starts runs the dismiss listener, which clears
                // popupWindow.
                popupWindow.dismiss();
            }
        });
    }
}
