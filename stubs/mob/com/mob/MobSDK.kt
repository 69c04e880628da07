// Stand-in for MobSDK (the push vendor's SDK, not on any registry here): it keeps the user's
// privacy grant, which the push service waits for.
package com.mob

object MobSDK {
    var policyGranted = false
        private set

    @JvmStatic
    fun submitPolicyGrantResult(granted: Boolean) {
        policyGranted = granted
    }
}
