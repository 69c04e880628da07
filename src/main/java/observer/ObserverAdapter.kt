package observer

import androidx.lifecycle.Observer
import com.zenvetia.jixiang.base.BaseResponse

/** Observes a `BaseResponse<T>` with a lambda; T is the payload type. */
class ObserverAdapter<T>(private val block: (BaseResponse<T>) -> Unit) : Observer<BaseResponse<T>> {
    override fun onChanged(value: BaseResponse<T>) = block(value)
}
