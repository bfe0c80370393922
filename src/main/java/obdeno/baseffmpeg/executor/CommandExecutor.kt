package obdeno.baseffmpeg.executor

import android.os.Handler
import android.os.Looper
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.ReturnCode
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/**
 * Runs FFmpeg commands and hands their results to the main thread.
 */
class CommandExecutor {
    companion object {
        /**
         * A single main-looper handler serves every call, since FFmpegKit runs its completion and
         * statistics callbacks off the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Runs the command; exactly one of the callbacks follows on the main thread. onFail gets
         * FFmpeg's last words.
         */
        fun executeCommand(command: String, onSuccess: () -> Unit, onFail: (String) -> Unit, onCancel: () -> Unit) {
            FFmpegKit.executeAsync(command) { session ->
                mainHandler.post {
                    // Success is checked first and cancel second; any other return code is a
                    // failure. The failure message is FFmpegKit's stack trace when there is one,
                    // else the last output line; empty output gives an empty message.
                    when {
                        ReturnCode.isSuccess(session.returnCode) -> onSuccess()
                        ReturnCode.isCancel(session.returnCode) -> onCancel()
                        else -> onFail(session.failStackTrace ?: session.output.trim().lines().last())
                    }
                }
            }
        }

        /**
         * Cancels the running commands; nothing happens when none runs.
         */
        fun safeCancelFFmpeg() {
            try {
                // Without a session id this cancels every running FFmpegKit session.
                FFmpegKit.cancel()
            } catch (e: Exception) {
                // The exception is recorded and not rethrown, so teardown code that calls this
                // goes on.
                Firebase.crashlytics.recordException(e)
            }
        }

        /**
         * Reports on the main thread the number of the frame that FFmpeg has reached.
         */
        fun enableFrameCallback(onFrame: (Int) -> Unit) {
            // FFmpegKit keeps one global statistics callback, so this replaces any earlier one.
            FFmpegKitConfig.enableStatisticsCallback { statistics ->
                mainHandler.post { onFrame(statistics.videoFrameNumber) }
            }
        }

        /**
         * Clears the global callback that enableFrameCallback set.
         */
        fun disableStatisticsCallback() {
            FFmpegKitConfig.enableStatisticsCallback(null)
        }
    }
}
