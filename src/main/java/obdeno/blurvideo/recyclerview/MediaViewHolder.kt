/*
 * Binds one blur object item into a list row and turns touches on the row into calls on
 * OnBlurObjectItemClickListener. bind decides which of the trim, record, track and playback speed
 * controls show, using the item's type, its selection and its recording, tracking and trimming
 * flags. It also places the start and end handles from the item's frames. While the item is
 * trimming, dragging a handle moves it and previews its frame through updateSeek; on release the
 * frame is written back into the item. The handle being dragged is held in a companion field
 * shared by every holder.
 */
package obdeno.blurvideo.recyclerview

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import obdeno.blurvideo.R
import obdeno.blurvideo.databinding.BlurObjectItemViewBinding
import obdeno.blurvideo.model.BlurObjectType
import obdeno.blurvideo.util.MediaPlayerWrapper
import obdeno.commonvideoeditor.layout.AnimationOnClickListener
import obdeno.commonvideoeditor.layout.SpinnerUtil
import kotlin.math.abs

class MediaViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.blur_object_item_view, parent, false)) {

    /**
     * Binds to the blurObjectContainer view inside the inflated row; every control below is
     * reached through this binding.
     */
    private val binding = BlurObjectItemViewBinding.bind(itemView.findViewById(R.id.blurObjectContainer))

    @SuppressLint("ClickableViewAccessibility")
    fun bind(item: BlurObjectItem, position: Int, listener: OnBlurObjectItemClickListener) {
        binding.blurPreviewThumbnail.setImageBitmap(item.previewBitmap)

        binding.removeItemButton.setOnClickListener {
            listener.onItemRemove(item)
        }

        binding.blurObjectContainer.setOnClickListener(AnimationOnClickListener {
            listener.onItemClick(item)
        })

        // An item counts as configured only when both its start and end frames are set; a null in
        // either hides the range and lets the record or track button show.
        val itemNotConfigured = item.startFrame == null || item.endFrame == null

        // Trimming is offered only for a selected, configured item that is neither recording nor
        // tracking automatically.
        binding.trimButton.visibility =
            if (item.isSelected && !item.isRecording && !item.isAutomaticTracking && !itemNotConfigured)
                View.VISIBLE else View.GONE
        binding.trimButton.setIconResource(
            if (item.isTrimming) R.drawable.trim_icon_highlighted
            else R.drawable.trim_icon
        )

        // Hidden during trimming; it comes back on the rebind that follows toggling the trim
        // button.
        binding.removeItemButton.visibility = if (item.isTrimming) View.GONE else View.VISIBLE

        // For a selected RECORD item the button shows before the frames exist and while recording,
        // and hides once both frames are set and recording has stopped. This flag also gates the
        // speed spinner below.
        val isRecordingButtonVisible =
            item.type == BlurObjectType.RECORD
                    && item.isSelected
                    && (itemNotConfigured || item.isRecording)
        binding.startRecordingButton.isVisible = isRecordingButtonVisible
        binding.startRecordingButton.setIconTint(ColorStateList.valueOf(
            if (item.isRecording) Color.RED else Color.BLACK))
        binding.startRecordingButton.text = binding.startRecordingButton.context.getString(
            if (item.isRecording) R.string.stop_recording
            else R.string.start_recording)
        // One button does both jobs: which call is made depends on isRecording at click time, and
        // this holder never changes that flag itself.
        binding.startRecordingButton.setOnClickListener {
            if (item.isRecording) listener.onRecordingEnded(item)
            else listener.onRecordingStarted(item)
        }

        binding.startTrackingButton.isVisible =
            item.type == BlurObjectType.TRACK
                    && item.isSelected
                    && (itemNotConfigured || item.isAutomaticTracking)
        binding.startTrackingButton.setIconTint(ColorStateList.valueOf(
            if (item.isAutomaticTracking) Color.RED else Color.BLACK))
        binding.startTrackingButton.text = binding.startTrackingButton.context.getString(
            if (item.isAutomaticTracking) R.string.stop_tracking
            else R.string.start_tracking)
        binding.startTrackingButton.setOnClickListener {
            if (item.isAutomaticTracking) listener.onTrackingEnded(item)
            else listener.onTrackingStarted(item)
        }

        // Flips trimming on the item and asks the adapter to rebind this row, which refreshes the
        // bar colours, the remove button and the touch listener; position is the value captured at
        // bind time.
        binding.trimButton.setOnClickListener {
            item.isTrimming = !item.isTrimming
            bindingAdapter?.notifyItemChanged(position)
        }

        // Deferred with post so the container and handle widths read below come from a later turn
        // of the UI thread rather than from the moment of binding. Each handle is moved left by
        // half its width so its centre sits on the frame's x.
        binding.startEndRangeContainer.post {
            binding.startEndRangeContainer.isVisible = !itemNotConfigured
            if (!itemNotConfigured) {
                binding.startPosition.x =
                    (MediaPlayerWrapper.getPositionXByFrame(item.startFrame!!, binding.startEndRangeContainer.width) - binding.startPosition.width / 2).toFloat()
                binding.endPosition.x =
                    (MediaPlayerWrapper.getPositionXByFrame(item.endFrame!!, binding.startEndRangeContainer.width) - binding.endPosition.width / 2).toFloat()
                updateBetweenRangeArea()
            }
        }

        SpinnerUtil.setSpinnerArray(binding.mediaPlaybackRateSpinner.context,
            binding.mediaPlaybackRateSpinner,
            binding.mediaPlaybackRateSpinner.resources.getStringArray(R.array.playback_speed_entries),
            item.playbackSpeedIndex) {
            // The chosen index is saved on the item so a rebind restores the selection; the rate
            // sent is the matching entry of playback_speed_values, parsed as a Float.
            item.playbackSpeedIndex = it
            listener.onPlaybackRateChange(
                binding.mediaPlaybackRateSpinner.resources.getStringArray(R.array.playback_speed_values)[it].toFloat()
            )
        }
        // Speed can be changed only while the record button shows and on API 23 or later.
        binding.mediaPlaybackRateSpinner.isVisible =
            isRecordingButtonVisible && SDK_INT >= Build.VERSION_CODES.M
        // Whenever the record button is hidden, a non-zero speed index is reset to the first entry
        // and the listener is told, so the rate does not stay changed outside recording.
        if (item.playbackSpeedIndex != 0 && !isRecordingButtonVisible) {
            item.playbackSpeedIndex = 0
            listener.onPlaybackRateChange(
                binding.mediaPlaybackRateSpinner.resources.getStringArray(R.array.playback_speed_values)[0].toFloat()
            )
        }

        if (item.isTrimming) {
            binding.startBar.setBackgroundColor(Color.WHITE)
            binding.endBar.setBackgroundColor(Color.WHITE)
            // Every event is consumed so the later MOVE and UP events of the same gesture reach
            // this listener.
            binding.startEndRangeContainer.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // The start handle's left edge can go half its width past the container's
                        // left side, so its centre reaches x 0, and it stops a third of the end
                        // handle's width left of that handle. With width 30, end at x 200 and a
                        // touch at 5: x = 5 - 15 = -10, inside [-15, 190].
                        if (isLeft == true) {
                            binding.startPosition.x =
                                (event.x - binding.startPosition.width / 2).coerceIn(
                                    0f - binding.startPosition.width / 2,
                                    binding.endPosition.x - binding.endPosition.width / 3)
                            // During the drag only a preview seek is sent; the item's frames
                            // change on release.
                            listener.updateSeek(getStartFrame())
                        } else if (isLeft == false) {
                            // The end handle stays right of the start handle by a third of its
                            // width, and its centre stays within the container's width.
                            binding.endPosition.x =
                                (event.x - binding.endPosition.width / 2).coerceIn(
                                    binding.startPosition.x + binding.startPosition.width / 3,
                                    (v.width - binding.endPosition.width / 2).toFloat())
                            listener.updateSeek(getEndFrame())
                        }
                        updateBetweenRangeArea()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (isLeft == true) {
                            // Frames are read from the handle centres and committed to the item,
                            // then the listener is told which edge changed.
                            item.startFrame = getStartFrame()
                            listener.onStartChanged(item)
                        } else if (isLeft == false) {
                            item.endFrame = getEndFrame()
                            listener.onEndChanged(item)
                        }
                        // Clearing marks that no drag is in progress, so MOVE events without a new
                        // DOWN move nothing.
                        isLeft = null
                    }
                    // Pick whichever handle is closer to the touch point
                    MotionEvent.ACTION_DOWN -> isLeft =
                        abs(binding.startPosition.x - event.x) < abs(binding.endPosition.x - event.x)
                }
                return@setOnTouchListener true
            }
        } else {
            binding.startBar.setBackgroundColor(Color.BLACK)
            binding.endBar.setBackgroundColor(Color.BLACK)
            // Without trimming the handles can't be dragged; any listener left from an earlier
            // bind is removed.
            binding.startEndRangeContainer.setOnTouchListener(null)
        }
    }

    private fun updateBetweenRangeArea() {
        // Spans the area between the two handle centres, using the same half-width offset as
        // getStartFrame and getEndFrame.
        binding.betweenStartEndArea.left = binding.startPosition.x.toInt() + binding.startPosition.width / 2
        binding.betweenStartEndArea.right = binding.endPosition.x.toInt() + binding.endPosition.width / 2
    }

    /**
     * Turns the handle's centre x back into a frame through MediaPlayerWrapper.getFrameByX,
     * against the container's current width.
     */
    private fun getStartFrame() = MediaPlayerWrapper.getFrameByX(binding.startPosition.x + binding.startPosition.width / 2, binding.startEndRangeContainer.width)
    private fun getEndFrame() = MediaPlayerWrapper.getFrameByX(binding.endPosition.x + binding.endPosition.width / 2, binding.startEndRangeContainer.width)

    companion object {
        // null when no handle is being dragged, true for the start handle, false for the end. Set
        // on ACTION_DOWN to the nearer handle: with start at x 10, end at 100 and a touch at 40,
        // 30 < 60 gives true. As a companion field, one value is shared by all rows.
        var isLeft: Boolean? = null
    }
}
