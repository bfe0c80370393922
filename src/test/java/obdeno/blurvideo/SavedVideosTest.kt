/*
 * Checks the saved-videos grid against files placed straight in filesDir and the cache before the
 * app starts. The first test mixes two export-named videos with a text file and expects only the
 * videos, ordered by lastModified. It also expects the newest to open in preview and a leftover
 * PNG in tmp/images to be deleted at start. The second test starts with no exports and waits for
 * the empty text.
 */
package obdeno.blurvideo

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SavedVideosTest {

    @Test
    fun savedExportsAreListedNewestFirstAndOpenInPreview() {
        val filesDir = RuntimeEnvironment.getApplication().filesDir
        File(filesDir, "20260101-101000-blur-video.mp4").apply { writeText("older"); setLastModified(1_000_000) }
        // This name sorts before the other file's, but its lastModified is later. Finding it at
        // position 0 shows the order follows lastModified, not the name.
        val newer = File(filesDir, "20250101-101000-blur-video.mp4").apply { writeText("newer"); setLastModified(2_000_000) }
        File(filesDir, "notes.txt").writeText("not a video")
        val leftOver = File(RuntimeEnvironment.getApplication().cacheDir, "tmp/images").let {
            it.mkdirs()
            File(it, "clip-3-tmp.png").apply { writeText("frame") }
        }

        val activity = TestDevice.start()
        TestDevice.waitFor { !leftOver.exists() }
        TestDevice.tap(activity.findViewById(R.id.savedVideoButton))
        val grid = activity.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0) as RecyclerView
        // A count of two means notes.txt was left out.
        TestDevice.waitFor { grid.childCount == 2 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noSavedVideosTextView).visibility)

        val firstCard = (grid.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).getChildAt(0) as CardView
        TestDevice.tap(firstCard)
        val nav = TestDevice.nav(activity)
        assertEquals(R.id.PreviewVideoFragment, nav.currentDestination!!.id)
        assertEquals(newer, nav.currentBackStackEntry!!.arguments!!.get("previewFile"))
    }

    @Test
    fun withoutExportsTheEmptyTextShows() {
        val activity = TestDevice.start()
        TestDevice.tap(activity.findViewById(R.id.savedVideoButton))
        TestDevice.waitFor { activity.findViewById<View>(R.id.noSavedVideosTextView)?.isShown == true }
    }
}
