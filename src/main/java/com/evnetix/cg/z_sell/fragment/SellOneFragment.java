/*
 * Lists the seller's partner customers in a paged pull-to-refresh list. Each row offers a normal
 * order or a luck order for that partner, and tapping a row opens a bottom popup with the
 * partner's details. addListener hooks refresh and load-more to getNetData and loads the first
 * page at once. getNetData tracks the requested page in pageNum: it resets the counter on refresh
 * and rolls it back on error. Each page that arrives is appended to mList, which backs the
 * adapter. The header buttons open search, open the add-customer screen (with a reload on return),
 * or ask to log out.
 */
package com.evnetix.cg.z_sell.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.PartnerBean;
import com.evnetix.cg.bean.PartnerUserBean;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.cg.z_sell.SellAddUserActivity;
import com.evnetix.cg.z_sell.SellCommodityListActivity;
import com.evnetix.cg.z_sell.fragment.search.SearchUserActivity;
import com.evnetix.cg.z_sell.luck.LuckOrderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SellOneFragment extends BaseFragment {


    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_count_msg)
    TextView tv_count_msg;

    /**
     * Number of the last requested page, counting from 1. It is 0 only between a refresh reset and
     * the increment that follows.
     */
    int pageNum;

    /**
     * Holds every page loaded since the last refresh.
     */
    List<PartnerBean> mList = new ArrayList<PartnerBean>();

    SellOneAdapter adapter;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.c_sell_fragment_main_one, null);
    }

    @Override
    protected void addListener() {
        super.addListener();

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

    private void getNetData(boolean isRefresh) {
        if (isRefresh)
            pageNum = 0;

        Map<String, String> map = getMap();
        // The pre-increment asks for the next page. A refresh sends 1, then each load-more sends
        // 2, 3 and so on.
        map.put("pageNum", "" + (++pageNum));//当前页。
        getNetDataCG("/app/api/seller/partner/list", map, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                super.error(message);
                // The failed page was not loaded, so the next pull asks for it again.
                pageNum--;
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String body) {
                // The list is cleared only when page 1 arrives, not when the refresh starts, so
                // the old rows stay visible until new data replaces them.
                if (pageNum == 1)
                    mList.clear();

                lvLoadSucceed(xlv);

                PartnerUserBean infoBean = JsonUtils.parseJson(body, PartnerUserBean.class).data;

                // Shows the server's total count, not the number of rows loaded so far.
                tv_count_msg.setText("共 " + infoBean.pageInfo.total + " 个客户 ");

                // A page with fewer than 10 rows is taken as the last one. For example, if the
                // server returns 10, 10 and 3 rows, load-more is turned off after the third page.
                // A full final page leaves it on until an empty page arrives.
                if (infoBean.pageInfo.list.size() < 10)
                    xlv.setPullLoadEnable(false);
                else
                    xlv.setPullLoadEnable(true);

                mList.addAll(infoBean.pageInfo.list);

                // The adapter is created once, on the first successful load, and later pages only
                // notify it.
                if (adapter == null) {
                    adapter = new SellOneAdapter(mActivity, mList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        }, true, false);
    }

    /**
     * Binds each partner row to its name, address and contact text and to three click targets.
     * Rows are recycled, so every bind resets the listeners to capture the current position.
     */
    private class SellOneAdapter extends LVBaseAdapter<PartnerBean> {

        public SellOneAdapter(Context mContext, List<PartnerBean> list) {
            super(mContext, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_sell_one_fragment, null);
            }

            TextView tv_partnerName = (TextView) convertView.findViewById(R.id.tv_partnerName);
            TextView tv_user_msg = (TextView) convertView.findViewById(R.id.tv_user_msg);
            TextView tv_replase_order = (TextView) convertView.findViewById(R.id.tv_replase_order);
            TextView tv_luck_order = (TextView) convertView.findViewById(R.id.tv_luck_order);

            tv_partnerName.setText(list.get(position).partnerName);
            // Province, city and region are joined with no separator. The contact name and mobile
            // number follow on a second line.
            tv_user_msg.setText(list.get(position).province + list.get(position).city + list.get(position).region + "\n" + list.get(position).contactsUser + " / " + list.get(position).mobile);

            // Replacement ordering opens the commodity list for this partner, passing its grant id
            // and name.
            tv_replase_order.setOnClickListener(v -> startActivity(new Intent(mActivity, SellCommodityListActivity.class)
                    .putExtra("partnerGrantId", list.get(position).grantId)
                    .putExtra("partnerName", list.get(position).partnerName)));

            tv_luck_order.setOnClickListener(v -> startActivity(new Intent(mActivity, LuckOrderActivity.class).
                    putExtra("partnerName", list.get(position).partnerName).
                    putExtra("partnerGrantId", list.get(position).grantId)));

            // Tapping the row body opens the details popup for this partner.
            convertView.findViewById(R.id.ll_group).setOnClickListener(v -> showPPP(list.get(position)));

            return convertView;
        }
    }

    /**
     * Builds a new bottom popup for one partner on every call. The close and luck-order handlers
     * are set before the popup exists, and they reach it through the popupWindow field when
     * tapped.
     */
    private void showPPP(PartnerBean mBean) {
        View view = View.inflate(mActivity, R.layout.ppp_sell_partner_details, null);

        view.findViewById(R.id.rl_close).setOnClickListener(v -> popupWindow.dismiss());

        TextView tv_partnerName = (TextView) view.findViewById(R.id.tv_partnerName);
        TextView tv_contactsUser = (TextView) view.findViewById(R.id.tv_contactsUser);
        TextView tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        TextView tv_detailAddress = (TextView) view.findViewById(R.id.tv_detailAddress);
        TextView tv_regSourceName = (TextView) view.findViewById(R.id.tv_regSourceName);
        TextView tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
        TextView tv_lastOrderTime = (TextView) view.findViewById(R.id.tv_lastOrderTime);
        RelativeLayout rl_luck_order = (RelativeLayout) view.findViewById(R.id.rl_luck_order);

        tv_partnerName.setText(mBean.partnerName);
        tv_contactsUser.setText(mBean.contactsUser);
        tv_mobile.setText(mBean.mobile);
        tv_detailAddress.setText(mBean.detailAddress);
        tv_regSourceName.setText(mBean.regSourceName);
        tv_createTime.setText(mBean.createTime);
        tv_lastOrderTime.setText(mBean.lastOrderTime);

        // Opens the luck-order screen for this partner, then closes the popup.
        rl_luck_order.setOnClickListener(v -> {
            startActivity(new Intent(mActivity, LuckOrderActivity.class)
                    .putExtra("partnerName", mBean.partnerName).putExtra("partnerGrantId", mBean.grantId));

            popupWindow.dismiss();
        });


        /**
         * 展示客户详情的popupWindow
         */
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 取得焦点,为false不拦截事件
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x22000000));
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);//设置动画
        popupWindow.setOutsideTouchable(true);

        // 刷新状态
        popupWindow.update();
        // The list serves only as the anchor for the window token. Gravity.BOTTOM with zero
        // offsets pins the popup to the bottom of the screen.
        popupWindow.showAtLocation(xlv, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                mActivity.getWindow().setAttributes(lp);
                // Clearing the field means it refers to a popup only while one is showing.
                popupWindow = null;
            }
        });
    }

    PopupWindow popupWindow;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the request code used when the add-customer screen is opened. A successful add
        // reloads the list from page 1.
        if (requestCode == 1111 && resultCode == mActivity.RESULT_OK) {
            getNetData(true);
        }
    }

    /**
     * xUtils binds this handler to the three header views by their ids.
     */
    @Event(value = {R.id.iv_add, R.id.iv_close, R.id.tv_search})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search://查询下级用户
                startActivity(new Intent(mActivity, SearchUserActivity.class));
                break;

            case R.id.iv_close:
                onDialog();
                break;

            case R.id.iv_add:
                Intent intent = new Intent(mActivity, SellAddUserActivity.class);
                startActivityForResult(intent, 1111);
                break;


        }
    }


    private void onDialog() {
        // The prompt starts with the stored user name, or an empty string if none is saved. Only
        // the left (确定) callback logs out; the other two do nothing.
        DialogUtils.twoDialog(mActivity, "提示", SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_NAME, "") + " 确定退出吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
            @Override
            public void left() {
                unLogin();
            }

            @Override
            public void min() {

            }

            @Override
            public void right() {

            }
        });
    }
}
