/*
 * Runs a partner sign-up form that chains three server calls through shared verification state.
 * When the phone field reaches 11 characters, or the user taps the picture, a Base64 image code is
 * fetched and its verifySign is stored. The SMS code request sends that sign with the typed image
 * code, the phone number and the device id. On success it starts a 60-second countdown driven by
 * mHandler and the time field. The register call posts the form fields, the SMS code and any
 * chosen region; if it fails, the countdown is reset, both codes are cleared and a new image code
 * is fetched.
 */
package com.evnetix.cg.activity.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.bean.PartnerBean;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.mrwujay.cascade.activity.SelectCGLocationActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_send_code)
    TextView tv_send_code;
    @ViewInject(R.id.tv_select_partner)
    TextView tv_select_partner;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_contactName)
    EditText et_contactName;
    @ViewInject(R.id.et_address_details)
    EditText et_address_details;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_image_code)
    EditText et_image_code;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_inviter)
    EditText et_inviter;//选填邀请人
    @ViewInject(R.id.iv_image_code)
    ImageView iv_image_code;//图形验证码

    /**
     * Set only from the result of request 1111, which also labels tv_select_partner.
     */
    PartnerBean partnerBean;//服务商的bean

    /**
     * Replaced on every image code fetch and sent unchanged as verifySign in the SMS code request.
     */
    String verifySign;//图形验证码的sign

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        // Injection has to run after setContentView so the @ViewInject fields find their views. It
        // also has to run before addListener, which uses head and et_phone.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes with RESULT_OK; the header back arrow below calls finish
        // without setting a result.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "注册", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int id) {
                finish();
            }
        });
        //当手机号输入成功获取图片验证码
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, spaces included, and getImageCode checks the trimmed
                // length again. A new image code is fetched each time the text length becomes 11.
                if (s.length()==11){
                   getImageCode();
                }
            }
        });

    }
    //获取图片验证码
    private void getImageCode() {
        //发送验证码前要判断手机号码
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            toast("请输入手机号接收图形验证码");
            return;
        }
        if (et_phone.getText().toString().trim().length()!=11){
            toast("请输入11位手机号码");
            return;
        }
        Map<String, String> map = getMap();
        map.put("mobile",et_phone.getText().toString().trim());
        getNetDataCG("/api/partner/imgCode", map, new MyRequestCallBack() {
            @Override
            public void succeed(String response) {
                try {
                    // The response is read as data.body, which holds the Base64 picture, and
                    // data.verifySign. verifySign is stored before the emptiness check, so a
                    // failed picture still replaces the previous sign.
                    String base64 = new JSONObject(response).optJSONObject("data").optString("body");
                    verifySign = new JSONObject(response).optJSONObject("data").optString("verifySign");//验证码sign
                    // The literal text "null" also counts as empty, because optString turns a JSON
                    // null into that string.
                    if (TextUtils.isEmpty(base64)||base64.equals("null")){
                        toast("生成图形验证码失败,请重新修改手机号码");
                        return;
                    }
                    MLog.e("base64 image data:"+base64);
                    // Decodes the Base64 text to image bytes and then to a Bitmap, which is shown
                    // in the image-code view.
                    byte[] imageByte = Base64.decode(base64, Base64.DEFAULT);
                    Bitmap bitmapCode = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                    iv_image_code.setImageBitmap(bitmapCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },false,false);
    }

    /**
     * xUtils routes clicks on these four view ids to this method.
     */
    @Event(value = {R.id.tv_select_partner, R.id.iv_next,R.id.iv_image_code,R.id.tv_send_code}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_next://注册
                getVerifyAndPost();
                break;
            case R.id.tv_select_partner://地点
                startActivityForResult(new Intent(mActivity, SelectCGLocationActivity.class), 2222);
                break;

            case R.id.iv_image_code://图形验证码
                    getImageCode();
                break;
            case R.id.tv_send_code://验证码-获得短信验证码
                if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    toast("请输入手机号接收验证码");
                    return;
                }
                // time is nonzero while the countdown runs. A new SMS code can be requested only
                // after the countdown reaches 0 or a failed registration resets it.
                if (time == 0) getMobileCode();
                else {
                    toast("您操作得太频繁了,请稍等");
                }
                break;


        }
    }
     /*-------------------------------短信验证，检查------------------------------------*/

    private void getVerifyAndPost() {
        // Fields are checked in form order, and the first empty one stops submission with a toast.
        // Every field except the address also takes focus.
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            toast("请输入客户名称");
            et_name.setFocusable(true);
            et_name.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_contactName.getText().toString().trim())) {
            toast("请输入联系人");
            et_contactName.setFocusable(true);
            et_contactName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_address_details.getText().toString().trim())) {
            toast("请填写详细地址信息");
            return;
        }
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            toast("请输入联系手机接收图形验证码");
            et_phone.setFocusable(true);
            et_phone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_image_code.getText().toString().trim())) {
            toast("请输入图形验证码,然后发送短信验证码");
            et_image_code.setFocusable(true);
            et_image_code.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
            toast("请输入短信验证码");
            et_code.setFocusable(true);
            et_code.requestFocus();
            return;
        }
        Map<String, String> map = getMap();
        map.put("os", "B1_MALL");//注册渠道
        map.put("authCode", et_code.getText().toString().trim());
        map.put("partnerName", et_name.getText().toString().trim());
        map.put("contactsUser", et_contactName.getText().toString().trim());
        map.put("detailAddress",et_address_details.getText().toString().trim());
        map.put("mobile", et_phone.getText().toString().trim());
        // Region fields are sent only when a location was picked, judged by the province name and
        // id; otherwise none of the six keys are added.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(provinceId)) {
            map.put("province", province);
            map.put("city", city);
            map.put("region", region);
            map.put("provinceId", provinceId);
            map.put("cityId", cityId);
            map.put("regionId", regionId);
        }
        //[可选参数]推荐人手机号
        map.put("inviter",et_inviter.getText().toString().trim());

        getNetDataCG("/api/partner/register", map, new MyRequestCallBack() {
            @Override
            public void error(String msg) {
                super.error(msg);
                // On failure the used image and SMS codes are discarded and a new picture is
                // fetched. Setting time to 0 makes the next countdown tick restore the button and
                // allows an immediate new SMS request.
                getImageCode();//重新获取图形验证码
                time=0;//倒计时清0
                et_code.setText("");//清空验证码
                et_image_code.setText("");//清空图形验证码
                et_image_code.setFocusable(true);
                et_image_code.requestFocus();
            }

            @Override
            public void succeed(String response) {
                // The screen closes only when the success dialog is dismissed.
                DialogUtils.singleDialog(mActivity, "提示", "注册成功,审核通过可使用", "关闭", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                //注册成功
                                finish();
                            }
                        });
            }
        });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows "partner - site" when both names are present, otherwise the site name alone.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            partnerBean = (PartnerBean) data.getSerializableExtra("partnerBean");
            if (!TextUtils.isEmpty(partnerBean.partnerName) && !TextUtils.isEmpty(partnerBean.siteName)) {
                tv_select_partner.setText(partnerBean.partnerName + " - " + partnerBean.siteName);
            } else
                tv_select_partner.setText(partnerBean.siteName);

        } else if (requestCode == 2222 && resultCode == RESULT_OK) {
            // The picker returns six comma-separated values: the province, city and region names,
            // then their ids. For "A,B,C,1,2,3", province is A, regionId is 3 and the label shows
            // "A,B,C". The typed detail address is cleared.
            String s = data.getStringExtra("location");
            String[] split = s.split(",");
            province = split[0];
            city = split[1];
            region = split[2];
            provinceId = split[3];
            cityId = split[4];
            regionId = split[5];
            tv_select_partner.setText(split[0] + "," + split[1] + "," + split[2]);
            et_address_details.setText("");
        }
    }

    //注册用的省市区
    String province,
            city, region;
    String provinceId, cityId,
            regionId;


    /*------------------------------短信验证码的请求-----------------------------------*/
    int time = 0;//时间的倒计时
    /**
     * Created with the activity on the main thread, so ticks and view updates run there. Message
     * 1000 is one countdown tick.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                // Starting from time 60, the first tick shows "59s " and schedules the next tick a
                // second later. When a tick finds time at 0, it restores the button style and text
                // and stops the loop.
                if (time > 0) {
                    tv_send_code.setBackgroundResource(R.drawable.rectangle_border_cccccc_max);
                    tv_send_code.setTextColor(Color.LTGRAY);
                    tv_send_code.setText((--time) + "s ");
                    mHandler.sendEmptyMessageDelayed(1000, 1000);
                } else {
                    tv_send_code.setBackgroundResource(R.drawable.rectangle_border_accent_max);
                    tv_send_code.setTextColor(0xffFE6700);
                    tv_send_code.setText("获取验证码");
                    mHandler.removeMessages(1000);
                }
            }
        }
    };

    private void getMobileCode() {
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            toast("请输入联系手机接收验证码");
            return;
        }
        if (TextUtils.isEmpty(et_image_code.getText().toString().trim())) {
            toast("请输入图形验证码");
            return;
        }
        Map<String, String> map = getMap();
        // Sends the sign of the picture last fetched, together with the code the user read from
        // it.
        map.put("verifySign", verifySign);
        map.put("code", et_image_code.getText().toString().trim());
        map.put("mobile", et_phone.getText().toString().trim());
        map.put("deviceId",app.deviceId);
        getNetDataCG("/api/partner/mobileRegisterCode", map, new MyRequestCallBack() {
            @Override
            public void succeed(String response) {
                // Removing pending ticks before sending keeps a single tick chain, so a repeated
                // success cannot run two countdowns at double speed.
                time = 60;
                mHandler.removeMessages(1000);
                mHandler.sendEmptyMessage(1000);
            }
            @Override
            public void error(String msg) {
                super.error(msg);
                et_image_code.setText("");
                et_image_code.setFocusable(true);
                et_image_code.requestFocus();
                // After a failed request the typed image code is cleared and a new picture is
                // fetched, since a new picture brings a new verifySign.
                getImageCode();
            }
        },true,false);
    }
}
