package obdeno.blurvideo.util

import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/**
 * Wraps a prepared player, drives a 40 ms position poll on the main thread, and reports positions
 * as 25 fps frame indexes and timeline percents. The player must not be null at construction.
 */
class MediaPlayerWrapper(
    private var mp: MediaPlayer?,
    private var onPositionChanged: (Int, Float) -> Unit,
    private var onPlaybackComplete: () -> Unit,
    private var isPlayingChanged: (Boolean) -> Unit
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        mp?.seekTo(0)
        mp?.setOnCompletionListener {
            onPlaybackComplete.invoke()
            // Rewinds to the start after completion and reports frame 0 at 0%.
            onPlaybackPositionChanged(0f)
        }
        // Shared by every instance through the companion; the newest wrapper wins. A 100000 ms
        // video gives 100 * 25 = 2500 frames.
        totalFrames25fps = (mp?.duration!! / 1000f * 25).toInt()
    }

    /**
     * Re-posts itself every 40 ms, one 25 fps frame, only while the player is playing, so the loop
     * stops on pause or completion without extra bookkeeping.
     */
    private val mUpdateTime: Runnable = object : Runnable {
        override fun run() {
            try {
                if (mp?.isPlaying == true) {
                    val currentTimeFrames = getFrameCountByPosition(mp!!.currentPosition)
                    val positionPercent =
                        getPositionPercentByX(mp!!.currentPosition.toFloat(), mp!!.duration)
                    onPositionChanged.invoke(currentTimeFrames, positionPercent)
                    mainHandler.postDelayed(this, 40)
                } else {
                    mainHandler.removeCallbacks(this)
                }
            } catch (e: Exception) {
                // Any failure, such as a released player, ends the loop instead of re-posting.
                mainHandler.removeCallbacks(this)
            }
        }
    }

    /**
     * a new percent within the timeline, so calculate the playback with that percent
     */
    fun onPlaybackPositionChanged(playbackPercent: Float) {
        try {
            // The percent is clamped to 0..duration, so values below 0 or above 100 seek to the
            // ends.
            val toPosition = getPositionMsByPercent(playbackPercent, mp!!.duration)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // SEEK_CLOSEST lands on the exact frame; older versions seek to a nearby sync
                // point, so the reported frame can differ from the requested percent.
                mp?.seekTo(toPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                mp?.seekTo(toPosition)
            }
            val currentPositionFrames = getFrameCountByPosition(mp!!.currentPosition)
            // Reports the requested percent, not one recomputed from the position actually
            // reached.
            onPositionChanged.invoke(currentPositionFrames, playbackPercent)
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
        }
    }

    fun onPlayPausePressed() {
        try {
            if (mp?.isPlaying == true) {
                mainHandler.removeCallbacks(mUpdateTime)
                mp?.pause()
                isPlayingChanged.invoke(false)
            } else {
                // The poll is posted before start() but runs later on the looper, by which time
                // isPlaying is true.
                mainHandler.post(mUpdateTime)
                mp?.start()
                isPlayingChanged.invoke(true)
            }
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
        }
    }

    /**
     * @param speed - for example: 1.0f - normal, 2.0f - fast, or 0.5f - slow
     */
    fun changePlaybackRate(speed: Float) {
        try {
            val wasPlaying = mp?.isPlaying == true
            // Throws on a null player; the exception is recorded, not raised.
            val newParams = mp?.playbackParams!!
            newParams.speed = speed
            mp?.playbackParams = newParams
            // Setting playback params can start a paused player, so a player that was paused is
            // paused again.
            if (!wasPlaying) {
                mp?.pause()
            }
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
        }
    }

    companion object {
        /**
         * having 25 frames per second
         * 2,500 frames per 100 seconds
         */
        var totalFrames25fps = 0

        /**
         * @param currentFrame e.g. 2231
         * @return position on x percent e.g. 23.9%
         */
        fun getPositionPercentByFrame(currentFrame: Int): Float {
            // Returns infinity or NaN while totalFrames25fps is still 0.
            return 100f * currentFrame / totalFrames25fps
        }

        /**
         * @param currentFrame e.g. 2231
         * @return position on x e.g. 580.0
         */
        fun getPositionXByFrame(currentFrame: Int, timelineWidth: Int): Float {
            return getPositionPercentByFrame(currentFrame) * timelineWidth / 100
        }

        /**
         * @param positionX       e.g. 580 Float
         * @param timelineWidth e.g. 2042 Int
         * @return the 25 fps frame index e.g. 2231
         */
        fun getFrameByX(positionX: Float, timelineWidth: Int): Int {
            val positionPercent = getPositionPercentByX(positionX, timelineWidth)
            return getFrameByPercent(positionPercent)
        }

        /**
         * @param positionPercent e.g. 23.3%
         * @return the 25 fps frame index e.g. 2231
         */
        fun getFrameByPercent(positionPercent: Float): Int {
            // Truncates toward zero: 2500 frames at 23.3% gives 582.
            return (totalFrames25fps * positionPercent / 100).toInt()
        }

        /**
         * @param playbackPercent position percent within the timeline
         * @param duration        the total duration in ms
         * @return the resulting playback position in ms, clamped to 0..duration, e.g. 14231
         */
        private fun getPositionMsByPercent(playbackPercent: Float, duration: Int): Int {
            // E.g. 60000 ms at 23.7% gives 14220 ms.
            return (duration * playbackPercent / 100).toInt().coerceIn(0, duration)
        }

        // 40 ms per frame at 25 fps
        private fun getFrameCountByPosition(positionMs: Int): Int {
            // 1000 ms gives frame 25.
            return positionMs / 40
        }

        /**
         * @param positionX  e.g. 435.2
         * @param timelineWidth e.g. 1800
         * @return e.g. 41.3%
         */
        fun getPositionPercentByX(positionX: Float, timelineWidth: Int): Float {
            // Returns infinity or NaN for a width of 0.
            return 100 * positionX / timelineWidth
        }

        /**
         * @param positionPercent e.g. 23.3%
         * @return position on x e.g. 580.12
         */
        fun getPositionXByPercent(positionPercent: Float, timelineWidth: Int): Float {
            return timelineWidth * positionPercent / 100
        }
    }
}
