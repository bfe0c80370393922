/*
 * Helpers that load drawables and audio from the app's assets, release media players, work out
 * display names for content URIs, and copy videos and bitmaps into the shared gallery. Every
 * gallery save runs its work inside the callback given to
 * DexterPermissionUtil.grantWriteExternalPermission. On Android 10 and later a save inserts a
 * MediaStore row and writes through that row's output stream. Earlier versions write a file into
 * the public Movies or Pictures directory and then broadcast a media scan for it. The list methods
 * call the single-item save for each file with an empty callback and report the whole batch once.
 */
package obdeno.commonvideoeditor.file

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.core.os.bundleOf
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Locale
import obdeno.commonvideoeditor.R
import obdeno.commonvideoeditor.layout.HandlerUtil
import obdeno.commonvideoeditor.meta.LogUtil
import obdeno.commonvideoeditor.video.DexterPermissionUtil

/**
 * Holds no state; every member lives in the companion object and is called as ResourceUtil.name.
 */
class ResourceUtil {
    companion object {

        /**
         * Builds the asset path from the word and decodes it into a Drawable, returning null when
         * the asset cannot be opened, since the IOException is caught here; the stream is closed
         * by use either way.
         */
        @Throws(IOException::class)
        fun loadWordImageFromAsset(context: Context, word: String): Drawable? {
            // The result depends on the device locale; for example "Ice Cream" becomes "ice_cream"
            // and is looked up as words/ice_cream.png.
            val wordNameEdited = word.lowercase(Locale.getDefault()).replace(" ", "_")
            val path = "words/$wordNameEdited.png"

            return try {
                context.assets.open(path).use { ims -> Drawable.createFromStream(ims, null) }
            } catch (e: IOException) {
                null
            }
        }

        /**
         * After release the player cannot be used again, so the caller should drop its reference
         * to it.
         */
        fun releaseMediaPlayer(mp: MediaPlayer?) {
            // A playing player is stopped first; any player that is not null is released.
            if (mp != null) {
                if (mp.isPlaying) mp.stop()
                mp.release()
            }
        }

        /**
         * Opens the asset as an AssetFileDescriptor; the start offset and length are needed
         * because the descriptor points into the packaged file rather than at the asset alone.
         * With a null player, the descriptor is only opened and closed.
         */
        @Throws(IOException::class)
        fun setMediaPlayerSourceFromAssets(
            context: Context,
            mp: MediaPlayer?,
            audioName: String
        ) {
            val descriptor = context.assets.openFd(audioName)
            mp?.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            descriptor.close()
        }

        /**
         * Opens the URI read-only; any failure is reported to Crashlytics and rethrown unchanged,
         * and the caller owns and must close the returned descriptor.
         */
        @Throws(FileNotFoundException::class)
        fun getParcelDescriptorFromUri(context: Context, videoFileUri: Uri): ParcelFileDescriptor? {
            return try {
                context.contentResolver.openFileDescriptor(videoFileUri, "r")
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                throw e
            }
        }

        /**
         * Returns the same File object without creating anything on disk; the result of delete is
         * ignored.
         */
        fun getNewFile(file: File): File {
            // In case it already exists
            if (file.exists()) {
                file.delete()
            }
            return file
        }

        /**
         * Prefers the provider's display name; any exception there, including the
         * NullPointerException from !! on a null name, falls back to the last path segment. If the
         * fallback also fails, its exception reaches the caller.
         */
        fun getFileNameFromUri(context: Context, fileUri: Uri): String {
            val fileName = try {
                getFileNameWithCursor(context, fileUri)!!
            } catch (e: Exception) {
                getFileNameFromUriSegment(fileUri)!!
            }

            // Apostrophes become underscores, for example "it's.mp4" becomes "it_s.mp4".
            return fileName.replace('\'', '_')
        }

        /**
         * A null cursor from the resolver makes this return null, which the caller turns into the
         * fallback path through !!.
         */
        private fun getFileNameWithCursor(context: Context, fileUri: Uri): String? {
            val contentResolver = context.contentResolver
            val returnCursor = contentResolver.query(fileUri, null, null, null, null)
            // With an empty cursor or no DISPLAY_NAME column, getString throws, and the caller
            // then falls back to the path segment. The cursor is closed either way.
            try {
                returnCursor?.moveToFirst()
                return returnCursor?.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            } finally {
                returnCursor?.close()
            }
        }

        @SuppressLint("CheckResult")
        private fun getFileNameFromUriSegment(fileUri: Uri): String? {
            // A URI without a path throws here; split always yields at least one element, so
            // "/storage/a/clip.mp4" gives "clip.mp4", and a path ending in "/" gives an empty
            // name.
            val segments = fileUri.path!!.split("/")
            return segments.getOrNull(segments.size - 1)
        }

        /**
         * Each file goes through saveVideo, which asks for the permission again and shows its own
         * toast. This method then adds one list toast and logs the count. onSuccess does not wait
         * for the per-file callbacks.
         */
        @SuppressLint("CheckResult")
        fun saveVideoList(activity: Activity, fileList: List<File>, onSuccess: () -> Unit) {
            DexterPermissionUtil.grantWriteExternalPermission(activity) {
                for(file in fileList) {
                    saveVideo(activity, file) {}
                }
                Toast.makeText(activity, R.string.video_saved_to_gallery, Toast.LENGTH_LONG).show()

                Firebase.analytics.logEvent("save_videos_to_gallery", bundleOf("count" to fileList.size))

                onSuccess()
            }
        }

        @Throws(IOException::class)
        @SuppressLint("CheckResult")
        fun saveVideo(activity: Activity, videoFile: File, onSuccess: () -> Unit) {
            DexterPermissionUtil.grantWriteExternalPermission(activity) {
                try {
                    val uriSaveVideo: Uri
                    val fos: OutputStream?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //Android 10 and above
                        //MediaStore (and general)
                        val values = ContentValues()
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoFile.name)
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")

                        values.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_MOVIES
                        )
                        // A null row from insert makes !! throw, and the outer catch turns that
                        // into the error toast. The MIME type is always video/mp4, whatever the
                        // source file holds.
                        uriSaveVideo = activity.contentResolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values
                        )!!


                        //Here we store the video to the URI retrived in the MediaStore
                        fos = activity.contentResolver.openOutputStream(uriSaveVideo)
                    } else {
                        // Before Android 10 the file is written directly into the public Movies
                        // directory, created first if missing, under the source file's name.
                        val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                        FileUtil.createDirIfNotExisting(moviesDir)
                        val target = File(moviesDir, videoFile.name)
                        uriSaveVideo = Uri.fromFile(target)
                        // An existing file with the same name in Movies is overwritten.
                        fos = FileOutputStream(target)
                    }

                    //open the source video file
                    val inputStream = activity.contentResolver?.openInputStream(FileUtil.fileToUri(videoFile))

                    //copy list of bytes to output stream (to save the video file)
                    var read: Int
                    // For example, a 10000-byte file is read in chunks of 4096, 4096 and 1808
                    // bytes, and the next read returns -1, which ends the loop.
                    val buffer = ByteArray(4096)
                    try {
                        while (inputStream!!.read(buffer).also { read = it } != -1) {
                            fos!!.write(buffer, 0, read)
                        }
                        fos!!.flush()
                    } finally {
                        // Both streams are closed also when a read or write fails.
                        inputStream?.close()
                        fos?.close()
                    }

                    // inform system new video added
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // On Android 10 and later the MediaStore insert already registers the
                        // video, so only a directly written file needs the scan broadcast.
                        activity.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                uriSaveVideo
                            )
                        )
                    }

                    Toast.makeText(
                        activity.applicationContext,
                        R.string.video_saved_to_gallery,
                        Toast.LENGTH_LONG
                    ).show()

                    Firebase.analytics.logEvent("save_video_to_gallery", bundleOf())

                    // onSuccess is not called inline; it is handed to HandlerUtil.postDelayed with
                    // a delay of 1000.
                    HandlerUtil.postDelayed(1000) {
                        onSuccess()
                    }
                } catch (e: Exception) {
                    LogUtil.logErrorWithToast(activity.applicationContext, activity.getString(
                        R.string.save_to_gallery_error, e.message))
                }
            }
        }

        /**
         * Decodes each file and saves it through saveImageToStorage with isBatch set, which
         * suppresses the per-image toast and event. One count toast and one event follow.
         * BitmapFactory.decodeFile returns null for an undecodable file, and assigning that to the
         * non-null Bitmap throws out of the callback.
         */
        @Throws(IOException::class)
        @SuppressLint("CheckResult")
        fun saveImageListToStorage(
            activity: Activity,
            fileList: List<File>,
            imageQuality: Int = 100,
            onSuccess: () -> Unit
        ) {
            DexterPermissionUtil.grantWriteExternalPermission(activity) {
                try {
                    fileList.forEach { file ->
                        val imageBitmap: Bitmap = BitmapFactory.decodeFile(file.path)
                        saveImageToStorage(
                            activity = activity,
                            bitmap = imageBitmap,
                            imageName = file.nameWithoutExtension,
                            extensionStr = file.extension,
                            imageQuality = imageQuality,
                            isBatch = true,
                            onSuccess = {}
                        )
                    }

                    activity.runOnUiThread {
                        // The count shown is fileList.size, because failures inside
                        // saveImageToStorage are caught there and never reach this loop.
                        Toast.makeText(activity, activity.getString(R.string.x_photos_saved_to_gallery, fileList.size), Toast.LENGTH_SHORT).show()
                    }

                    Firebase.analytics.logEvent("save_photos_to_gallery", bundleOf("count" to fileList.size))

                    onSuccess()

                } catch (e: Exception) {
                    throw e
                }
            }
        }

        /**
         * Compresses the bitmap into the gallery under imageName.extensionStr. Failures are sent
         * to Crashlytics, shown as a toast and logged, and onSuccess runs only after a successful
         * write.
         */
        @Throws(IOException::class)
        @SuppressLint("CheckResult")
        fun saveImageToStorage(
            activity: Activity,
            bitmap: Bitmap,
            imageName: String,
            extensionStr: String,
            imageQuality: Int = 100,
            isBatch: Boolean = false,
            onSuccess: () -> Unit
        ) {
            DexterPermissionUtil.grantWriteExternalPermission(activity) {
                try {
                    // "jpeg" and "jpg" select JPEG, and every other value PNG, while the file
                    // name keeps the given extension and the MIME type names the format.
                    val compressFormat = when (extensionStr) {
                        "jpeg", "jpg" -> Bitmap.CompressFormat.JPEG
                        "png" -> Bitmap.CompressFormat.PNG
                        else -> Bitmap.CompressFormat.PNG
                    }

                    // For example, imageName "frame" with extensionStr "webp" gives the file
                    // "frame.webp" holding PNG bytes.
                    val fileName = "$imageName.$extensionStr"

                    val outputStream: OutputStream
                    val uriSaveImage: Uri?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        //MediaStore (and general)

                        val contentValues = ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                            // The format name is lowercased with Locale.ROOT, giving image/jpeg or
                            // image/png.
                            put(MediaStore.MediaColumns.MIME_TYPE, "image/${compressFormat.name.lowercase(Locale.ROOT)}")
                            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                        }

                        uriSaveImage = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        // A null row from insert, or a null stream, makes !! throw into the catch
                        // below.
                        outputStream = activity.contentResolver.openOutputStream(uriSaveImage!!)!!
                    } else {
                        val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        FileUtil.createDirIfNotExisting(imagesDir)
                        val image = File(imagesDir, fileName)
                        uriSaveImage = FileUtil.fileToUri(image)
                        outputStream = FileOutputStream(image)
                    }

                    // imageQuality is used only by JPEG, because PNG is lossless and ignores it;
                    // the Boolean result of compress is not checked.
                    bitmap.compress(compressFormat, imageQuality, outputStream)

                    outputStream.close()

                    // inform system new image added
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        activity.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                uriSaveImage
                            )
                        )
                    }

                    // Only a single save reports here; in a batch, the list method reports once
                    // for all images.
                    if(!isBatch) {
                        activity.runOnUiThread {
                            Toast.makeText(activity, R.string.photo_saved_to_gallery, Toast.LENGTH_SHORT).show()
                        }

                        Firebase.analytics.logEvent("save_photo_to_gallery", bundleOf())
                    }

                    onSuccess()
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                    val message = activity.getString(R.string.save_to_gallery_error, e.message)
                    Toast.makeText(activity.applicationContext, message, Toast.LENGTH_LONG).show()
                    Log.e("Resource Util", message, e)
                }
            }
        }


        /**
         * Writes at full quality on the calling thread without asking for any permission,
         * overwriting any existing file.
         */
        fun saveBitmapToFile(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat) {
            val fos = FileOutputStream(file)
            bitmap.compress(format, 100, fos)
            fos.flush()
            fos.close()
        }
    }
}
