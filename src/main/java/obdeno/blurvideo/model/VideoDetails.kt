/*
 * Holds a video file, its width and the width of its container, and maps rectangles between view
 * and frame coordinates. Both mappings scale every edge by one ratio and round outward with
 * roundOut.
 */
package obdeno.blurvideo.model

import android.graphics.Rect
import android.graphics.RectF

import java.io.File

import kotlin.math.min

internal data class VideoDetails(
    val videoFile: File,
    val videoWidth: Int,
    val containerWidth: Int,
) {

    private val maxWidthForFaceProcess = 1280
    val blurScaledWidth = 128
    /**
     * Ratio of 128 to the container width; a 1080 container gives about 0.1185.
     */
    val blurScaleFactor = blurScaledWidth / containerWidth.toFloat()
    /**
     * Frame width capped at 1280, so a 1920 video gives 1280 and a 720 video gives 720.
     */
    val scaleW = min(maxWidthForFaceProcess, videoWidth)

    fun scaleFrameToViewRect(rectToScale: RectF): Rect {
        // For a 1080 container and scaleW 1280, this gives 0.84375.
        val scale = containerWidth.toFloat() / scaleW
        val scaledRectF = RectF(rectToScale).apply {
            top *= scale
            left *= scale
            right *= scale
            bottom *= scale
        }
        val scaledRect = Rect()
        scaledRectF.roundOut(scaledRect)
        return scaledRect
    }

    fun scaleViewToFrameRect(rectToScale: RectF): Rect {
        val scale = scaleW.toFloat() / containerWidth
        val scaledRectF = RectF(rectToScale).apply {
            top *= scale
            left *= scale
            right *= scale
            bottom *= scale
        }
        val scaledRect = Rect()
        scaledRectF.roundOut(scaledRect)
        return scaledRect
    }

}
