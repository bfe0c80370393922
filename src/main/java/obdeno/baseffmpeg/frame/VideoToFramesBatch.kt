package obdeno.baseffmpeg.frame

import android.os.Handler
import android.os.Looper
import java.io.File
import obdeno.baseffmpeg.executor.CommandExecutor
import obdeno.commonvideoeditor.file.AppFileManager
import obdeno.commonvideoeditor.file.CoroutineOperations

/**
 * Hands out a video's frames one at a time, at 25 fps and scaleW wide: frame k is the picture at
 * k * 40 ms. FFmpeg writes them to the temp images folder a batch at a time. Every callback comes
 * posted to the main thread, and none after onDestroy.
 */
class VideoToFramesBatch(
    private val videoFile: File,
    private val totalFrames: Int,
    private val onFrame: (File, Int) -> Unit,
    private val onComplete: () -> Unit,
    private val onFail: (String) -> Unit,
    private val onCancel: () -> Unit,
    private val scaleW: Int,
    private val extension: String
) {
    /**
     * 25 frames is one second of video at 25 fps.
     */
    private val batchSize = 25
    private val mainHandler = Handler(Looper.getMainLooper())
    private val batchPrefix = "${videoFile.nameWithoutExtension}-batch-"
    /**
     * -1 means no batch has been extracted yet.
     */
    private var batchStart = -1
    private var currentFrame = 0
    private var isDestroyed = false

    fun startProcess(startFrame: Int) {
        currentFrame = startFrame
        loadFrame()
    }

    fun loadNextFrame() {
        currentFrame++
        loadFrame()
    }

    fun onDestroy() {
        isDestroyed = true
        // Cancels every FFmpegKit session, not only this object's.
        CommandExecutor.safeCancelFFmpeg()
        clearBatch()
    }

    private fun loadFrame() {
        if (isDestroyed) return
        // A frame outside the current batch starts a new batch at that frame, or finishes once
        // totalFrames is reached.
        if (batchStart < 0 || currentFrame !in batchStart until batchStart + batchSize) {
            if (currentFrame < totalFrames) extractBatch() else finish()
            return
        }
        val frame = currentFrame
        // FFmpeg numbers a batch's files from 1. For example, with batchStart 50, frame 53 is file
        // 4.
        val file = File(AppFileManager.tmpImagesDir, "$batchPrefix${frame - batchStart + 1}-tmp.$extension")
        // A missing frame means the video ended before totalFrames.
        if (frame >= totalFrames || !file.exists()) {
            finish()
        } else {
            post { onFrame(file, frame) }
        }
    }

    private fun extractBatch() {
        // The old batch is deleted first because the new one reuses the same file names.
        clearBatch()
        batchStart = currentFrame
        // Input seeking starts 2 frames (80 ms) early. For example, batchStart 50 seeks the input
        // to 1.92 s and the output to 2.0 s. The first two frames clamp to 0.
        val seekTo = (batchStart - 2).coerceAtLeast(0) / 25.0
        val output = File(AppFileManager.tmpImagesDir, "$batchPrefix%d-tmp.$extension")
        // Seeking before and after the input with -copyts gives exact frames at 25 fps whatever
        // the source frame rate.
        val command = "-y -ss $seekTo -copyts -i '${videoFile.absolutePath}' -ss ${batchStart / 25.0} " +
                "-frames:v $batchSize -vf fps=25,scale=$scaleW:-2 '${output.absolutePath}'"
        // On success loadFrame runs again, and currentFrame now lies inside the new batch.
        CommandExecutor.executeCommand(
            command,
            { loadFrame() },
            { message -> post { onFail(message) } },
            { post(onCancel) }
        )
    }

    private fun finish() {
        clearBatch()
        post(onComplete)
    }

    private fun post(callback: () -> Unit) {
        // isDestroyed is checked when the callback runs, so a callback posted before onDestroy is
        // dropped as well.
        mainHandler.post { if (!isDestroyed) callback() }
    }

    private fun clearBatch() {
        CoroutineOperations.listFiles(AppFileManager.tmpImagesDir, batchPrefix, "-tmp.$extension").forEach { it.delete() }
    }
}
