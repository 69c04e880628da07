/*
 * Fills three result fields on the activity, paySuccess, depositNo and failReason, by polling each
 * registered AutowiredParser for the keys "isSuccess", "depositNo" and "payReason". Each field is
 * written only when a parser returns non-null, so for each key the last parser that answers wins.
 */
package com.zenvetia.jixiang.pay;

import androidx.annotation.Keep;

import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class PaymentResultActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(PaymentResultActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            Boolean paySuccess = (Boolean)autowiredProvider.parse("java.lang.Boolean", activity, new AutowiredItem("java.lang.Boolean", "isSuccess", 0, "", "com.zenvetia.jixiang.pay.PaymentResultActivity", "isSuccess", false, "No desc."));
            if (paySuccess != null) {
                activity.paySuccess = paySuccess;
            }

            // The local text is reused for the reason below; each value is copied into its field
            // before the next parse replaces it.
            String text = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "depositNo", 0, "", "com.zenvetia.jixiang.pay.PaymentResultActivity", "depositNo", false, "No desc."));
            if (text != null) {
                activity.depositNo = text;
            }

            // The value under "payReason" goes to failReason, so a caller passing only "isSuccess"
            // leaves failReason unchanged.
            text = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "payReason", 0, "", "com.zenvetia.jixiang.pay.PaymentResultActivity", "payReason", false, "No desc."));
            if (text != null) {
                activity.failReason = text;
            }
        }
    }
}
