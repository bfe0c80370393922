/*
 * Drives the editor screen end to end through the TestDevice helpers. Each test starts the app,
 * makes a test video, opens or picks it, then taps views and waits for the results. Together the
 * tests cover loading, play/pause and seeking, adding, selecting and removing blur objects,
 * leaving and reopening the editor, and an unreadable video.
 */
package obdeno.blurvideo

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import obdeno.blurvideo.viewmodel.EditorViewModel
import obdeno.commonvideoeditor.layout.DrawView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditorTest {

    @Test
    fun pickedVideoLoadsPlaysAndSeeks() {
        val activity = TestDevice.start()
        val video = TestDevice.makeVideo("editor", "testsrc2=size=320x240:rate=25", 4)
        TestDevice.pickVideo(activity, Uri.fromFile(video))
        // Handles the pick before the listener below is attached.
        shadowOf(Looper.getMainLooper()).idle()
        val loadingTexts = mutableListOf<String>()
        activity.findViewById<TextView>(R.id.loadVideoProcessingText).doAfterTextChanged { loadingTexts.add(it.toString()) }
        val player = TestDevice.playInEditor(activity, video)
        // The loading text shows the size in MB with one decimal, such as "Loading video: 1.2 MB".
        assertTrue(loadingTexts.toString(), loadingTexts.any { it.matches(Regex("Loading video: \\d+\\.\\d MB")) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mediaContainer).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadVideoProcessContainer).visibility)

        val playPause = activity.findViewById<ImageButton>(R.id.playPauseButton)
        TestDevice.tap(playPause)
        assertTrue(player.isPlaying)
        // The button's icon is checked through the resource it was created from.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.drawable).createdFromResId)
        TestDevice.tap(playPause)
        assertFalse(player.isPlaying)
        assertEquals(android.R.drawable.ic_media_play, shadowOf(playPause.drawable).createdFromResId)

        val timeline = activity.findViewById<View>(R.id.playbackTimelineContainer)
        val now = SystemClock.uptimeMillis()
        // A touch-down at three quarters of the timeline's width seeks the player; 3000 ms is 0.75
        // × 4000 ms.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, timeline.width * 0.75f, 5f, 0))
        TestDevice.waitFor { player.currentPosition == 3000 }
        // The position marker moves to the same fraction of the width, within 1 px.
        assertEquals(timeline.width * 0.75f, activity.findViewById<View>(R.id.playerPosition).x, 1f)
    }

    @Test
    fun blurObjectsAreAddedSelectedAndRemoved() {
        val activity = TestDevice.start()
        TestDevice.openInEditor(activity, TestDevice.makeVideo("list", "testsrc2=size=320x240:rate=25"))
        val expand = activity.findViewById<ExtendedFloatingActionButton>(R.id.blurExpandButton)
        val trackObject = activity.findViewById<View>(R.id.automatic_track_object_button)
        // The editor opens with the blur menu closed, as loading the video closes it.
        assertFalse(trackObject.isShown)
        TestDevice.tap(expand)
        assertTrue(trackObject.isShown)

        // Counts the root windows before the tap; the guide balloon adds one.
        val windows = WindowManagerGlobal.getInstance().viewRootNames.size
        TestDevice.tap(trackObject)
        assertEquals("the guide balloon shows", windows + 1, WindowManagerGlobal.getInstance().viewRootNames.size)
        // The menu is opened again before tapping the manual record button.
        TestDevice.tap(expand)
        TestDevice.tap(activity.findViewById(R.id.record_track_manually_button))
        val list = activity.findViewById<ViewGroup>(R.id.blurShapesTimeline).getChildAt(0) as RecyclerView
        val drawViews = activity.findViewById<FrameLayout>(R.id.drawViewContainer)
        // List updates are posted, so the test waits until both items exist; each item has its own
        // DrawView in the container.
        TestDevice.waitFor { list.childCount == 2 }
        assertEquals(2, drawViews.childCount)
        val trackRect = (drawViews.getChildAt(0) as DrawView).getSelectedRect()
        // The tracking rectangle is non-empty and lies within the container's width.
        assertTrue(trackRect.width() > 0 && trackRect.right <= drawViews.width)

        // The record item was added last, so it is the selected one; tapping the first selects it.
        TestDevice.tap(list.getChildAt(0).findViewById(R.id.blurObjectContainer))
        // Selecting the first item shows its start-tracking button and hides the second item's
        // start-recording button.
        TestDevice.waitFor { list.getChildAt(0).findViewById<View>(R.id.startTrackingButton).isShown }
        assertFalse(list.getChildAt(1).findViewById<View>(R.id.startRecordingButton).isShown)

        TestDevice.tap(list.getChildAt(0).findViewById(R.id.removeItemButton))
        // Removing an item removes its DrawView too, keeping the list and the container in step.
        TestDevice.waitFor { list.childCount == 1 }
        assertEquals(1, drawViews.childCount)
    }

    @Test
    fun leftEditorKeepsNoObserversAndOpensAgain() {
        val activity = TestDevice.start()
        val video = TestDevice.makeVideo("again", "testsrc2=size=320x240:rate=25")
        TestDevice.openInEditor(activity, video)
        activity.onBackPressedDispatcher.onBackPressed()
        // Waits until the entry screen's button exists again.
        TestDevice.waitFor { activity.findViewById<View>(R.id.selectVideoButton) != null }
        // Observers left on loadingProcessType after the editor is gone would react when the
        // editor opens a second time.
        assertFalse(ViewModelProvider(activity)[EditorViewModel::class.java].loadingProcessType.hasObservers())
        TestDevice.openInEditor(activity, video)
        // Reopening the same video still shows the media.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mediaContainer).visibility)
    }

    @Test
    fun unreadableVideoShowsErrorAndGoesBack() {
        val activity = TestDevice.start()
        // No provider serves this content URI, so loading fails: the app returns to the entry
        // screen and shows the error in a toast.
        TestDevice.pickVideo(activity, Uri.parse("content://nothing.here/video/1"))
        TestDevice.waitFor { TestDevice.nav(activity).currentDestination!!.id == R.id.EntryFragment }
        assertEquals("The video could not be loaded", ShadowToast.getTextOfLatestToast())
    }
}
