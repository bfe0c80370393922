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
    private val referenceFaceBoxHeight = 200f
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
        // The face box width is normalised to 200 units, so every distance does not depend on how
        // far the face is from the camera; a width of 400 gives 0.5.
        scale = referenceFaceBoxHeight / face.boundingBox.width()

        rawMouthDiffY = getMouthDiffY(face) * scale
        rawMouthDiffX = getMouthDiffX(face) * scale
        leftEyebrowDiff = getLeftEyebrowDiff(face) * scale
        rightEyebrowDiff = getRightEyebrowDiff(face) * scale

        // The previous direction must be saved before recomputing, because the centre threshold
        // below depends on it.
        previousFaceDirection = faceDirection
        faceDirection = getFaceDirectionFromFace(face)
    }

    private fun getMouthDiffY(face: Face): Float {
        val l = face.getContour(FaceContour.LOWER_LIP_TOP)?.points?.get(4)
        val u = face.getContour(FaceContour.UPPER_LIP_BOTTOM)?.points?.get(4)
        return PointUtil.getDistanceBetween(l, u)
    }

    private fun getMouthDiffX(face: Face): Float {
        val upperLip = face.getContour(UPPER_LIP_BOTTOM)?.points
        return PointUtil.getDistanceBetween(upperLip?.get(0), upperLip?.get(8))
    }

    private fun getLeftEyebrowDiff(face: Face): Float {
        // A missing contour becomes an empty list, and indexing it then throws.
        val left2 = face.getContour(LEFT_EYEBROW_BOTTOM)?.points ?: arrayListOf()
        val left = face.getContour(LEFT_EYE)?.points ?: arrayListOf()
        return PointUtil.getDistanceBetween(left2[2], left[8])
    }

    private fun getRightEyebrowDiff(face: Face): Float {
        val right2 = face.getContour(RIGHT_EYEBROW_BOTTOM)?.points ?: arrayListOf()
        val right = face.getContour(RIGHT_EYE)?.points ?: arrayListOf()
        return PointUtil.getDistanceBetween(right2[2], right[8])
    }

    private fun getFaceDirectionFromFace(face: Face): Direction {
        val nose = face.getContour(NOSE_BRIDGE)?.points?.get(1) ?: return CENTER
        // The vertical reference sits 10 scaled units below the box centre.
        val base = (10 * scale).toInt() + face.boundingBox.centerY()
        val centerX = face.boundingBox.centerX()
        val centerXThreshold =
            ((if (previousFaceDirection == CENTER) 25 else 22) * scale).toInt()
        val leftThreshold = ((nose.x - centerX) * scale).toInt()
        val rightThreshold = ((centerX - nose.x) * scale).toInt()
        val upThreshold = ((base - nose.y) * scale).toInt()
        val downThreshold = ((nose.y - base) * scale).toInt()
        // Whichever offset is largest wins. When there is a tie, the order of checks picks left,
        // right, up and then down before centre.
        val maxResult = Collections.max(
            listOf(
                centerXThreshold,
                leftThreshold,
                rightThreshold,
                upThreshold,
                downThreshold
            )
        )
        return when {
            maxResult == leftThreshold -> Direction.LEFT
            maxResult == rightThreshold -> Direction.RIGHT
            maxResult == upThreshold -> Direction.UP
            maxResult == downThreshold -> Direction.DOWN
            else -> CENTER
        }
    }
}
