/*
 * Builds the start screen, whose three buttons either pick a video through the GetContentActivity
 * result contract, open the saved-videos screen, or pass the app id to PlayStoreUtil for the like
 * action. A chosen URI goes to the blur editor in a bundle under "videoUri". The binding exists
 * only between onViewCreated and onDestroyView, so every view access uses safe calls.
 */
package obdeno.blurvideo

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import obdeno.basesettings.PlayStoreUtil
import obdeno.blurvideo.databinding.FragmentEntryBinding
import obdeno.commonvideoeditor.file.GetContentActivity
import obdeno.commonvideoeditor.layout.AnimationOnClickListener

class EntryFragment : Fragment(R.layout.fragment_entry) {

	private var binding: FragmentEntryBinding? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding = FragmentEntryBinding.bind(view)

		val getVideoActivity = registerForActivityResult(GetContentActivity(), ::onVideoSelected)
		binding?.selectVideoButton?.setOnClickListener(AnimationOnClickListener {
			getVideoActivity.launch("video/*")
		})

		binding?.savedVideoButton?.setOnClickListener(AnimationOnClickListener {
			findNavController().navigate(R.id.action_Entry_to_SavedVideos)
		})

		binding?.likeButton?.setOnClickListener(AnimationOnClickListener {
			PlayStoreUtil.onLikeButtonClicked(requireContext(), "obdeno.blurvideo")
		})
	}

	override fun onResume() {
		super.onResume()
		// Runs on each resume, so the like button animates every time the screen returns to the
		// foreground.
		AnimationOnClickListener().animatedCallback(binding?.likeButton)
	}

	private fun onVideoSelected(videoUri: Uri?) {
		// A null URI leaves the screen unchanged.
		if (videoUri != null) {
			// Navigates only while this fragment is still the current destination, so a late
			// result does not fire the action from another screen.
			if (findNavController().currentDestination!!.id == R.id.EntryFragment) {
				val bundle = bundleOf("videoUri" to videoUri)
				findNavController().navigate(R.id.action_Entry_to_BlurVideoEditor, bundle)
			}
		}
	}

	override fun onDestroyView() {
		// Cleared so the fragment holds no views once its view is destroyed.
		binding = null
		super.onDestroyView()
	}
}
