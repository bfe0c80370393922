/*
 * Runs face tracking on synthetic ffmpeg videos and waits for loadingProcessType to return to
 * null. A moving face should give one FACE marker with a rectangle on every frame from 0 to its
 * end. A still grid of 28 faces, added after an empty TRACK item, should give many FACE markers
 * whose ids differ from each other and from the TRACK marker. A faceless clip should give no
 * marker and keep export hidden.
 */
package obdeno.blurvideo

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import obdeno.blurvideo.model.BlurObjectType
import obdeno.blurvideo.viewmodel.EditorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackFacesTest {

    @Test
    fun movingFaceBecomesOneInterpolatedFaceMarker() {
        val activity = TestDevice.start()
        TestDevice.openInEditor(activity, TestDevice.makeFaceVideo())
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        val positions = mutableListOf<Float>()
        // Each published playback position is kept, so the test can see playback was driven to
        // near the end.
        editor.currentPositionPercent.observe(activity) { positions.add(it) }

        TestDevice.tap(activity.findViewById(R.id.blurExpandButton))
        TestDevice.tap(activity.findViewById(R.id.track_faces_button))
        TestDevice.waitFor { editor.loadingProcessType.value == null }

        val marker = editor.recordedMarkers.single()
        assertEquals(BlurObjectType.FACE, marker.type)
        assertEquals(0, marker.startFrame)
        assertTrue(marker.endFrame!! >= 45)
        // Keys running from 0 to endFrame without a gap show that rectangles were filled in
        // between detections.
        assertEquals((0..marker.endFrame!!).toList(), marker.rectByFrame.keys.sorted())
        // The face moves right, 30 px a second of 128 across a 320 px wide view.
        assertTrue(marker.rectByFrame[marker.endFrame!!]!!.left - marker.rectByFrame[0]!!.left > 80)
        // Above 90 percent means tracking drove playback close to the clip's end.
        assertTrue(positions.last() > 90f)

        val list = activity.findViewById<ViewGroup>(R.id.blurShapesTimeline).getChildAt(0) as RecyclerView
        assertEquals(1, list.adapter!!.itemCount)
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertNotNull(item.findViewById<ImageView>(R.id.blurPreviewThumbnail).drawable)
    }

    @Test
    fun facesKeepClearOfAnEarlierTrackItem() {
        val activity = TestDevice.start()
        TestDevice.openInEditor(activity, TestDevice.makeFaceGridVideo())
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        TestDevice.tap(activity.findViewById(R.id.blurExpandButton))
        TestDevice.tap(activity.findViewById(R.id.automatic_track_object_button))
        TestDevice.tap(activity.findViewById(R.id.blurExpandButton))
        TestDevice.tap(activity.findViewById(R.id.track_faces_button))
        TestDevice.waitFor { editor.loadingProcessType.value == null }

        // Tracking ids 0 to 27 give the faces their ids; none may reach the TRACK item's marker.
        val (tracks, faces) = editor.recordedMarkers.partition { it.type == BlurObjectType.TRACK }
        assertTrue(tracks.single().rectByFrame.isEmpty())
        // The grid has 28 faces; a floor of 26 lets two go undetected.
        assertTrue("${faces.size} faces", faces.size >= 26)
        // All ids must be distinct, including the TRACK marker's.
        assertEquals(editor.recordedMarkers.size, editor.recordedMarkers.map { it.id }.toSet().size)
    }

    @Test
    fun videoWithoutFaceGivesNoMarker() {
        val activity = TestDevice.start()
        TestDevice.openInEditor(activity, TestDevice.makeVideo("noface", "color=c=0x282828:s=128x96:r=25"))
        val editor = ViewModelProvider(activity)[EditorViewModel::class.java]
        TestDevice.tap(activity.findViewById(R.id.blurExpandButton))
        TestDevice.tap(activity.findViewById(R.id.track_faces_button))
        TestDevice.waitFor { editor.loadingProcessType.value == null }
        assertTrue(editor.recordedMarkers.isEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.exportVideoButton).visibility)
    }
}
