package feedback

import android.content.Context
import com.therouter.TheRouter
import common.ApiConfig

/** Opens the feedback form, a page of the backend, in the app's web page. */
object FeedbackHelper {
    fun openFeedback(context: Context) {
        TheRouter.build("http://zenvetia.com/jixiang/webview")
            .withString("loadUrl", ApiConfig.baseUrl + "h5/feedback")
            .withString("loadTitle", "意见反馈")
            .navigation(context)
    }
}
