/*
 * Fills isSaas and depositNo on the activity by asking each registered AutowiredParser for the
 * keys "isSaas" and "depositNo". Every parser is asked for both keys, and each field takes the
 * last non-null answer, so the two fields can end up coming from different parsers.
 */
package com.zenvetia.jixiang.mine;

import androidx.annotation.Keep;

import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class MyPrepaymentDetailActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(MyPrepaymentDetailActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            // The request names the primitive type "boolean", yet the result is read as a Boolean,
            // so a parser with no value can return null and leave isSaas unchanged.
            Boolean isSaas = (Boolean)autowiredProvider.parse("boolean", activity, new AutowiredItem("boolean", "isSaas", 0, "", "com.zenvetia.jixiang.mine.MyPrepaymentDetailActivity", "mIsSaas", false, "true-saas订单；false-内部订单"));
            if (isSaas != null) {
                activity.isSaas = isSaas;
            }

            String depositNo = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "depositNo", 0, "", "com.zenvetia.jixiang.mine.MyPrepaymentDetailActivity", "mDepositNo", false, "订金编号"));
            if (depositNo != null) {
                activity.depositNo = depositNo;
            }
        }
    }
}
