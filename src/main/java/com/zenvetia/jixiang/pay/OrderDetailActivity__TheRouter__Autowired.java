/*
 * Hands the activity its createOrderBody, a CreateOrderRequestBody, by asking each registered
 * AutowiredParser to resolve the key "createOrderRequestBody" as that type. The parser must return
 * an object of that class, because the result is cast before the null check and any other non-null
 * type throws ClassCastException here. A null answer leaves createOrderBody as it was.
 */
package com.zenvetia.jixiang.pay;

import androidx.annotation.Keep;

import com.zenvetia.jixiang.pay.request.CreateOrderRequestBody;
import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class OrderDetailActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(OrderDetailActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            CreateOrderRequestBody createOrderBody = (CreateOrderRequestBody)autowiredProvider.parse("com.zenvetia.jixiang.pay.request.CreateOrderRequestBody", activity, new AutowiredItem("com.zenvetia.jixiang.pay.request.CreateOrderRequestBody", "createOrderRequestBody", 0, "", "com.zenvetia.jixiang.pay.OrderDetailActivity", "createOrderRequestBody", false, "创建订单请求参"));
            if (createOrderBody != null) {
                activity.createOrderBody = createOrderBody;
            }
        }
    }
}
