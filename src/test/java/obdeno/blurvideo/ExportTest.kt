/*
 * Exercises export end to end on videos made with ffmpeg. recordMarkerAndExport builds the state
 * every test shares: a fresh app, a 640x480 clip in the editor, one manually recorded marker and
 * the dialog choice at position 1. The tests then watch EditorViewModel.loadingProcessType and
 * toasts to see how the export ended. The success test compares decoded RGB frames to find where
 * the blur fell. The other two check that a cancel or a failure leaves the export button visible.
 */
package obdeno.blurvideo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.math.abs
import obdeno.blurvideo.viewmodel.EditorViewModel
import obdeno.commonvideoeditor.file.AppFileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {

    /**
     * Records the default rectangle by hand for a second of playback, then exports at "medium";
     * broken spoils the editor's copy of the video first.
     */
    private fun recordMarkerAndExport(seconds: Int, broken: Boolean = false): Pair<androidx.appcompat.app.AppCompatActivity, File> {
        val activity = TestDevice.start()
        val video = TestDevice.makeVideo("detail$seconds", "testsrc2=size=640x480:rate=25", seconds)
        val player = TestDevice.openInEditor(activity, video)
        TestDevice.tap(activity.findViewById(R.id.blurExpandButton))
        TestDevice.tap(activity.findViewById(R.id.record_track_manually_button))
        val list = activity.findViewById<ViewGroup>(R.id.blurShapesTimeline).getChildAt(0) as RecyclerView
        TestDevice.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        TestDevice.tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.startRecordingButton))
        TestDevice.waitFor { player.isPlaying }
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        // An endFrame of 20 is 0.8 s of the 25 fps clip, so playback has moved past its start
        // before recording stops.
        TestDevice.waitFor { (editor.recordedMarkers.single().endFrame ?: 0) >= 20 }
        TestDevice.tap(activity.findViewById(R.id.stopProcessButton))
        // The assertion below checks that this tap, made after the recording is stopped, leaves
        // the player paused before export.
        TestDevice.tap(activity.findViewById(R.id.playPauseButton))
        assertFalse(player.isPlaying)
        // Overwriting the editor's copy in tmpVideosDir after it was opened leaves text where the
        // export expects a video.
        if (broken) File(AppFileManager.tmpVideosDir, video.name).writeText("not a video")

        TestDevice.tap(activity.findViewById(R.id.exportVideoButton))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 is the entry the helper's doc calls medium; the null view and id 1 only fill
        // performItemClick's signature.
        dialog.listView.performItemClick(null, 1, 1)
        return activity to video
    }

    @Test
    fun exportBlursOutsideTheMarkerAndOpensPreview() {
        val (activity, video) = recordMarkerAndExport(2)
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        val marker = editor.recordedMarkers.single()
        val loadingText = activity.findViewById<TextView>(R.id.loadVideoProcessingText)
        // Every distinct label text is kept, so the percentage format can be checked after the
        // export has finished.
        val progress = mutableSetOf<String>()
        loadingText.doAfterTextChanged { progress.add(it.toString()) }
        TestDevice.waitFor { editor.loadingProcessType.value == null }
        // At least one update must look like "42 %": digits, a space, a percent sign.
        assertTrue(progress.any { it.matches(Regex("\\d+ %")) })

        val nav = TestDevice.nav(activity)
        assertEquals(R.id.PreviewVideoFragment, nav.currentDestination!!.id)
        val output = nav.currentBackStackEntry!!.arguments!!.get("previewFile") as File
        assertEquals(AppFileManager.filesDir, output.parentFile)
        assertTrue(output.name.endsWith("-blur-video.mp4"))
        assertEquals("audio", TestDevice.probe(output, "stream=codec_type", "a:0"))
        TestDevice.waitFor { AppFileManager.tmpImagesDir.listFiles()!!.none { it.name.endsWith(".png") } }

        // The view is as wide as the 640 px video's half: view rect * 2 is the rect in the video.
        val frame = marker.startFrame!! + 5
        val rect = marker.rectByFrame[frame]!!
        val original = frameAt(video, frame)
        val exported = frameAt(output, frame)
        // Mean absolute per-channel difference over [x0,x1)x[y0,y1) of two 640-wide RGB24 frames.
        // Channel c of pixel (x, y) sits at (y*640+x)*3+c, so the red of pixel (2, 1) is at 1926.
        // Each byte is masked with 0xff because Kotlin bytes are signed.
        fun difference(x0: Int, y0: Int, x1: Int, y1: Int): Double {
            var sum = 0L
            for (y in y0 until y1) for (x in x0 until x1) for (c in 0..2) {
                val i = (y * 640 + x) * 3 + c
                sum += abs((original[i].toInt() and 0xff) - (exported[i].toInt() and 0xff))
            }
            return sum.toDouble() / ((x1 - x0) * (y1 - y0) * 3)
        }
        // A 20 px inset on every side keeps the box off the rectangle's edges. A low mean there
        // means the marked area kept its pixels.
        val inside = difference(rect.left * 2 + 20, rect.top * 2 + 20, rect.right * 2 - 20, rect.bottom * 2 - 20)
        // The bottom 80 rows across the full width are taken to lie outside the marker, where the
        // blur should show.
        val outside = difference(0, 400, 640, 480)
        assertTrue("inside $inside", inside < 6)
        assertTrue("outside $outside", outside > 15)
    }

    @Test
    fun stopDuringExportCancelsIt() {
        val (activity, _) = recordMarkerAndExport(12)
        val loadingText = activity.findViewById<TextView>(R.id.loadVideoProcessingText)
        TestDevice.waitFor { loadingText.text.endsWith(" %") }
        TestDevice.tap(activity.findViewById(R.id.stopProcessButton))
        TestDevice.waitFor { ShadowToast.getTextOfLatestToast() == "Export cancelled" }
        assertEquals(R.id.BlurVideoEditorFragment, TestDevice.nav(activity).currentDestination!!.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.exportVideoButton).visibility)
    }

    @Test
    fun videoThatCannotBeReadFailsTheExport() {
        val (activity, _) = recordMarkerAndExport(2, broken = true)
        TestDevice.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Export failed: ") == true }
        assertNull(ViewModelProvider(activity)[EditorViewModel::class.java].loadingProcessType.value)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.exportVideoButton).visibility)
    }

    /** The frame's pixels, RGB, decoded with ffmpeg at 640x480. */
    private fun frameAt(video: File, frame: Int): ByteArray {
        val raw = File(video.parentFile, "${video.name}-$frame.rgb")
        // fps=25 fixes the frame numbering before select keeps frame n. Scaling to 640x480 gives
        // 640*480*3 = 921600 bytes, the layout that difference() indexes.
        TestDevice.ffmpeg("-y", "-i", video.path, "-vf", "fps=25,select=eq(n\\,$frame),scale=640:480",
            "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.path)
        return raw.readBytes()
    }
}
