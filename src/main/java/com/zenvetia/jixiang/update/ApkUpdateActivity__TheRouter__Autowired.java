/*
 * Hands the activity its updateData, the ApkUpdateResponseBody that the key "data" resolves to, by
 * asking each registered AutowiredParser in turn. A null answer leaves updateData unchanged, and
 * when several parsers answer, the last one's object is kept. If no parser answers, the activity
 * sees whatever updateData held before injection.
 */
package com.zenvetia.jixiang.update;

import androidx.annotation.Keep;

import com.zenvetia.jixiang.update.response.ApkUpdateResponseBody;
import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class ApkUpdateActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(ApkUpdateActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            ApkUpdateResponseBody updateData = (ApkUpdateResponseBody)autowiredProvider.parse("com.zenvetia.jixiang.update.response.ApkUpdateResponseBody", activity, new AutowiredItem("com.zenvetia.jixiang.update.response.ApkUpdateResponseBody", "data", 0, "", "com.zenvetia.jixiang.update.ApkUpdateActivity", "updateData", false, "更新提示内容"));
            if (updateData != null) {
                activity.updateData = updateData;
            }
        }
    }
}
