/*
 * Reads display values for media files: a mm:ss duration string, a short human-readable size, the
 * duration in milliseconds and a width-by-height string. The last two each open a
 * MediaMetadataRetriever on a URI and release it in a finally block. The duration call lets
 * failures reach the caller, while the resolution call records them to Crashlytics and returns
 * null.
 */
package obdeno.commonvideoeditor.file

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.format.Formatter
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.io.File

class VideoMetaUtil {

    companion object {

        /**
         * Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
         */
        fun getFormattedDuration(durationTotalSec: Int): String {
            val minutes = durationTotalSec / 60
            val seconds = durationTotalSec % 60
            return minutes.toString().padStart(2, '0') + ":" + seconds.toString().padStart(2, '0')
        }

        fun getFormattedFileSize(context: Context, file: File): String {
            // returns the sizeBytes, e.g. [KB] if sizeBytes = 12346
            return Formatter.formatShortFileSize(context, file.length())
        }

        /**
         * milliseconds
         */
        fun getMediaFileDurationMs(context: Context, file: File): Int? {
            // The File is turned into a file URI so that both entry points share the same
            // URI-based lookup.
            val fileUri = Uri.fromFile(file)
            return getMediaUriDurationMs(context, fileUri)
        }

        /**
         * milliseconds
         */
        fun getMediaUriDurationMs(context: Context, fileUri: Uri): Int? {
            // A failing data source or a non-numeric duration throws to the caller; the retriever
            // is released either way.
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, fileUri)
                // A missing duration key gives null rather than an exception.
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt()
            } finally {
                retriever.release()
            }
        }

        fun getMediaUriResolutionString(context: Context, fileUri: Uri): String? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(context, fileUri)
                // Both values come back as strings and are joined as they are, for example
                // "1920x1080".
                val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                // A missing width or height gives null, as does a caught exception.
                if (width == null || height == null) null else width + "x" + height
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                null
            } finally {
                retriever.release()
            }
        }
    }
}
