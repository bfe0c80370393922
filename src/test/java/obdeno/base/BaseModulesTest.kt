/*
 * Exercises the shared base modules under Robolectric with native graphics, so bitmaps hold real
 * pixels. It covers preferences, face cropping, face and gesture tracking, the graphic overlay's
 * image size, and saving images to MediaStore. Each test feeds hand-built inputs, such as ML Kit
 * Face objects made from fixed contour points, and checks the numbers that come out.
 */
package obdeno.base

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.provider.MediaStore
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceContour
import obdeno.baseface.FaceCropper
import obdeno.baseface.tracker.FaceTracker
import obdeno.basemlkit.mlkit.ImageProxyWrapper
import obdeno.basemlkit.mlkit.graphic.GraphicOverlay
import obdeno.basemlkit.mlkit.graphic.GraphicOverlayUtil
import obdeno.basemlkit.mlkit.point.Direction
import obdeno.basemlkit.mlkit.point.GestureTracker
import obdeno.basesettings.AppSharedPref
import obdeno.commonvideoeditor.file.ResourceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The base modules' calls that other screens of the larger program make.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseModulesTest {

    /**
     * Each test gets a fresh application from Robolectric, so the first preference reads see
     * default values.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a FaceContour of the given type from (x, y) pairs of any numeric type, so Ints and
     * Doubles such as 167.5 can be mixed.
     */
    private fun contour(type: Int, vararg points: Pair<Number, Number>) =
        FaceContour(type, points.map { PointF(it.first.toFloat(), it.second.toFloat()) }.toMutableList())

    @Test
    fun appSharedPrefCountersAndFlagsPersist() {
        assertEquals("200x200", AppSharedPref.getTargetResolution(context))
        assertEquals(0, AppSharedPref.getLensFacing(context))
        // The rate prompt is due at success counts 0 and 3 but not at 2.
        assertTrue(AppSharedPref.shouldShowRateMyApp(context))
        repeat(2) { AppSharedPref.increaseSuccessCount(context) }
        assertEquals(2, AppSharedPref.getSuccessCount(context))
        assertFalse(AppSharedPref.shouldShowRateMyApp(context))
        AppSharedPref.increaseSuccessCount(context)
        assertTrue(AppSharedPref.shouldShowRateMyApp(context))

        assertFalse(AppSharedPref.isGraphicPreview(context))
        AppSharedPref.setIsGraphicPreview(context, true)
        assertTrue(AppSharedPref.isGraphicPreview(context))
        AppSharedPref.decreaseFreeCoupons(context)
        // After one decrease, the free coupon count reads -2.
        assertEquals(-2, AppSharedPref.getFreeCoupons(context))
        // 12,345,678,901 is above Int.MAX_VALUE (2,147,483,647), so it only reads back intact if
        // it is stored as a Long.
        AppSharedPref.setRemainingTime(context, 12_345_678_901L)
        assertEquals(12_345_678_901L, AppSharedPref.getRemainingTime(context))
        AppSharedPref.increaseTimesProcessed(context)
        assertEquals(1, AppSharedPref.getTimesProcessed(context))
    }

    @Test
    fun faceCropperDrawsMouthAndEyesIntoOutput() {
        // The source is all green, so a green output pixel shows that something was copied there,
        // and a transparent one shows that nothing was.
        val source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        // The lip contours span x 50..90 and y 105..125. The left eye lies at x 75..85, to the
        // right of the right eye at x 55..65.
        val face = Face(Rect(20, 20, 120, 140), 1, listOf(
            contour(FaceContour.UPPER_LIP_TOP, 50 to 110, 70 to 105, 90 to 110),
            contour(FaceContour.LOWER_LIP_BOTTOM, 90 to 115, 70 to 125, 50 to 115),
            contour(FaceContour.LEFT_EYE, 75 to 60, 80 to 55, 85 to 60, 80 to 65),
            contour(FaceContour.RIGHT_EYE, 55 to 60, 60 to 55, 65 to 60, 60 to 65)
        ))
        val output = FaceCropper.getCroppedBitmap(source, face, Rect(0, 0, 240, 240))

        assertEquals(240, output.width)
        assertEquals(240, output.height)
        // Nothing was drawn near the corner, so that pixel is fully transparent.
        assertEquals(0, Color.alpha(output.getPixel(2, 2)))
        // The mouth fills the box scaled to the output's height: its middle lands at (120, 190).
        assertEquals(Color.GREEN, output.getPixel(120, 190))
        // The eye copies, scaled up about their boxes, land left and right above the mouth.
        assertEquals(Color.GREEN, output.getPixel(181, 126))
        // The left eye, on the image's right in the source, lands on the right at x 181, and the
        // right eye lands at x 59, so left and right are not swapped.
        assertEquals(Color.GREEN, output.getPixel(59, 126))
    }

    @Test
    fun faceTrackerMeasuresMouthAndBrowsAndFollowsNose() {
        // Builds a face in which only the nose bridge's x changes between calls.
        fun face(noseX: Int) = Face(Rect(0, 0, 200, 200), 1, listOf(
            contour(FaceContour.UPPER_LIP_BOTTOM, *Array(9) { (72 + 7 * it) to 150 }),
            contour(FaceContour.LOWER_LIP_TOP, *Array(5) { 100 to 167.5 }),
            contour(FaceContour.LEFT_EYEBROW_BOTTOM, *Array(3) { 140 to 50 }),
            contour(FaceContour.LEFT_EYE, *Array(9) { 140 to 80 }),
            contour(FaceContour.RIGHT_EYEBROW_BOTTOM, *Array(3) { 60 to 50 }),
            contour(FaceContour.RIGHT_EYE, *Array(9) { 60 to 70 }),
            contour(FaceContour.NOSE_BRIDGE, noseX to 100, noseX to 110)
        ))
        val tracker = FaceTracker()
        tracker.onFaceChanged(face(100))
        // The upper lip has 9 points from x 72 to 128 in steps of 7 at y 150, and the lower lip
        // has 5 points at y 167.5.
        assertEquals(0.5f, tracker.mouthDiffY, 0.01f)
        assertEquals(1f, tracker.mouthDiffX, 0.01f)
        // The eyebrow diffs are the y gaps from brow to eye: left 80 - 50 = 30, right 70 - 50 =
        // 20.
        assertEquals(30f, tracker.leftEyebrowDiff, 0.01f)
        assertEquals(20f, tracker.rightEyebrowDiff, 0.01f)
        // The first face has no earlier nose position to compare with, so no direction is
        // reported.
        assertNull(tracker.newFaceDirection)

        tracker.onFaceChanged(face(140))
        // Moving the nose bridge from x 100 to x 140 reports LEFT.
        assertEquals(Direction.LEFT, tracker.newFaceDirection)
        tracker.onFaceChanged(face(140))
        // The same face again reports null, so a direction is reported once per change.
        assertNull(tracker.newFaceDirection)
    }

    @Test
    fun gestureTrackerReportsFastMoveAndReturnToCenter() {
        val tracker = GestureTracker()
        // The first point gives no direction. Moving 20 px left then gives LEFT, a 2 px nudge
        // gives null, moving 20 px back right gives CENTER, and moving 20 px up gives UP.
        tracker.onPointChange(PointF(100f, 100f))
        assertNull(tracker.gestureDirection)
        tracker.onPointChange(PointF(80f, 100f))
        assertEquals(Direction.LEFT, tracker.gestureDirection)
        tracker.onPointChange(PointF(80f, 102f))
        assertNull(tracker.gestureDirection)
        tracker.onPointChange(PointF(100f, 102f))
        assertEquals(Direction.CENTER, tracker.gestureDirection)
        tracker.onPointChange(PointF(100f, 80f))
        assertEquals(Direction.UP, tracker.gestureDirection)
    }

    @Test
    fun graphicOverlaySwapsSizesWhenImageIsSideways() {
        val overlay = GraphicOverlay(context)
        GraphicOverlayUtil.needUpdateGraphicOverlayImageSourceInfo = true
        // Rotation 90 makes the 640x480 frame count as 480 wide and 640 high; the true argument
        // sets isImageFlipped.
        GraphicOverlayUtil.updateGraphicOverlayIfNeeded(ImageProxyWrapper(640, 480, 90), true, overlay)
        assertEquals(480, overlay.imageWidth)
        assertEquals(640, overlay.imageHeight)
        assertTrue(overlay.isImageFlipped)
        // An update clears the flag, so the test sets it again before the next call.
        assertFalse(GraphicOverlayUtil.needUpdateGraphicOverlayImageSourceInfo)
        GraphicOverlayUtil.needUpdateGraphicOverlayImageSourceInfo = true
        // Rotation 180 keeps the width at 640.
        GraphicOverlayUtil.updateGraphicOverlayIfNeeded(ImageProxyWrapper(640, 480, 180), null, overlay)
        assertEquals(640, overlay.imageWidth)
    }

    @Test
    fun resourceUtilSavesImageIntoMediaStore() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // The display name, MIME type and data of the newest image in MediaStore.
        fun newestImage() = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            // No sort order is given, so the last row is taken as the newest image.
            assertTrue(it.moveToLast())
            val uri = android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)))
            Triple(it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                context.contentResolver.openInputStream(uri)!!.use { stream -> stream.readBytes() })
        }
        var saved = false
        ResourceUtil.saveImageToStorage(activity, bitmap, "photo", "png") { saved = true }
        // saved is already true when the call returns, so the callback has run by then.
        assertTrue(saved)
        val (pngName, _, pngData) = newestImage()
        assertEquals("photo.png", pngName)
        // Decoding the stored bytes gives back the blue fill at the centre pixel (15, 10).
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(pngData, 0, pngData.size).getPixel(15, 10))

        // A "jpg" image is JPEG data with the JPEG MIME type.
        ResourceUtil.saveImageToStorage(activity, bitmap, "photo", "jpg") {}
        val (jpgName, jpgType, jpgData) = newestImage()
        assertEquals("photo.jpg", jpgName)
        assertEquals("image/jpeg", jpgType)
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bytes really are JPEG and not PNG
        // data under a jpg name.
        assertEquals(listOf(0xFF, 0xD8), jpgData.take(2).map { byte -> byte.toInt() and 0xff })
    }
}
