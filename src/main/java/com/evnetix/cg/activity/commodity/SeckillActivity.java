/*
 * Runs the flash-sale page: addListener wires the header and pull-to-refresh list and triggers
 * getNetData, whose success callback parses a CSeckillBean, fills the product list and optional
 * banner, and starts two handler message chains. Message 1000 drives a local countdown that moves
 * the activity status from "0" to "1" to "2", and message 2000 rotates the banner every 3000 ms.
 * Row controls write quantities straight into the beans of cSeckillBean.itemlist, and resetMoney
 * recomputes the total from them. The buy click gathers rows with a positive quantity and hands
 * them, with the last computed total and count, to SeckillConfirmActivity. cSeckillBean is the
 * state shared by the handler, the adapter, the click handler and resetMoney, and it is replaced
 * on every successful load.
 */
package com.evnetix.cg.activity.commodity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.base.VPBaseAdapter;
import com.evnetix.cg.activity.pay.SeckillConfirmActivity;
import com.evnetix.cg.adapter.CCommodityAdapter;
import com.evnetix.cg.bean.CSeckillBean;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.TimeUtils;
import com.evnetix.cg.view.CartBuyClickListener;
import com.evnetix.cg.view.CartBuyManage;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.ViewPagerIndicator;
import com.evnetix.cg.view.xList.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 秒杀专场
 */

public class SeckillActivity extends BaseActivity {

    /**
     * The annotated views are filled by x.view().inject in onCreate, so they are null until that
     * call and must not be used before it.
     */
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.xLv)
    XListView xLv;

    @ViewInject(R.id.tv_error)
    TextView tv_error;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_sum_money)
    TextView tv_sum_money;
    @ViewInject(R.id.rl_banner)
    RelativeLayout rl_banner;
    @ViewInject(R.id.vp_image)
    ViewPager vp_image;
    @ViewInject(R.id.ll_indicator)
    LinearLayout ll_indicator;

    /**
     * Null until the first successful response, then replaced on each refresh; the handler, the
     * row listeners, onClick and resetMoney all read or change this same object.
     */
    CSeckillBean cSeckillBean;
    /**
     * startTime and endTime are copied from the bean on each load and stay fixed, while systemTime
     * is advanced locally by the countdown.
     */
    public long startTime;
    public long endTime;
    /**
     * 表示服务器时间
     */
    public long systemTime;
    /**
     * Used both as the message delay, which sendEmptyMessageDelayed takes in milliseconds, and as
     * the amount added to systemTime on each tick, so the local clock moves 100 per 100 ms delay.
     */
    public int sumTime = 100;

    /**
     * Only ever increases; the shown page is this counter modulo the image count, so with 3 images
     * a counter of 4 selects page 1.
     */
    private int bannerSelectPage = 0;
    /**
     * Total quantity over all selected rows, rewritten by resetMoney and sent to the confirm page.
     */
    double commodityCount = 0;

    /**
     * Created on the main thread, so its messages run there and may update the views directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1000) {
                // Each tick adds sumTime before computing the remainder: with startTime −
                // systemTime = 250, the first tick shows 150, the next 50, and the third finds −50
                // and switches to status "1".
                if (cSeckillBean.activityStatus.equals("0") && cSeckillBean.countDownStatus.equals("1")) {
                    systemTime = systemTime + sumTime;
                    long remaining = startTime - systemTime;

                    if (remaining > 0) {
                        String str = "<font color='#333333'>活动开始倒计时　</font><font color='#ff7328'>" + TimeUtils.formatDuring(remaining) + "</font>";
                        tv_time.setText(Html.fromHtml(str));

                        mHandler.sendEmptyMessageDelayed(1000, sumTime);
                    } else if (remaining <= 0) {
                        // Posting at once lets the next message enter the "1" branch straight
                        // away, and that branch again adds sumTime before computing the time left
                        // to the end.
                        cSeckillBean.activityStatus = "1";
                        mHandler.sendEmptyMessage(1000);
                    }
                } else if (cSeckillBean.activityStatus.equals("1")) {
                    systemTime = systemTime + sumTime;
                    long remaining = endTime - systemTime;

                    if (remaining > 0) {
                        String str = "<font color='#333333'>活动结束倒计时　</font><font color='#ff7328'>" + TimeUtils.formatDuring(remaining) + "</font>";
                        tv_time.setText(Html.fromHtml(str));

                        mHandler.sendEmptyMessageDelayed(1000, sumTime);
                    } else if (remaining <= 0) {
                        tv_time.setText("活动已结束,请等候下一次秒杀");
                        // The chain stops here: no further 1000 message is posted once the end
                        // time has passed, and "2" marks the sale as ended for the buy check.
                        cSeckillBean.activityStatus = "2";
                        mHandler.removeMessages(1000);
                    }
                }
            } else if (msg.what == 2000) {
                // If anything in this block throws, the exception is printed and the re-post is
                // skipped, so banner rotation stops until the next load posts 2000 again.
                try {
                    bannerSelectPage = bannerSelectPage + 1;
                    //然后利用得到的position设置viewpager的当前条目
                    int itemIndex = bannerSelectPage % cSeckillBean.imglist.size();
                    vp_image.setCurrentItem(itemIndex);
                    mHandler.sendEmptyMessageDelayed(2000, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_seckill);
        // Must come before addListener, which calls methods on head and xLv.
        x.view().inject(mActivity);

        // addListener also performs the first data load at its end.
        addListener();
    }

    private void getNetData() {
        getNetDataCG("/app/api/order/querySeckillInfo", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String ret) {
                tv_sum_money.setText("合计: ￥0.00");
                // Clearing both chains before a new load means a pull-to-refresh never leaves two
                // countdowns running, which would advance systemTime twice per delay.
                mHandler.removeMessages(1000);
                mHandler.removeMessages(2000);

                lvLoadSucceed(xLv);
                cSeckillBean = JsonUtils.parseJson(ret, CSeckillBean.class);
                startTime = cSeckillBean.startTime;
                endTime = cSeckillBean.endTime;
                systemTime = cSeckillBean.systemTime;

                // With no items or countDownStatus "0", the error view is shown and the method
                // returns before any message is posted, so neither the countdown nor the banner
                // starts; tapping the error view closes the page.
                if (cSeckillBean.itemlist == null || cSeckillBean.countDownStatus.equals("0")) {
                    tv_error.setVisibility(View.VISIBLE);
                    return;
                }

                tv_error.setVisibility(View.GONE);
                // The adapter receives the bean's own list, so quantities edited in rows are the
                // ones onClick and resetMoney read later.
                xLv.setAdapter(new SeckillAdapter(mActivity, cSeckillBean.itemlist));

                if (cSeckillBean.imglist.size() > 0) {
                    rl_banner.setVisibility(View.VISIBLE);
                    vp_image.setAdapter(new BannerAdapter(mActivity, cSeckillBean.imglist));
                    // The first rotation is 3000 ms after the load, and the page-change listener
                    // is given the image count.
                    mHandler.sendEmptyMessageDelayed(2000, 3000);

                    vp_image.setOnPageChangeListener(new ViewPagerIndicator(mActivity, vp_image, ll_indicator, cSeckillBean.imglist.size()));
                } else {
                    rl_banner.setVisibility(View.GONE);
                }
                // Starts the countdown with no delay.
                mHandler.sendEmptyMessage(1000);
            }
        }, true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing both codes stops the chains from posting again and touching views after the
        // activity is gone.
        mHandler.removeMessages(1000);
        mHandler.removeMessages(2000);
    }

    @Override
    protected void addListener() {
        // The callback passes type 0 for the back button, which closes the page; any other type
        // opens the rule page in CWebActivity through the "webUrl" extra.
        head.setBack(1, "秒杀专场", 0, "规则说明", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                if (type == 0) {
                    finish();
                } else {
                    startActivity(new Intent(mActivity, CWebActivity.class)
                            .putExtra("webUrl", "https://static.shop.example/pages/seckillRule.html"));
                }
            }
        });

        // Only pull-to-refresh is enabled, which is why onLoadMore is left empty.
        xLv.setPullRefreshEnable(true);
        xLv.setPullLoadEnable(false);
        xLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The first load of the page.
        getNetData();
    }

    /**
     * xUtils binds this method to clicks on both views by their ids.
     */
    @Event({R.id.drctv, R.id.tv_error})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.drctv:
                // Buying is refused until the status reaches "1", either from the server or from
                // the local countdown, and again once the end countdown has set "2".
                if (cSeckillBean.activityStatus.equals("0")) {
                    toast("还没有到抢购时间");
                    return;
                }
                if (cSeckillBean.activityStatus.equals("2")) {
                    toast("活动已结束,请等候下一次秒杀");
                    return;
                }

                // The outer object only carries settleProductList; each entry holds one row's
                // supplierProductId and qty, parsed from productsNum, so "2.0" becomes 2.0.
                SeckillBean orderVo = new SeckillBean();
                orderVo.settleProductList = new ArrayList<>();
                int num = cSeckillBean.itemlist.size();
                for (int i = 0; i < num; i++) {
                    if (Double.parseDouble(cSeckillBean.itemlist.get(i).productsNum) > 0) {
                        SeckillBean bean = new SeckillBean();
                        bean.qty = Double.parseDouble(cSeckillBean.itemlist.get(i).productsNum);
                        bean.supplierProductId = cSeckillBean.itemlist.get(i).supplierProductId;
                        orderVo.settleProductList.add(bean);
                    }
                    MLog.e(cSeckillBean.itemlist.get(i).name + "::::购买的数量" + cSeckillBean.itemlist.get(i).productsNum);
                }
                // With no row above zero the user stays on the page with a prompt.
                if (orderVo.settleProductList.size() == 0) {
                    toast("请选择需要秒杀的商品");
                    return;
                }

                // The extra key "commoidtyCount" is spelled as it stands, and the receiver must
                // read the same key; commodityMoney and commodityCount are the values from the
                // last resetMoney call.
                startActivity(new Intent(mActivity, SeckillConfirmActivity.class)
                        .putExtra("orderVo", JsonUtils.Object2Json(orderVo))
                        .putExtra("commodityMoney", commodityMoney)
                        .putExtra("commoidtyCount", commodityCount)
                        .putExtra("activityId", cSeckillBean.activityId));
                break;

            case R.id.tv_error:
                // The error view doubles as a close button.
                finish();
                break;
        }
    }

    /**
     * Plain-string total written by resetMoney and null until its first call.
     */
    String commodityMoney;
    private void resetMoney() {
        // Each product line is added and then the running total is rounded half-up to 2 places.
        // For example, 2 × 1.5 plus 1 × 0.99 gives 3.99, and commodityCount becomes 3.
        BigDecimal bigDecimal = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Only rows with a quantity above zero add to commodityCount and the money total.
        commodityCount = 0;
        int num = cSeckillBean.itemlist.size();
        for (int i = 0; i < num; i++) {
            if (Double.parseDouble(cSeckillBean.itemlist.get(i).productsNum) > 0) {
                commodityCount = commodityCount + Double.parseDouble(cSeckillBean.itemlist.get(i).productsNum);
                bigDecimal = bigDecimal.add(new BigDecimal(cSeckillBean.itemlist.get(i).productsNum).multiply(new BigDecimal(cSeckillBean.itemlist.get(i).sellingPrice))).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        }
        commodityMoney = bigDecimal.toString();

        tv_sum_money.setText("合计: ￥" + bigDecimal.toString());
    }

    /**
     * Binds each CommodityBean of the item list to a row and writes quantity changes back into
     * that bean.
     */
    private class SeckillAdapter extends LVBaseAdapter<CommodityBean> {
        public SeckillAdapter(Context context, List<CommodityBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every bind resets visibilities and listeners for the current
            // position instead of keeping an earlier row's state.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.item_c_commodity_list, null);

            final ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);

            final TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            final TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            final TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            final TextView tv_priceUpdateDescribe = (TextView) convertView.findViewById(R.id.tv_priceUpdateDescribe);
            final TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);

            final ImageView iv_add_cart = (ImageView) convertView.findViewById(R.id.iv_add_cart);
            RelativeLayout rl_activity_price = (RelativeLayout) convertView.findViewById(R.id.rl_activity_price);
            TextView tv_activity_price = (TextView) convertView.findViewById(R.id.tv_activity_price);

            final CartBuyManage cartBuyManage = (CartBuyManage) convertView.findViewById(R.id.cartBuyManage);

            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(list.get(position).primeImageUrl), iv_cover);
            tv_title.setText(list.get(position).name);

            if (!TextUtils.isEmpty(list.get(position).subtitle)) {
                tv_subject.setVisibility(View.VISIBLE);
                tv_subject.setText(list.get(position).subtitle);
            } else {
                tv_subject.setVisibility(View.INVISIBLE);
            }

            tv_guige.setText(list.get(position).valueName);
            tv_priceUpdateDescribe.setText(list.get(position).manufacturerName);
            tv_money.setText("￥ " + list.get(position).sellingPrice);

            // A quantity of "0" or "0.00" shows the add icon, and any other value shows the
            // quantity stepper.
            if (list.get(position).productsNum.equals("0") || list.get(position).productsNum.equals("0.00")) {
                iv_add_cart.setVisibility(View.VISIBLE);
                cartBuyManage.setVisibility(View.GONE);
            } else {
                iv_add_cart.setVisibility(View.GONE);
                cartBuyManage.setVisibility(View.VISIBLE);
            }

            final double storageQty = list.get(position).storageQty;

            iv_add_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add icon rejects rows with no stock or no remaining allowance; otherwise
                    // an empty or zero quantity becomes "1", an existing one is shown again, and
                    // the total is recomputed.
                    if (list.get(position).storageQty == 0) {
                        toast("已经没有可用库存了");
                        return;
                    }

                    if (list.get(position).qtysurplus == 0) {
                        toast("您不能在添加购买 " + list.get(position).name + " 这件商品了！最多可购买" + list.get(position).qtysurplus);
                        return;
                    }

                    if (TextUtils.isEmpty(list.get(position).productsNum) || list.get(position).productsNum.equals("0") || list.get(position).productsNum.equals("0.00")) {
                        list.get(position).productsNum = "1";
                        cartBuyManage.setBuyNumber("1");
                    } else {
                        cartBuyManage.setBuyNumber(list.get(position).productsNum);
                    }
                    iv_add_cart.setVisibility(View.GONE);
                    cartBuyManage.setVisibility(View.VISIBLE);

                    resetMoney();
                }
            });

            // The stepper is given the current quantity and the stock; its callback reports the
            // row position and the new number as a string.
            cartBuyManage.setCommodityBuyData(1, list.get(position).productsNum, list.get(position).storageQty, position, new CartBuyClickListener() {
                @Override
                public void buyCommodity(int pos, String buyNum) {
                    Double bBuyNum = Double.parseDouble(buyNum);

                    // A zero quantity swaps the stepper back for the add icon, and the branch
                    // below still stores it.
                    if (bBuyNum == 0) {
                        iv_add_cart.setVisibility(View.VISIBLE);
                        cartBuyManage.setVisibility(View.GONE);
                    }

                    // Anything above qtysurplus is capped to qtysurplus in the stepper, and the
                    // cap is stored and the total recalculated.
                    if (bBuyNum > list.get(pos).qtysurplus) {
                        cartBuyManage.setBuyNumber("" + list.get(pos).qtysurplus);
                        list.get(pos).productsNum = "" + list.get(pos).qtysurplus;
                        resetMoney();
                        toast("您不能在添加购买 " + list.get(pos).name + " 这件商品了！最大购买数量" + list.get(pos).qtysurplus);
                    } else {
                        // Stored as a Double string, for example "2.0", and not as an integer
                        // string; zero is stored as "0", which the add icon and the row count as
                        // zero.
                        list.get(pos).productsNum = bBuyNum == 0 ? "0" : "" + bBuyNum;
                        MLog.e(pos + ":::::" + bBuyNum + "::打印日志是否已经更新" + cSeckillBean.itemlist.get(pos).productsNum);
                        resetMoney();
                    }
                }
            });

            // compareTo is used because BigDecimal.equals also compares scale, so 0.00 would not
            // equal ZERO; with compareTo both hide the activity price.
            if (BigDecimal.ZERO.compareTo(list.get(position).activityPrice) == 0) {
                rl_activity_price.setVisibility(View.GONE);
            } else {
                rl_activity_price.setVisibility(View.VISIBLE);
                tv_activity_price.setText("￥" + list.get(position).activityPrice.toString());
            }

            return convertView;
        }
    }

    /**
     * Builds one page per image path, turns the path into a full address with AppConfig.JoinQiNiu
     * and loads it with the app's image loader.
     */
    private class BannerAdapter extends VPBaseAdapter<String> {
        public BannerAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public View getVPView(ViewGroup container, int position) {
            View v = View.inflate(mContext, R.layout.c_item_banner, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            SeckillActivity.this.app.getImageLoader().displayImage(AppConfig.JoinQiNiu(mData.get(position).toString()), iv);
            return v;
        }
    }

    /**
     * One class serves both the order wrapper and each product line, and it is sent to the confirm
     * page as a JSON string from Object2Json.
     */
    private class SeckillBean implements Serializable{
        public List<SeckillBean> settleProductList;
        public String supplierProductId;
        public Double qty;
    }
}
