/*
 * Runs a blur pipeline over a video through FFmpeg wrappers: loadAllFrames exports the video as
 * image files at 25 fps, cutFramesByMarkers blurs each image in place and applies the marker
 * rectangles for its frame index, and buildVideoFromFrames encodes the images at 25 fps over the
 * original video. The steps share the frame files on disk, so extraction must use the png
 * extension that buildVideoFromFrames looks up.
 */
package obdeno.blurvideo.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File

import obdeno.baseffmpeg.frame.FramesToVideo
import obdeno.baseffmpeg.frame.VideoToFrames
import obdeno.blurvideo.model.FrameRectMarkers
import obdeno.commonvideoeditor.file.AppFileManager
import obdeno.commonvideoeditor.file.FileUtil
import obdeno.commonvideoeditor.file.ResourceUtil
import obdeno.commonvideoeditor.image.BitmapMaskUtil
import obdeno.commonvideoeditor.image.BlurUtil

class FFmpegFrameUtil {

    fun loadAllFrames(videoFile: File, scaleW: Int?, extension: String, onFail: (String) -> Unit, onSuccess: (List<File>) -> Unit) {
        val frameExportCmdStr = VideoToFrames.buildVideoToFramesCommand(
            videoFile,
            fps = 25,
            scaleW = scaleW,
            extension = extension
        )
        // deleteFFmpegCacheDir is false so the exported frames stay on disk for the blur and
        // encode steps.
        VideoToFrames.videoToFrames(
            frameExportCmdStr, onSuccess = onSuccess, onFail = onFail,
            deleteFFmpegCacheDir = false, extension = extension
        )
    }

    fun cutFramesByMarkers(
        allFrames: List<File>,
        frameRectMarkers: List<FrameRectMarkers>,
        intensity: Int
    ) {

        // The list position is the frame number matched against frameCount; if several entries
        // share a frameCount, only the first one found is used.
        allFrames.forEachIndexed { index, frame ->
            val markersForCurrentFrame = frameRectMarkers.find { it.frameCount == index }

            val options =
                BitmapFactory.Options().apply {
                    inMutable = true
                }

            // Each file is decoded mutable, blurred at scale 1 with intensity passed to
            // BlurUtil.fastBlur, cut, and written back as PNG over the same file, so a second run
            // blurs already blurred frames.
            BitmapFactory
                .decodeFile(frame.path, options)
                .let { rawBitmap ->
                    BlurUtil.fastBlur(rawBitmap!!, 1f, intensity)!!
                }
                .apply {
                    setHasAlpha(true)

                    if (markersForCurrentFrame != null) {
                        BitmapMaskUtil.cutOutRect(this, markersForCurrentFrame.rectList)
                    } else {
                        BitmapMaskUtil.cutOutRect(this, emptyList())
                    }
                }
                .also { res ->
                    ResourceUtil.saveBitmapToFile(res, frame, Bitmap.CompressFormat.PNG)
                }
        }
    }

    fun buildVideoFromFrames(
        originalVideo: File,
        onSuccess: (File) -> Unit,
        onFail: (String) -> Unit,
        onCancel: () -> Unit
    ) {
        val cachedFramesInputStr = "-i '${
            VideoToFrames.getOutputFilePath(
                originalVideo.nameWithoutExtension,
                "png"
            )
        }' -i '${originalVideo.absolutePath}'"

        val outputFile = File(AppFileManager.filesDir,
            FileUtil.getDateTimeFileName("-blur-video.mp4"))

        // scale2ref resizes the frames to the original video's size and overlay draws them over
        // it; the 25 fps framerate matches the rate used in loadAllFrames so frame timing lines up
        // with the original.
        val execStr = "-y -f image2 -framerate 25 $cachedFramesInputStr -filter_complex 'scale2ref[blur][original];[original][blur]overlay' -preset superfast -c:v libx264 -pix_fmt yuv420p -c:a:1 copy ${outputFile.absolutePath}"

        // Temporary PNG images are cleared only on success; on failure or cancel they stay on
        // disk.
        FramesToVideo.framesToVideo(execStr, onSuccess = {
            AppFileManager.clearTempImages("", "png")

            onSuccess(outputFile)
        }, onFail = onFail, onCancel = onCancel)
    }
}
