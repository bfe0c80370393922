/*
 * Follows a rectangle across video frames with BoofCV's circulant tracker. startTracking must run
 * first to seed the shared tracker from a grayscale copy of one frame. Each later analyzeNextFrame
 * call updates that tracker and returns the new box, or null when tracking fails.
 */
package obdeno.blurvideo.boofcv

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

import boofcv.abst.tracker.TrackerObjectQuad
import boofcv.android.ConvertBitmap
import boofcv.factory.tracker.FactoryTrackerObjectQuad
import boofcv.struct.image.GrayU8

import georegression.struct.shapes.Quadrilateral_F64

class CustomObjectTracker {
    private val tracker: TrackerObjectQuad<GrayU8> = FactoryTrackerObjectQuad.circulant(null, GrayU8::class.java)
    
    fun startTracking(bitmap: Bitmap, rect: Rect) {
        val input =  ConvertBitmap.bitmapToGray(bitmap,null, GrayU8::class.java,null)
        // Corners are ordered a=top-left, b=top-right, c=bottom-right, d=bottom-left, which
        // analyzeNextFrame reads back.
        val location = Quadrilateral_F64(
            rect.left.toDouble(), rect.top.toDouble(),
            rect.right.toDouble(), rect.top.toDouble(),
            rect.right.toDouble(), rect.bottom.toDouble(),
            rect.left.toDouble(), rect.bottom.toDouble()
        )
        tracker.initialize(input, location)
    }
    
    fun analyzeNextFrame(bitmap: Bitmap): RectF? {
        val input =  ConvertBitmap.bitmapToGray(bitmap,null, GrayU8::class.java,null)
        val location = Quadrilateral_F64()
        return if (tracker.process(input,location)) {
            // Only one coordinate per corner is read: left from a, top from b, right from c and
            // bottom from d.
            RectF(
                location.a.x.toFloat(),
                location.b.y.toFloat(),
                location.c.x.toFloat(),
                location.d.y.toFloat()
            )
        } else {
            null
        }
    }
}
