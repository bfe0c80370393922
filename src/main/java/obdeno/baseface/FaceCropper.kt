/*
 * Builds a face image from three pieces of a detected face: the mouth and each eye are cut out
 * along their contours, then drawn onto a new bitmap the size of the output rectangle. The eye
 * pieces are pushed apart and down by amounts taken from the face's own eye span and eye-to-lip
 * height. Each piece is masked the same way: its contour is filled as a black path, then the
 * source is drawn through it with SRC_IN. The path helper shifts contour points into bounding-box
 * space.
 */
package obdeno.baseface

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceContour

import obdeno.commonvideoeditor.image.RectangleUtil

import kotlin.math.abs

class FaceCropper {

    companion object {
        /**
         * blackPaint fills the opaque mask, srcInPaint keeps source pixels only where that mask
         * has alpha, and srcOverPaint layers the finished pieces onto the output.
         */
        private val blackPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = Color.BLACK }
        private val srcInPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
        private val srcOverPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER) }

        fun getCroppedBitmap(src: Bitmap, face: Face, outputRect: Rect): Bitmap {
            // Each contour is required: a face without any of these four makes the !! throw.
            val upperLipTop = face.getContour(FaceContour.UPPER_LIP_TOP)!!.points
            val lowerLipBottom = face.getContour(FaceContour.LOWER_LIP_BOTTOM)!!.points
            val leftEye = face.getContour(FaceContour.LEFT_EYE)!!.points
            val rightEye = face.getContour(FaceContour.RIGHT_EYE)!!.points

            // The span runs from the right eye's leftmost point to the left eye's rightmost point.
            // It and the lip-to-eye height are measured before the path calls shift these same
            // point objects into box space.
            val minX = rightEye.minOf { it.x }
            val maxX = leftEye.maxOf { it.x }
            val eyeSpanX = abs(minX - maxX).toInt()

            val lipToEyeY = (upperLipTop[0].y - leftEye[0].y).toInt()
            val boundingBox = face.boundingBox
            val boundingBoxWhenUpscaledToOutput = RectangleUtil.scaleRectByHeight(boundingBox, outputRect)
            // Example: box height 200 and output height 400 give scale 2. An eye span of 95 then
            // gives eyeOffsetX 95 / 1.9 * 2 = 100, and a lip-to-eye height of 60 gives eyeOffsetY
            // 60 / 1.5 * 2 = 80.
            val scale = outputRect.height().toFloat() / boundingBox.height()
            val eyeOffsetX = (eyeSpanX / 1.9 * scale).toInt()
            val eyeOffsetY = (lipToEyeY / 1.5 * scale).toInt()



            val outputBitmap = Bitmap.createBitmap(outputRect.width(), outputRect.height(), Bitmap.Config.ARGB_8888)
            val outputCanvas = Canvas(outputBitmap)

            // Each crop has the bounding box's size, so the source region maps onto it one to one.
            val mouthCrop = Bitmap.createBitmap(boundingBox.width(), boundingBox.height(), Bitmap.Config.ARGB_8888)
            val leftEyeCrop = Bitmap.createBitmap(boundingBox.width(), boundingBox.height(), Bitmap.Config.ARGB_8888)
            val rightEyeCrop = Bitmap.createBitmap(boundingBox.width(), boundingBox.height(), Bitmap.Config.ARGB_8888)
            val mouthCanvas = Canvas(mouthCrop)
            val leftEyeCanvas = Canvas(leftEyeCrop)
            val rightEyeCanvas = Canvas(rightEyeCrop)

            mouthCanvas.drawPath(getPathFromPointsArray((upperLipTop + lowerLipBottom).toMutableList(), boundingBox.top, boundingBox.left), blackPaint)
            // A fresh canvas's clip bounds cover the whole crop, so the bounding-box region of src
            // lands pixel for pixel. SRC_IN keeps it only inside the black path and leaves the
            // rest transparent.
            mouthCanvas.drawBitmap(src, boundingBox, mouthCanvas.clipBounds, srcInPaint)

            leftEyeCanvas.drawPath(getPathFromPointsArray(leftEye, boundingBox.top, boundingBox.left), blackPaint)
            leftEyeCanvas.drawBitmap(src, boundingBox, leftEyeCanvas.clipBounds, srcInPaint)

            rightEyeCanvas.drawPath(getPathFromPointsArray(rightEye, boundingBox.top, boundingBox.left), blackPaint)
            rightEyeCanvas.drawBitmap(src, boundingBox, rightEyeCanvas.clipBounds, srcInPaint)

            // The left-eye piece moves right and down, and the right-eye piece moves left and
            // down, by the same offsets.
            val leftEyeScaledBox = RectangleUtil.scaleRectCentered(boundingBoxWhenUpscaledToOutput)!!
            leftEyeScaledBox.offset(eyeOffsetX, eyeOffsetY)

            val rightEyeScaledBox = RectangleUtil.scaleRectCentered(boundingBoxWhenUpscaledToOutput)!!
            rightEyeScaledBox.offset(-eyeOffsetX, eyeOffsetY)

            // The mouth is drawn first, so the eye pieces paint over it wherever they overlap.
            outputCanvas.drawBitmap(mouthCrop, null, boundingBoxWhenUpscaledToOutput, srcOverPaint)
            outputCanvas.drawBitmap(leftEyeCrop, null, leftEyeScaledBox, srcOverPaint)
            outputCanvas.drawBitmap(rightEyeCrop, null, rightEyeScaledBox, srcOverPaint)

            // The crops are not needed once drawn. Only the output bitmap is returned, and the
            // caller owns it.
            leftEyeCrop.recycle()
            rightEyeCrop.recycle()
            mouthCrop.recycle()
            return outputBitmap
        }

        // Shifts the points into bounding-box space (in place) and joins them
        // into a closed, smoothed path through the midpoints of neighbours.
        private fun getPathFromPointsArray(list: MutableList<PointF>, top: Int, left: Int): Path {
            for (el in list) {
                el.x -= left
                el.y -= top
            }

            // Repeating the first two points closes the loop: the last curve uses the first point
            // as its control and ends at the midpoint of the first two points.
            list.add(list[0])
            list.add(list[1])
            val path = Path()
            path.moveTo(list[0].x, list[0].y)
            for (i in 1 until list.size - 1) {
                // Example: points A, B, C become A, B, C, A, B. Starting at A, the curves go via B
                // to mid(B,C), via C to mid(C,A), then via A to mid(A,B).
                path.quadTo(list[i].x, list[i].y, (list[i].x + list[i + 1].x) / 2f, (list[i].y + list[i + 1].y) / 2f)
            }

            return path
        }
    }
}
