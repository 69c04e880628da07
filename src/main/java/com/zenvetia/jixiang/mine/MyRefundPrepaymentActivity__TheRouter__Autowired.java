/*
 * Copies a deposit number into the activity's depositNo by asking each registered AutowiredParser
 * for the String key "depositNo". The field is only overwritten by a non-null answer: with parsers
 * [A, B] where A returns "D1" and B returns null, depositNo ends as "D1".
 */
package com.zenvetia.jixiang.mine;

import androidx.annotation.Keep;

import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class MyRefundPrepaymentActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(MyRefundPrepaymentActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            String depositNo = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "depositNo", 0, "", "com.zenvetia.jixiang.mine.MyRefundPrepaymentActivity", "mDepositNo", false, "订金编号"));
            if (depositNo != null) {
                activity.depositNo = depositNo;
            }
        }
    }
}
