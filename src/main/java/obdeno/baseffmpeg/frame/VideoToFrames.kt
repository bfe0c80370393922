package obdeno.baseffmpeg.frame

import com.arthenica.ffmpegkit.FFmpegKitConfig
import java.io.File
import obdeno.baseffmpeg.executor.CommandExecutor
import obdeno.commonvideoeditor.file.AppFileManager
import obdeno.commonvideoeditor.file.CoroutineOperations

class VideoToFrames {
    companion object {

        /**
         * The command that writes the video's frames at fps, scaleW wide when given, into the temp
         * images folder, numbered from 1.
         */
        fun buildVideoToFramesCommand(videoFile: File, fps: Int, scaleW: Int?, extension: String): String {
            // A height of -2 keeps the aspect ratio and rounds the height to an even number.
            // Without scaleW the frames keep the source size.
            val scale = if (scaleW != null) ",scale=$scaleW:-2" else ""
            // Paths are single-quoted so that spaces survive FFmpeg's argument parsing. The
            // pattern must stay the last argument, because videoToFrames reads it from there.
            return "-y -i '${videoFile.absolutePath}' -vf fps=$fps$scale " +
                    "'${getOutputFilePath(videoFile.nameWithoutExtension, extension)}'"
        }

        /**
         * The frame file pattern, e.g. ".../tmp/images/clip-%d-tmp.png".
         */
        fun getOutputFilePath(nameWithoutExtension: String, extension: String): String {
            return File(AppFileManager.tmpImagesDir, "$nameWithoutExtension-%d-tmp.$extension").absolutePath
        }

        /**
         * Runs the command and hands over its frame files in frame order, on the main thread. A
         * cancelled run calls neither callback, as the canceller handles it.
         * deleteFFmpegCacheDir first deletes the frames an earlier run left under the same pattern.
         */
        fun videoToFrames(
            command: String,
            onSuccess: (List<File>) -> Unit,
            onFail: (String) -> Unit,
            deleteFFmpegCacheDir: Boolean,
            extension: String
        ) {
            // The output pattern is the command's last argument, as buildVideoToFramesCommand
            // writes it.
            val pattern = File(FFmpegKitConfig.parseArguments(command).last())
            val prefix = pattern.name.substringBefore("%d")
            // Frames are sorted by their parsed number, so 10 follows 9 rather than 1. For
            // example, "clip-10-tmp.png" gives 10. Names whose middle is not a number are dropped.
            fun frames() = CoroutineOperations.listFiles(pattern.parentFile!!, prefix, "-tmp.$extension")
                .mapNotNull { frame ->
                    frame.name.removePrefix(prefix).removeSuffix("-tmp.$extension").toIntOrNull()?.let { it to frame }
                }
                .sortedBy { it.first }
                .map { it.second }

            if (deleteFFmpegCacheDir) {
                // Runs synchronously, before the command starts.
                frames().forEach { it.delete() }
            }
            // Files are listed only after success. When deleteFFmpegCacheDir is false, leftovers
            // from an earlier run matching the pattern are included too.
            CommandExecutor.executeCommand(command, { onSuccess(frames()) }, onFail) {}
        }
    }
}
