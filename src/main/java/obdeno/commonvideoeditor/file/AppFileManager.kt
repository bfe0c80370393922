/*
 * Creates a fixed set of cache subdirectories, keeps them and the app's files directory in shared
 * companion fields, and hands listing and deletion to CoroutineOperations by passing a directory
 * plus a name fragment built from an index and an extension. initDirs has to run before any other
 * member, because every other function reads the lateinit fields and Kotlin throws
 * UninitializedPropertyAccessException when an unset one is read. listGroupedImages builds on
 * listImageFiles to bucket stored images by name.
 */
package obdeno.commonvideoeditor.file

import android.content.Context
import java.io.File

class AppFileManager {

    companion object {

        lateinit var tmpDir: File
        lateinit var tmpVideosDir: File
        lateinit var tmpImagesDir: File
        lateinit var filesDir: File
        lateinit var tmpAudioDir: File

        var tempImageExtension: String = "jpeg"

        /**
         * tmpDir is created first because createDirIfNotExisting makes only the last path level,
         * so the videos, images and audio folders need their parent to exist already.
         */
        fun initDirs(context: Context) {
            tmpDir = File(context.cacheDir, "/tmp")
            FileUtil.createDirIfNotExisting(tmpDir)
            tmpVideosDir = File(context.cacheDir, "/tmp/videos")
            FileUtil.createDirIfNotExisting(tmpVideosDir)
            tmpImagesDir = File(context.cacheDir, "/tmp/images")
            FileUtil.createDirIfNotExisting(tmpImagesDir)
            tmpAudioDir = File(context.cacheDir, "/tmp/audio")
            FileUtil.createDirIfNotExisting(tmpAudioDir)
            filesDir = context.filesDir
        }

        /**
         * With no extension given, the current tempImageExtension is used, so index "3" gives the
         * fragment "3-tmp.jpeg".
         */
        fun clearTempImages(index: String, extension: String? = null) {
            val ext = extension ?: tempImageExtension
            CoroutineOperations.deleteFilesAsync(tmpImagesDir, null, "$index-tmp.$ext")
        }

        fun clearTempVideos() {
            CoroutineOperations.deleteFilesAsync(tmpVideosDir)
        }

        fun clearTempAudio() {
            CoroutineOperations.deleteFilesAsync(tmpAudioDir)
        }

        fun listTempImagesByIndex(index: String, extension: String): List<File> {
            return CoroutineOperations.listFiles(tmpImagesDir, null, "$index-tmp.$extension")
        }

        fun listIntervalImagesByNameAndIndex(fileName: String, index: Int, extension: String): List<File> {
            return CoroutineOperations.listFiles(filesDir, fileName, "-$index.$extension")
        }

        fun listGroupedImages(): Map<String, List<File>> {
            val scannedImages = listImageFiles()
            val fileGroups = HashMap<String, MutableList<File>>()
            // For "clip_3-2.png" the key starts as "clip", the suffix "3-2" splits into two parts
            // so the key becomes "clip(2)", and the extension makes it "clip(2).png". A suffix
            // without exactly one dash adds no bracket.
            for (img in scannedImages) {
                var newKey = img.name.substringBeforeLast("_")
                val suffix = img.nameWithoutExtension.substringAfterLast("_").split("-")
                if (suffix.size == 2) {
                    newKey = "$newKey(${suffix[1]})"
                }
                newKey = "$newKey.${img.extension}"
                if (!fileGroups.containsKey(newKey)) {
                    fileGroups[newKey] = ArrayList()
                }
                fileGroups[newKey]?.add(img)
            }
            return fileGroups.entries.sortedByDescending { it.key }.associate { it.toPair() }
        }

        fun listImageFiles(): List<File> {
            return CoroutineOperations.listAllByExtensions(
                filesDir,
                listOf(
                    "png",
                    "bmp",
                    "jpeg",
                    "webp",
                    "jpg"
                )
            )
        }
    }
}
