/*
 * Follows one exported file through the saved list and every preview action, in one test whose
 * steps build on each other. The file placed in filesDir is what the grid lists and the VideoView
 * plays. It is also what gets shared, copied to the media store and finally deleted. The success
 * count is seeded before the activity starts, because opening the preview is what raises it.
 */
package obdeno.blurvideo

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.VideoView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import obdeno.basesettings.SharedPrefUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class PreviewTest {

    @Test
    fun previewPlaysSharesSavesAndDeletes() {
        val app = RuntimeEnvironment.getApplication()
        // The copy in filesDir is named like an export; makeVideo itself writes to the temp dir.
        val export = TestDevice.makeVideo("20261212-101000-blur-video", "testsrc2=size=320x240:rate=25")
            .copyTo(File(app.filesDir, "20261212-101000-blur-video.mp4"), overwrite = true)
        // The third success asks for a review.
        SharedPrefUtil.putIntoSharedPref(app, R.string.pref_key_success_count, 2)

        val activity = TestDevice.start()
        TestDevice.tap(activity.findViewById(R.id.savedVideoButton))
        val grid = activity.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0) as RecyclerView
        TestDevice.waitFor { grid.childCount == 1 }
        // The card is the first child of the grid's only item.
        TestDevice.tap((grid.getChildAt(0) as ViewGroup).getChildAt(0) as CardView)
        // Opening the preview raised the seeded 2 to 3, the count the comment above ties to the
        // review request.
        assertEquals(3, SharedPrefUtil.getIntByKey(app, R.string.pref_key_success_count))

        val playback = activity.findViewById<ViewGroup>(R.id.videoPlaybackContainer).getChildAt(0) as ViewGroup
        val videoView = playback.getChildAt(0) as VideoView
        assertEquals(Uri.fromFile(export).toString(), shadowOf(videoView).videoURIString)
        // TestDevice.play hands the VideoView a prepared MediaPlayer, so the play button below can
        // move the shadow's state to START.
        TestDevice.play(videoView, export)
        TestDevice.tap(playback.getChildAt(1) as ImageButton)
        assertEquals(ShadowVideoView.START, shadowOf(videoView).currentVideoState)

        TestDevice.tap(activity.findViewById(R.id.shareOutputButton))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val shared = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("obdeno.blurvideo.fileprovider", shared.authority)
        // Reading the shared Uri back through the content resolver shows the FileProvider serves
        // the export's exact bytes.
        assertArrayEquals(export.readBytes(), app.contentResolver.openInputStream(shared)!!.use { it.readBytes() })

        TestDevice.tap(activity.findViewById(R.id.saveOutputToGalleryButton))
        assertEquals("Video saved to gallery", ShadowToast.getTextOfLatestToast())
        // The saved video is expected to be the first row that this unfiltered query returns.
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(export.name, it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)))
            val saved = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)))
            assertArrayEquals(export.readBytes(), app.contentResolver.openInputStream(saved)!!.use { it.readBytes() })
        }
        // A second after the toast the review flow is asked of the Play Store, which this host lacks.
        TestDevice.waitFor { ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("requestInAppReview") } }

        TestDevice.tap(activity.findViewById(R.id.deleteOutputVideoButton))
        assertFalse(export.exists())
        assertEquals(R.id.SavedVideosFragment, TestDevice.nav(activity).currentDestination!!.id)
    }
}
