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
        private val blackPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = Color.BLACK }
        private val srcInPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
        private val srcOverPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER) }

        fun getCroppedBitmap(src: Bitmap, face: Face, outputRect: Rect): Bitmap {
            val colliderY: Int
            val colliderX: Int
            val faceYadder: Int
            val faceXadder: Int

            val color = face.getContour(FaceContour.UPPER_LIP_TOP)!!.points
            val top = face.getContour(FaceContour.LOWER_LIP_BOTTOM)!!.points
            val left = face.getContour(FaceContour.LEFT_EYE)!!.points
            val right = face.getContour(FaceContour.RIGHT_EYE)!!.points

            val minX = right.minOf { it.x }
            val maxX = left.maxOf { it.x }
            // Horizontal span from the right eye's leftmost point to the left eye's rightmost
            // point, used to space the shifted eye copies.
            colliderX = abs(minX - maxX).toInt()

            // Vertical gap from the first upper-lip point to the first left-eye point; it is
            // negative when the lip lies above the eye.
            colliderY = (color[0].y - left[0].y).toInt()
            val boundingBox = face.boundingBox
            val boundingBoxWhenUpscaledToOutput = RectangleUtil.scaleRectByHeight(boundingBox, outputRect)
            // Factor from bounding-box pixels to output pixels, e.g. a 200 px tall box drawn into
            // 800 px gives 4.
            val scale = outputRect.height().toFloat() / boundingBox.height()
            // Offsets are in output pixels: a 100 px eye span at scale 4 gives 100 / 1.9 * 4 =
            // 210.
            faceXadder = (colliderX / 1.9 * scale).toInt()
            faceYadder = (colliderY / 1.5 * scale).toInt()



            val centerCrop = Bitmap.createBitmap(outputRect.width(), outputRect.height(), Bitmap.Config.ARGB_8888)
            val centerCanvas = Canvas(centerCrop)

            val colorCrop = Bitmap.createBitmap(boundingBox.width(), boundingBox.height(), Bitmap.Config.ARGB_8888)
            val leftCrop = Bitmap.createBitmap(boundingBox.width(), boundingBox.height(), Bitmap.Config.ARGB_8888)
            val rightCrop = Bitmap.createBitmap(boundingBox.width(), boundingBox.height(), Bitmap.Config.ARGB_8888)
            val colorCanvas = Canvas(colorCrop)
            val leftCanvas = Canvas(leftCrop)
            val rightCanvas = Canvas(rightCrop)

            // Contour points are shifted in place by the path helper, so each contour list must be
            // used for only one path; upper lip top and lower lip bottom are joined into one
            // outline.
            colorCanvas.drawPath(getPathFromPointsArray((color + top).toMutableList(), boundingBox.top, boundingBox.left), blackPaint)
            // SRC_IN keeps source pixels only where the black path was drawn, so the crop outside
            // the outline stays transparent.
            colorCanvas.drawBitmap(src, boundingBox, colorCanvas.clipBounds, srcInPaint)

            leftCanvas.drawPath(getPathFromPointsArray(left, boundingBox.top, boundingBox.left), blackPaint)
            leftCanvas.drawBitmap(src, boundingBox, leftCanvas.clipBounds, srcInPaint)

            rightCanvas.drawPath(getPathFromPointsArray(right, boundingBox.top, boundingBox.left), blackPaint)
            rightCanvas.drawBitmap(src, boundingBox, rightCanvas.clipBounds, srcInPaint)

            val centerScaledBox = RectangleUtil.scaleRectCentered(boundingBoxWhenUpscaledToOutput)!!
            // The left-eye copy moves right and down, while the right-eye copy below moves left by
            // the same amount.
            centerScaledBox.offset(faceXadder, faceYadder)

            val rightScaledBox = RectangleUtil.scaleRectCentered(boundingBoxWhenUpscaledToOutput)!!
            rightScaledBox.offset(-faceXadder, faceYadder)

            // The mouth goes down first, and the eyes are drawn over it with SRC_OVER.
            centerCanvas.drawBitmap(colorCrop, null, boundingBoxWhenUpscaledToOutput, srcOverPaint)
            centerCanvas.drawBitmap(leftCrop, null, centerScaledBox, srcOverPaint)
            centerCanvas.drawBitmap(rightCrop, null, rightScaledBox, srcOverPaint)

            // The intermediate crops are not used after compositing; only the returned bitmap
            // stays in use.
            leftCrop.recycle()
            rightCrop.recycle()
            colorCrop.recycle()
            return centerCrop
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
            // Each point serves as a control point, and the curve ends at the midpoint to the next
            // point, which gives smooth joins.
            for (i in 1 until list.size - 1) {
                path.quadTo(list[i].x, list[i].y, (list[i].x + list[i + 1].x) / 2f, (list[i].y + list[i + 1].y) / 2f)
            }

            return path
        }
    }
}
