package app.window.adapter

import android.app.Activity
import android.graphics.Rect
import androidx.window.extensions.WindowExtensionsProvider
import androidx.window.extensions.layout.FoldingFeature
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.extensions.layout.WindowLayoutInfo
import extension.WindowAdapter
import layout.FoldFeature
import layout.SplitLayoutInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import util.Callback

@RunWith(RobolectricTestRunner::class)
class WindowBackendTest {
    private var component = WindowLayoutComponent()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val hinge = WindowLayoutInfo(listOf(FoldingFeature(Rect(0, 500, 1080, 520), FoldingFeature.TYPE_HINGE, FoldingFeature.STATE_HALF_OPENED)))
    private val hingeLayout = SplitLayoutInfo(listOf(FoldFeature(Rect(0, 500, 1080, 520), true, true)))

    @After
    fun resetLevel() {
        WindowExtensionsProvider.vendorApiLevel = 0
    }

    private fun backendAt(level: Int): backend.WindowBackend {
        WindowExtensionsProvider.vendorApiLevel = level
        component = WindowLayoutComponent()
        return WindowBackendFactory.createBackend(component, WindowAdapter())
    }

    @Test
    fun backendFollowsTheExtensionLevel() {
        assertTrue(backendAt(3) is WindowLayoutComponentBackend)
        assertTrue(backendAt(2) is WindowLayoutComponentBackend)
        assertTrue(backendAt(1) is ExtensionWindowBackendApi1)
        assertTrue(backendAt(0) is FallbackWindowBackend)
    }

    @Test
    fun lateListenerGetsTheLastLayoutAndTheLastRemovalUnregisters() {
        for (level in listOf(2, 1)) {
            val backend = backendAt(level)
            val first = mutableListOf<SplitLayoutInfo>()
            val late = mutableListOf<SplitLayoutInfo>()
            val firstCallback = Callback<SplitLayoutInfo> { first += it }
            val lateCallback = Callback<SplitLayoutInfo> { late += it }
            backend.addListener(activity, Runnable::run, firstCallback)
            component.report(activity, hinge)
            backend.addListener(activity, Runnable::run, lateCallback)
            assertEquals(listOf(hingeLayout), first)
            assertEquals(listOf(hingeLayout), late)
            assertEquals(1, component.listenerCount())

            backend.removeListener(firstCallback)
            assertEquals(1, component.listenerCount())
            // A feature without bounds is dropped by the converter.
            component.report(activity, WindowLayoutInfo(listOf(FoldingFeature(Rect(), FoldingFeature.TYPE_FOLD, FoldingFeature.STATE_FLAT))))
            assertEquals(1, first.size)
            assertEquals(SplitLayoutInfo(emptyList()), late.last())

            backend.removeListener(lateCallback)
            assertEquals(0, component.listenerCount())
        }
    }

    @Test
    fun fallbackAndLevelOneOutsideActivitiesGiveOneEmptyLayoutOnTheExecutor() {
        for (backend in listOf(backendAt(0), backendAt(1))) {
            val got = mutableListOf<SplitLayoutInfo>()
            val queued = mutableListOf<Runnable>()
            backend.addListener(activity.applicationContext, { queued += it }) { got += it }
            assertTrue(got.isEmpty())
            queued.forEach { it.run() }
            component.report(activity.applicationContext, hinge)
            assertEquals(listOf(SplitLayoutInfo(emptyList())), got)
        }
    }
}
