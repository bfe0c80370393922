/*
 * Covers both ways of building a moving marker on TestDevice's square videos. In automatic
 * tracking, trackSquare drags the default rectangle onto the square and starts a TRACK item. In
 * manual recording, drags on the DrawView during playback are stored frame by frame. Each test
 * reads the single marker in EditorViewModel.recordedMarkers. View pixels are twice the 160 px
 * frame's, so expected coordinates are doubled.
 */
package obdeno.blurvideo

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import obdeno.blurvideo.util.MediaPlayerWrapper
import obdeno.blurvideo.viewmodel.EditorViewModel
import obdeno.commonvideoeditor.layout.DrawView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import android.os.Looper
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackAndRecordTest {

    /**
     * Idling first lets pending adapter updates bind before the first row is read.
     */
    private fun itemView(list: RecyclerView): View {
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * Puts a TRACK rectangle on the white square that starts at (20, 48), starts tracking and
     * returns the item list.
     */
    private fun trackSquare(activity: AppCompatActivity): RecyclerView {
        TestDevice.tap(activity.findViewById(R.id.blurExpandButton))
        TestDevice.tap(activity.findViewById(R.id.automatic_track_object_button))
        val list = activity.findViewById<ViewGroup>(R.id.blurShapesTimeline).getChildAt(0) as RecyclerView
        TestDevice.waitFor { list.childCount == 1 }

        // The view is 320 px wide over a 160 px frame: the square starts at (40, 96)-(88, 144).
        val drawView = activity.findViewById<FrameLayout>(R.id.drawViewContainer).getChildAt(0) as DrawView
        val start = drawView.getSelectedRect()
        // The first drag moves the top-left corner to (36, 92), the second the bottom-right to
        // (92, 148). That gives a 56 px box 4 px around the 48 px square at (40, 96)-(88, 144).
        TestDevice.drag(drawView, start.left.toFloat(), start.top.toFloat(), 36f, 92f)
        TestDevice.drag(drawView, start.right.toFloat(), start.bottom.toFloat(), 92f, 148f)
        assertEquals(android.graphics.Rect(36, 92, 92, 148), drawView.getSelectedRect())
        TestDevice.tap(itemView(list).findViewById(R.id.startTrackingButton))
        return list
    }

    @Test
    fun trackedRectangleFollowsTheSquare() {
        val activity = TestDevice.start()
        TestDevice.openInEditor(activity, TestDevice.makeSquareVideo(4))
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        val list = trackSquare(activity)
        val marker = editor.recordedMarkers.single()
        // 25 frames is one second of the 4 s clip, and tracking is still running, since the button
        // reads Stop tracking.
        TestDevice.waitFor { (marker.endFrame ?: 0) >= 25 }
        val stopButton = itemView(list).findViewById<TextView>(R.id.startTrackingButton)
        assertEquals("Stop tracking", stopButton.text)
        TestDevice.tap(stopButton)
        assertNull(editor.loadingProcessType.value)
        val endFrame = marker.endFrame!!
        // A further second must not move endFrame, showing the stop ended tracking itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(endFrame, marker.endFrame)
        assertTrue(endFrame < 99)

        assertEquals(0, marker.startFrame)
        for (frame in 1..endFrame) {
            // The expected centre is the square's left edge, 20 + 40*frame/25, plus half its 24 px
            // width, then doubled. Frame 25 gives (20+40+12)*2 = 144. The tolerance is 8 px.
            val squareCenterX = (20 + 40 * frame / 25.0 + 12) * 2
            assertEquals("frame $frame", squareCenterX, marker.rectByFrame[frame]!!.exactCenterX().toDouble(), 8.0)
        }
        val preview = (itemView(list).findViewById<ImageView>(R.id.blurPreviewThumbnail).drawable as BitmapDrawable).bitmap
        assertTrue(Color.red(preview.getPixel(preview.width / 2, preview.height / 2)) > 200)
    }

    @Test
    fun trackingGoesOnToTheEndAfterTheSquareLeavesTheFrame() {
        val activity = TestDevice.start()
        TestDevice.openInEditor(activity, TestDevice.makeSquareVideo(3, speed = 120))
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        trackSquare(activity)
        // At 120 px/s the left edge passes x=160 after 140/120 ≈ 1.17 s, about frame 29, well
        // before the 3 s clip ends.
        TestDevice.waitFor { editor.loadingProcessType.value == null }

        val marker = editor.recordedMarkers.single()
        // Frames on which the tracker has lost the square get no rectangle; tracking goes on to
        // the last frame.
        assertEquals(74, marker.endFrame)
        assertTrue((0..74).any { marker.rectByFrame[it] == null })
    }

    @Test
    fun recordedRectangleFollowsTheFingerAtTheChosenSpeed() {
        val activity = TestDevice.start()
        val player = TestDevice.openInEditor(activity, TestDevice.makeSquareVideo())
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        TestDevice.tap(activity.findViewById(R.id.blurExpandButton))
        TestDevice.tap(activity.findViewById(R.id.record_track_manually_button))
        val list = activity.findViewById<ViewGroup>(R.id.blurShapesTimeline).getChildAt(0) as RecyclerView
        TestDevice.waitFor { list.childCount == 1 }

        val speed = itemView(list).findViewById<Spinner>(R.id.mediaPlaybackRateSpinner)
        assertTrue(speed.isShown)
        // The wait below treats position 2 as half speed. TestDevice's MediaPlayer starts at any
        // non-zero speed and pauses at zero.
        speed.setSelection(2)
        TestDevice.waitFor { player.playbackParams.speed == 0.5f }

        val loadingText = activity.findViewById<TextView>(R.id.loadVideoProcessingText)
        TestDevice.tap(itemView(list).findViewById(R.id.startRecordingButton))
        assertEquals("Recording in 3", loadingText.text)
        TestDevice.waitFor { loadingText.text == "Recording in 1" }
        TestDevice.waitFor { player.isPlaying }
        assertEquals("Move the rectangle", loadingText.text)

        val drawView = activity.findViewById<FrameLayout>(R.id.drawViewContainer).getChildAt(0) as DrawView
        repeat(5) {
            val rect = drawView.getSelectedRect()
            // Each 20 px drag starts at the rectangle's centre, so the whole box moves while
            // playback records it.
            TestDevice.drag(drawView, rect.exactCenterX(), rect.exactCenterY(), rect.exactCenterX() + 20, rect.exactCenterY())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        TestDevice.tap(itemView(list).findViewById(R.id.startRecordingButton))
        assertNull(editor.recordingId.value)

        val marker = editor.recordedMarkers.single()
        val frames = marker.startFrame!!..marker.endFrame!!
        assertTrue(frames.count() > 10)
        assertTrue(frames.all { marker.rectByFrame[it] != null })
        // The five drags add up to 100 px, and at least 60 of that must show between the first and
        // last recorded frames.
        assertTrue(marker.rectByFrame[frames.last]!!.left - marker.rectByFrame[frames.first]!!.left >= 60)

        // Trimming: the start handle is centred under the finger, and its frame becomes the start.
        TestDevice.tap(itemView(list).findViewById(R.id.trim_button))
        val range = itemView(list).findViewById<View>(R.id.startEndRangeContainer)
        val handle = range.findViewById<View>(R.id.startPosition)
        val middle = (frames.first + frames.last) / 2
        // The target is the range view's x for the middle frame, plus one pixel.
        val target = MediaPlayerWrapper.getPositionXByFrame(middle, range.width) + 1
        TestDevice.drag(range, handle.x + handle.width / 2, 10f, target, 10f)
        assertEquals(target, handle.x + handle.width / 2, 0.01f)
        assertEquals(middle, marker.startFrame)
    }
}
