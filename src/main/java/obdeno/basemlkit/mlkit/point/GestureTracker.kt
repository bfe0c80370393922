/*
 * Turns a stream of tracked points into discrete swipe directions. Each point goes to
 * MotionSpeedTracker, which may yield a speed and angle. A fast enough move maps its angle to a
 * direction, which is compared with the last accepted direction so that a reverse move reads as a
 * return to CENTER. gestureDirection holds the outcome of the latest point only, with null meaning
 * no new gesture.
 */
package obdeno.basemlkit.mlkit.point

import android.graphics.PointF

class GestureTracker(private val gestureMinimum: Int = 5, inMotionSpeed: Int = 1) {

    private val motionSpeedTracker = MotionSpeedTracker(inMotionSpeed)

    var gestureDirection: Direction? = null // to differentiate between center and null
        private set
    private var previousDirection = Direction.CENTER

    fun onPointChange(point: PointF) {
        val vectorData = motionSpeedTracker.getVectorOnPointChanged(point) ?: return
        var gestureMinimum = gestureMinimum
        if (previousDirection != Direction.CENTER) {
            // Example: with the default 5, a move needs only speed 3 to register once away from
            // center.
            gestureMinimum -= 2 // lower threshold while away from center
        }
        if (vectorData.speed >= gestureMinimum) {
            motionSpeedTracker.resetSpeed()
            val currentDirection = getDirectionByAngle(vectorData.angle.toInt())
            gestureDirection = getDirectionBasedOnPrevious(currentDirection, previousDirection)
            if (gestureDirection != null) {
                previousDirection = gestureDirection!!
            }
        } else {
            gestureDirection = null
        }
    }

    private fun getDirectionBasedOnPrevious(currentDir: Direction, previousDir: Direction): Direction? {
        // Repeating the accepted direction gives null, so a continued swipe the same way yields no
        // new gesture.
        if (currentDir == previousDir) {
            return null
        }
        return if (currentDir == Direction.RIGHT && previousDir == Direction.LEFT
                || currentDir == Direction.LEFT && previousDir == Direction.RIGHT
                || currentDir == Direction.UP  && previousDir == Direction.DOWN
                || currentDir == Direction.DOWN  && previousDir == Direction.UP) {
            // moving opposite to the previous direction returns to center
            Direction.CENTER
        } else currentDir
    }

    private fun getDirectionByAngle(angle: Int): Direction {
        // Angle 90 maps to LEFT, 180 to UP and 270 to RIGHT. Both 0..44 and 315..360 map to DOWN,
        // and anything outside 0..360 gives CENTER.
        return if (angle in 45..134) {
            Direction.LEFT
        } else if (angle in 135..224) {
            Direction.UP
        } else if (angle in 225..314) {
            Direction.RIGHT
        } else if (angle in 315..360) {
            Direction.DOWN
        } else if (angle in 0..44) {
            Direction.DOWN
        } else {
            Direction.CENTER
        }
    }
}
