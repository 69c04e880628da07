/*
 * A titled screen for liked items, showing "我的喜欢" above the layout it returns to the base
 * activity.
 */
package com.zenvetia.jixiang.mine

import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity

class MyFavoriteActivity : BaseTitleActivity() {
    override fun getTitleText(): String = "我的喜欢"

    override fun getLayoutId(): Int {
        return R.layout.activity_favorite_video_detail
    }


}
