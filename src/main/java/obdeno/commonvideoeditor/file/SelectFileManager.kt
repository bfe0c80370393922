package obdeno.commonvideoeditor.file

import android.content.Context
import android.net.Uri
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obdeno.commonvideoeditor.R

/**
 * Copies a picked content Uri into a folder of the app off the main thread.
 */
class SelectFileManager {

    private var copyJob: Job? = null

    /**
     * onProgress gets the megabytes copied so far (on the copying thread); onSuccess the new file
     * and onFail a string resource id, both on the main thread.
     */
    fun copyFile(
        context: Context,
        uri: Uri,
        destDir: File,
        onProgress: (Float) -> Unit,
        onSuccess: (File) -> Unit,
        onFail: (Int) -> Unit
    ) {
        // A second call replaces copyJob, so onDestroy cancels only the latest copy.
        copyJob = CoroutineScope(Dispatchers.IO).launch {
            // A file of the same name in destDir is overwritten.
            val file = File(destDir, ResourceUtil.getFileNameFromUri(context, uri))
            try {
                // A null stream from the resolver throws NullPointerException here, which ends in
                // onFail below.
                context.contentResolver.openInputStream(uri)!!.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var total = 0L
                        var read = input.read(buffer)
                        while (read != -1) {
                            // Checked once per 64 KB chunk, so a cancel stops the copy within one
                            // buffer by throwing CancellationException.
                            ensureActive()
                            output.write(buffer, 0, read)
                            total += read
                            // For example, three full chunks (192 KB) report 0.1875.
                            onProgress(total / (1024f * 1024f))
                            read = input.read(buffer)
                        }
                    }
                }
                withContext(Dispatchers.Main) { onSuccess(file) }
            } catch (e: CancellationException) {
                file.delete()
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                file.delete()
                withContext(Dispatchers.Main) { onFail(R.string.loading_video_failed) }
            }
        }
    }

    /**
     * Stops a copy in progress; its partial file is deleted and no callback follows.
     */
    fun onDestroy() {
        copyJob?.cancel()
    }
}
