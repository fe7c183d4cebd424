/*
 * Shows a list of images named by the serializable "receiveImages" extra under a "view voucher"
 * header whose back button closes the screen. Each row loads its image through the app's shared
 * image loader.
 */
package com.evnetix.cg.activity.my.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.view.HeadView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyOrderLuckImageActivity extends BaseActivity {
    @ViewInject(R.id.lv)
    ListView lv;
    @ViewInject(R.id.head)
    HeadView head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_order_luck_image);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "查看凭证", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int id) {
                finish();
            }
        });
        // The extra must be a serializable List of String. Each entry goes through
        // AppConfig.JoinQiNiu before it is loaded.
        List<String> receiveImages = (List<String>) getIntent().getSerializableExtra("receiveImages");
        lv.setAdapter(new ImageAdapter(mActivity, receiveImages));
    }

    private class ImageAdapter extends LVBaseAdapter<String> {

        public ImageAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when none can be recycled. The image is rebound on every
            // call, so a recycled row shows the picture for its current position.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_luck_image, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position)), iv);
            return convertView;
        }
    }
}
