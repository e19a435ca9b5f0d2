package com.garlevio.bojafarmstayhotel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command (not part of the test run): starts the stand-ins, launches the
 * launcher SplashScreenActivity, follows it to MainActivity, prints the visible screen's texts
 * and writes a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Waits until the splash has stored its configuration before printing its texts.
        waitFor("the mobile configuration") { pref("mobileConfig", "homeTitle") != null }
        println("Splash: " + visibleTexts(splash))
        // Advances 7 s of virtual time so the splash's delayed start of the next screen can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        val next = shadowOf(splash).nextStartedActivity ?: error("the splash opened nothing")
        // MainActivity is built from the captured intent, so it gets the splash's extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitFor("the main screen") { visibleTexts(main).isNotEmpty() }
        // One more virtual second lets pending layout and image work run before the texts and the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("Main screen: " + visibleTexts(main))
        val root = main.window.decorView
        // The bitmap has the decor view's laid-out size; NATIVE graphics mode makes the drawing
        // produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
