/*
 * Lists the plain files of one folder, filtered by name, and builds deletion and extension lookups
 * on that listing. Listing runs on the caller's thread. deleteFilesAsync does the same listing and
 * deletes in an IO coroutine and returns at once.
 */
package obdeno.commonvideoeditor.file

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CoroutineOperations {
    companion object {

        /**
         * Files in dir whose name contains searchViaCommonChar and ends with endsWith; a null
         * filter matches any name.
         */
        fun listFiles(
            dir: File,
            searchViaCommonChar: String? = null,
            endsWith: String? = null,
            sortedBy: SortedBy = SortedBy.NAME
        ): List<File> {
            // listFiles gives null for a missing or unreadable folder, and that becomes an empty
            // list.
            val files = dir.listFiles()?.filter {
                it.isFile
                        && (searchViaCommonChar == null || it.name.contains(searchViaCommonChar))
                        && (endsWith == null || it.name.endsWith(endsWith))
            } ?: emptyList()
            return when (sortedBy) {
                SortedBy.NAME -> files.sortedBy { it.name }
                SortedBy.MODIFIED -> files.sortedByDescending { it.lastModified() }
            }
        }

        fun deleteFilesAsync(dir: File, contains: String? = null, endsWith: String? = null) {
            CoroutineScope(Dispatchers.IO).launch {
                listFiles(dir, contains, endsWith).forEach { it.delete() }
            }
        }

        fun listAllByExtensions(dir: File, extensions: List<String>): List<File> {
            // Extensions are lowercased before matching, so the list must hold lowercase entries
            // without dots; for example, "mp4" matches CLIP.MP4.
            return dir.listFiles()?.filter { it.isFile && it.extension.lowercase() in extensions } ?: emptyList()
        }
    }
}
