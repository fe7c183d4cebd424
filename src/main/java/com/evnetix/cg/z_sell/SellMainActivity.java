/*
 * Hosts three fragments that are declared in the layout and switches between them with a bottom
 * radio group, so that only the selected fragment is visible. onCreate inflates the layout,
 * injects the annotated views with xUtils and then calls addListener. addListener finds the
 * fragments, wires the radio group, checks the first button so its listener runs, and registers
 * the current user with JPush. ID holds the selected index, which the show transaction reads after
 * each check change.
 */
package com.evnetix.cg.z_sell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.utils.MLog;

import java.util.HashSet;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SellMainActivity extends BaseActivity {

    @ViewInject(R.id.home_main_radio)
    RadioGroup main_radio;
    @ViewInject(R.id.rb_one)
    RadioButton rb_one;
    @ViewInject(R.id.rb_two)
    RadioButton rb_two;
    @ViewInject(R.id.rb_three)
    RadioButton rb_three;

    /**
     * Index into mFragments of the page to show. The check listener sets it before the transaction
     * reads it, so it must stay within 0..2.
     */
    byte ID = 0;//选中哪一个模块

    //管理页面
    public Fragment[] mFragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_sell_main);

        x.view().inject(mActivity);

        addListener();
    }

    @Override
    protected void addListener() {
        // The fragments come from the inflated layout rather than being created here, so these
        // lookups only work after setContentView has run.
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_one);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_two);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_three);

        //隐藏第二个，显示第一个
        getSupportFragmentManager().beginTransaction()
                .hide(mFragments[1]).show(mFragments[0]).commit();


        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An unrecognised checkedId leaves ID unchanged, so the page that was already
                // selected is shown again.
                switch (checkedId) {
                    case R.id.rb_one:
                        ID = 0;
                        changeButtonTextColor(rb_one);
                        break;

                    case R.id.rb_two:
                        ID = 1;
                        changeButtonTextColor(rb_two);
                        break;

                    case R.id.rb_three:
                        ID = 2;
                        changeButtonTextColor(rb_three);
                        break;
                }

                // All three pages are hidden and one is shown in a single transaction. For
                // example, checking rb_three sets ID to 2, and only mFragments[2] stays visible.
                getSupportFragmentManager().beginTransaction()
                        .hide(mFragments[0])
                        .hide(mFragments[1])
                        .hide(mFragments[2])
                        .show(mFragments[ID]).commit();
            }
        });



        // The listener is already attached, so this call fires onCheckedChanged, which colours the
        // first tab and runs the show transaction for page 0.
        rb_one.setChecked(true);

        Set<String> tag = new HashSet<String>();
        tag.add(app.partnerId);
        // Registers the user id as the push alias and the partner id as the only tag. The callback
        // only logs the result code, the alias and the tag set.
        JPushInterface.setAliasAndTags(mActivity, app.userId, tag, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                MLog.e(i + ":::" + s + ":::" + set.toString());
            }
        });

    }

    /**
     * Resets all three buttons to liu6, then paints the chosen one colorAccent; button is expected
     * to be one of rb_one, rb_two or rb_three.
     */
    private void changeButtonTextColor(RadioButton button) {
        rb_one.setTextColor(getResources().getColor(R.color.liu6));
        rb_two.setTextColor(getResources().getColor(R.color.liu6));
        rb_three.setTextColor(getResources().getColor(R.color.liu6));

        button.setTextColor(getResources().getColor(R.color.colorAccent));
    }
}
