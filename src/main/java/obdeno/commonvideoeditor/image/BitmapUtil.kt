package obdeno.commonvideoeditor.image

import android.graphics.Bitmap
import android.graphics.Rect

class BitmapUtil {
    companion object {

        fun getBitmapBox(bitmap: Bitmap) = Rect(0, 0, bitmap.width, bitmap.height)

        /**
         * The part of the bitmap inside rect, or null when rect leaves nothing of it.
         */
        fun cropBitmap(bitmap: Bitmap, rect: Rect): Bitmap? {
            val area = Rect(rect)
            // intersect clips the copy in place, so the caller's rect is left unchanged.
            if (!area.intersect(getBitmapBox(bitmap)) || area.isEmpty) return null
            return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height())
        }
    }
}
