/*
 * Lists commodities page by page in one of two modes, chosen by the isCollect extra: the user's
 * collected items or their frequently bought items. getNetData picks the endpoint and the reply
 * shape by mode, adds any search text, and appends rows to commodityList, which it shares with the
 * CCommodityAdapter. Refresh, load-more, the search key and the error layout all call getNetData;
 * in collect mode a long press asks for confirmation and then removes the item through
 * deleteCollectCommodity. Tapping a row opens the product detail page in CWebActivity, and
 * quantity changes from the adapter go to postCommodityNumber.
 */
package com.evnetix.cg.activity.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.commodity.CCartActivity;
import com.evnetix.cg.adapter.CCommodityAdapter;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 *个人中心-我的收藏
 * */

public class MyCollectActivity extends BaseActivity {
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    @ViewInject(R.id.et_search)
    EditText et_search;

    List<CommodityBean> commodityList = new ArrayList<>();
    CCommodityAdapter adapter;
    //true收藏  false常购
    boolean isCollect;
    /**
     * Last page requested; 0 means none yet, so the next request asks for page 1.
     */
    int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_my_collect);
        x.view().inject(mActivity);
        isCollect = getIntent().getBooleanExtra("isCollect", true);
        addListener();
    }

    @Override
    protected void addListener() {
        // The status bar colour can only be set on API 21 and above, so older devices keep their
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示Android 5.0
            Window window = getWindow();
            //状态栏颜色改变
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //搜索功能在此处理
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        getNetData(true);
                    } else {
                        toast("请输入要搜索的信息");
                        return true;
                    }
                }
                return false;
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
        // The first load runs here, after the refresh and load-more listeners are set, because
        // onCreate calls this method once.
        getNetData(true);
        //条目长按删除此商品
        xlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press removal applies only to collected items; in frequent mode false is
                // returned, so the long press is not consumed.
                if (getIntent().getBooleanExtra("isCollect", true)) {
                    // The code treats list position 1 as commodityList index 0, and the row click
                    // below uses the same shift.
                    DialogUtils.twoDialog(mActivity, "提示", "您确定要取消\"" + commodityList.get(position - 1).name + "\"这件商品吗", "确定", "取消", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                            // The left button is the confirm action; right and min do nothing.
                            deleteCollectCommodity(commodityList.get(position - 1).supplierProductId, position - 1);
                        }

                        @Override
                        public void right() {

                        }

                        @Override
                        public void min() {

                        }
                    });
                    return true;
                } else {
                    return false;
                }
            }
        });
        xlv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", AppConfig.PATH_CAI_GOU+"/app/api/products/query/detail?supplierProductId=" + commodityList.get(position - 1).supplierProductId).putExtra
                        ("isCart", true));
            }
        });
    }

    private void deleteCollectCommodity(final String supplierProductIds, final int position) {
        Map<String, String> map = getMap();
        map.put("supplierProductIds", supplierProductIds);
        getNetDataCG("/app/api/common_use/productCommonUseDeleteIos", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                toast("操作成功");
                // A real position removes just that row locally without fetching again; -1 reloads
                // the list from page 1 instead.
                if (position != -1) {
                    commodityList.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    getNetData(true);
                }
            }
        }, true, false);
    }

    /**
     * Same paging rule: a fresh load resets to page 1, otherwise the next page is requested.
     */
    private void getNetData(boolean isFresh) {
        if (isFresh) {
            pageNum = 0;
        }
        Map<String, String> map = getMap();
        map.put("pageNum", "" + (++pageNum));
        // Non-empty search text is sent under both searchName and productName; blank text sends no
        // filter, so the full list loads.
        if (!TextUtils.isEmpty(et_search.getText().toString())) {
            map.put("searchName", et_search.getText().toString());
            map.put("productName", et_search.getText().toString());
        }
        getNetDataCG(isCollect ? "/app/api/common_use/productCommonUseQuery" : "/app/api/order/frequent/products", map, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                error_data_layout.setVisibility(View.VISIBLE);
                // A failed load-more is undone, so the footer asks for that page again.
                if (!isFresh) {
                    pageNum--;
                    xlv.stopLoadMore();
                }
            }

            @Override
            public void succeed(String result) {
                // Page 1 means a fresh load, so earlier rows are dropped before the new ones are
                // added.
                if (pageNum == 1) {
                    commodityList.clear();
                }
                lvLoadSucceed(xlv);
                CommodityBean tBean = JsonUtils.parseJson(result, CommodityBean.class);
                CommodityBean commodityBean;
                // Collected items arrive wrapped as data.pageInfo and frequent items as a
                // top-level pageInfo; both supply the list used below.
                if (isCollect) {
                    commodityBean = tBean.data.pageInfo;
                } else {
                    commodityBean = tBean.pageInfo;
                }
                if (pageNum == 1 && commodityBean.list.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                // No pageSize is sent, yet a reply of fewer than 10 rows is treated as the last
                // page and turns load-more off.
                if (commodityBean.list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                commodityList.addAll(commodityBean.list);
                if (adapter == null) {
                    adapter = new CCommodityAdapter(mActivity, commodityList, xlv);
                    // A quantity picked in a row is passed to postCommodityNumber with that row's
                    // product id.
                    adapter.setOnSelectNumber((productId, number) -> postCommodityNumber(productId, number));
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true, false);
    }

    @Event({R.id.iv_back_main, R.id.iv_cart})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_main:
                finish();
                break;

            case R.id.iv_cart:
                startActivity(new Intent(mActivity, CCartActivity.class));
                break;
            default:
                break;
        }
    }

}
