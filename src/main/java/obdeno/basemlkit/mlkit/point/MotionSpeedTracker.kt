package obdeno.basemlkit.mlkit.point

import android.graphics.PointF
import kotlin.math.atan2

/**
 * Follows a moving point. While each step is at least inMotionSpeed long, the steps' lengths add
 * up to the speed; a shorter step means the point rests, and the speed starts again from 0.
 */
class MotionSpeedTracker(private val inMotionSpeed: Int) {

    private var lastPoint: PointF? = null
    private var vectorData: VectorData? = null

    /**
     * The speed so far and the angle of the last step in degrees: 0 down, 90 left, 180 up, 270
     * right (screen coordinates, y growing downwards). Null for the first point and while resting.
     */
    fun getVectorOnPointChanged(point: PointF): VectorData? {
        val previous = lastPoint
        // A copy, so that later changes to the caller's PointF don't move the stored point.
        lastPoint = PointF(point.x, point.y)
        val step = PointUtil.getDistanceBetween(previous, point)
        if (previous == null || step < inMotionSpeed) {
            vectorData = null
            return null
        }
        // atan2(-dx, dy): a step of (0, +10) gives 0°, and (-10, 0) gives 90°. Adding 360 and
        // taking mod 360 keeps the angle in [0, 360).
        val angle = (Math.toDegrees(atan2((previous.x - point.x).toDouble(), (point.y - previous.y).toDouble())) + 360) % 360
        vectorData = VectorData((vectorData?.speed ?: 0f) + step, angle)
        return vectorData
    }

    fun resetSpeed() {
        // Keeps the angle; the next step adds to 0.
        vectorData?.speed = 0f
    }
}
