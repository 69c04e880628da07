package com.zenvetia.jixiang.member

import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity

/** The member page that the course detail's VIP banner opens. */
class MemberActivity : BaseTitleActivity() {
    override fun getLayoutId(): Int = R.layout.activity_member

    override fun getTitleText(): String = "会员中心"
}
