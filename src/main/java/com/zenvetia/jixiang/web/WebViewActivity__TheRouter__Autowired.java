/*
 * Copies route parameters into four fields of a WebViewActivity. Each registered parser is asked
 * for every key in turn, and a field is written only when that parser returns a value, so a later
 * parser's non-null answer replaces an earlier one's. Keys and fields have different names:
 * loadUrl fills url, loadTitle fills title, isShowCloseBt fills titleFixed, and requestAgreement
 * fills isAgreementPage.
 */
package com.zenvetia.jixiang.web;

import androidx.annotation.Keep;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

import java.util.Iterator;

/** Fills WebViewActivity's route parameters, as TheRouter's code generator would from its @Autowired fields. */
@Keep
public class WebViewActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(WebViewActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            String url = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "loadUrl", 0, "", "com.zenvetia.jixiang.web.WebViewActivity", "url", false, "No desc."));
            // A null answer leaves the field as it was, so an absent parameter keeps the
            // activity's own value.
            if (url != null) {
                activity.url = url;
            }

            String title = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "loadTitle", 0, "", "com.zenvetia.jixiang.web.WebViewActivity", "title", false, "No desc."));
            if (title != null) {
                activity.title = title;
            }

            // This key is parsed with the type name boolean, while isAgreementPage uses
            // java.lang.Boolean; both results are cast to Boolean.
            Boolean titleFixed = (Boolean)autowiredProvider.parse("boolean", activity, new AutowiredItem("boolean", "isShowCloseBt", 0, "", "com.zenvetia.jixiang.web.WebViewActivity", "titleFixed", false, "No desc."));
            if (titleFixed != null) {
                activity.titleFixed = titleFixed;
            }

            Boolean isAgreementPage = (Boolean)autowiredProvider.parse("java.lang.Boolean", activity, new AutowiredItem("java.lang.Boolean", "requestAgreement", 0, "", "com.zenvetia.jixiang.web.WebViewActivity", "isAgreementPage", false, "是否为H5协议页面"));
            if (isAgreementPage != null) {
                activity.isAgreementPage = isAgreementPage;
            }
        }
    }
}
