/*
 * Turns video files into grid items, each with a first-frame thumbnail, and marks items as
 * completed from a path list passed in fragment arguments.
 */
package obdeno.basefragment.mediaitem

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import java.io.File
import obdeno.basefragment.mediaitem.model.SelectableFile

class SelectableFileUtil {
    companion object {
        /**
         * Arguments key whose value is an ArrayList of absolute file paths, compared with each
         * item's file path.
         */
        const val COMPLETED_FILES_KEY = "completedFiles"

        fun videoListToSelectableList(context: Context, files: List<File>): List<SelectableFile> {
            return files.map { SelectableFile(it, getVideoThumbnail(context, it)) }
        }

        /**
         * Marks the items whose files the arguments name under COMPLETED_FILES_KEY; without such
         * an argument nothing changes.
         */
        fun animateCompletedItems(arguments: Bundle?, items: List<SelectableFile>) {
            val completedPaths = arguments?.getStringArrayList(COMPLETED_FILES_KEY) ?: return
            // Every item is set, not only the matches, so an item left out of the list loses an
            // earlier mark.
            items.forEach { it.isCompleted = it.file.absolutePath in completedPaths }
        }

        private fun getVideoThumbnail(context: Context, file: File): Bitmap? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(context, Uri.fromFile(file))
                // A file that cannot be read, or that has no frame, gives a null thumbnail, and
                // the grid then shows its name.
                retriever.getFrameAtTime(0)
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
        }
    }
}
