/*
 * Two guide modes: pick a rectangle to track, or record motion by hand.
 */
package obdeno.blurvideo.model

enum class GuideType {
    OBJECT_TRACK_RECT_SELECT,
    MANUAL_RECORD_RECT_MOTION
}
