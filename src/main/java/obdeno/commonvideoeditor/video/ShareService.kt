package obdeno.commonvideoeditor.video

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Builds share intents for files that the FileProvider of the given authority serves.
 */
class ShareService(private val context: Context, private val authority: String) {

    fun getShareMediaIntent(file: File): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            // Always marked as MP4 video, whatever the file is.
            type = "video/mp4"
            // FileProvider throws IllegalArgumentException for a file outside the paths configured
            // for this authority.
            putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, authority, file))
            // Lets the receiving app read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
