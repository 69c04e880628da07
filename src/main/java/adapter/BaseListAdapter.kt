package adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A list adapter of one row layout over BRVAH's [BaseQuickAdapter]; rows bind in [convert]. */
abstract class BaseListAdapter<T, VH : BaseViewHolder>(layoutResId: Int) : BaseQuickAdapter<T, VH>(layoutResId)
