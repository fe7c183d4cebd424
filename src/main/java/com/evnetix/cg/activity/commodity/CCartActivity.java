/*
 * Hosts the activity_c_cart layout, binds the annotated fragment field through xUtils view
 * injection, then runs the base class addListener hook.
 */
package com.evnetix.cg.activity.commodity;

import android.os.Bundle;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.fragment.Three;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购物车
 */
public class CCartActivity extends BaseActivity {


    @ViewInject(R.id.fragment)
    Three fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_cart);
        // Injection has to follow setContentView, or the annotated ids have no inflated views to
        // bind to.
        x.view().inject(mActivity);
        addListener();
    }


}
