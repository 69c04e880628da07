/*
 * Works the same way as FunctionObserver and is used by LearnFragment for the course list;
 * wrappers of one lambda compare equal and hash alike.
 */
package com.zenvetia.jixiang.learn

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LearnFunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(t: T) = function(t)

}
