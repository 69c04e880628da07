/*
 * Titled screen shown while an on-demand video is generated; it supplies the title and layout to
 * BaseTitleActivity and adds nothing to onCreate.
 */
package com.zenvetia.jixiang.study

import android.os.Bundle
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseTitleActivity

class StudyVideoGenerationActivity : BaseTitleActivity() {

    override fun getTitleText(): String {
        return "点播生成中"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_study_video_generation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
