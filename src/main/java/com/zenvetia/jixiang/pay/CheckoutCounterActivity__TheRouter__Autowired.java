/*
 * Sets the activity's isSaas flag and orderNo from router parameters, polling every registered
 * AutowiredParser for each key. Each field keeps its earlier value unless some parser returns
 * non-null, and the last such answer wins.
 */
package com.zenvetia.jixiang.pay;

import androidx.annotation.Keep;

import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class CheckoutCounterActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(CheckoutCounterActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            Boolean isSaas = (Boolean)autowiredProvider.parse("java.lang.Boolean", activity, new AutowiredItem("java.lang.Boolean", "isSaas", 0, "", "com.zenvetia.jixiang.pay.CheckoutCounterActivity", "isSaas", false, "来源"));
            if (isSaas != null) {
                activity.isSaas = isSaas;
            }

            // The order number is looked up under the key "depositNo", not "orderNo", so a caller
            // routing here must supply it as depositNo for orderNo to be set.
            String orderNo = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "depositNo", 0, "", "com.zenvetia.jixiang.pay.CheckoutCounterActivity", "depositNo", false, "订单编号"));
            if (orderNo != null) {
                activity.orderNo = orderNo;
            }
        }
    }
}
