package obdeno.basemlkit.mlkit.point

import android.graphics.PointF
import kotlin.math.hypot

class PointUtil {
    companion object {
        /**
         * The distance between the points, 0 when either is missing.
         */
        fun getDistanceBetween(first: PointF?, second: PointF?): Float {
            if (first == null || second == null) return 0f
            // For example, (0, 0) to (3, 4) is 5.
            return hypot(first.x - second.x, first.y - second.y)
        }
    }
}
