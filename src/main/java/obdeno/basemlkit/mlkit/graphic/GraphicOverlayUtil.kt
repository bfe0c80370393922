/*
 * Pushes the camera frame's size and mirroring to a GraphicOverlay once, when the shared flag asks
 * for it. It swaps width and height for any rotation other than 0 or 180 so the overlay matches
 * the upright image.
 */
package obdeno.basemlkit.mlkit.graphic

import obdeno.basemlkit.mlkit.ImageProxyWrapper

class GraphicOverlayUtil {

    companion object {
        var needUpdateGraphicOverlayImageSourceInfo = false

        fun updateGraphicOverlayIfNeeded(imageProxy: ImageProxyWrapper,
                                         isFlipped: Boolean?,
                                         graphicOverlay: GraphicOverlay?) {
            if (needUpdateGraphicOverlayImageSourceInfo) {
                val isImageFlipped = isFlipped ?: false
                if (imageProxy.rotationDegrees == 0
                        || imageProxy.rotationDegrees == 180) {
                    graphicOverlay!!.setImageSourceInfo(imageProxy.width, imageProxy.height, isImageFlipped)
                } else {
                    graphicOverlay!!.setImageSourceInfo(imageProxy.height, imageProxy.width, isImageFlipped)
                }
                // Cleared so later frames skip the update until a caller sets the flag again.
                needUpdateGraphicOverlayImageSourceInfo = false
            }
        }
    }
}
