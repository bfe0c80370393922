/*
 * Runs the blur editor screen: it wires buttons and a timeline touch area to an activity-scoped
 * EditorViewModel and installs callbacks on that model, so the model can push loading, shape,
 * frame, preview, tracking and export events back into the UI. The fragment owns blurObjectList,
 * which pairs each blur shape with a DrawView overlay. That same list instance is handed to a
 * child BlurObjectItemFragment, whose static activeAdapter is notified by list index after every
 * add, remove or change. onViewCreated resets the model and installs all observers and callbacks
 * before it loads the video URI argument. onPause cancels the running process and onResume
 * reinitializes player values.
 */
package obdeno.blurvideo

import android.os.Bundle
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import java.io.File
import obdeno.blurvideo.databinding.FragmentBlurVideoEditorBinding
import obdeno.blurvideo.model.GuideType
import obdeno.blurvideo.model.LoadingProcessType
import obdeno.blurvideo.recyclerview.BlurObjectItem
import obdeno.blurvideo.recyclerview.BlurObjectItemFragment
import obdeno.blurvideo.recyclerview.OnBlurObjectItemClickListener
import obdeno.blurvideo.util.MediaPlayerWrapper
import obdeno.blurvideo.viewmodel.EditorViewModel
import obdeno.commonvideoeditor.file.FileUtil
import obdeno.commonvideoeditor.image.RectangleUtil
import obdeno.commonvideoeditor.layout.DrawView
import obdeno.commonvideoeditor.meta.LogUtil

class BlurVideoEditorFragment : Fragment(R.layout.fragment_blur_video_editor) {

    /**
     * Set in onViewCreated and cleared in onDestroyView. Model callbacks can fire after the view
     * is gone, so they reach views through "?.".
     */
    private var binding: FragmentBlurVideoEditorBinding? = null
    /**
     * Shared with the activity, so it outlives this view. The callbacks assigned below are
     * overwritten each time the view is recreated.
     */
    private val editorModel: EditorViewModel by activityViewModels()
    private lateinit var analytics: FirebaseAnalytics

    private lateinit var blurObjectItemFragment: BlurObjectItemFragment
    /**
     * Order must match the adapter's positions, because every notifyItem* call below passes an
     * index into this list.
     */
    private var blurObjectList: MutableList<BlurObjectItem> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentBlurVideoEditorBinding.bind(view)
        analytics = FirebaseAnalytics.getInstance(requireContext().applicationContext)

        // A new view starts with an empty drawViewContainer, so the list is reset to match it.
        blurObjectList = mutableListOf()

        editorModel.initValues()

        initViewModelObservers()
        initButtonListeners()
        initBlurObjectFragment()
        analytics.logEvent("blur_video_selected", Bundle())

        // The cast throws if the "videoUri" argument is missing or is not a Uri.
        val uri = arguments?.get("videoUri") as Uri
        // Loading starts only after the callbacks are installed, so onVideoFileLoaded and the
        // loading updates have a receiver.
        editorModel.loadVideoToProcess(uri)

        // Flips the expand button's state once, which also clears any selection. The resulting
        // state depends on the layout's initial isExtended value.
        toggleBlurButtonsExtendedView()
    }

    override fun onResume() {
        super.onResume()
        editorModel.initPlayerValues()
    }

    override fun onPause() {
        super.onPause()
        // Uses the same cancel call as the stop button and the end of recording or tracking, so
        // leaving the screen stops whatever process is running.
        editorModel.onCancelProcess()
    }

    override fun onDestroyView() {
        // Cleared before super so that later callbacks find null instead of a detached view.
        binding = null
        super.onDestroyView()
    }

    /**
     * The non-null assertion holds because this is only called from onViewCreated, right after
     * bind.
     */
    private fun initButtonListeners() = with(binding!!) {
        playPauseButton.setOnClickListener {
            editorModel.onPlayPausePressed()
        }

        // Every motion event, including down, move and up, recomputes the position, so dragging
        // scrubs continuously. Returning true consumes the gesture.
        playbackTimelineContainer.setOnTouchListener { view, motionEvent ->
            val positionPercent = MediaPlayerWrapper.getPositionPercentByX(motionEvent.x, view.width)
            editorModel.onPlaybackPositionChanged(positionPercent)

            true
        }

        blurExpandButton.setOnClickListener {
            toggleBlurButtonsExtendedView()
        }

        // Each tracking button logs its event, toggles the button group (which also deselects
        // every item), and then starts its process.
        trackFacesButton.setOnClickListener {
            analytics.logEvent("track_faces", Bundle())
            toggleBlurButtonsExtendedView()
            editorModel.onFindFaces()
        }

        automaticTrackObjectButton.setOnClickListener {
            analytics.logEvent("track_object", Bundle())
            toggleBlurButtonsExtendedView()
            editorModel.onAutomaticTrackPressed()
        }

        recordTrackManuallyButton.setOnClickListener {
            analytics.logEvent("track_manually", Bundle())
            toggleBlurButtonsExtendedView()
            editorModel.onManualRecordPressed()
        }

        stopProcessButton.setOnClickListener {
            editorModel.onCancelProcess()
        }

        exportVideoButton.setOnClickListener {
            analytics.logEvent("export_video_started", Bundle())

            // The index of the chosen item is 0, 1 or 2. For example, "hard" gives (2 + 1) * 5 =
            // 15.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(resources.getString(R.string.blur_intensity))
                .setItems(arrayOf("light", "medium", "hard")) { dialog, which ->
                    // Intensity levels map to 5, 10 and 15
                    editorModel.onExportVideo((which + 1) * 5)
                }
                .show()
        }
    }

    private fun initViewModelObservers() {
        // These observers use the view's lifecycle owner, so they are removed when this view is
        // destroyed. Binding accesses still go through "?.", as posted blocks may run later.
        editorModel.loadingProcessType.observe(viewLifecycleOwner) { loadingType ->
            setLoadVideoView(loadingType)
        }

        // Posted to the UI thread so the model can call this from a worker thread.
        editorModel.onUpdateLoadingText = { text ->
            requireActivity().runOnUiThread {
                binding?.loadVideoProcessingText?.text = text
            }
        }

        editorModel.onPopBackStack = {
            findNavController().popBackStack()
        }

        editorModel.onVideoFileLoaded = { file -> onVideoFileLoaded(file) }

        // The non-null assertion on videoViewContainer throws if the guide request arrives after
        // the view is destroyed.
        editorModel.onShowGuideView = { guideType ->
            when(guideType) {
                GuideType.OBJECT_TRACK_RECT_SELECT ->
                    showGuide(R.string.draw_view_track_object_guide, R.drawable.pointer_rectangle, binding?.videoViewContainer!!)
                GuideType.MANUAL_RECORD_RECT_MOTION ->
                    showGuide(R.string.manual_record_guide, R.drawable.pointer_drag, binding?.videoViewContainer!!)
                else -> {}
            }
        }

        editorModel.isPlaying.observe(viewLifecycleOwner) { isPlaying ->
            binding?.playPauseButton?.setImageResource(
                if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            )
        }

        // Skips the update when the binding is gone. Before layout the width is 0, which gives
        // whatever x getPositionXByPercent returns for a zero width.
        editorModel.currentPositionPercent.observe(viewLifecycleOwner) { currentPositionPercent ->
            val playbackContainerWidth = binding?.playbackTimelineContainer?.width ?: return@observe

            binding?.playerPosition?.x = MediaPlayerWrapper.getPositionXByPercent(
                currentPositionPercent,
                playbackContainerWidth
            )
        }

        // Builds the overlay with bounds taken from drawViewContainer, shifted by the container's
        // negative x. A null rectSize keeps the initial points. The item is appended, so the
        // insert is notified at the last index, and then it becomes the single selected item.
        editorModel.onShapeAdded = { id, shape, rectSize, previewBitmap, startFrame, endFrame ->
            val drawView = DrawView(requireContext()).also {
                val container = binding?.drawViewContainer!!
                it.initPoints(RectangleUtil.viewToRect(container, -container.x.toInt()))

                if (rectSize != null) {
                    it.setRect(rectSize)
                }
            }

            val blurObjectItem = BlurObjectItem(
                id,
                shape,
                drawView,
                previewBitmap,
                startFrame,
                endFrame,
            ).also {
                blurObjectList.add(it)
            }

            binding?.drawViewContainer?.addView(drawView)
            BlurObjectItemFragment.activeAdapter?.notifyItemInserted(blurObjectList.size - 1)

            selectBlurItem(item = blurObjectItem)
        }

        // The index is found before removal, so the adapter is told the position the item held.
        editorModel.onShapeRemoved = { itemId ->
            val blurObjectIndex = blurObjectList.indexOfFirst { it.id == itemId }
            blurObjectList.getOrNull(blurObjectIndex).also {
                binding?.drawViewContainer?.removeView(it?.drawView)

                if (it != null) blurObjectList.remove(it)
            }
            BlurObjectItemFragment.activeAdapter?.notifyItemRemoved(blurObjectIndex)
        }

        editorModel.onSetPreview = { itemId, previewBitmap ->
            itemChangedById(itemId) { selectedItem -> selectedItem.previewBitmap = previewBitmap }
        }

        editorModel.onStartFrameChanged = { itemId, startFrame ->
            itemChangedById(itemId) { selectedItem -> selectedItem.startFrame = startFrame }
        }

        editorModel.onEndFrameChanged = { itemId, endFrame ->
            itemChangedById(itemId) { selectedItem -> selectedItem.endFrame = endFrame }
        }

        // A null rect only hides the overlay; the item stays in the list and the adapter.
        editorModel.onShapeChanged = { id, rect ->
            val selectedShape = blurObjectList.firstOrNull { it.id == id }
            if (rect != null) {
                selectedShape?.drawView?.visibility = View.VISIBLE
                selectedShape?.drawView?.setRect(rect)
            } else {
                selectedShape?.drawView?.visibility = View.GONE
            }
        }

        // first throws NoSuchElementException when no item has this id.
        editorModel.getRectById = { id ->
            blurObjectList.first { it.id == id }.drawView.getSelectedRect()
        }

        // A null id clears isRecording on the first flagged item only; a non-null id sets the flag
        // on the matching item. Each change is notified at that item's index.
        editorModel.recordingId.observe(viewLifecycleOwner) { id ->
            if (id == null) {
                blurObjectList.firstOrNull { it.isRecording }.also { selectedItem ->
                    itemChanged(selectedItem) { it.isRecording = false }
                }
            } else {
                itemChangedById(id) { it.isRecording = true }
            }
        }

        // Same pattern as recordingId, applied to the isAutomaticTracking flag.
        editorModel.autoTrackingId.observe(viewLifecycleOwner) { id ->
            if (id == null) {
                blurObjectList.firstOrNull { it.isAutomaticTracking }.also { selectedItem ->
                    itemChanged(selectedItem) { it.isAutomaticTracking = false }
                }
            } else {
                itemChangedById(id) { it.isAutomaticTracking = true }
            }
        }

        // Navigates only while this fragment is the current destination; an action started from
        // another destination would make navigate throw.
        editorModel.onExportSuccess = { outputFile ->
            val currentPage = findNavController().currentDestination!!

            if (currentPage.id == R.id.BlurVideoEditorFragment) {
                analytics.logEvent("export_video_finished", Bundle())

                findNavController().navigate(
                    R.id.action_BlurVideoEditor_to_PreviewVideo,
                    bundleOf("previewFile" to outputFile)
                )
            }
        }

        // context is null once the fragment is detached, so late messages are dropped.
        editorModel.showToast = { message ->
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }

        editorModel.showErrorResWithToast = { errorMessageRes ->
            if (context != null) {
                LogUtil.logErrorWithToast(requireContext(), errorMessageRes)
            }
        }

        editorModel.showErrorMessageWithToast = { errorMessage ->
            if (context != null && errorMessage != null) {
                LogUtil.logErrorWithToast(requireContext(), errorMessage)
            }
        }
    }

    /**
     * The callback reads blurObjectItemFragment, which is assigned only when initFragmentContainer
     * returns. The list is passed by reference, so later edits to blurObjectList are what the
     * adapter shows.
     */
    private fun initBlurObjectFragment() {
        blurObjectItemFragment = BlurObjectItemFragment.initFragmentContainer(
            childFragmentManager,
            R.id.blurShapesTimeline
        ) {
            blurObjectItemFragment.populateSelectableBlurObjectList(
                blurObjectList,
                listener = object : OnBlurObjectItemClickListener {
                    override fun onItemClick(item: BlurObjectItem) {
                        selectBlurItem(item)
                    }

                    override fun onItemRemove(item: BlurObjectItem) {
                        editorModel.onRemoveShapePressed(item.id)
                    }

                    override fun onRecordingStarted(item: BlurObjectItem) {
                        editorModel.manualRecordItem(item.id)
                    }

                    override fun onRecordingEnded(item: BlurObjectItem) {
                        editorModel.onCancelProcess()
                    }

                    override fun onTrackingStarted(item: BlurObjectItem) {
                        editorModel.automaticTrackItem(item.id)
                    }

                    override fun onTrackingEnded(item: BlurObjectItem) {
                        editorModel.onCancelProcess()
                    }

                    // refreshView = false because the item already holds the new start frame set
                    // from the timeline.
                    override fun onStartChanged(item: BlurObjectItem) {
                        editorModel.onChangeStartFrame(item.id, item.startFrame, refreshView = false)
                    }

                    override fun onEndChanged(item: BlurObjectItem) {
                        editorModel.onChangeEndFrame(item.id, item.endFrame, refreshView = false)
                    }

                    override fun updateSeek(frame: Int) {
                        editorModel.onUpdateSeek(frame)
                    }

                    override fun onPlaybackRateChange(rate: Float) {
                        editorModel.onPlaybackRateChanged(rate)
                    }

                }
            )
        }
    }

    /**
     * Trimming is cleared on every item, but selection is cleared only on the first selected item,
     * which relies on at most one being selected.
     */
    private fun deselectBlurItem() {
        blurObjectList.forEach { it.isTrimming = false }

        blurObjectList.firstOrNull { it.isSelected }.also { selectedItem ->
            itemChanged(selectedItem) {
                it.isSelected = false
                it.drawView.setSelectedToMove(false)
            }
        }
    }

    /**
     * Deselects first, so after this call exactly this item is selected and movable.
     */
    internal fun selectBlurItem(item: BlurObjectItem) {
        deselectBlurItem()

        itemChanged(item) {
            it.isSelected = true
            it.drawView.setSelectedToMove(true)
        }
    }

    /**
     * Does nothing when no item has the id.
     */
    private fun itemChangedById(selectedItemId: Int, beforeNotify: (selectedItem: BlurObjectItem) -> Unit) {
        itemChanged(
            selectedItem = blurObjectList.firstOrNull { it.id == selectedItemId },
            beforeNotify
        )
    }

    /**
     * Ignores null. The index comes from indexOf, which uses equals, and is taken before
     * beforeNotify mutates the item; the adapter then rebinds that position.
     */
    private fun itemChanged(selectedItem: BlurObjectItem?, beforeNotify: (selectedItem: BlurObjectItem) -> Unit) {
        if (selectedItem == null) return

        val selectedItemIndex = blurObjectList.indexOf(selectedItem)

        beforeNotify(selectedItem)

        BlurObjectItemFragment.activeAdapter?.notifyItemChanged(selectedItemIndex)
    }

    /**
     * When the player is prepared, it is handed to the model. The view metadata is posted so the
     * video view has been laid out and reports a real width; the non-null assertion throws if the
     * binding was cleared meanwhile.
     */
    private fun onVideoFileLoaded(inputFile: File) {
        binding?.playbackVideoView?.setVideoURI(FileUtil.fileToUri(inputFile))
        binding?.playbackVideoView?.setOnPreparedListener { mediaPlayer ->
            editorModel.setMediaPlayer(mediaPlayer)
            binding?.playbackVideoView?.post {
                editorModel.setViewMeta(inputFile, mediaPlayer.videoWidth, binding?.playbackVideoView?.width!!)
            }
        }
    }

    /**
     * The media is hidden only for LOADING_VIDEO. Any non-null loading type hides the expand and
     * export buttons. Export appears only when idle and the list has items, so an idle editor with
     * no shapes shows no export button.
     */
    private fun setLoadVideoView(loadingType: LoadingProcessType?) {
        binding?.mediaContainer?.visibility = if (loadingType == LoadingProcessType.LOADING_VIDEO) View.GONE else View.VISIBLE
        binding?.blurExpandButton?.visibility = if (loadingType == null) View.VISIBLE else View.GONE
        binding?.exportVideoButton?.visibility = if (loadingType == null && blurObjectList.isNotEmpty()) View.VISIBLE else View.GONE

        binding?.loadVideoProcessContainer?.visibility = if (loadingType != null) View.VISIBLE else View.GONE
        binding?.loadVideoProcessingText?.text = if (loadingType != null) requireContext().getString(loadingType.loadingMessageId) else ""

        // While loading, an unextended button is toggled, which hides the tracking buttons and
        // extends the expand button.
        if (loadingType != null && binding?.blurExpandButton?.isExtended == false) {
            toggleBlurButtonsExtendedView()
        }
    }

    /**
     * isExtended == true means the three action buttons are hidden; each call swaps the two states
     * and always deselects items first.
     */
    private fun toggleBlurButtonsExtendedView() {
        deselectBlurItem()

        if (binding?.blurExpandButton?.isExtended == true) {
            binding?.trackFacesButton?.show()
            binding?.automaticTrackObjectButton?.show()
            binding?.recordTrackManuallyButton?.show()
            binding?.blurExpandButton?.shrink()
        } else {
            binding?.trackFacesButton?.hide()
            binding?.automaticTrackObjectButton?.hide()
            binding?.recordTrackManuallyButton?.hide()
            binding?.blurExpandButton?.extend()
        }
    }

    private fun showGuide(textResId: Int, iconDrawableResId: Int, attachToView: View) {
        val builder = Balloon.Builder(requireContext())
            .setArrowSize(20)
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(100)
            .setPadding(10)
            .setArrowPosition(0.5f)
            .setCornerRadius(8f)
            .setAlpha(0.95f)
            .setText(requireContext().getString(textResId))
            .setTextColorResource(R.color.black)
            .setTextSize(14f)
            .setIconDrawable(ContextCompat.getDrawable(requireContext(), iconDrawableResId))
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setBalloonAnimation(BalloonAnimation.FADE)
        // Tied to the view lifecycle so the balloon is dismissed with the view.
        builder.setLifecycleOwner(viewLifecycleOwner)
        val balloon = builder.build()

        // Aligned to the top of the target view, with a vertical offset equal to that view's
        // height.
        balloon.showAlignTop(attachToView, 0, attachToView.height)
    }

}
