/*
 * Clears rectangles of a bitmap to transparent, using one CLEAR-mode paint shared by every call.
 */
package obdeno.commonvideoeditor.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

class BitmapMaskUtil {
    companion object {
        private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

        /**
         * Makes the rects of the mutable bitmap transparent, in place.
         */
        fun cutOutRect(bitmap: Bitmap, rects: List<RectF>) {
            val canvas = Canvas(bitmap)
            // CLEAR zeroes the colour and alpha of the covered pixels, whatever the paint's
            // colour.
            rects.forEach { canvas.drawRect(it, clearPaint) }
        }
    }
}
