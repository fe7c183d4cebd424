/*
 * Shows a three-column category picker filled from one network request, and hands the chosen
 * category's name and id back to the caller as the activity result. The request callback stores
 * the category tree, marks first entries as selected and attaches the column adapters. Those
 * adapters and the callback all read and write leftPosition, minPosition and rightPosition. Left
 * and middle rows draw blank while their position is still -1, so the callback sets positions
 * before attaching adapters. Choosing a middle entry with no child list, choosing any right entry,
 * or pressing clear ends the activity with RESULT_OK.
 */
package com.evnetix.cg.activity.commodity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.CategoryBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SelectCategoryActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_clean)
    TextView tv_clean;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.lv_left)
    ListView lv_left;
    @ViewInject(R.id.lv_min)
    ListView lv_min;
    @ViewInject(R.id.lv_right)
    ListView lv_right;
    /**
     * Root level of the parsed tree, null until the request succeeds; each CategoryBean carries
     * the next level in childList and an isSelect flag that the adapters read to colour rows.
     */
    ArrayList<CategoryBean> categoryMainList;
    /**
     * Selected row index per column, with -1 meaning none; the left and middle adapters return
     * blank rows while theirs is -1, and the right adapter never reads rightPosition when drawing.
     */
    int leftPosition = -1;
    int minPosition = -1;
    int rightPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_select_category);
        // Injection must follow setContentView so the annotated fields find their views;
        // addListener dereferences them right after.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request starts here, once per onCreate; its callback runs later, so listeners
        // attached below are already in place.
        getCategoryData();
        tv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching Intent is reused as the result, so any extras the caller sent come
                // back along with these two keys.
                Intent data = getIntent();
                data.putExtra("categoryName", "全部");
                data.putExtra("categoryId", "");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }


    private void getCategoryData() {
        getNetDataCG("/app/api/categories/query", getMap(),
                new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {
                        categoryMainList = JsonUtils.parseJson(result, CategoryBean.class).data.rootData;
                        // On a missing or empty tree no adapter is attached and every position
                        // stays -1, so all three columns stay empty behind the error text.
                        if (categoryMainList == null || categoryMainList.size() <= 0) {
                            tv_error.setVisibility(View.VISIBLE);

                            toast("暂没有分类数据,请等会儿重试");
                            return;
                        } else {
                            //1.加载左边
                            leftPosition = 0;
                            // With roots A and B, A gets isSelect true and leftPosition 0, so A
                            // draws highlighted once the left adapter is set.
                            categoryMainList.get(leftPosition).isSelect = true;
                            //2.加载中间
                            if (categoryMainList.get(leftPosition).childList != null && categoryMainList.get(leftPosition).childList.size() > 0) {
                                minPosition = 0;
                                categoryMainList.get(minPosition).childList.get(minPosition).isSelect = true;
                                lv_min.setAdapter(new MinAdapter(mActivity, categoryMainList.get(minPosition).childList));
                                //3.加载右边child.child.child
                                if (categoryMainList.get(leftPosition).childList.get(minPosition).childList != null && categoryMainList.get(leftPosition).childList.get(minPosition).childList.size() > 0) {
                                    rightPosition = 0;
                                    categoryMainList.get(leftPosition).childList.get(minPosition).childList.get(rightPosition).isSelect = true;
                                    lv_right.setAdapter(new RightAdapter(mActivity, categoryMainList.get(minPosition).childList.get(rightPosition).childList));

                                }

                            }
                            // The left adapter is set last, after leftPosition is already 0, so its
                            // rows do not take the blank early return.
                            tv_error.setVisibility(View.GONE);
                            lv_left.setAdapter(new LeftAdapter(mActivity, categoryMainList));
                        }
                    }

                    @Override
                    public void error(String result) {
                        // Failure only shows the error text and a toast; nothing retries the
                        // request.
                        tv_error.setVisibility(View.VISIBLE);
                        toast("分类请求失败请重新进入");
                    }
                }, true, false);
    }

    private class LeftAdapter extends LVBaseAdapter<CategoryBean> {

        public LeftAdapter(Context mActivity, List<CategoryBean> list) {
            super(mActivity, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so a view is inflated only when none is passed in, while
            // text, colours and the click listener are set on every call to match the current
            // position.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_new_select_category, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            if (leftPosition < 0) {
                return convertView;
            }
            // Both branches set colours, so a recycled view never keeps the highlight of the row
            // it showed before.
            if (list.get(position).isSelect) {
                tv.setTextColor(getResources().getColor(R.color.liu3));
                tv.setBackgroundResource(R.color.f5f5f5);
            } else {
                tv.setTextColor(getResources().getColor(R.color.liu6));
                tv.setBackgroundResource(R.color.e6e6e6);
            }
            tv.setText(list.get(position).name);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves exactly one root flagged: clicking row 2 of 4 sets row 2 true, rows
                    // 0, 1 and 3 false, and leftPosition 2.
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            leftPosition = i;
                            list.get(i).isSelect = true;
                        } else {
                            list.get(i).isSelect = false;
                        }
                    }
                    // The middle column leaves its blank state even when the first root had no
                    // children to load.
                    minPosition = Math.max(minPosition, 0);
                    // The middle column is rebuilt from the clicked root's children, but the right
                    // column is not touched here and keeps its old rows until a middle row is
                    // clicked.
                    lv_min.setAdapter(new MinAdapter(mActivity, list.get(leftPosition).childList));
                    // Redraws the left column so its colours follow the flags just changed.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Second level: same blank rule and selection loop as the left column, with its own colours.
     */
    private class MinAdapter extends LVBaseAdapter<CategoryBean> {

        public MinAdapter(Context mActivity, List<CategoryBean> list) {
            super(mActivity, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_new_select_category, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            if (minPosition < 0) {
                return convertView;
            }
            if (list.get(position).isSelect) {
                tv.setTextColor(getResources().getColor(R.color.liu3));
                tv.setBackgroundResource(R.color.baise);
            } else {
                tv.setTextColor(getResources().getColor(R.color.liu6));
                tv.setBackgroundResource(R.color.f5f5f5);
            }


            tv.setText(list.get(position).name);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            minPosition = i;
                            list.get(i).isSelect = true;
                        } else {
                            list.get(i).isSelect = false;
                        }
                    }

                    // Only a null childList counts as a leaf and returns at once; a non-null empty
                    // list takes the else branch and gives a right column with no rows.
                    if (list.get(minPosition).childList == null) {
                        Intent data = getIntent();
                        data.putExtra("categoryName", list.get(minPosition).name);
                        // String concatenation turns the id into text whatever its field type.
                        data.putExtra("categoryId", "" + list.get(minPosition).id);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        //每次都先显示下面3级
                        lv_right.setAdapter(new RightAdapter(mActivity, list.get(minPosition).childList));
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Third level: every row gets the same background and isSelect is never read when drawing, so
     * selection is not shown here.
     */
    private class RightAdapter extends LVBaseAdapter<CategoryBean> {

        public RightAdapter(Context mActivity, List<CategoryBean> list) {
            super(mActivity, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_new_select_category, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setBackgroundResource(R.color.baise);

            tv.setText(list.get(position).name);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = list.size();
                    // The loop sets rightPosition to the clicked row before it is used to read the
                    // name and id below.
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            rightPosition = i;
                            list.get(i).isSelect = true;
                        } else {
                            list.get(i).isSelect = false;
                        }
                    }
                    // Any right row ends the picker, since this level has no further column.
                    Intent data = getIntent();
                    data.putExtra("categoryName", list.get(rightPosition).name);
                    data.putExtra("categoryId", "" + list.get(rightPosition).id);
                    setResult(RESULT_OK, data);
                    finish();

                }
            });
            return convertView;
        }
    }
}
