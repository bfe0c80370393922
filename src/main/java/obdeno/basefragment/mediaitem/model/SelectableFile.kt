package obdeno.basefragment.mediaitem.model

import android.graphics.Bitmap
import java.io.File

/**
 * A file shown in a media grid, with its thumbnail when one could be made; isCompleted marks a
 * file that was just made, which the grid pulses.
 */
data class SelectableFile(
    val file: File,
    val thumbnail: Bitmap?,
    var isCompleted: Boolean = false
)
