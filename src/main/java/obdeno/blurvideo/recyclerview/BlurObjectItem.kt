/*
 * Holds one blur object's state for the list: its type, drawing view, preview bitmap, optional
 * frame range, speed index and selection, recording, tracking and trimming flags.
 */
package obdeno.blurvideo.recyclerview

import android.graphics.Bitmap
import obdeno.blurvideo.model.BlurObjectType
import obdeno.commonvideoeditor.layout.DrawView

/**
 * As a data class, equals and hashCode use every constructor property, including the mutable ones,
 * so changing any flag changes the item's hash.
 */
data class BlurObjectItem(
    val id: Int,
    val type: BlurObjectType,
    val drawView: DrawView,
    var previewBitmap: Bitmap?,
    var startFrame: Int?,
    var endFrame: Int?,
    var playbackSpeedIndex: Int = 3,
    var isSelected: Boolean = false,
    var isRecording: Boolean = false,
    var isAutomaticTracking: Boolean = false,
    var isTrimming: Boolean = false
)
