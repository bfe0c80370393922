/*
 * Builds its view in code: a VideoView filling a FrameLayout, with a play/pause ImageButton at the
 * bottom-start corner. The prepared, completion and click listeners are all set before
 * setVideoURI. All three update the button through showPlaying, so its icon follows the player's
 * state.
 */
package obdeno.commonvideoeditor.layout

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.VideoView
import androidx.fragment.app.Fragment

/**
 * Plays videoUri with a play/pause button. onVideoPrepared runs when the video is ready, and
 * onPlaybackCompleted when it has played to its end; autoPlay starts it once prepared.
 */
class PlaybackUtil(
    private val videoUri: Uri,
    private val onVideoPrepared: () -> Unit,
    private val onPlaybackCompleted: () -> Unit,
    private val autoPlay: Boolean
) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val videoView = VideoView(requireContext())
        val playPauseButton = ImageButton(requireContext())
        // Shows the pause icon while playing and the play icon otherwise.
        fun showPlaying(isPlaying: Boolean) = playPauseButton.setImageResource(
            if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )

        videoView.setOnPreparedListener {
            if (autoPlay) videoView.start()
            // With autoPlay off, the video stays paused and the button keeps its play icon.
            showPlaying(autoPlay)
            onVideoPrepared()
        }
        videoView.setOnCompletionListener {
            showPlaying(false)
            onPlaybackCompleted()
        }
        playPauseButton.setOnClickListener {
            if (videoView.isPlaying) videoView.pause() else videoView.start()
            // isPlaying is read again after start or pause, so the icon matches what the player
            // reports.
            showPlaying(videoView.isPlaying)
        }
        // Until the video is prepared, the button shows the play icon.
        showPlaying(false)
        videoView.setVideoURI(videoUri)

        return FrameLayout(requireContext()).apply {
            addView(videoView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            addView(playPauseButton, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        }
    }
}
