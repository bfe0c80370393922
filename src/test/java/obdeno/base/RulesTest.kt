/*
 * Checks the helper rules behind the video jobs with small worked inputs: rectangle scaling and
 * clipping, bitmap crop, blur and cut-out, file listing filters and order, marker interpolation,
 * and FFmpeg frame extraction. Native graphics mode gives bitmaps real pixels. The FFmpeg test
 * makes a video whose picture shows the frame number as a bar position, so each extracted frame
 * can be matched to its index.
 */
package obdeno.base

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import java.io.File
import obdeno.baseffmpeg.frame.VideoToFrames
import obdeno.baseffmpeg.frame.VideoToFramesBatch
import obdeno.blurvideo.TestDevice
import obdeno.blurvideo.model.BlurObjectType
import obdeno.blurvideo.model.ViewRectMarkers
import obdeno.blurvideo.util.MarkerUtil
import obdeno.commonvideoeditor.file.AppFileManager
import obdeno.commonvideoeditor.file.CoroutineOperations
import obdeno.commonvideoeditor.file.SortedBy
import obdeno.commonvideoeditor.image.BitmapMaskUtil
import obdeno.commonvideoeditor.image.BitmapUtil
import obdeno.commonvideoeditor.image.BlurUtil
import obdeno.commonvideoeditor.image.RectangleUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The rules the jobs rest on: rectangles, bitmaps, file listings, markers and FFmpeg frames.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {

    @Test
    fun rectangles() {
        // The 40x40 box centred at (40, 40) grows 2.5 times to 100x100 about the same centre,
        // reaching into negative coordinates.
        assertEquals(Rect(-10, -10, 90, 90), RectangleUtil.scaleRectCentered(Rect(20, 20, 60, 60), 2.5f))
        assertNull(RectangleUtil.scaleRectCentered(null, 2.5f))
        // Overhanging edges are clipped to the limits: left -20 becomes 0 and right 70 becomes 50.
        assertEquals(Rect(0, 10, 50, 40), RectangleUtil.rectWithinLimitsOfRect(Rect(-20, 10, 70, 40), Rect(0, 0, 50, 50)))
        // A rectangle wholly outside the limits comes back empty.
        assertTrue(RectangleUtil.rectWithinLimitsOfRect(Rect(60, 60, 80, 80), Rect(0, 0, 50, 50)).isEmpty)
        // Scaling a height of 120 to 240 is a factor of 2, giving 100x240. Centring it gives a
        // left edge of (240 - 100) / 2 = 70.
        assertEquals(Rect(70, 0, 170, 240), RectangleUtil.scaleRectByHeight(Rect(0, 0, 50, 120), Rect(0, 0, 240, 240)))
    }

    @Test
    fun bitmaps() {
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        // The left half is black and the right half is white.
        for (x in 0 until 40) for (y in 0 until 20) bitmap.setPixel(x, y, if (x < 20) Color.BLACK else Color.WHITE)

        // A crop wholly outside the bitmap returns null; one that overhangs the right edge is
        // clipped to x 30..40, width 10.
        assertNull(BitmapUtil.cropBitmap(bitmap, Rect(50, 0, 60, 10)))
        assertEquals(10, BitmapUtil.cropBitmap(bitmap, Rect(30, 5, 60, 15))!!.width)

        // A radius of 0 returns null.
        assertNull(BlurUtil.fastBlur(bitmap, 1f, 0))
        val blurred = BlurUtil.fastBlur(bitmap, 1f, 4)!!
        assertEquals(40, blurred.width)
        // Far from the black-white edge the colours stay pure, while at x 20 they mix.
        assertEquals(Color.BLACK, blurred.getPixel(5, 10))
        assertEquals(Color.WHITE, blurred.getPixel(35, 10))
        assertTrue(Color.red(blurred.getPixel(20, 10)) in 60..200)

        // cutOutRect makes the given rectangle transparent in place and leaves the rest unchanged.
        BitmapMaskUtil.cutOutRect(blurred, listOf(RectF(30f, 0f, 40f, 20f)))
        assertEquals(Color.TRANSPARENT, blurred.getPixel(35, 10))
        assertEquals(Color.BLACK, blurred.getPixel(5, 10))
    }

    @Test
    fun fileListingsFilterAndSort() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "listing").apply { mkdirs() }
        // setLastModified makes b newer than a.
        File(dir, "b-blur-video.mp4").apply { writeText("b"); setLastModified(3_000_000) }
        File(dir, "a-blur-video.mp4").apply { writeText("a"); setLastModified(1_000_000) }
        File(dir, "c-blur.png").writeText("c")
        File(dir, "d.mp4").writeText("d")

        // Without a sort order, the names come back alphabetical; d.mp4 is left out because its
        // name lacks -blur.
        assertEquals(listOf("a-blur-video.mp4", "b-blur-video.mp4", "c-blur.png"),
            CoroutineOperations.listFiles(dir, "-blur").map { it.name })
        // Adding .mp4 drops the png, and MODIFIED puts the newer b first.
        assertEquals(listOf("b-blur-video.mp4", "a-blur-video.mp4"),
            CoroutineOperations.listFiles(dir, "-blur", ".mp4", SortedBy.MODIFIED).map { it.name })
        // Only the png matches the listed extensions.
        assertEquals(listOf("c-blur.png"), CoroutineOperations.listAllByExtensions(dir, listOf("png", "jpeg")).map { it.name })
    }

    @Test
    fun markersAreInterpolatedWithinTheirRange() {
        // There are keyframes at 10, 14 and 20. The last two arguments, 10 and 14, bound the range
        // used for the per-frame markers below.
        val marker = ViewRectMarkers(50, BlurObjectType.RECORD,
            mutableMapOf(10 to Rect(0, 0, 10, 10), 14 to Rect(40, 0, 50, 10), 20 to Rect(40, 0, 50, 10)), 10, 14)
        // Interpolation fills every frame from 10 to 20. Frame 12 is halfway from (0,0,10,10) to
        // (40,0,50,10), giving (20,0,30,10).
        val interpolated = MarkerUtil.interpolateMarkers(listOf(marker)).single()
        assertEquals((10..20).toList(), interpolated.rectByFrame.keys.sorted())
        assertEquals(Rect(20, 0, 30, 10), interpolated.rectByFrame[12])

        val byFrame = MarkerUtil.viewRectMarkersToFrameRectMarkers(listOf(interpolated))
        // The per-frame markers cover only frames 10 to 14.
        assertEquals((10..14).toList(), byFrame.map { it.frameCount }.sorted())
        // Scaling by 0.5 halves each coordinate of frame 12's rectangle.
        assertEquals(RectF(10f, 0f, 15f, 5f), MarkerUtil.scaleFrameRectMarkers(byFrame, 0.5f).first { it.frameCount == 12 }.rectList.single())
    }

    @Test
    fun ffmpegFramesComeInFrameOrderAtTheirTimes() {
        // The app's directories must exist before FFmpeg writes frames into them.
        AppFileManager.initDirs(RuntimeEnvironment.getApplication())
        // A white 8 px bar moves 4 px a frame: frame k has it at x = 4k.
        val video = TestDevice.makeVideo("bar", "color=c=black:s=200x40:r=25[bg];color=c=white:s=8x40:r=25[bar];" +
                "[bg][bar]overlay=x='100*t':y=0")
        // The bar's x is the first column on row 20 whose red value exceeds 128.
        fun barX(frame: File) = BitmapFactory.decodeFile(frame.path).let { b -> (0 until b.width).first { Color.red(b.getPixel(it, 20)) > 128 } }

        var frames: List<File>? = null
        VideoToFrames.videoToFrames(VideoToFrames.buildVideoToFramesCommand(video, 25, null, "png"), { frames = it }, {}, true, "png")
        TestDevice.waitFor { frames != null }
        // Extracting at 25 fps yields 50 frames.
        assertEquals(50, frames!!.size)
        // Frames 0, 1, 9 and 10 show the bar moving 4 px per frame, so the list is in frame order.
        assertEquals(listOf(0, 4, 36, 40), listOf(0, 1, 9, 10).map { barX(frames!![it]) })

        val batchFrames = mutableListOf<Pair<Int, Int>>()
        // lateinit lets the frame callback call loadNextFrame on the batch that holds it, so
        // frames are pulled one at a time.
        lateinit var batch: VideoToFramesBatch
        var completed = false
        batch = VideoToFramesBatch(video, 34, { frame, number ->
            batchFrames.add(number to barX(frame))
            batch.loadNextFrame()
        }, { completed = true }, {}, {}, 200, "jpeg")
        // startProcess(23), together with the 34 passed to the constructor, yields frames 23 to
        // 33.
        batch.startProcess(23)
        TestDevice.waitFor { completed }
        // JPEG blurs the bar's edge, so x is rounded to the nearest multiple of 4; for example, 93
        // becomes (93 + 2) / 4 * 4 = 92.
        assertEquals((23 until 34).map { it to 4 * it }, batchFrames.map { (n, x) -> n to (x + 2) / 4 * 4 })
    }
}
