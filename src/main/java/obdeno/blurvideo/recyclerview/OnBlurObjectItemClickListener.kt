/*
 * Callbacks through which MediaViewHolder reports a row's removal, clicks, recording and tracking
 * toggles, trim handle drags and playback speed choices.
 */
package obdeno.blurvideo.recyclerview

interface OnBlurObjectItemClickListener {
    fun onItemRemove(blurObjectItem: BlurObjectItem)
    fun onRecordingStarted(blurObjectItem: BlurObjectItem)
    fun onRecordingEnded(blurObjectItem: BlurObjectItem)
    fun onTrackingStarted(blurObjectItem: BlurObjectItem)
    fun onTrackingEnded(blurObjectItem: BlurObjectItem)
    fun onItemClick(blurObjectItem: BlurObjectItem)
    /**
     * Receives a frame to preview while a trim handle is still moving.
     */
    fun updateSeek(frame: Int)
    fun onStartChanged(blurObjectItem: BlurObjectItem)
    fun onEndChanged(blurObjectItem: BlurObjectItem)
    fun onPlaybackRateChange(mediaPlaybackRate: Float)
}
