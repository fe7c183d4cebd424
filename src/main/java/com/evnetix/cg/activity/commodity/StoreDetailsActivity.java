/*
 * Shows one supplier's shop: its logo and name from the serialized StoreBean in the launching
 * Intent, and a paged, searchable, sortable list of its products. Every change of search text,
 * sort column or category filter ends in getNetData(true), which rebuilds the query map from
 * shared fields (pageNum, sortTwo, sortThree, fstCategoryId, secCategoryId) and replaces the list.
 * The category tree is fetched once by getHeadType into typeList and leftList. showSelectType
 * turns that tree into a two-column popup whose adapters share the leftClick and rightClick
 * selection indices. Pull-to-refresh and load-more on the XListView map onto the first-page and
 * next-page forms of the same request.
 */
package com.evnetix.cg.activity.commodity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.adapter.CCommodityAdapter;
import com.evnetix.cg.bean.CCategoryBean;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.bean.StoreBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.DrawableRightCenterTextView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 店铺详情
 */

public class StoreDetailsActivity extends BaseActivity {

    @ViewInject(R.id.iv_logo)
    ImageView iv_logo;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_details)
    TextView tv_details;

    @ViewInject(R.id.et_search)
    EditText et_search;

    @ViewInject(R.id.drctv_one)
    DrawableRightCenterTextView drctv_one;
    @ViewInject(R.id.drctv_two)
    DrawableRightCenterTextView drctv_two;
    @ViewInject(R.id.drctv_three)
    DrawableRightCenterTextView drctv_three;

    @ViewInject(R.id.iv_buttom_one)
    ImageView iv_buttom_one;
    @ViewInject(R.id.iv_buttom_two)
    ImageView iv_buttom_two;
    @ViewInject(R.id.iv_buttom_three)
    ImageView iv_buttom_three;

    @ViewInject(R.id.iv_type)
    ImageView iv_type;

    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    @ViewInject(R.id.xlv)
    XListView xlv;

    /**
     * Created lazily on the first successful product response and reused afterwards, so later
     * pages only need notifyDataSetChanged.
     */
    CCommodityAdapter adapter;

    StoreBean storeBean;

    /**
     * True only after the category request has succeeded; showSelectType uses it to decide whether
     * typeList can be shown or must be requested again.
     */
    boolean isHead = false;

    /**
     * Sort state of the second and third sort tabs: -1 means not active, 1 ascending, 2
     * descending. Each tab click resets the other one to -1, so at most one is active at a time.
     */
    private int sortTwo = -1;
    private int sortThree = -1;

    /**
     * Backing list handed to the adapter; it is cleared on page 1 and appended to on later pages,
     * never replaced, so the adapter keeps seeing the same list object.
     */
    List<CommodityBean> commodityList = new ArrayList<>();
    //筛选
    List<CCategoryBean> typeList;
    /**
     * Number of the last page requested. getNetData increments it before sending, so 0 means
     * nothing has been requested yet.
     */
    int pageNum = 0;

    PopupWindow popupWindow;

    List<CCategoryBean> leftList = new ArrayList<>();
    StoreCategoryLeftAdapter leftAdapter;
    List<CCategoryBean> rightList = new ArrayList<>();
    StoreCategoryRightAdapter rightAdapter;

    /**
     * Index into leftList/typeList of the highlighted first-level category. It starts at 0 and is
     * kept between popup openings, so the popup reopens on the last chosen group.
     */
    private int leftClick = 0;
    /**
     * Index into rightList of the ticked second-level category; -1 means none. It is reset
     * whenever the first-level choice changes.
     */
    private int rightClick = -1;

    /**
     * Category ids sent as filters; an empty or null value leaves the filter out of the request.
     */
    String fstCategoryId;
    String secCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_store_details);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {

        // The Intent must carry a StoreBean under "storeBean"; its supplierId is used by every
        // request and by the details link.
        storeBean = (StoreBean) getIntent().getSerializableExtra("storeBean");

        //判断是否有地址
        if (!TextUtils.isEmpty(storeBean.supplierImageUrl)){
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.supplierImageUrl),iv_logo);
        }else {
            iv_logo.setImageResource(R.drawable.icon_show_default);
        }

        tv_title.setText(storeBean.name);

        if (!TextUtils.isEmpty(storeBean.category)){
            tv_details.setText(storeBean.category);
        }

        // The category text set just above is hidden straight away, so it never shows.
        tv_details.setVisibility(View.GONE);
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

        // The category tree and the first product page are requested independently; the filter
        // popup refuses to open until the category request has succeeded.
        getHeadType();


        getNetData(true);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input only shows a toast and consumes the action. Otherwise the search
                // clears the category filters and both sort tabs, and changeDrawable reloads page
                // 1 with the new searchName taken from et_search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        toast("\u8bf7\u8f93\u5165\u8981\u641c\u7d22\u7684\u4fe1\u606f");
                        return true;
                    }
                    //不是空，搜索
                    fstCategoryId = "";
                    secCategoryId = "";
                    sortTwo = -1;
                    sortThree = -1;
                    changeDrawable();
                }
                // Returning false lets the platform's default handling of the editor action go on
                // as well.
                return false;
            }
        });


        // The empty/error view works as a retry button for the first page.
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });
    }

    /**
     * Builds the product query. Passing isFirst=true resets pageNum to 0, so the pre-increment
     * sends pageNum=1; passing false asks for the next page.
     */
    private void getNetData(boolean isFirst) {

        if (isFirst) {
            pageNum = 0;
        }
        Map map = getMap();

        map.put("pageNum", (++pageNum) + "");
        map.put("supplierId", storeBean.supplierId);

        // The search text is read live from the field, so a later refresh or load-more keeps using
        // whatever is typed, even if search was never submitted.
        if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
            map.put("searchName", et_search.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(fstCategoryId)) {
            map.put("fstCategoryId", fstCategoryId);
        }
        if (!TextUtils.isEmpty(secCategoryId)) {
            map.put("secCategoryId", secCategoryId);
        }


        // Maps the sort state to sortType and sortBy. For example, clicking drctv_two twice moves
        // sortTwo from -1 to 1 to 2, so the request carries sortType=2 and sortBy=desc. With both
        // fields at -1 it is sortType=1 with no sortBy.
        if (sortTwo == -1 && sortThree == -1) {//默认排序
            map.put("sortType", "1");
        } else if (sortTwo != -1 && sortThree == -1) { //按第二项排序
            map.put("sortType", "2");
            if (sortTwo == 1) {
                map.put("sortBy", "asc");
            } else {
                map.put("sortBy", "desc");
            }
        } else if (sortTwo == -1 && sortThree != -1) { //按第三项排序
            map.put("sortType", "3");
            if (sortThree == 1) {
                map.put("sortBy", "asc");
            } else {
                map.put("sortBy", "desc");
            }
        }

        map.put("pageSize", "10");

        getNetDataCG("/app/api/shop/products/query", map, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                super.error(message);
                // The page that failed is asked for again next time.
                pageNum--;
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String result) {
                // A pageNum of 1 here means the response is a fresh first page, so the old items
                // are dropped before the new ones are added.
                if (pageNum == 1) {
                    commodityList.clear();
                }
                lvLoadSucceed(xlv);

                CommodityBean commodityListBean = JsonUtils.parseJson(result, CommodityBean.class);

                List<CommodityBean> list = commodityListBean.pageInfo.list;

                // The empty view is shown only when the first page comes back empty; an empty
                // later page leaves the existing items visible.
                if (pageNum == 1 && list.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }

                // Load-more is turned off once the server reports the last page, so onLoadMore
                // cannot ask past the end.
                if (JsonUtils.parseJson(result, CommodityBean.class).pageInfo.isLastPage) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                commodityList.addAll(list);
                if (adapter == null) {
                    adapter = new CCommodityAdapter(mActivity, commodityList, xlv);
                    xlv.setAdapter(adapter);
                    // Quantity changes made inside a product row are forwarded to
                    // postCommodityNumber with the product id and the new number.
                    adapter.setOnSelectNumber(new CCommodityAdapter.SelectNumber() {
                        @Override
                        public void onSelectNumber(String id, String num) {
                            postCommodityNumber(id, num);
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    /**
     * Loads the supplier's category tree (type=0). On success, typeList keeps the parsed
     * first-level entries with their children, and leftList is refilled with the same entries so
     * the left popup column can show them.
     */
    public void getHeadType() {
        //获取分类
        Map<String, String> map = getMap();
        map.put("type", "0");
        map.put("supplierId", storeBean.supplierId);
        getNetDataCG("/app/api/products/category", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                isHead = true;
                typeList = JsonUtils.parseJson(result, CCategoryBean.class).pageInfo.list;
                leftList.clear();
                int size = typeList.size();
                for (int i = 0; i < size; i++) {
                    leftList.add(typeList.get(i));
                }
            }

            @Override
            public void error(String message) {
                // On failure isHead is cleared, so the next tap on the filter icon triggers
                // another attempt.
                isHead = false;
                toast("\u7a0d\u540e\u5237\u65b0\u91cd\u8bd5");
            }
        }, true, false);
    }

    @Event({
            R.id.iv_back_main,
            R.id.rl_enter_details,
            R.id.drctv_one,
            R.id.drctv_two,
            R.id.drctv_three,
            R.id.tv_search,
            R.id.iv_type,
            R.id.iv_cart
    })
    private void onClick(View v) {
        // drctv_one restores the default order. drctv_two and drctv_three each switch off the
        // other tab and toggle their own direction from 1 to 2 and back, starting at 1. Each
        // choice moves the underline image and reloads through changeDrawable.
        switch (v.getId()) {
            case R.id.drctv_one:
                iv_buttom_one.setVisibility(View.VISIBLE);
                iv_buttom_two.setVisibility(View.GONE);
                iv_buttom_three.setVisibility(View.GONE);
                sortTwo = -1;
                sortThree = -1;
                changeDrawable();
                break;
            case R.id.drctv_two:
                iv_buttom_one.setVisibility(View.GONE);
                iv_buttom_two.setVisibility(View.VISIBLE);
                iv_buttom_three.setVisibility(View.GONE);
                sortThree = -1;
                if (sortTwo == -1) {
                    sortTwo = 1;
                } else if (sortTwo == 1) {
                    sortTwo = 2;
                } else if (sortTwo == 2) {
                    sortTwo = 1;
                }
                changeDrawable();
                break;
            case R.id.drctv_three:
                iv_buttom_one.setVisibility(View.GONE);
                iv_buttom_two.setVisibility(View.GONE);
                iv_buttom_three.setVisibility(View.VISIBLE);
                sortTwo = -1;
                if (sortThree == -1) {
                    sortThree = 1;
                } else if (sortThree == 1) {
                    sortThree = 2;
                } else if (sortThree == 2) {
                    sortThree = 1;
                }
                changeDrawable();
                break;
            case R.id.iv_back_main:
                finish();
                break;
            case R.id.iv_cart:
                startActivity(new Intent(mActivity, CCartActivity.class));
                break;
            case R.id.rl_enter_details://进入详情
                // Opens the shop's detail page in a web view; the URL is the server base from
                // AppConfig plus this supplier's id.
                startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/shop/query/detail?supplierId=" + storeBean.supplierId));
                break;
            case R.id.tv_search:
                startActivity(new Intent(mActivity, SearchHistoryActivity.class));
                break;
            case R.id.iv_type:
                showSelectType();
                break;
        }
    }

    /**
     * Opens the category filter popup under the filter icon, or re-requests the categories if they
     * are missing or empty.
     */
    private void showSelectType() {

        if (!isHead || typeList == null) {
            toast("\u6b63\u5728\u91cd\u65b0\u8bf7\u6c42\u5206\u7c7b\u6570\u636e");
            getHeadType();
            return;
        }

        if (typeList.size() == 0) {
            toast("\u6ca1\u6709\u5206\u7c7b\u7b5b\u9009");
            getHeadType();
            return;
        }

        View selectView = View.inflate(mActivity, R.layout.ppp_select_category_type, null);

        // "Close" clears both category filters and the selection, reloads page 1, and then
        // dismisses.
        selectView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick = 0;
                rightClick = -1;
                fstCategoryId = "";
                secCategoryId = "";
                getNetData(true);
                popupWindow.dismiss();
            }
        });

        selectView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a group and a subcategory must be chosen. The ids are read through the
                // current indices, so rightList must still hold the children of the group at
                // leftClick.
                if (leftClick != -1 && rightClick != -1) {
                    fstCategoryId = leftList.get(leftClick).id;
                    secCategoryId = rightList.get(rightClick).id;
                    getNetData(true);
                    popupWindow.dismiss();
                } else {
                    toast("\u8bf7\u9009\u62e9\u5206\u7c7b");
                }
            }
        });

        ListView lv_left = (ListView) selectView.findViewById(R.id.lv_left);
        lv_left.setAdapter(leftAdapter = new StoreCategoryLeftAdapter(mActivity, leftList));

        ListView lv_right = (ListView) selectView.findViewById(R.id.lv_right);
        // Fills the right column with the children of the remembered left group. This must happen
        // before the adapters exist, because the left adapter's click handler refreshes
        // rightAdapter.
        rightList.clear();
        int size = typeList.get(leftClick).children.size();
        for (int i = 0; i < size; i++) {
            rightList.add(typeList.get(leftClick).children.get(i));
        }

        lv_right.setAdapter(rightAdapter = new StoreCategoryRightAdapter(mActivity, rightList));

        // The focusable popup with a transparent background and outside-touch enabled can be
        // dismissed by tapping outside it; the window behind it is dimmed to half opacity.
        popupWindow = new PopupWindow(selectView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
        attributes.alpha = 0.5f;
        mActivity.getWindow().setAttributes(attributes);

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(iv_type, 0, 20);

        // Dismissing by any route restores full window opacity and drops the popup reference, so
        // each opening builds a new popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
                attributes.alpha = 1f;
                mActivity.getWindow().setAttributes(attributes);
                popupWindow = null;
            }
        });
    }

    //刷新排序图标并重新加载数据
    private void changeDrawable() {
        Drawable drawableTwo = getSortDrawable(sortTwo);
        drawableTwo.setBounds(0, 0, drawableTwo.getMinimumWidth(), drawableTwo.getMinimumHeight());
        drctv_two.setCompoundDrawables(null, null, drawableTwo, null);

        Drawable drawableThree = getSortDrawable(sortThree);
        drawableThree.setBounds(0, 0, drawableThree.getMinimumWidth(), drawableThree.getMinimumHeight());
        drctv_three.setCompoundDrawables(null, null, drawableThree, null);

        getNetData(true);
    }

    //1 升序，2 降序，其他 未选中
    private Drawable getSortDrawable(int sort) {
        if (sort == 1) {
            return getResources().getDrawable(R.drawable.icon_order_up);
        } else if (sort == 2) {
            return getResources().getDrawable(R.drawable.icon_order_down);
        }
        return getResources().getDrawable(R.drawable.icon_order_unselected);
    }

    /**
     * Left column of first-level categories: the row at leftClick gets a white background, the
     * others a light grey one.
     */
    private class StoreCategoryLeftAdapter extends LVBaseAdapter<CCategoryBean> {

        public StoreCategoryLeftAdapter(Context mContext, List<CCategoryBean> dataList) {
            super(mContext, dataList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_store_ppp_left, null);
            }
            final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            tv_name.setText(list.get(position).name);

            if (position == leftClick) {
                tv_name.setBackgroundColor(Color.WHITE);
            } else {
                tv_name.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }

            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a group replaces the right column with that group's children and
                    // clears the subcategory tick; both lists are refreshed to move the highlight.
                    leftClick = position;
                    rightList.clear();
                    int size = typeList.get(leftClick).children.size();
                    for (int i = 0; i < size; i++) {
                        rightList.add(typeList.get(leftClick).children.get(i));
                    }
                    rightClick = -1;
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    /**
     * Right column of subcategories; the row at rightClick shows the check image, and tapping a
     * row moves the tick to it without applying the filter until OK is pressed.
     */
    private class StoreCategoryRightAdapter extends LVBaseAdapter<CCategoryBean> {

        public StoreCategoryRightAdapter(Context mContext, List<CCategoryBean> dataList) {
            super(mContext, dataList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_store_ppp_right, null);
            }
            final LinearLayout ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            final ImageView iv_gou = (ImageView) convertView.findViewById(R.id.iv_gou);

            tv_name.setText(list.get(position).name);


            if (position == rightClick) {
                iv_gou.setVisibility(View.VISIBLE);
            } else {
                iv_gou.setVisibility(View.GONE);
            }


            ll_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightClick = position;
                    rightAdapter.notifyDataSetChanged();
                }
            });


            return convertView;
        }

    }

}
