/*
 * Loads a chosen video into a temporary file, then keeps a list of per-shape rectangle markers
 * keyed by frame number, in view coordinates. Markers are filled by manual recording during
 * playback, by automatic object tracking, or by face detection over extracted frames, and are then
 * used to export a blurred copy of the video. The screen sets the lateinit callbacks and reads the
 * LiveData fields. loadingProcessType names the running job, and onCancelProcess branches on it to
 * stop or finish that job, so each job sets it first. videoDetails comes from setViewMeta, which
 * must run before tracking, face finding or export.
 */
package obdeno.blurvideo.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.io.File
import obdeno.baseface.FaceImageProcessor
import obdeno.baseffmpeg.executor.CommandExecutor
import obdeno.baseffmpeg.frame.VideoToFramesBatch
import obdeno.basesettings.SharedPrefUtil
import obdeno.blurvideo.R
import obdeno.blurvideo.boofcv.CustomObjectTracker
import obdeno.blurvideo.model.BlurObjectType
import obdeno.blurvideo.model.GuideType
import obdeno.blurvideo.model.LoadingProcessType
import obdeno.blurvideo.model.VideoDetails
import obdeno.blurvideo.model.ViewRectMarkers
import obdeno.blurvideo.util.FFmpegFrameUtil
import obdeno.blurvideo.util.MarkerUtil
import obdeno.blurvideo.util.MediaPlayerWrapper
import obdeno.commonvideoeditor.file.AppFileManager
import obdeno.commonvideoeditor.file.SelectFileManager
import obdeno.commonvideoeditor.image.BitmapUtil
import obdeno.commonvideoeditor.image.RectangleUtil
import obdeno.commonvideoeditor.layout.HandlerUtil

class EditorViewModel(application: Application) : AndroidViewModel(application) {
    internal val context: Context by lazy {
        application.applicationContext
    }

    /**
     * Each lateinit callback must be assigned before a method that calls it runs; reading an
     * unassigned one throws UninitializedPropertyAccessException.
     */
    lateinit var showToast: (Int) -> Unit
    lateinit var showErrorResWithToast: (Int) -> Unit
    lateinit var showErrorMessageWithToast: (String?) -> Unit
    lateinit var onUpdateLoadingText: (String) -> Unit
    lateinit var onPopBackStack: () -> Unit
    lateinit var onVideoFileLoaded: (File) -> Unit
    lateinit var onShowGuideView: (GuideType) -> Unit

    private val selectFileManager = SelectFileManager()
    private val frameManager = FFmpegFrameUtil()
    private var mediaPlayerWrapper: MediaPlayerWrapper? = null
    private var framesBatch: VideoToFramesBatch? = null
    private lateinit var videoDetails: VideoDetails
    /**
     * A null value means no job is running; each job's end path puts it back to null.
     */
    var loadingProcessType = MutableLiveData<LoadingProcessType>()
    var isPlaying = MutableLiveData<Boolean>()
    var currentPositionPercent = MutableLiveData<Float>()
    /**
     * A non-null value switches the playback callback in setMediaPlayer from showing markers to
     * writing them for this id.
     */
    var recordingId = MutableLiveData<Int>()
    val autoTrackingId = MutableLiveData<Int>()

    lateinit var onShapeAdded: (Int, BlurObjectType, Rect?, Bitmap?, Int?, Int?) -> Unit
    lateinit var onShapeRemoved: (Int) -> Unit
    lateinit var onSetPreview: (Int, Bitmap?) -> Unit
    lateinit var onStartFrameChanged: (Int, Int?) -> Unit
    lateinit var onEndFrameChanged: (Int, Int?) -> Unit
    lateinit var onShapeChanged: (Int, Rect?) -> Unit
    lateinit var getRectById: (Int) -> Rect
    lateinit var onExportSuccess: (File) -> Unit

    /**
     * Lookups by id use first, which throws NoSuchElementException when the id is missing. Callers
     * must make sure the shape still exists.
     */
    internal val recordedMarkers = mutableListOf<ViewRectMarkers>()
    internal val faceDetector = FaceImageProcessor()

    /**
     * Clears the loading state and the recording id, and drops every marker.
     */
    fun initValues() {
        loadingProcessType.value = null
        recordingId.value = null
        recordedMarkers.clear()
    }

    fun initPlayerValues() {
        isPlaying.value = false
        currentPositionPercent.value = 0f
    }

    /**
     * The three lambdas report copy progress in MB, hand over the copied file, or show the error
     * and leave the screen. The last two also clear the loading state.
     */
    fun loadVideoToProcess(selectedVideoUri: Uri) {
        loadingProcessType.value = LoadingProcessType.LOADING_VIDEO
        selectFileManager.copyFile(
            context,
            selectedVideoUri,
            AppFileManager.tmpVideosDir,
            { onUpdateLoadingText(context.getString(R.string.loading_video_x_mb, it)) },
            {
                loadingProcessType.value = null
                onVideoFileLoaded(it)
            }
        ) {
            loadingProcessType.value = null
            showErrorResWithToast(it)
            onPopBackStack()
        }
    }

    /**
     * Frames are decoded one at a time from the current position. The start frame seeds the
     * tracker with the shape's view rect, scaled to frame pixels and clipped to the bitmap. Each
     * later frame asks the tracker for the new bounds.
     */
    fun automaticTrackItem(itemId: Int) {
        if (!::videoDetails.isInitialized) {
            showErrorResWithToast(R.string.video_not_loaded)
            return
        }
        autoTrackingId.value = itemId
        loadingProcessType.value = LoadingProcessType.AUTOMATIC_TRACKING
        // Stays non-null only after initPlayerValues or a playback update has set it.
        val startFramePercent = currentPositionPercent.value!!
        val startFrame = MediaPlayerWrapper.getFrameByPercent(startFramePercent)
        val currentMarkers = recordedMarkers.first { it.id == itemId }
        val tracker = CustomObjectTracker()
        framesBatch = VideoToFramesBatch(
            videoDetails.videoFile,
            MediaPlayerWrapper.totalFrames25fps,
            { frame, number ->
                val bitmap = BitmapFactory.decodeFile(frame.path)
                // Frames 32 px or smaller on either side get no tracking work, but the steps after
                // this branch still run.
                if (bitmap.width <= 32 || bitmap.height <= 32) {
                    //frame too small to track on
                } else if (number == startFrame) {
                    val boundingBox = getRectById(itemId)
                    val boundingBoxScaled =
                        videoDetails.scaleViewToFrameRect(RectF(boundingBox))
                    val bitmapBox = BitmapUtil.getBitmapBox(bitmap)
                    val rectWithinLimits = RectangleUtil.rectWithinLimitsOfRect(boundingBoxScaled, bitmapBox)
                    tracker.startTracking(bitmap, rectWithinLimits)
                    // The stored rect stays in view coordinates, while the tracker works on the
                    // scaled frame rect.
                    currentMarkers.rectByFrame[number] = boundingBox
                    onChangeStartFrame(itemId, number)
                    val croppedBitmap = BitmapUtil.cropBitmap(bitmap, rectWithinLimits)
                    onSetPreview(itemId, croppedBitmap)
                } else {
                    val lastBounds = tracker.analyzeNextFrame(bitmap)
                    // When the tracker loses the object, this frame gets no marker, and tracking
                    // goes on with the next frame.
                    if (lastBounds != null) {
                        currentMarkers.rectByFrame[number] =
                            videoDetails.scaleFrameToViewRect(lastBounds)
                    }
                }
                // The shape may be removed while tracking runs. In that case the batch is stopped
                // through onCancelProcess, which destroys framesBatch because the loading type is
                // still AUTOMATIC_TRACKING.
                if (recordedMarkers.find { it.id == itemId } == null) {//deleted already
                    onCancelProcess()
                    return@VideoToFramesBatch
                }
                // The end frame follows the latest handled frame, so the marker's range grows as
                // tracking moves on.
                onChangeEndFrame(itemId, number)
                frame.delete()
                onPlaybackPositionChanged(MediaPlayerWrapper.getPositionPercentByFrame(number))
                //short pause before requesting the next frame
                HandlerUtil.postDelayed(40) {
                        framesBatch?.loadNextFrame()
                }
            },
            { onCancelProcess() },
            {
                onCancelProcess()
                showErrorMessageWithToast(context.getString(R.string.automatic_tracking_failed, it))
            },
            {
                onCancelProcess()
                showErrorResWithToast(R.string.automatic_tracking_cancelled)
            },
            videoDetails.scaleW,
            "jpeg"
        )
        framesBatch!!.startProcess(startFrame)
    }

    /**
     * Playback reports each frame number with its percent. In recording mode, the shape's current
     * view rect is stored at that frame, and the first stored frame also becomes the start frame.
     * In any other mode, every marker that has rects gets its rect for that frame, or null when
     * the frame is outside its range or has no entry. For example, with start 10 and end 40, frame
     * 50 gives null.
     */
    fun setMediaPlayer(mp: MediaPlayer) {
        mediaPlayerWrapper = MediaPlayerWrapper(
            mp,
            { frameNumber, percent ->
                currentPositionPercent.value = percent
                if (recordingId.value != null) {
                    val currentMarkers =
                        recordedMarkers.first { it.id == recordingId.value }
                    if (currentMarkers.rectByFrame.isEmpty()) {
                        onChangeStartFrame(currentMarkers.id, frameNumber)
                    }
                    currentMarkers.rectByFrame[frameNumber] = getRectById(recordingId.value!!)
                    onChangeEndFrame(currentMarkers.id, frameNumber)
                } else {
                    recordedMarkers.forEach { currentMarkers ->
                        val rectAtFrame =
                            if ((currentMarkers.startFrame ?: 0) <= frameNumber
                                && (currentMarkers.endFrame ?: 0) >= frameNumber
                            ) {
                                currentMarkers.rectByFrame[frameNumber]
                            } else {
                                null
                            }

                        if (currentMarkers.rectByFrame.isNotEmpty()) {
                            onShapeChanged(currentMarkers.id, rectAtFrame)
                        }
                    }
                }
            },
            {
                // Ending or stopping playback also cancels the running job, which is how manual
                // recording finishes.
                onCancelProcess()
                isPlaying.value = false
            },
            { isPlaying.value = it; if (isPlaying.value == false) onCancelProcess() }
        )
        // A new player never starts in recording mode.
        recordingId.value = null
    }

    fun setViewMeta(videoFile: File, videoWidth: Int, containerWidth: Int) {
        videoDetails = VideoDetails(videoFile, videoWidth, containerWidth)
    }

    fun onPlayPausePressed() {
        mediaPlayerWrapper?.onPlayPausePressed()
    }

    fun onPlaybackPositionChanged(playbackPercent: Float) {
        mediaPlayerWrapper?.onPlaybackPositionChanged(playbackPercent)
    }

    /**
     * The frame lambda only records the frame number and feeds the bitmap to the detector. The
     * detector callback groups the faces into markers and requests the next frame, so the detector
     * paces the loop. currentFrame is shared between the two lambdas.
     */
    fun onFindFaces() {
        if (!::videoDetails.isInitialized) {
            showErrorResWithToast(R.string.video_not_loaded)
            return
        }
        loadingProcessType.value = LoadingProcessType.FINDING_FACES
        var currentFrame = 0
        framesBatch = VideoToFramesBatch(
            videoDetails.videoFile,
            MediaPlayerWrapper.totalFrames25fps,
            { frame, number ->
                currentFrame = number
                val bitmap = BitmapFactory.decodeFile(frame.path)
                if (bitmap.width <= 32 || bitmap.height <= 32) {
                    //frame too small to analyze
                } else {
                    faceDetector.analyzeBitmap(bitmap, null)
                }
                frame.delete()
            },
            { onCancelProcess() },
            {
                onCancelProcess()
                showErrorMessageWithToast(context.getString(R.string.automatic_tracking_failed, it))
            },
            {
                onCancelProcess()
                showErrorResWithToast(R.string.automatic_tracking_cancelled)
            },
            videoDetails.scaleW,
            "jpeg"
        )
        faceDetector.initSimpleDetectProcessor { faces, bitmap ->
            faces.forEach { face ->
                val faceRect = RectF(face.boundingBox)
                val scaledFrameRect = videoDetails.scaleFrameToViewRect(faceRect)
                // Face marker ids are the detector's tracking id plus 25. The !! throws when a
                // face has no tracking id.
                var faceMarkers =
                    recordedMarkers.firstOrNull { it.id == face.trackingId!! + 25 }
                // Matches the first face marker whose latest rect, scaled 2.5 times about its
                // center, contains the new face's center. For example, a 100x100 rect centered at
                // (200,200) grows to span 75 to 325, so a face centered at (300,210) matches.
                val nearbyFaceMarkers = recordedMarkers
                    .filter { it.type == BlurObjectType.FACE }
                    .firstOrNull {
                        RectangleUtil.scaleRectCentered(
                            it.rectByFrame.toSortedMap().entries.lastOrNull()?.value,
                            2.5f
                        )
                            ?.contains(
                                scaledFrameRect.centerX(),
                                scaledFrameRect.centerY()
                            ) ?: false
                    }
                if (nearbyFaceMarkers != null) {
                    val lastKey =
                        nearbyFaceMarkers.rectByFrame.toSortedMap().entries.last().key
                    // A nearby marker wins only when its last frame is at most 33 frames back.
                    // With a last key of 100, frame 130 joins it; at frame 140 the id match from
                    // above is kept.
                    if (lastKey + 33 >= currentFrame) {
                        faceMarkers = nearbyFaceMarkers
                    }
                }

                // A new marker spans one frame. It is added to the list even when cropping fails,
                // but the view hears of it only when a crop exists.
                if (faceMarkers == null) {
                    val newFaceMarkers = ViewRectMarkers(
                        face.trackingId!! + 25,
                        BlurObjectType.FACE,
                        mutableMapOf(currentFrame to scaledFrameRect),
                        currentFrame,
                        currentFrame
                    )
                    recordedMarkers.add(newFaceMarkers)
                    val croppedBitmap =
                        BitmapUtil.cropBitmap(bitmap!!, face.boundingBox)
                    if (croppedBitmap != null) {
                        onShapeAdded(
                            face.trackingId!! + 25,
                            BlurObjectType.FACE,
                            scaledFrameRect,
                            croppedBitmap,
                            currentFrame,
                            currentFrame
                        )
                    }
                } else {
                    faceMarkers.rectByFrame[currentFrame] = scaledFrameRect
                    onChangeEndFrame(faceMarkers.id, currentFrame)
                }
            }
            // Seeks the player to the analysed frame, frees its bitmap, and then asks for the
            // following frame.
            onPlaybackPositionChanged(MediaPlayerWrapper.getPositionPercentByFrame(currentFrame))
            bitmap?.recycle()
            framesBatch?.loadNextFrame()
        }
        framesBatch?.startProcess(
            MediaPlayerWrapper.getFrameByPercent(
                currentPositionPercent.value!!
            )
        )
    }
    /**
     * New ids are 50 below the smallest existing id, and -50 when there are none. Face ids are
     * tracking ids plus 25, never below 25, so these negative ids stay clear of them.
     */
    private fun newMarkerId() = minOf(recordedMarkers.minOfOrNull { it.id } ?: 0, 0) - 50

    /**
     * Adds an empty TRACK shape. The guide is shown once, and a stored preference flag prevents it
     * from showing again.
     */
    fun onAutomaticTrackPressed() {
        val id = newMarkerId()

        recordedMarkers.add(
            ViewRectMarkers(id, BlurObjectType.TRACK)
        )
        onShapeAdded(id, BlurObjectType.TRACK, null, null, null, null)
        if (!SharedPrefUtil.getBooleanByKey(context,
                R.string.was_track_object_guide_shown_key, false)) {
            onShowGuideView(GuideType.OBJECT_TRACK_RECT_SELECT)
            SharedPrefUtil.putIntoSharedPref(context,
                R.string.was_track_object_guide_shown_key, true)
        }
    }

    /**
     * Adds an empty RECORD shape and shows its guide once, in the same way.
     */
    fun onManualRecordPressed() {
        val id = newMarkerId()

        recordedMarkers.add(
            ViewRectMarkers(id, BlurObjectType.RECORD)
        )
        onShapeAdded(id, BlurObjectType.RECORD, null, null, null, null)
        if (!SharedPrefUtil.getBooleanByKey(
                context,
                R.string.was_manual_record_guide_shown_key,
                false
            )
        ) {
            onShowGuideView(GuideType.MANUAL_RECORD_RECT_MOTION)
            SharedPrefUtil.putIntoSharedPref(
                context,
                R.string.was_manual_record_guide_shown_key,
                true
            )
        }

    }

    /**
     * This is both the cancel path and the normal end path for tracking, face finding and
     * recording, since their finish lambdas call it. Face finding and manual recording fill gaps
     * between markers before leaving. Automatic tracking does not.
     */
    fun onCancelProcess() {
        when (loadingProcessType.value) {
            LoadingProcessType.LOADING_VIDEO -> {
                selectFileManager.onDestroy()
                showToast(R.string.cancelling)
            }
            LoadingProcessType.FINDING_FACES -> {
                interpolateMarkers()
                framesBatch?.onDestroy()
            }
            LoadingProcessType.AUTOMATIC_TRACKING -> {
                framesBatch?.onDestroy()
                autoTrackingId.value = null
            }
            LoadingProcessType.MANUAL_RECORDING -> {
                // Stops any countdown tick still pending, so recording does not start after a
                // cancel.
                isCountdownCancelled= true
                interpolateMarkers()
                recordingId.value = null
            }
            LoadingProcessType.EXPORTING -> {
                CommandExecutor.safeCancelFFmpeg()
                showToast(R.string.cancelling)
            }
            else -> {}
        }
        loadingProcessType.value = null
    }

    /**
     * A tracking run still going notices the removal through its own id check and stops.
     */
    fun onRemoveShapePressed(id: Int) {
        recordedMarkers.removeAll { it.id == id }
        onShapeRemoved(id)
    }

    /**
     * Passing refreshView = false updates the marker without notifying the view.
     */
    fun onChangeStartFrame(id: Int, startFrame: Int?, refreshView: Boolean = true) {
        val currentMarkers = recordedMarkers.first { it.id == id }
        currentMarkers.startFrame = startFrame
        if (refreshView) {
            onStartFrameChanged(id, currentMarkers.startFrame)
        }
    }

    fun onChangeEndFrame(id: Int, endFrame: Int?, refreshView: Boolean = true) {
        val currentMarkers = recordedMarkers.first { it.id == id }
        currentMarkers.endFrame = endFrame
        if (refreshView) {
            onEndFrameChanged(id, currentMarkers.endFrame)
        }
    }

    fun onUpdateSeek(frame: Int) {
        onPlaybackPositionChanged(MediaPlayerWrapper.getPositionPercentByFrame(frame))
    }

    fun onPlaybackRateChanged(rate: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayerWrapper?.changePlaybackRate(rate)
        }
    }

    private var isCountdownCancelled = false
    /**
     * Shows 3 right away, then the ticks show 2 and 1 one second apart. At the third second the
     * move hint appears and recording starts.
     */
    fun manualRecordItem(id: Int) {
        isCountdownCancelled = false
        loadingProcessType.value = LoadingProcessType.MANUAL_RECORDING
        onUpdateLoadingText(context.getString(R.string.recording_in_seconds, 3))
        manualRecordCountdown(id, 2)
    }

    /**
     * Each tick waits one second, shows startInSeconds, and schedules the next tick with one less.
     * The tick that arrives at 0 starts recording instead.
     */
    private fun manualRecordCountdown(id: Int, startInSeconds: Int) {
        HandlerUtil.postDelayed(1000) {
            if (isCountdownCancelled) {
                return@postDelayed
            }
            if (startInSeconds > 0) {
                onUpdateLoadingText(context.getString(R.string.recording_in_seconds,startInSeconds))
                manualRecordCountdown(id, startInSeconds - 1)
            } else {
                onUpdateLoadingText(context.getString(R.string.move_the_rectangle))
                onStartManualRecord(id)
            }
        }
    }

    /**
     * Clearing the rects means the next playback update sees an empty map and sets the start frame
     * afresh, so a new recording replaces the old one.
     */
    private fun onStartManualRecord(id: Int) {
        recordingId.value = id
        val currentMarkers = recordedMarkers.first { it.id == recordingId.value }
        currentMarkers.rectByFrame.clear()
        onPlayPausePressed()
        mediaPlayerWrapper?.onPlaybackPositionChanged(currentPositionPercent.value!!)
    }

    /**
     * The list is refilled in place because recordedMarkers is a val held by reference.
     */
    private fun interpolateMarkers() {
        val interpolatedRectMarkers = MarkerUtil.interpolateMarkers(recordedMarkers)
        recordedMarkers.clear()
        recordedMarkers.addAll(interpolatedRectMarkers)
    }

    /**
     * Extracts every frame as PNG at the blur width. The view-space markers are turned into frame
     * markers and scaled by the blur factor, the marked regions are blurred at the given
     * intensity, and the video is rebuilt from the frames.
     */
    fun onExportVideo(intensity: Int) {
        loadingProcessType.value = LoadingProcessType.EXPORTING
        frameManager.loadAllFrames(
            videoDetails.videoFile,
            videoDetails.blurScaledWidth,
            "png",
            {
                loadingProcessType.value = null
                showErrorMessageWithToast(context.getString(R.string.export_failed, it))
            }
        ) { allFramesFiles ->
            val recordedFrameMarkers =
                MarkerUtil.viewRectMarkersToFrameRectMarkers(recordedMarkers)
            val frameMarkers = MarkerUtil.scaleFrameRectMarkers(recordedFrameMarkers, videoDetails.blurScaleFactor)
            frameManager.cutFramesByMarkers(allFramesFiles, frameMarkers, intensity)
            frameManager.buildVideoFromFrames(
                videoDetails.videoFile,
                {
                    // Each end path switches off the statistics callback and clears the loading
                    // state before reporting.
                    CommandExecutor.disableStatisticsCallback()
                    loadingProcessType.value = null
                    onExportSuccess(it)
                },
                {
                    CommandExecutor.disableStatisticsCallback()
                    loadingProcessType.value = null
                    showErrorMessageWithToast(context.getString(R.string.export_failed, it))
                },
                {
                    CommandExecutor.disableStatisticsCallback()
                    loadingProcessType.value = null
                    showErrorResWithToast(R.string.export_cancelled)
                }
            )
            CommandExecutor.enableFrameCallback {
                // Progress is frames done times 100 over the total, capped at 100. For example,
                // 125 of 250 frames gives 50 %.
                val percent = (it * 100 / MediaPlayerWrapper.totalFrames25fps).coerceAtMost(100)
                onUpdateLoadingText("$percent %")
            }
        }
    }
}
