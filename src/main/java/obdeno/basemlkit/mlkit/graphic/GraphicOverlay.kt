package obdeno.basemlkit.mlkit.graphic

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A view drawn over a camera image; it keeps the size of the image it covers.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var imageWidth = 0
        private set
    var imageHeight = 0
        private set
    var isImageFlipped = false
        private set

    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        isImageFlipped = isFlipped
        // postInvalidate, not invalidate, so this may be called from any thread.
        postInvalidate()
    }
}
