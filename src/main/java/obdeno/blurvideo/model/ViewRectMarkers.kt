/*
 * One blur target, holding a rectangle for each frame number and an optional start and end frame.
 */
package obdeno.blurvideo.model

import android.graphics.Rect

data class ViewRectMarkers(
    val id: Int,
    val type: BlurObjectType,
    val rectByFrame: MutableMap<Int, Rect> = mutableMapOf(),
    var startFrame: Int? = null,
    var endFrame: Int? = null
)
