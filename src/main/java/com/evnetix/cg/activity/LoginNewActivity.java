/*
 * Signs a user in, either by posting a typed user name and password to "/SDKlogin" or from a
 * "login_data" JSON string passed in the launching Intent. Both paths copy the token and ids into
 * the shared app fields and into the UserShared preferences file. They then open SellMainActivity
 * or CMainActivity by role and finish this screen. The user name field is prefilled from the last
 * account saved after a successful network login.
 */
package com.evnetix.cg.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.register.RegisterActivity;
import com.evnetix.cg.bean.LoginBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.z_sell.SellMainActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginNewActivity extends BaseActivity {
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @ViewInject(R.id.iv_show_password)
    ImageView iv_show_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        // Binds the @ViewInject fields and @Event handler; it must follow setContentView and
        // precede addListener, which reads et_name.
        x.view().inject(mActivity);
        addListener();
        // Storage permission is checked only on API 23+, where runtime grants exist; the request
        // is asynchronous and does not block the rest of onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, mPermissionList, 8);
            }
        }
    }

    @Override
    protected void addListener() {
        // Prefills the account saved by the network login path; an empty string is the default
        // when nothing has been saved yet.
        et_name.setText(SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ACCOUNT, ""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, mPermissionList, 8);
            }
        }
        // Passes an empty alias and an empty tag set to JPush; the callback only logs the result
        // code, alias and tags.
        Set<String> tags = new HashSet<String>();
        //调用JPush API设置Alias
        JPushInterface.setAliasAndTags(mActivity, "", tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                MLog.e(code + ":::" + alias + ":::" + tags.toString());
            }
        });
        // An Intent carrying a non-empty "login_data" extra skips the form and logs in at once
        // during onCreate.
        Bundle extras = getIntent().getExtras();
        if (null != extras && !TextUtils.isEmpty(extras.getString("login_data"))) {
            loginWithData(extras.getString("login_data"));
        }
    }

    /**
     * Expects the whole login response as a string and parses only its "data" object into
     * LoginBean. Unlike the network path, it does not store USER_ACCOUNT. On a JSONException the
     * stack trace is printed and loginBean stays null before the field reads below.
     */
    private void loginWithData(String loginData) {
        LoginBean loginBean = null;
        try {
            JSONObject object = new JSONObject(loginData);
            loginBean = JsonUtils.parseJson(object.optString("data"), LoginBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The app fields hold the session for later requests; the preference writes below keep the
        // same values across restarts.
        app.token = loginBean.token;
        app.partnerId = loginBean.partnerId;
        app.siteId = loginBean.siteId;
        app.userId = loginBean.userId;
        app.grantId = loginBean.grantId;
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ID, loginBean.userId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.grantId, loginBean.grantId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.PARTNER_ID, loginBean.partnerId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_TOKEN, loginBean.token);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_NAME, loginBean.name);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_PHONE, loginBean.contactMobile);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_AVATAR, loginBean.image);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ROLE, loginBean.role);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.SITE_ID, loginBean.siteId);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "kefu", loginBean.financeTel);
        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "400", loginBean.fzzTel);
        // Only the exact role "b1-boss-seller" opens the seller screen; any other role, with its
        // case differing, goes to CMainActivity.
        if (loginBean.role.equals("b1-boss-seller"))
            startActivity(new Intent(mActivity, SellMainActivity.class));
        else
            startActivity(new Intent(mActivity, CMainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    @Event(value = {R.id.iv_next, R.id.iv_show_password, R.id.tv_register})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_next:
                // Input is trimmed before checking, so a name or password of only spaces counts as
                // empty and the request is not sent.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    toast("请输入用户名");
                    et_name.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
                    toast("请输入密码");
                    et_password.requestFocus();
                    return;
                }
                // getMap supplies the base request parameters; the trimmed credentials are added
                // on top of them.
                Map<String, String> map = getMap();
                map.put("username", et_name.getText().toString().trim());
                map.put("password", et_password.getText().toString().trim());
                getNetDataCG("/SDKlogin", map, new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {
                        // Here the full response is parsed and the session values are read from
                        // its data member, whereas loginWithData parses the "data" string itself.
                        LoginBean loginBean = JsonUtils.parseJson(result, LoginBean.class);
                        app.token = loginBean.data.token;
                        app.partnerId = loginBean.data.partnerId;
                        app.siteId = loginBean.data.siteId;
                        app.userId = loginBean.data.userId;
                        app.grantId = loginBean.data.grantId;
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ID, loginBean.data.userId);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.grantId, loginBean.data.grantId);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.PARTNER_ID, loginBean.data.partnerId);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_TOKEN, loginBean.data.token);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_NAME, loginBean.data.name);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_PHONE, loginBean.data.contactMobile);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_AVATAR, loginBean.data.image);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ROLE, loginBean.data.role);
                        // The trimmed account is stored only after success, so addListener
                        // prefills it on the next visit.
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ACCOUNT, et_name.getText().toString().trim());
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, UserShared.SITE_ID, loginBean.data.siteId);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "kefu", loginBean.data.financeTel);
                        SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME, "400", loginBean.data.fzzTel);
                        if (loginBean.data.role.equals("b1-boss-seller"))
                            startActivity(new Intent(mActivity, SellMainActivity.class));
                        else
                            startActivity(new Intent(mActivity, CMainActivity.class));
                        finish();
                    }
                });
                break;
            case R.id.iv_show_password:
                // Only an exact match with TEXT|PASSWORD counts as hidden; any other input type
                // falls to the else branch and is switched to hidden.
                if (et_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    iv_show_password.setImageResource(R.mipmap.icon_new_luck);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so it is put back after the
                    // last character; for "abc", setSelection(3).
                    et_password.setSelection(et_password.length());
                } else {
                    iv_show_password.setImageResource(R.mipmap.icon_new_unluck);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setSelection(et_password.length());
                }
                break;
            case R.id.tv_register:
                // Opens registration without finishing, so Back returns to this form.
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;
        }
    }
}
