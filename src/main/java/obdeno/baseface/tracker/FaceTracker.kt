/*
 * Turns each detected face into a few readings: mouth opening height and width, eyebrow-to-eye
 * distances and a coarse head direction. onFaceChanged is called per face and rescales every
 * measurement to a face box 200 pixels wide, so readings do not depend on how large the face
 * appears. It moves the last direction into previousFaceDirection before working out the new one.
 * The mouth getters map the stored raw values into fixed ranges, and newFaceDirection reports only
 * changes.
 */
package obdeno.baseface.tracker

import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceContour.LEFT_EYE
import com.google.mlkit.vision.face.FaceContour.LEFT_EYEBROW_BOTTOM
import com.google.mlkit.vision.face.FaceContour.NOSE_BRIDGE
import com.google.mlkit.vision.face.FaceContour.RIGHT_EYE
import com.google.mlkit.vision.face.FaceContour.RIGHT_EYEBROW_BOTTOM
import com.google.mlkit.vision.face.FaceContour.UPPER_LIP_BOTTOM

import java.util.Collections

import obdeno.basemlkit.mlkit.point.Direction
import obdeno.basemlkit.mlkit.point.Direction.CENTER
import obdeno.basemlkit.mlkit.point.PointUtil

class FaceTracker {

    var leftEyebrowDiff: Float = 0f
        private set
    var rightEyebrowDiff: Float = 0f
        private set
    private val referenceFaceBoxWidth = 200f
    private var scale: Float = 1f
    private var previousFaceDirection = CENTER
    private var faceDirection = CENTER

    val mouthDiffY: Float
        get() = (rawMouthDiffY / 35).let {
            if (it <= 0.1f) {
                0f
            } else {
                it.coerceAtMost(1f)
            }
        }

    val mouthDiffX: Float
        get() = ((rawMouthDiffX / 28) - 1f).coerceIn(0.5f, 2f)

    val newFaceDirection: Direction?
        get() = if (previousFaceDirection == faceDirection) null else faceDirection

    private var rawMouthDiffY = 0f
    private var rawMouthDiffX = 0f

    fun onFaceChanged(face: Face) {
        // Example: a box 100 pixels wide gives scale 2, which doubles every measured distance.
        scale = referenceFaceBoxWidth / face.boundingBox.width()

        rawMouthDiffY = getMouthDiffY(face) * scale
        rawMouthDiffX = getMouthDiffX(face) * scale
        leftEyebrowDiff = getLeftEyebrowDiff(face) * scale
        rightEyebrowDiff = getRightEyebrowDiff(face) * scale

        // This must come before the new direction is worked out, because that step's threshold
        // depends on the previous direction.
        previousFaceDirection = faceDirection
        faceDirection = getFaceDirectionFromFace(face)
    }

    private fun getMouthDiffY(face: Face): Float {
        val lowerLip = face.getContour(FaceContour.LOWER_LIP_TOP)?.points?.get(4)
        val upperLip = face.getContour(FaceContour.UPPER_LIP_BOTTOM)?.points?.get(4)
        return PointUtil.getDistanceBetween(lowerLip, upperLip)
    }

    private fun getMouthDiffX(face: Face): Float {
        val upperLip = face.getContour(UPPER_LIP_BOTTOM)?.points
        return PointUtil.getDistanceBetween(upperLip?.get(0), upperLip?.get(8))
    }

    private fun getLeftEyebrowDiff(face: Face): Float {
        // A missing contour becomes an empty list, so indexing it throws instead of returning a
        // distance.
        val leftEyebrow = face.getContour(LEFT_EYEBROW_BOTTOM)?.points ?: arrayListOf()
        val leftEye = face.getContour(LEFT_EYE)?.points ?: arrayListOf()
        return PointUtil.getDistanceBetween(leftEyebrow[2], leftEye[8])
    }

    private fun getRightEyebrowDiff(face: Face): Float {
        val rightEyebrow = face.getContour(RIGHT_EYEBROW_BOTTOM)?.points ?: arrayListOf()
        val rightEye = face.getContour(RIGHT_EYE)?.points ?: arrayListOf()
        return PointUtil.getDistanceBetween(rightEyebrow[2], rightEye[8])
    }

    private fun getFaceDirectionFromFace(face: Face): Direction {
        val nose = face.getContour(NOSE_BRIDGE)?.points?.get(1) ?: return CENTER
        // The neutral nose height sits 10 scaled pixels below the box centre. A nose point above
        // it gives a positive upOffset.
        val base = (10 * scale).toInt() + face.boundingBox.centerY()
        val centerX = face.boundingBox.centerX()
        val centerXThreshold =
            ((if (previousFaceDirection == CENTER) 25 else 22) * scale).toInt()
        val leftOffset = ((nose.x - centerX) * scale).toInt()
        val rightOffset = ((centerX - nose.x) * scale).toInt()
        val upOffset = ((base - nose.y) * scale).toInt()
        val downOffset = ((nose.y - base) * scale).toInt()
        // Ties resolve in the order checked below, so an offset equal to the threshold still beats
        // CENTER. Example at scale 1: centre x 100 and nose x 130 give leftOffset 30 over
        // threshold 25, so the result is LEFT unless the up or down offset is larger.
        val maxResult = Collections.max(
            listOf(
                centerXThreshold,
                leftOffset,
                rightOffset,
                upOffset,
                downOffset
            )
        )
        return when {
            maxResult == leftOffset -> Direction.LEFT
            maxResult == rightOffset -> Direction.RIGHT
            maxResult == upOffset -> Direction.UP
            maxResult == downOffset -> Direction.DOWN
            else -> CENTER
        }
    }
}
