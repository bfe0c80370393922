package obdeno.blurvideo.model

/**
 * Where a blur region's rectangles come from.
 */
internal enum class BlurObjectType {
    FACE,
    TRACK,
    RECORD
}
