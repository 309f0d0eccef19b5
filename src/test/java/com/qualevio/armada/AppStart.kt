package com.qualevio.armada

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * The app's start, run under Robolectric as its host (README: `mvn -B test -Dtest=AppStart`): the backend stand-in
 * serves it, MainActivity opens on Splash and goes on to Login; a picture of each is saved under target/screens/.
 * Not part of the test suite (no "Test" in its name). Pictures need Robolectric's native graphics (x86_64 Linux).
 */
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The logo animation loads in the background: wait until Splash shows it.
        var splash = picture()
        while (Color.alpha(splash.getPixel(splash.width / 2, splash.height / 2)) < 255 ||
            Color.red(splash.getPixel(splash.width / 2, splash.height / 2)) > 128) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            app.mainClock.advanceTimeByFrame()
            splash = picture()
        }
        save("splash", splash)
        app.waitForText("Masuk")
        save("login", picture())
    }

    private fun picture(): Bitmap {
        val window = app.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        return bitmap
    }

    private fun save(name: String, bitmap: Bitmap) {
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
