/*
 * Starts MainActivity under Robolectric, runs the queued main-thread work, and checks that
 * navigation is on the entry screen with both of its buttons shown. It then draws the window's
 * decor view into a bitmap and saves it as a PNG.
 */
package obdeno.blurvideo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start: `mvn test -Dtest=AppStartTest` runs MainActivity, shows the entry screen and
 * writes a screenshot of it to target/entry-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startShowsEntryScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs work posted to the main looper before the checks.
        ShadowLooper.idleMainLooper()

        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        assertEquals(R.id.EntryFragment, navHost.navController.currentDestination!!.id)
        assertTrue(activity.findViewById<View>(R.id.selectVideoButton).isShown)
        assertTrue(activity.findViewById<View>(R.id.savedVideoButton).isShown)

        val screen = activity.window.decorView
        // The bitmap matches the decor view's size, and native graphics mode makes draw() produce
        // real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the test's working directory.
        File("target/entry-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
