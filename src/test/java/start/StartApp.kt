/*
 * Renders the launch screen to a file. The activity runs against StubBackend's URL, and the main
 * looper is idled so that posted work has run. The window's decor view is then drawn into a
 * bitmap, and any showing dialog is drawn over it by hand.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import backend.StubBackend
import com.zenvetia.jixiang.launch.LaunchActivity
import common.ApiConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (README): the stub backend, the app pointed at it, the launcher activity run under
 * Robolectric as the host, and a PNG of what the screen shows in target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // use closes the backend when the block ends, even if it fails.
        StubBackend().use { backend ->
            ApiConfig.baseUrl = backend.url
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = activity.window.decorView
            // The qualifiers fix the width: 360 dp at xhdpi is 720 px.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            screen.draw(canvas)
            // A dialog has its own window, so drawing the decor view leaves it out; it is dimmed
            // in, measured and centred by hand.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
                canvas.drawColor(Color.argb(120, 0, 0, 0))
                // At most nine tenths of the screen wide, 648 of 720 px, and as tall as it needs.
                dialog.measure(View.MeasureSpec.makeMeasureSpec(screen.width * 9 / 10, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED)
                dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
                // Moves the canvas so that the dialog's centre meets the screen's centre.
                canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
            // PNG is lossless, so the quality of 100 has no effect.
            File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("stub backend at ${backend.url}; screen written to target/launch.png")
        }
    }
}
