/*
 * Hosts four fragments behind a radio-group tab bar and shows one at a time by hiding all four and
 * showing the one at tabIndex. On creation it finds the fragments and may open a product detail
 * page from the launch Uri. It also sets the push alias and tag, registers two broadcast receivers
 * and fetches the delivery warehouse list. The fetched list becomes "name,id" strings passed to
 * the first two fragments. The delivery receiver later rebuilds that list from the cached
 * deliveryBean, so it depends on the fetch having succeeded. The other receiver animates a line
 * from a click point to the cart badge, and onDestroy unregisters both receivers.
 */
package com.evnetix.cg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.bean.DeliveryBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.fragment.One;
import com.evnetix.cg.fragment.Two;
import com.evnetix.cg.utils.CommodityUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CMainActivity extends BaseActivity {

    /**
     * Action for broadcasts carrying a "delivery" extra of the form "name,id", handled by
     * mDeliveryBroadcastReceiver.
     */
    public static final String DELIVERY_NAME_AND_ID_CG = "delivery_name_and_id_cg";
    /**
     * Index into mFragments of the visible tab, 0 to 3, set by the radio listener just before the
     * show transaction.
     */
    byte tabIndex = 0;
    /**
     * Filled in addListener from the layout's four fragment containers, in the same order as the
     * radio buttons and tabIndex.
     */
    public Fragment[] mFragments = new Fragment[4];
    @ViewInject(R.id.home_main_radio)
    RadioGroup main_radio;

    /**
     * Action for broadcasts carrying clickX and clickY extras, which start the line animation in
     * DrawLineBroadcastReceiver.
     */
    public static final String DRAW_LINE_STR = "CG_DRAW_LINE_STR";
    @ViewInject(R.id.tv_red_number)
    TextView tv_red_number;
    @ViewInject(R.id.myRl)
    MyRelativeLayout myRl;
    public DrawLineBroadcastReceiver mDrawLine = new DrawLineBroadcastReceiver();
    @ViewInject(R.id.iv_bse_line)
    ImageView iv_bse_line;

    @ViewInject(R.id.rb_one)
    RadioButton rb_one;
    @ViewInject(R.id.rb_two)
    RadioButton rb_two;
    @ViewInject(R.id.rb_three)
    RadioButton rb_three;
    @ViewInject(R.id.rb_four)
    RadioButton rb_four;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_main);
        // Injection has to follow setContentView so the @ViewInject fields resolve to views of
        // this layout, and addListener relies on them.
        x.view().inject(mActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android 5.0
            Window window = getWindow();
            // Semi-transparent black status bar; setStatusBarColor exists only from API 21, hence
            // the version check.
            window.setStatusBarColor(0x66000000);
        }
        addListener();
    }

    @Override
    protected void addListener() {
        // The fragments are declared in the layout, so they are looked up by id rather than
        // created here.
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_one);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_two);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_three);
        mFragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_four);
        // Makes the first tab the only visible one even before any check-change event reaches the
        // listener.
        getSupportFragmentManager().beginTransaction().hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3])
                .show(mFragments[0]).commit();


        Uri uri = getIntent().getData();
        // When the launch Uri has a non-empty supplierproductid, that product's detail page opens
        // on top with the cart icon shown; the id is Uri-encoded before it goes into the query.
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("supplierproductid"))) {
            startActivity(new Intent(mActivity, CWebActivity.class).
                    putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + Uri.encode(uri.getQueryParameter("supplierproductid"))).
                    putExtra("isCart", true));
        }

        // Maps the checked button to tabIndex and highlights that button, then hides all four
        // fragments and shows the selected one; an unknown id leaves tabIndex as it was, so the
        // previous tab is shown again.
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_one:
                        tabIndex = 0;
                        changeButtonTextColor(rb_one);
                        break;
                    case R.id.rb_two:
                        tabIndex = 1;
                        changeButtonTextColor(rb_two);
                        break;
                    case R.id.rb_three:
                        tabIndex = 2;
                        changeButtonTextColor(rb_three);
                        break;
                    case R.id.rb_four:
                        tabIndex = 3;
                        changeButtonTextColor(rb_four);
                        break;
                    default:
                        break;
                }

                getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3])
                        .show(mFragments[tabIndex]).commit();
            }

        });
        // Set after the listener is attached, so if this changes the checked state the listener
        // highlights rb_one and shows fragment 0.
        rb_one.setChecked(true);//默认选中首页

        //极光推送
        //1.设置要关联的标签，一次可以设置多个
        Set<String> tagSet = new HashSet();
        // The single tag is the partner id and the alias is the user id; the callback only logs
        // the result code, alias and tags.
        tagSet.add(app.partnerId);
        //2.执行设置
        JPushInterface.setAliasAndTags(mActivity,app.userId, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                MLog.e(i+":::"+s+":::"+set.toString());
            }
        });

        // The "isBack" extra makes fragment 0 run setBack; the cast requires fragment_one to be a
        // One.
        if(getIntent().getBooleanExtra("isBack",false)){
            ((One) mFragments[0]).setBack();
        }



        //广播 注册
        IntentFilter filter = new IntentFilter(DRAW_LINE_STR);
        // Both receivers registered here stay registered until onDestroy unregisters them.
        registerReceiver(mDrawLine, filter);
        IntentFilter intentFilter = new IntentFilter(DELIVERY_NAME_AND_ID_CG);
        registerReceiver(mDeliveryBroadcastReceiver, intentFilter);

        //收发货地址集合
        getNetDataCG("/app/api/products/deliveryWarehouseBaseList", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String t) {
                // Response data holds the default delivery name and id plus deliveryInfoList; the
                // bean is cached because the delivery receiver rebuilds its option list from it.
                deliveryBean = JsonUtils.parseJson(t, DeliveryBean.class).data;
                deliveryArrayList = new ArrayList<>();
                for(DeliveryBean bean : deliveryBean.deliveryInfoList){
                    // Each option is "name,id", the same format the delivery broadcast carries.
                    deliveryArrayList.add(bean.deliveryName + "," + bean.deliveryId);
                }
                setDeliveryName(deliveryBean.deliveryName,deliveryBean.deliveryId,deliveryArrayList);
            }
        }, false, false);
    }
    List<String> deliveryArrayList;
    DeliveryBean deliveryBean;
    BroadcastReceiver mDeliveryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Splits on commas, e.g. "North,12" gives name "North" and id "12", taken as elements
            // 0 and 1.
            String [] nameAndId = intent.getStringExtra("delivery").split(",");
            List<String> listStr = new ArrayList<>();
            // Rebuilds the options from the cached deliveryBean rather than reusing
            // deliveryArrayList.
            for(DeliveryBean bean : deliveryBean.deliveryInfoList){
                listStr.add(bean.deliveryName + "," + bean.deliveryId);
            }
            setDeliveryName(nameAndId[0], nameAndId[1],listStr);
        }
    };
    /**
     * Pushes the chosen name and id to fragments One and Two, and installs the option list only
     * when it is non-empty; otherwise a toast says no address is selectable and asks the user to
     * contact the back office or restart the app.
     */
    public void setDeliveryName(String name,String id, List<String> listStr) {
        One one = (One) mFragments[0];
        Two two = (Two) mFragments[1];
        MLog.e(name+","+id);
        one.setDeliveryName(name,id);
        two.setDeliveryName(name,id);
        if(listStr == null || listStr.size() == 0){
            toast("没有可选择的地址,请联系后台或者重启APP");
        }else{
            one.setDeliveryOnClick(listStr);
            two.setDeliveryOnClick(listStr);
        }
    }

    /**
     * Reused buffer that getLocationOnScreen fills with the badge's screen x and y, the end point
     * of the line animation.
     */
    int[] stopLocation = new int[2];

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(mDrawLine);
        unregisterReceiver(mDeliveryBroadcastReceiver);
    }

    /**
     * Resets all four buttons to liu6 and then colours the given one colorAccent, so exactly one
     * button is highlighted.
     */
    private void changeButtonTextColor(RadioButton r) {
        //全部恢复默认颜色
        rb_one.setTextColor(getResources().getColor(R.color.liu6));
        rb_two.setTextColor(getResources().getColor(R.color.liu6));
        rb_three.setTextColor(getResources().getColor(R.color.liu6));
        rb_four.setTextColor(getResources().getColor(R.color.liu6));
        //当前radioButton设为选中颜色
        r.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * "0.00" or "0.0" hides the badge; INVISIBLE keeps its space. Above 99 it shows "99+",
     * otherwise storageQtyStr(number), cut to its first two characters when longer than four.
     * Other zero forms such as "0" go through parseDouble and are shown, and the string has to
     * parse as a double.
     */
    public void setRedNumber(String number) {
        if (number.equals("0.00") || number.equals("0.0")) {
            tv_red_number.setVisibility(View.INVISIBLE);
        } else {
            tv_red_number.setVisibility(View.VISIBLE);
            if (Double.parseDouble(number) > 99) {
                tv_red_number.setText("99+");
            } else {
                if(CommodityUtils.storageQtyStr(number).length() > 4){
                    tv_red_number.setText(CommodityUtils.storageQtyStr(number).substring(0,2));
                }else{
                    tv_red_number.setText(CommodityUtils.storageQtyStr(number));
                }
            }
        }
    }


    /**
     * 购物车添加新商品后设置动画
     */
    public class DrawLineBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // End point is the badge's top-left corner in screen coordinates.
            tv_red_number.getLocationOnScreen(stopLocation);

            int startX_c = intent.getIntExtra("clickX", -1);
            int startY_c = intent.getIntExtra("clickY", -1);

            // Missing extras default to -1, so a broadcast lacking either coordinate draws
            // nothing.
            if (startX_c == -1 || startY_c == -1) return;
            MLog.e("start X:" + startX_c + "----end Y:" + startY_c);
            MLog.e("终点x:" + stopLocation[0] + "----终点y" + stopLocation[1]);

            myRl.drawLine(startX_c, startY_c, stopLocation[0], stopLocation[1], iv_bse_line);
        }
    }


}
