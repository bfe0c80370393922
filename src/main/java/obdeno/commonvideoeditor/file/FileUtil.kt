/*
 * Small static helpers for directories, file deletion, date-based strings, file URIs and stripping
 * an extension from a name.
 */
package obdeno.commonvideoeditor.file

import android.net.Uri
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileUtil {
    companion object {
        fun createDirIfNotExisting(dir: File) {
            if (!dir.exists()) {
                // mkdir makes only this one level and its boolean result is ignored, so a missing
                // parent leaves the directory absent without an error.
                dir.mkdir()
            }
        }

        fun deleteIfExists(file: File?) {
            if (file != null && file.exists()) {
                file.delete()
            }
        }

        fun getDateString(dateTime: Long, dateOnly: Boolean = false): String {
            val pattern = if (dateOnly) {
                "yyyy-MM-dd"
            } else {
                "yyyy-MM-dd HH:mm:ss"
            }
            // dateTime is taken as epoch milliseconds and formatted in the device's default locale
            // and time zone.
            return SimpleDateFormat(pattern, Locale.getDefault()).format(dateTime)
        }

        fun getDateTimeFileName(nameSuffix: String): String {
            return "${
                SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
            }$nameSuffix"
        }

        fun fileToUri(file: File): Uri {
            return Uri.parse("file://${file.absolutePath}")
        }

        fun getNameWithoutExtension(filename: String): String {
            // Only the last dot counts, so "a.b.mp4" gives "a.b".
            return if (filename.contains(".")) {
                filename.substring(0, filename.lastIndexOf("."))
            } else {
                filename
            }
        }
    }
}
