// Stand-in for the Toaster library's toast parameters (no registry here serves the library).
package com.hjq.toast

import com.hjq.toast.config.IToastStyle

class ToastParams {
    @JvmField var text: CharSequence? = null
    @JvmField var duration: Int = -1
    @JvmField var style: IToastStyle<*>? = null
}
