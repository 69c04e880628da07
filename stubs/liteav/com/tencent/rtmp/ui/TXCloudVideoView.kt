// Stand-in for the Tencent LiteAV video view (a renderer no registry serves): an empty frame.
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
