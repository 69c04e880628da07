/*
 * Gives the activity its depositRequest, a CreateDepositRequestBody looked up under the key
 * "depositRequestBody", by asking each registered AutowiredParser in order. A parser that has
 * nothing returns null and the field is left alone, while a parser returning another type fails
 * the cast with ClassCastException. If several parsers answer, the last non-null object is the one
 * kept.
 */
package com.zenvetia.jixiang.pay;

import androidx.annotation.Keep;

import com.zenvetia.jixiang.pay.request.CreateDepositRequestBody;
import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class PrepaymentDiscountCouponActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(PrepaymentDiscountCouponActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            CreateDepositRequestBody depositRequest = (CreateDepositRequestBody)autowiredProvider.parse("com.zenvetia.jixiang.pay.request.CreateDepositRequestBody", activity, new AutowiredItem("com.zenvetia.jixiang.pay.request.CreateDepositRequestBody", "depositRequestBody", 0, "", "com.zenvetia.jixiang.pay.PrepaymentDiscountCouponActivity", "depositRequestBody", false, "创建订金请求参"));
            if (depositRequest != null) {
                activity.depositRequest = depositRequest;
            }
        }
    }
}
