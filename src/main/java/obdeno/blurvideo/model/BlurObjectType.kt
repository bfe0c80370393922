/*
 * Tags which kind of blur region this is: face, track or record.
 */
package obdeno.blurvideo.model

enum class BlurObjectType {
    FACE,
    TRACK,
    RECORD
}
