// Stand-in for the Alipay SDK's PayTask (not served by any registry): no billing here, every payment ends
// unpaid (user cancelled). Only tests may change the answer, through the package-private field.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static volatile String answer = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
