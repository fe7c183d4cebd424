/*
 * Runs a home-screen fragment whose list view carries an inflated header (banner pager, quota
 * text, three tab labels) above a product list filled from one of several server endpoints. The
 * `type` field records the current tab: initCommodityList restyles the tab labels, decides whether
 * load-more is allowed and calls the matching loader, and pull-to-refresh and load-more read
 * `type` back to repeat or extend that load. The two paged loaders share pageNum, mRecommendList
 * and recommendAdapter, so a reset from either restarts paging for both. A Handler loop advances
 * the banner every 3000 ms and is cleared on each banner reload and on destroy. The address label
 * and delivery choices are pushed in from outside through setDeliveryName and setDeliveryOnClick.
 */
package com.evnetix.cg.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ListPopupWindow;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CMainActivity;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.activity.base.VPBaseAdapter;
import com.evnetix.cg.activity.commodity.SearchHistoryActivity;
import com.evnetix.cg.activity.commodity.SeckillActivity;
import com.evnetix.cg.activity.commodity.StoreDetailsActivity;
import com.evnetix.cg.adapter.CCommodityAdapter;
import com.evnetix.cg.bean.CBannderBean;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.bean.StoreBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.ViewPagerIndicator;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.jr.MyBTZdActivity;
import com.evnetix.jr.MyYunFanJrActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class One extends BaseFragment {

    /**
     * Guards a one-time fallback in getHotData: the first empty "changyong" result switches to
     * "tuijian" instead of showing a toast, and every later empty result shows the toast.
     */
    boolean isOne = true;

    @ViewInject(R.id.xlv)
    XListView xlv;

    /**
     * Public so callers can request a reload; when true, the next time this fragment is shown it
     * reloads the current tab, and the flag is cleared only when the posted runnable runs.
     */
    public boolean refresh;

    @ViewInject(R.id.tv_address)
    TextView tv_address;

    @ViewInject(R.id.tv_back_main)
    TextView tv_back_main;

    /**
     * The back label stays hidden until this is called; tapping it finishes the host activity in
     * onClick.
     */
    public void setBack() {
        tv_back_main.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown it reloads the current tab if one was requested, then
        // asks the server whether the ll_partner block should be visible.
        if (!hidden) {
            if (xlv != null && refresh) {
                // The reload is posted 100 ms later on the list's queue and uses whatever `type`
                // holds when it runs, so a tab change made meanwhile is the one reloaded.
                xlv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh = false;
                        initCommodityList(type);
                    }
                }, 100);
            }

            getNetDataCG("/app/api/period/openPeriodStatus", getMap(), new MyRequestCallBack() {
                @Override
                public void succeed(String result) {
                    try {
                        JSONObject data = new JSONObject(result).optJSONObject("data");

                        // ll_partner is looked up in the header view from addListener, so this
                        // needs addListener to have run; only "OPEND" shows it, while "NOT_OPEN",
                        // any other code and a missing code (optString gives "") hide it.
                        if (data.optString("code").equals("NOT_OPEN")) {
                            view.findViewById(R.id.ll_partner).setVisibility(View.GONE);
                        } else if (data.optString("code").equals("OPEND")) {
                            view.findViewById(R.id.ll_partner).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.ll_partner).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, false, false);
        }
    }

    ListPopupWindow listPopupWindow;
    TextView tv_financial_msg;

    @Override
    protected View initView(LayoutInflater inflater) {
        // Returns the fragment's root layout; the list header is a separate layout inflated in
        // addListener.
        return View.inflate(mActivity, R.layout.c_fragment_main_one_new, null);
    }

    /**
     * Header view added to xlv; onHiddenChanged also finds ll_partner through it.
     */
    View view;

    ViewPager vp_banner;
    LinearLayout ll_indicator;


    TextView tv_availableQuotaAmount;
    TextView tv_youxuan;
    TextView tv_changyong;
    TextView tv_tejia;

    @Override
    protected void addListener() {

        // Inflated with no parent and attached later with addHeaderView, so every header widget
        // below must be found in this view and not in the fragment root.
        view = View.inflate(mActivity, R.layout.c_fragment_main_one_new_top, null);

        vp_banner = view.findViewById(R.id.vp_banner);
        ll_indicator = view.findViewById(R.id.ll_indicator);

        tv_availableQuotaAmount = view.findViewById(R.id.tv_availableQuotaAmount);

        tv_financial_msg = view.findViewById(R.id.tv_financial_msg);
        tv_youxuan = view.findViewById(R.id.tv_youxuan);
        tv_changyong = view.findViewById(R.id.tv_changyong);
        tv_tejia = view.findViewById(R.id.tv_tejia);

        view.findViewById(R.id.ll_order_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, MyBTZdActivity.class));
            }
        });

        view.findViewById(R.id.ll_jinlu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ll_jinlu and the tips text both open the same screen with "select" set to 0.
                startActivity(new Intent(mActivity, MyYunFanJrActivity.class).putExtra("select", 0));

            }
        });

        tv_financial_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, MyYunFanJrActivity.class).putExtra("select", 0));

            }
        });

        // Each tab label passes its own key to initCommodityList, which stores it in `type`,
        // restyles the labels and starts the load.
        tv_youxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCommodityList("tuijian");
            }
        });
        tv_changyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCommodityList("changyong");
            }
        });
        tv_tejia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCommodityList("tejia");
            }
        });

        xlv.addHeaderView(view);


        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                lvLoadSucceed(xlv);


                getBanner();
                initCommodityList(type);
            }

            @Override
            public void onLoadMore() {
                // Only "tuijian" and "tejia" fetch further pages; for any other key, such as
                // "changyong" or "jicai", load-more is switched off instead.
                if (type.equals("tuijian")) {
                    getNetDataTuiJian(false);
                } else if (type.equals("tejia")) {
                    getTejia(false);
                } else {
                    xlv.setPullLoadEnable(false);
                }
            }
        });


        // First load: banner plus the "tuijian" tab, which also sets `type` before any refresh or
        // load-more can read it.
        getBanner();

        initCommodityList("tuijian");

    }

    /**
     * Key of the tab last chosen through initCommodityList; the load callbacks compare against it
     * to decide between appending and rebinding.
     */
    String type;

    /**
     * Example: tapping tv_changyong sets type "changyong", turns load-more off, gives tv_changyong
     * the underline drawable at 17 dip, resets the other two to 12 dip with no drawable, then
     * calls getHotData. "jicai" only resets the styling and enables load-more without loading
     * anything, and an unknown key only updates `type`.
     */
    private void initCommodityList(String type) {
        this.type = type;

        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
        // explicitly to its minimum size or the underline would not appear.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_new_line_min);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        if (type.equals("jicai")) {
            xlv.setPullLoadEnable(true);

            tv_youxuan.setCompoundDrawables(null, null, null, null);
            tv_youxuan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_changyong.setCompoundDrawables(null, null, null, null);
            tv_changyong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_tejia.setCompoundDrawables(null, null, null, null);
            tv_tejia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        } else if (type.equals("tuijian")) {
            xlv.setPullLoadEnable(true);

            tv_youxuan.setCompoundDrawables(null, null, null, drawable);
            tv_youxuan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tv_changyong.setCompoundDrawables(null, null, null, null);
            tv_changyong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_tejia.setCompoundDrawables(null, null, null, null);
            tv_tejia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            getNetDataTuiJian(true);
        } else if (type.equals("changyong")) {
            xlv.setPullLoadEnable(false);

            tv_youxuan.setCompoundDrawables(null, null, null, null);
            tv_youxuan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_tejia.setCompoundDrawables(null, null, null, null);
            tv_tejia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_changyong.setCompoundDrawables(null, null, null, drawable);
            tv_changyong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);


            getHotData();
        } else if (type.equals("tejia")) {
            xlv.setPullLoadEnable(false);

            tv_youxuan.setCompoundDrawables(null, null, null, null);
            tv_youxuan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_changyong.setCompoundDrawables(null, null, null, null);
            tv_changyong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_tejia.setCompoundDrawables(null, null, null, drawable);
            tv_tejia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            getTejia(true);
        }
    }

    /**
     * Number of the page last requested, shared by getTejia and getNetDataTuiJian; it is raised
     * before the request is sent, so a failed request still advances it.
     */
    int pageNum = 0;

    /**
     * Example: reset true sets pageNum to 0 and requests pageNum "1"; each load-more then requests
     * "2", "3" and so on, 10 items per page.
     */
    private void getTejia(final boolean reset) {


        if (reset) {
            pageNum = 0;
        }

        Map map = new HashMap();
        map.put("pageSize", "10");
        map.put("pageNum", "" + ++pageNum);

        getNetDataCG("/app/api/products/special", map, new MyRequestCallBack() {
            @Override
            public void error(String result) {
                super.error(result);
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String result) {

                lvLoadSucceed(xlv);
                MLog.e("tejia" + result);
                // The old rows are cleared only when the response arrives, so they stay visible
                // until the first page replaces them.
                if (reset) {
                    mRecommendList.clear();
                }

                // A null list in the response is treated as an empty page.
                List<CommodityBean> addList = JsonUtils.parseJson(result, CommodityBean.class).data.pageInfo.list == null ? new ArrayList<CommodityBean>() : JsonUtils.parseJson(result, CommodityBean.class).data.pageInfo.list;

                mRecommendList.addAll(addList);

                // A page shorter than the page size of 10 is taken as the last one: 7 items turn
                // load-more off, while exactly 10 keep it on.
                if (addList.size() < 10) {
                    xlv.setPullLoadEnable(false);

                    // An empty page rebinds a fresh adapter over mRecommendList, which after a
                    // reset leaves the list empty; this adapter gets no SelectNumber listener.
                    if (addList.size() == 0) {
                        recommendAdapter = new CCommodityAdapter(mActivity, mRecommendList, xlv);
                        xlv.setAdapter(recommendAdapter);
                        return;
                    }

                } else {
                    xlv.setPullLoadEnable(true);
                }
                if (addList.size() == 0) {
                    return;
                }
                // Later pages of the same tab only notify the existing adapter; a first page, or a
                // reply arriving after the tab changed, builds a new adapter and reattaches the
                // quantity listener.
                if (type.equals("tejia") && pageNum > 1) {
                    recommendAdapter.notifyDataSetChanged();
                } else {
                    recommendAdapter = new CCommodityAdapter(mActivity, mRecommendList, xlv);
                    xlv.setAdapter(recommendAdapter);
                    // Quantity changes made in a row are forwarded to postCommodityNumber with the
                    // product id and the new number.
                    recommendAdapter.setOnSelectNumber(new CCommodityAdapter.SelectNumber() {
                        @Override
                        public void onSelectNumber(String supplierProductId, String num) {
                            postCommodityNumber(supplierProductId, num);
                        }
                    });
                }
            }
        }, true, false);
    }

    /**
     * Shared by both paged loaders; getHotData builds its own adapter and leaves these two
     * untouched.
     */
    CCommodityAdapter recommendAdapter;
    List<CommodityBean> mRecommendList = new ArrayList<>();

    //region new 推荐商品数据

    private void getNetDataTuiJian(final boolean reset) {

        // Same paging rule as getTejia: reset restarts at page 1, and pageNum is pre-incremented
        // for each request.
        if (reset) {
            pageNum = 0;
        }

        Map map = new HashMap();
        map.put("pageSize", "10");
        map.put("pageNum", "" + ++pageNum);

        getNetDataCG("/app/api/products/recommend", map, new MyRequestCallBack() {
            @Override
            public void error(String result) {
                super.error(result);
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String result) {

                lvLoadSucceed(xlv);
                MLog.e("tuijian" + result);
                if (reset) {
                    mRecommendList.clear();
                }

                List<CommodityBean> addList = JsonUtils.parseJson(result, CommodityBean.class).data.pageInfo.list == null ? new ArrayList<CommodityBean>() : JsonUtils.parseJson(result, CommodityBean.class).data.pageInfo.list;

                mRecommendList.addAll(addList);
                // As in getTejia, fewer than 10 items ends load-more.
                if (addList.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }

                // Unlike the special-price list, an empty recommended page keeps the current adapter
                // in place; it is only told that a reset emptied its list.
                if (addList.size() == 0) {
                    if (recommendAdapter != null) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                // Pages after the first append through the existing adapter; page 1 or a tab
                // change in the meantime builds a new adapter with the quantity listener.
                if (type.equals("tuijian") && pageNum != 1) {
                    recommendAdapter.notifyDataSetChanged();
                } else {
                    recommendAdapter = new CCommodityAdapter(mActivity, mRecommendList, xlv);
                    xlv.setAdapter(recommendAdapter);
                    recommendAdapter.setOnSelectNumber(new CCommodityAdapter.SelectNumber() {
                        @Override
                        public void onSelectNumber(String supplierProductId, String num) {
                            postCommodityNumber(supplierProductId, num);
                        }
                    });
                }
            }
        }, false, false);
    }
    //endregion

    //region 获取常购商品
    private void getHotData() {
        // One unpaged request for up to 30 items; it neither resets pageNum nor touches
        // mRecommendList.
        Map<String, String> map = getMap();
        map.put("pageSize", "30");

        getNetDataCG("/app/api/common_use/productCommonUseQuery", map, new MyRequestCallBack() {
            @Override
            public void error(String result) {
                super.error(result);
                // On error an empty adapter is bound so the previous tab's rows do not remain
                // under the "changyong" label.
                CCommodityAdapter adapter = new CCommodityAdapter(mActivity, new ArrayList<CommodityBean>(), xlv);
                xlv.setAdapter(adapter);
            }

            @Override
            public void succeed(String result) {
                lvLoadSucceed(xlv);
                // A missing list is treated as an empty one, as in the paged lists.
                List<CommodityBean> commonUseList = JsonUtils.parseJson(result, CommodityBean.class).data.pageInfo.list;
                if (commonUseList == null) {
                    commonUseList = new ArrayList<>();
                }
                CCommodityAdapter adapter = new CCommodityAdapter(mActivity, commonUseList, xlv);
                xlv.setAdapter(adapter);
                adapter.setOnSelectNumber(new CCommodityAdapter.SelectNumber() {
                    @Override
                    public void onSelectNumber(String supplierProductId, String num) {
                        postCommodityNumber(supplierProductId, num);
                    }
                });


                // An empty result falls back to the "tuijian" tab once per fragment (see isOne)
                // and otherwise shows a toast.
                if (commonUseList.size() == 0) {
                    if (isOne) {
                        isOne = false;
                        initCommodityList("tuijian");
                    } else {
                        toast("您还没有常购商品,请到商品详情处添加");
                    }
                }

            }
        }, false, false);
    }
    //endregion

    CBannderBean cBannderBean;

    private void getBanner() {

        // Removes any pending autoplay tick before reloading, so a refresh does not leave two
        // self-rescheduling loops running.
        mHandler.removeMessages(1000);

        getNetDataCG("/app/api/banner/query", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                cBannderBean = JsonUtils.parseJson(result, CBannderBean.class).data;

                // The pager is shown only when bannerList has items; an empty list hides it and
                // starts no autoplay.
                if (cBannderBean.bannerList.size() > 0) {
                    vp_banner.setVisibility(View.VISIBLE);
                    vp_banner.setAdapter(new OneVpAdapterBanner(mActivity, cBannderBean.bannerList));
                    // Page dots are attached only when there is more than one banner.
                    if (cBannderBean.bannerList.size() > 1) {
                        vp_banner.setOnPageChangeListener(new ViewPagerIndicator(mActivity, vp_banner, ll_indicator, cBannderBean.bannerList.size()));
                    }
                    // Starts the autoplay loop; each tick in mHandler schedules the next one 3000
                    // ms later.
                    mHandler.sendEmptyMessageDelayed(1000, 3000);

                } else {
                    vp_banner.setVisibility(View.GONE);
                }

                // The tips text shows only when tipsVo is present and its tips flag is true;
                // otherwise it is hidden.
                if (cBannderBean.tipsVo != null) {
                    if (cBannderBean.tipsVo.tips) {
                        tv_financial_msg.setVisibility(View.VISIBLE);
                        tv_financial_msg.setText(cBannderBean.tipsVo.tipsContent);
                    } else {
                        tv_financial_msg.setVisibility(View.GONE);
                    }
                } else {
                    tv_financial_msg.setVisibility(View.GONE);
                }

                if (cBannderBean.availableQuotaAmount != null) {
                    // The amount string is rendered as HTML; a missing amount shows "￥0.00".
                    tv_availableQuotaAmount.setText(Html.fromHtml(cBannderBean.availableQuotaAmount.amount));
                } else {
                    tv_availableQuotaAmount.setText("￥0.00");
                }
            }
        }, true, false);
    }

    /**
     * Counts autoplay ticks and is never reset or wrapped; the shown page is this count modulo the
     * banner count.
     */
    private int bannerSelectPage = 0;
    /**
     * Example with 3 banners: ticks raise the counter to 1, 2, 3, 4, which selects pages 1, 2, 0,
     * 1; each tick reposts message 1000, so the loop runs until that message is removed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                int i = bannerSelectPage = bannerSelectPage + 1;
                i %= cBannderBean.bannerList.size();
                vp_banner.setCurrentItem(i);
                mHandler.sendEmptyMessageDelayed(1000, 3000);
                return;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops the pending autoplay tick, so the loop ends with the fragment.
        super.onDestroy();
        // Drops the pending autoplay tick, so the loop ends with the fragment.
        mHandler.removeMessages(1000);
    }

    /**
     * Builds one pager page per banner item, each an image that opens a target screen chosen by
     * the item's jumpType.
     */
    private class OneVpAdapterBanner extends VPBaseAdapter<CBannderBean> {
        public OneVpAdapterBanner(Context mContext, List<CBannderBean> mData) {
            super(mContext, mData);
        }

        @Override
        public View getVPView(ViewGroup container, final int position) {

            @SuppressLint("ViewHolder") View rootView = View.inflate(mContext, R.layout.c_item_banner, null);

            ImageView iv = rootView.findViewById(R.id.iv);

            // The stored imageUrl is passed through AppConfig.JoinQiNiu before loading.
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(mData.get(position).imageUrl), iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on jumpType: "pro", "url", "sto" and "spikebanner" each open a
                    // screen, and any other value does nothing on tap.
                    if (mData.get(position).jumpType.equals("pro")) {
//                        商品 -> 商品详情(商品id加在链接后)

                        startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + mData.get(position).productId).putExtra("isCart", true));
                    } else if (mData.get(position).jumpType.equals("url")) {
//                        网页链接 -> 网页链接(需要打开webView)

                        startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", mData.get(position).url));
                    } else if (mData.get(position).jumpType.equals("sto")) {
//                        店铺 -> 店铺详情(需要传店铺id)
                        StoreBean storeBean = new StoreBean();
                        // A StoreBean is filled from the banner item's supplier fields and passed
                        // to StoreDetailsActivity under "storeBean".
                        storeBean.category = mData.get(position).category;
                        storeBean.supplierId = mData.get(position).supplierId;
                        storeBean.supplierImageUrl = mData.get(position).supplierImageUrl;
                        storeBean.name = mData.get(position).supplierName;

                        startActivity(new Intent(mActivity, StoreDetailsActivity.class).putExtra("storeBean", storeBean));
                    } else if (mData.get(position).jumpType.equals("spikebanner")) {
                        //秒杀
                        startActivity(new Intent(mActivity, SeckillActivity.class));
                    }
                }
            });

            return rootView;
        }
    }

    /**
     * xUtils binds these click handlers to views in the fragment's root layout by id.
     */
    @Event({R.id.tv_back_main, R.id.tv_search})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back_main:
                mActivity.finish();
                break;
            case R.id.tv_search:
                // Search receives the delivery list, name and id stored by the two setters below;
                // they are null if those setters were never called.
                startActivity(new Intent(mActivity, SearchHistoryActivity.class).putExtra("deliveryArrayList", (Serializable) deliveryArrayList).putExtra("deliveryName", deliveryName).putExtra("deliveryId", deliveryId));
                break;
        }
    }

    List<String> deliveryArrayList;
    String deliveryName;
    String deliveryId;

    /**
     * Shows the name in the address label and keeps name and id for the search screen.
     */
    public void setDeliveryName(String deliveryName, String deliveryId) {
        tv_address.setText(deliveryName);
        this.deliveryName = deliveryName;
        this.deliveryId = deliveryId;
    }

    /**
     * Each entry must have the form "name,id": "A,12" gives the name "A" and the id "12", and an
     * entry without a comma fails at split[1].
     */
    public void setDeliveryOnClick(final List<String> deliveryArrayList) {
        this.deliveryArrayList = deliveryArrayList;
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and both lists are rebuilt on every tap from the list stored at setup.
                listPopupWindow = new ListPopupWindow(getContext());

                final List<String> deliveryNameStr = new ArrayList<>();
                final List<String> deliveryIdStr = new ArrayList<>();

                int size = deliveryArrayList.size();
                for (int i = 0; i < size; i++) {
                    String[] split = deliveryArrayList.get(i).split(",");
                    deliveryNameStr.add(split[0]);
                    deliveryIdStr.add(split[1]);
                }

                listPopupWindow.setAdapter(new ArrayAdapter(mActivity, R.layout.ppp_show_location_select, deliveryNameStr));
                listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.pop_bg));
                listPopupWindow.setWidth(DensityUtil.dip2px(60));
                // A pick hands the chosen name and id, plus the full list, to the host, which must
                // be a CMainActivity, then closes the popup.
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        ((CMainActivity) mActivity).setDeliveryName(deliveryNameStr.get(position), deliveryIdStr.get(position), deliveryArrayList);
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.setAnchorView(tv_address);
                listPopupWindow.show();
            }
        });
    }
}
