/*
 * Pairs a frame number with the rectangles found in that frame.
 */
package obdeno.blurvideo.model

import android.graphics.RectF

data class FrameRectMarkers(
    val frameCount: Int,
    val rectList: List<RectF>
)
