package obdeno.baseffmpeg.frame

import obdeno.baseffmpeg.executor.CommandExecutor

class FramesToVideo {
    companion object {
        /**
         * Runs an FFmpeg command that makes a video out of frames; the result comes on the main
         * thread.
         */
        fun framesToVideo(command: String, onSuccess: () -> Unit, onFail: (String) -> Unit, onCancel: () -> Unit) {
            // Same contract as CommandExecutor.executeCommand: exactly one callback, on the main
            // thread.
            CommandExecutor.executeCommand(command, onSuccess, onFail, onCancel)
        }
    }
}
