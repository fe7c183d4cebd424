/*
 * Shows the signed-in user's profile as read-only text and offers logout. addListener wires the
 * title bar and then requests the profile once, and initUiData copies the parsed fields into the
 * text views; nothing on this screen refreshes them later.
 */
package com.evnetix.cg.activity.my;

import android.os.Bundle;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.bean.CMyInfoBean;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyInfoDetailsActivity extends BaseActivity{
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_my_name)
    TextView tv_my_name;
    @ViewInject(R.id.tv_my_phone)
    TextView tv_my_phone;
    @ViewInject(R.id.tv_my_id_number)
    TextView tv_my_id_number;
    @ViewInject(R.id.tv_my_city)
    TextView tv_my_city;
    @ViewInject(R.id.tv_my_address)
    TextView tv_my_address;
    @ViewInject(R.id.tv_site_name)
    TextView tv_site_name;
    @ViewInject(R.id.tv_partner_name)
    TextView tv_partner_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_my_info_details);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        // Index 0 is the back button; any other index is the right-hand 退出 button, which asks for
        // confirmation before unLogin runs.
        head.setBack(1, "我的资料", 0, "退出", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int index) {
                if (index == 0) {
                    finish();
                } else {
                    DialogUtils.twoDialog(mActivity, "提示", "确定退出吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                            // Only the dialog's left button logs out; right and min do nothing.
                            unLogin();
                        }

                        @Override
                        public void right() {

                        }

                        @Override
                        public void min() {

                        }
                    });
                }
            }
        });
        // The profile is requested once per creation, after the head callback is set; the reply is
        // parsed into CMyInfoBean and handed to initUiData.
        getNetDataCG("/app/api/my/data", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                CMyInfoBean tBean=JsonUtils.parseJson(result,CMyInfoBean.class);
                initUiData(tBean);
            }
        });
    }

    private void initUiData(CMyInfoBean tBean) {
        tv_site_name.setText(tBean.siteName);
        tv_partner_name.setText(tBean.partnerName);
        tv_my_name.setText(tBean.contactsUser);
        tv_my_phone.setText(tBean.mobile);
        tv_my_id_number.setText(tBean.idNo);
        // Province, city and region are joined into one line with single spaces; under Java string
        // concatenation, a null part prints as the word null.
        tv_my_city.setText(tBean.province+" "+tBean.city+" "+tBean.region);
        tv_my_address.setText(tBean.detailAddress);
    }
}
