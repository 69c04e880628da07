/*
 * Fills the activity's fileId field from router parameters by offering one String request, under
 * the key "fileId", to each registered AutowiredParser in turn. Only a non-null result is written,
 * so a later parser that answers overrides an earlier one. If none answer, fileId keeps whatever
 * it held before.
 */
package com.zenvetia.jixiang.download;

import androidx.annotation.Keep;

import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class VideoDownloadPlayActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(VideoDownloadPlayActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            String fileId = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "fileId", 0, "", "com.zenvetia.jixiang.download.VideoDownloadPlayActivity", "fileId", false, "文件ID"));
            if (fileId != null) {
                activity.fileId = fileId;
            }
        }
    }
}
