/*
 * Shows the company's receiving bank account for an offline payment. addListener sets the back
 * button to finish and fetches the account from the companyBank endpoint. The account name, bank
 * and card number from the reply are written into three text views; tv_msg is injected but not
 * filled here.
 */
package com.evnetix.cg.activity.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OfflinePayActivity extends BaseActivity {

    @ViewInject(R.id.head)
    HeadView head;

    @ViewInject(R.id.tv_accountName)
    TextView tv_accountName;
    @ViewInject(R.id.tv_bankName)
    TextView tv_bankName;
    @ViewInject(R.id.tv_cardNo)
    TextView tv_cardNo;
    @ViewInject(R.id.tv_msg)
    TextView tv_msg;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_pay_offline_info);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "收款账户", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int whichView) {
                finish();
            }
        });

        getNetDataCG("/app/api/companyBank", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getJSONObject and getString throw when a key is missing, and the exception
                    // is only logged. Fields set before the failure keep their new values, and the
                    // rest keep the layout text.
                    JSONObject datajson = json.getJSONObject("data");
                    tv_accountName.setText(datajson.getString("accountName"));
                    tv_bankName.setText(datajson.getString("bankName"));
                    tv_cardNo.setText(datajson.getString("cardNo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },false,false);
    }


}
