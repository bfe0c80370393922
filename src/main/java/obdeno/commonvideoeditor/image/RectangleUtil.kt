package obdeno.commonvideoeditor.image

import android.graphics.Rect
import android.view.View

class RectangleUtil {
    companion object {

        /**
         * The view's bounds in its parent, moved along x by xOffset.
         */
        fun viewToRect(view: View, xOffset: Int): Rect {
            // view.x includes the translation and is truncated to int.
            val left = view.x.toInt() + xOffset
            val top = view.y.toInt()
            return Rect(left, top, left + view.width, top + view.height)
        }

        /**
         * The rect clipped to the limits; a rect wholly outside them becomes empty.
         */
        fun rectWithinLimitsOfRect(rect: Rect, limits: Rect): Rect {
            // For example, left -20 within 0..100 becomes 0. A rect wholly outside collapses onto
            // a limit edge.
            return Rect(
                rect.left.coerceIn(limits.left, limits.right),
                rect.top.coerceIn(limits.top, limits.bottom),
                rect.right.coerceIn(limits.left, limits.right),
                rect.bottom.coerceIn(limits.top, limits.bottom)
            )
        }

        /**
         * The rect scaled about its centre: a 40x40 box at 2.5 becomes 100x100 with the same
         * centre. Null stays null.
         */
        fun scaleRectCentered(rect: Rect?, scale: Float = 1.5f): Rect? {
            if (rect == null) return null
            // The default 1.5 turns 40x40 into 60x60. Float edges are truncated toward 0.
            val halfWidth = rect.width() * scale / 2
            val halfHeight = rect.height() * scale / 2
            return Rect(
                (rect.exactCenterX() - halfWidth).toInt(),
                (rect.exactCenterY() - halfHeight).toInt(),
                (rect.exactCenterX() + halfWidth).toInt(),
                (rect.exactCenterY() + halfHeight).toInt()
            )
        }

        /**
         * The rect scaled so that its height is the output's, centred across the output.
         */
        fun scaleRectByHeight(rect: Rect, outputRect: Rect): Rect {
            // Multiplies before dividing to keep integer precision; a zero-height rect throws
            // ArithmeticException. For example, 200x100 into a 300x400 output gives width 800 and
            // left -250.
            val width = rect.width() * outputRect.height() / rect.height()
            val left = outputRect.centerX() - width / 2
            return Rect(left, outputRect.top, left + width, outputRect.bottom)
        }
    }
}
