package download

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/** A class title heading its downloaded lessons. */
class VideoDownloadParentNode(val title: String, private val children: MutableList<BaseNode>) : BaseExpandNode() {
    override val childNode: MutableList<BaseNode> get() = children
}
