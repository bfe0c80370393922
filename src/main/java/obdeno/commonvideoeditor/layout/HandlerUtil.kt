package obdeno.commonvideoeditor.layout

import android.os.Handler
import android.os.Looper

class HandlerUtil {
    companion object {
        /**
         * Tied to the main looper, so blocks run on the UI thread whatever thread posts them.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Runs the block on the main thread after delayMs milliseconds.
         */
        fun postDelayed(delayMs: Long, block: () -> Unit) {
            mainHandler.postDelayed(block, delayMs)
        }
    }
}
