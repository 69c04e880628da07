/*
 * Fills RoutedActivity.loadTitle by asking every parser TheRouter holds; each non-null answer is
 * written, so a later parser's value replaces an earlier one.
 */
package com.zenvetia.jixiang.base;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class RoutedActivity__TheRouter__Autowired {
    public static void autowiredInject(RoutedActivity activity) {
        for (AutowiredParser parser : TheRouter.getParserList()) {
            String text = parser.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "loadTitle", 0, "", "com.zenvetia.jixiang.base.RoutedActivity", "loadTitle", false, "No desc."));
            if (text != null) {
                activity.loadTitle = text;
            }
        }
    }
}
