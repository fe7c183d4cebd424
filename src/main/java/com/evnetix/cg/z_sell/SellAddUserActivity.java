/*
 * Form for a salesperson to register a new customer company. It collects the company name,
 * contact, phone, a province/city/region picked in SelectCGLocationActivity and a detailed
 * address, then posts them to the partner-register endpoint. The picker's result fills the six
 * region fields, which onClick copies into the request after checking that the region label is
 * non-empty. While the phone is typed, a preview shows it as both login account and password, next
 * to the stored user name. On success a dialog is shown, and closing it returns RESULT_OK to the
 * caller.
 */
package com.evnetix.cg.z_sell;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.HeadView;
import com.mrwujay.cascade.activity.SelectCGLocationActivity;

import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SellAddUserActivity extends BaseActivity {

    /**
     * Request code that matches the picker's reply to this screen in onActivityResult.
     */
    private static final int SELECT_LOCATION = 2222;

    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.et_partnerName)
    TextView et_partnerName;
    @ViewInject(R.id.et_contactsUser)
    TextView et_contactsUser;
    @ViewInject(R.id.et_mobile)
    TextView et_mobile;
    @ViewInject(R.id.et_detailAddress)
    TextView et_detailAddress;
    @ViewInject(R.id.tv_msg)
    TextView tv_msg;
    /**
     * Set only in onActivityResult from the picker's comma-separated result; onClick sends them as
     * they are.
     */
    String province,city, region,provinceId,cityId,regionId;
    @ViewInject(R.id.tv_select_partner)
    TextView tv_select_partner;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_add_user);
        // Injection must follow setContentView so the @ViewInject fields find their views, and
        // must come before addListener, which uses head and et_mobile.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "添加客户", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack( int type ) {
                finish();
            }
        });
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                String mobile=s.toString();
                if(TextUtils.isEmpty(mobile)){
                    mobile="";
                }
                // Example: typing 123 shows 登录账号：123 and 登录密码：123, followed by the user name saved
                // under UserShared.USER_NAME, or an empty string if none is saved.
                tv_msg.setText("登录账号："+mobile+"\n登录密码："+mobile+"\n所属销售员："+ SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME,UserShared.USER_NAME,""));
            }
        });
        // Setting text fires afterTextChanged, so the preview appears with a blank account and
        // password before anything is typed.
        et_mobile.setText("");
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==SELECT_LOCATION){
            if(resultCode== RESULT_OK) {
                String result=data.getStringExtra("location");
                // Example: a result of "A,B,C,1,2,3" gives the names A, B, C and the ids 1, 2, 3,
                // so the picker's string is read as six parts in this order.
                String[] resultStrs=result.split(",");
                province=resultStrs[0];
                city=resultStrs[1];
                region=resultStrs[2];
                provinceId=resultStrs[3];
                cityId=resultStrs[4];
                regionId=resultStrs[5];
                // Only the three names are shown, and this label's text is what onClick checks to
                // decide whether a region was chosen.
                tv_select_partner.setText(resultStrs[0]+ ","+resultStrs[1]+ ","+resultStrs[2]);
                // Clearing the detailed address means it must be typed again for the newly chosen
                // region before the empty-field check lets the form submit.
                et_detailAddress.setText("");
            }
        }
    }

    @Event({R.id.tv_select_partner,R.id.tv_next})
    private void onClick( View view ){
        switch (view.getId()){
            case R.id.tv_next:
                // The checks run in form order and stop at the first empty field, so only one
                // prompt shows at a time.
                if(TextUtils.isEmpty(et_partnerName.getText().toString().trim())){
                    toast("请填写公司名称");
                    return;
                }
                if(TextUtils.isEmpty(et_contactsUser.getText().toString().trim())){
                    toast("请填写联系人");
                    return;
                }
                if(TextUtils.isEmpty(et_mobile.getText().toString().trim())){
                    toast("请输入电话号码");
                    return;
                }
                if(TextUtils.isEmpty(tv_select_partner.getText().toString().trim())){
                    toast("选择区域");
                    return;
                }
                if(TextUtils.isEmpty(et_detailAddress.getText().toString().trim())){
                    toast("请输入详细地址");
                    return;
                }
                // Form values go into the map from BaseActivity's getMap, trimmed the same way as
                // in the checks above.
                Map<String, String> params=getMap();
                params.put("province", province);
                params.put("provinceId", provinceId);
                params.put("city", city);
                params.put("cityId", cityId);
                params.put("region", region);
                params.put("regionId", regionId);
                params.put("partnerName", et_partnerName.getText().toString().trim());
                params.put("contactsUser", et_contactsUser.getText().toString().trim());
                params.put("mobile", et_mobile.getText().toString().trim());
                params.put("detailAddress", et_detailAddress.getText().toString().trim());
                // The request goes through BaseActivity's getNetDataCG, and this screen reacts
                // only in succeed.
                getNetDataCG("/app/api/seller/partner/partnerRegister", params, new MyRequestCallBack() {
                    @Override
                    public void succeed(String msg) {
                        DialogUtils.singleDialog(mActivity,"客户添加成功","您现在就可以为该用户代下单了！","关闭",null)//设置弹窗的标题、提示内容、按钮名称、按钮点击事件
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss( DialogInterface dialog ) {
                                        // Finishing on dismiss rather than at once lets the user
                                        // read the message, and RESULT_OK tells the starting
                                        // screen that a customer was added.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                    }
                });
                break;
            case R.id.tv_select_partner://选择地区
                Intent intent=new Intent(mActivity, SelectCGLocationActivity.class);
                // The picked location comes back through onActivityResult under SELECT_LOCATION.
                startActivityForResult(intent,SELECT_LOCATION);
                break;
        }
    }

}
