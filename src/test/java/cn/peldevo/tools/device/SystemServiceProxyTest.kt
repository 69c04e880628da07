package cn.peldevo.tools.device

import android.content.Intent
import android.content.pm.PackageInfo
import android.util.Log
import cn.peldevo.commons.EnvChecker
import cn.peldevo.tools.utils.PolicyChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SystemServiceProxyTest {
    @After
    fun reset() {
        EnvChecker.setPackageQueryEnabled(true)
        EnvChecker.setServiceQueryEnabled(true)
        PolicyChecker.getInstance().setRefused(emptyList())
    }

    @Test
    fun switchesPolicyAndUndecodedNamesLeadToTheFailurePaths() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.other.app" })
        val proxy = SystemServiceProxy.getInstance(app)

        // Other packages are looked up only while package queries are enabled; the app's own always.
        assertEquals("com.other.app", proxy.getApplicationInfo("com.other.app", 0)!!.packageName)
        assertEquals("com.other.app", (proxy.lookupPackage("com.other.app", 0, false) as PackageInfo).packageName)
        EnvChecker.setPackageQueryEnabled(false)
        assertNull(proxy.getApplicationInfo("com.other.app", 0))
        assertNull(proxy.lookupPackage("com.other.app", 0, false))
        assertNull(proxy.queryIntent(Intent(Intent.ACTION_MAIN), 0))
        assertEquals(app.packageName, proxy.getApplicationInfo(app.packageName, 0)!!.packageName)

        // Service queries: switched off or refused by the policy give null.
        EnvChecker.setServiceQueryEnabled(false)
        assertNull(proxy.querySystemService("sensor"))
        EnvChecker.setServiceQueryEnabled(true)
        PolicyChecker.getInstance().setRefused(listOf("sensor"))
        assertNull(proxy.querySystemService("sensor"))

        // A refused listener is not attempted; an allowed one fails on the undecoded class name and is logged.
        ShadowLog.clear()
        proxy.registerListener("sensor", 100L, 1f, Any())
        assertTrue(ShadowLog.getLogsForTag("FlyLog").isEmpty())
        PolicyChecker.getInstance().setRefused(emptyList())
        proxy.registerListener("sensor", 100L, 1f, Any())
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("FlyLog").single().type)

        // Hidden names are not decoded: the calls relying on them end in their defaults.
        assertEquals("fallback", proxy.readValue("key", "fallback"))
        assertEquals(-1, proxy.getNetworkTypeChecked())
        assertEquals(-1, proxy.getNetworkType2())
    }
}
