/*
 * Screen for adding or editing an address that only supplies its title and the add-address layout.
 */
package com.zenvetia.jixiang.pay

import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity

class ConfigAddressActivity : BaseTitleActivity() {
    override fun getTitleText(): String = "新增地址/修改地址"

    override fun getLayoutId(): Int {
        return R.layout.activity_add_address
    }
}
