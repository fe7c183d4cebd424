/*
 * Lets the signed-in partner build a list of products with quantities and post it, with an
 * optional remark, to the collection-insert endpoint. addListener seeds mList with one blank
 * CCjInfoBean. The inner adapter draws each row, opens input dialogs that write straight into the
 * shared mList entries, and removes a row on long press. Because the adapter and the submit
 * handler share the same list, edits made in the rows are exactly what gets serialized on submit.
 * Leaving by the header or by the system back button asks for confirmation only when at least one
 * row has both fields filled.
 */
package com.evnetix.cg.activity.my;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.CCjInfoBean;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.NoScollerListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述: C 采集信息注册
 */
public class CaijiInfoActivity extends BaseActivity {


    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.lv)
    NoScollerListView lv;
    @ViewInject(R.id.tv_post)
    TextView tv_post;
    @ViewInject(R.id.et_remark)
    EditText et_remark;

    /**
     * Backing list handed to caijiAdapter by reference, so adding, removing or editing entries
     * here changes what the list shows once the adapter is reset or notified.
     */
    List<CCjInfoBean> mList = new ArrayList<>();
    /**
     * Assigned in addListener. The add-product branch re-sets this same instance onto lv rather
     * than building a new one.
     */
    CaijiAdapter caijiAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_caiji_info);
        // Injection has to come before addListener, which dereferences the injected views right
        // away.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    public void onBackPressed() {
        backAndFinish();
    }

    /**
     * A row counts as filled only if both name and quantity are non-empty. With three rows where
     * only one has a name and nothing else, temp stays empty and the screen closes without asking.
     */
    private void backAndFinish() {
        List<CCjInfoBean> temp = new ArrayList<>();
        for (int i = 0, size = mList.size(); i < size; i++) {
            if (!TextUtils.isEmpty(mList.get(i).productName) && !TextUtils.isEmpty(mList.get(i).productNum)) {
                temp.add(mList.get(i));
            }
        }
        if (temp.size() > 0) {
            DialogUtils.twoDialog(mActivity, "提示", "您已经填写了信息，真的要退出吗？", "退出", "取消", new DialogUtils.ButtomCallBack() {
                @Override
                public void left() {
                    // The first label, 退出, is paired with left(), the only callback that closes
                    // the screen. The other two do nothing, so the user stays.
                    finish();
                }

                @Override
                public void min() {

                }

                @Override
                public void right() {

                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void addListener() {

        // The callback gets which == 0 for the back side and any other value for the add side.
        head.setBack(1, "提交集采信息", 0, "添加商品", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int which) {
                if (which == 0) {
                    //返回
                    backAndFinish();
                } else {
                    //添加商品
                    CCjInfoBean bean = new CCjInfoBean();
                    // Appends a blank row and re-sets the adapter so the list rebuilds with one
                    // more editable line.
                    mList.add(bean);
                    lv.setAdapter(caijiAdapter);
                }
            }
        });
        // Reads the stored user name from shared preferences, falling back to an empty name.
        tv_name.setText("提交合伙人：" + SharedUtil.readStringMethod(this, UserShared.FILE_NAME, UserShared.USER_NAME, ""));
        // Seeds one blank row so the form opens with a line ready to edit.
        CCjInfoBean bean = new CCjInfoBean();
        mList.add(bean);
        caijiAdapter = new CaijiAdapter(mActivity, mList);

        lv.setAdapter(caijiAdapter);


        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list can become empty after long-press deletions.
                if (mList.size() == 0) {
                    toast("请先添加商品");
                    return;
                }
                List<CCjInfoBean> temp = new ArrayList<>();
                List<Integer> unfilledRows = new ArrayList<>();
                // Submission is all-or-nothing. Any row missing a name or quantity blocks the
                // whole post, and the user must fill it or long-press to delete it. Only the size
                // of unfilledRows is used.
                for (int i = 0, size = mList.size(); i < size; i++) {
                    if (!TextUtils.isEmpty(mList.get(i).productName) && !TextUtils.isEmpty(mList.get(i).productNum)) {
                        temp.add(mList.get(i));
                    } else {
                        unfilledRows.add(i);
                    }
                }

                if (unfilledRows.size() > 0) {
                    toast("您还有未填写的信息,如果不需要请长按左侧空白处删除");
                    return;
                }

                Map<String, String> map = getMap();
                // Every row is complete at this point, so temp holds all of mList. It is sent as a
                // single JSON string in the entryList field.
                map.put("entryList", JsonUtils.Object2Json(temp));

                // The remark is sent only when it is non-blank after trimming.
                if (!TextUtils.isEmpty(et_remark.getText().toString().trim()))
                    map.put("remark", et_remark.getText().toString().trim());


                getNetDataCG("/app/api/productCollect/insertProductCollect", map, new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {

                        // The screen closes only when the success dialog is dismissed, not as soon
                        // as the response arrives.
                        DialogUtils.singleDialog(mActivity, "提示", "提交成功", "关闭", null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });

                    }
                });

            }
        });

    }


    /**
     * Renders each CCjInfoBean as a name cell and a quantity cell. Each view's listeners capture
     * the position it was bound at.
     */
    private class CaijiAdapter extends LVBaseAdapter<CCjInfoBean> {

        public CaijiAdapter(Context context, List<CCjInfoBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_caiji_info, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);

            // Removes the row at the captured position and re-sets the adapter so every row is
            // bound again with fresh positions. For example, after deleting row 0 of three, the
            // old row 1 is rebound as position 0.
            convertView.findViewById(R.id.rl_group).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mList.remove(position);
                    lv.setAdapter(caijiAdapter);
                    return true;
                }
            });
            // Views are recycled, so empty fields are cleared explicitly to keep text from a
            // previous row from showing.
            if (!TextUtils.isEmpty(mList.get(position).productName)) {
                tv_name.setText(mList.get(position).productName);
            } else {
                tv_name.setText("");
            }
            if (!TextUtils.isEmpty(mList.get(position).productNum)) {
                tv_number.setText(mList.get(position).productNum);
            } else {
                tv_number.setText("");
            }

            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is prefilled with the current name. The result is written into
                    // the bean, and notifyDataSetChanged redraws the row.
                    DialogUtils.inputString(mActivity, "集采商品名称", "请输入采集商品名称", mList.get(position).productName, new DialogUtils.EditMsgCallBack() {
                        @Override
                        public void editMsgCallBack(String msg) {
                            mList.get(position).productName = msg;
                            notifyDataSetChanged();
                        }
                    });
                }
            });

            tv_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the numeric input dialog, but the result is stored as the string it
                    // returns.
                    DialogUtils.inputNumber(mActivity, "需求数量(件)", "请输入需求数量(件)", mList.get(position).productNum, new DialogUtils.EditMsgCallBack() {
                        @Override
                        public void editMsgCallBack(String msg) {
                            mList.get(position).productNum = msg;
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            return convertView;
        }
    }

}
