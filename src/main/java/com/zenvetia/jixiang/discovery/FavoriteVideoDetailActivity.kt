package com.zenvetia.jixiang.discovery

import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity

/** The videos the user follows, on the favourite video layout. */
class FavoriteVideoDetailActivity : BaseTitleActivity() {
    override fun getTitleText(): String = "我的关注"

    override fun getLayoutId(): Int = R.layout.activity_favorite_video_detail
}
