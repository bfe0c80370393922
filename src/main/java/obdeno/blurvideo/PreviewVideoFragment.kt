/*
 * Shows one finished video, received as a File under "previewFile", in an embedded PlaybackUtil
 * child fragment, and offers delete, save-to-gallery and share actions on that file. Each view
 * creation logs a preview analytics event and raises the success count in AppSharedPref.
 */
package obdeno.blurvideo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import obdeno.basesettings.AppSharedPref
import obdeno.basesettings.RateUtil
import obdeno.blurvideo.databinding.FragmentPreviewVideoBinding
import obdeno.commonvideoeditor.file.FileUtil
import obdeno.commonvideoeditor.file.ResourceUtil
import obdeno.commonvideoeditor.layout.AnimationOnClickListener
import obdeno.commonvideoeditor.layout.PlaybackUtil
import obdeno.commonvideoeditor.video.ShareService

class PreviewVideoFragment : Fragment(R.layout.fragment_preview_video) {

	private var binding: FragmentPreviewVideoBinding? = null
	private var playbackUtil: PlaybackUtil? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding = FragmentPreviewVideoBinding.bind(view)

		// The argument is required: if it is missing, the non-null cast throws.
		val previewFile = arguments?.get("previewFile") as File
		onVideoLoaded(previewFile)
	}

	private fun onVideoLoaded(previewFile: File) {
		// playbackUtil is not cleared in onDestroyView, so when the view is recreated the child
		// fragment is not added a second time.
		if (playbackUtil == null) {
			playbackUtil = PlaybackUtil(FileUtil.fileToUri(previewFile), { onVideoPrepared() }, {}, false)
			childFragmentManager.beginTransaction().apply {
				add(R.id.videoPlaybackContainer, playbackUtil!!)
				commit()
			}
		}

		// Attach onClickListeners
		binding?.deleteOutputVideoButton?.setOnClickListener(AnimationOnClickListener {
			// The file is deleted before popping back, so the previous screen no longer finds it.
			previewFile.delete()
			findNavController().popBackStack()

			FirebaseAnalytics.getInstance(requireContext()).logEvent("delete_video", Bundle())
		})

		binding?.saveOutputToGalleryButton?.setOnClickListener(AnimationOnClickListener {
			ResourceUtil.saveVideo(requireActivity(), previewFile) {
				// The callback can arrive after the fragment is detached, and the early return
				// keeps requireActivity from throwing.
				if (context == null) return@saveVideo
				
				RateUtil(requireActivity()).showReviewFlow {}
			}
		})

		binding?.shareOutputButton?.setOnClickListener(AnimationOnClickListener {
			val intent = ShareService(requireContext(), "obdeno.blurvideo.fileprovider")
				.getShareMediaIntent(previewFile)
			startActivity(Intent.createChooser(intent, requireContext().getString(R.string.share_video)))
		})

		// Runs on every view creation, including a return to this screen, so the success count
		// rises each time.
		FirebaseAnalytics.getInstance(requireContext()).logEvent("blur_video_completed_preview", Bundle())
		AppSharedPref.increaseSuccessCount(requireContext())
	}

	override fun onDestroyView() {
		binding = null
		super.onDestroyView()
	}

	private fun onVideoPrepared() {
	}
}
