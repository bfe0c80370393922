package obdeno.basemlkit.mlkit

/**
 * The size and rotation of a camera image that GraphicOverlayUtil fits the overlay to.
 */
class ImageProxyWrapper(val width: Int, val height: Int, val rotationDegrees: Int)
