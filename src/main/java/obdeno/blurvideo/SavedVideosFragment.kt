/*
 * Lists saved blur results: FragmentContainerUtil sets up the child MediaItemFragment with a
 * callback that loads files in AppFileManager.filesDir matching "-blur", sorted by modification
 * time. These are turned into selectable items and passed to populateSelectableGrid3, or a
 * placeholder text is shown when there are none. Tapping an item opens the preview screen with its
 * file under "previewFile", the key PreviewVideoFragment reads.
 */
package obdeno.blurvideo

import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import obdeno.basefragment.FragmentContainerUtil
import obdeno.basefragment.mediaitem.MediaItemFragment
import obdeno.basefragment.mediaitem.OnItemClickListener
import obdeno.basefragment.mediaitem.SelectableFileUtil
import obdeno.basefragment.mediaitem.model.SelectableFile
import obdeno.blurvideo.databinding.FragmentSavedVideosBinding
import obdeno.commonvideoeditor.file.AppFileManager
import obdeno.commonvideoeditor.file.CoroutineOperations
import obdeno.commonvideoeditor.file.SortedBy

class SavedVideosFragment : Fragment(R.layout.fragment_saved_videos) {

	private var binding: FragmentSavedVideosBinding? = null
	/**
	 * Assigned from the value initFragmentContainer returns.
	 */
	private lateinit var mediaItemFragment: MediaItemFragment

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding = FragmentSavedVideosBinding.bind(view)

		mediaItemFragment = FragmentContainerUtil.initFragmentContainer(childFragmentManager, R.id.fragmentContainer) {
			loadSavedVideos()
		}

	}
	
	private fun loadSavedVideos() {
		val privateDirFiles = CoroutineOperations.listFiles(
			AppFileManager.filesDir,
			searchViaCommonChar = "-blur",
			sortedBy = SortedBy.MODIFIED
		)

		val selectableItems = SelectableFileUtil.videoListToSelectableList(requireContext(), privateDirFiles)
			
		// With no items, only the placeholder is shown and the grid is not filled.
		if (selectableItems.isEmpty()) {
			binding?.noSavedVideosTextView?.visibility = View.VISIBLE
		} else {
			binding?.noSavedVideosTextView?.visibility = View.GONE

			mediaItemFragment.populateSelectableGrid3(selectableItems, object : OnItemClickListener {
				override fun onItemClick(item: SelectableFile, position: Int, view: CardView) {
					// Navigates only while this screen is current, so a second tap during the
					// transition does not fire the action again.
					if (findNavController().currentDestination!!.id == R.id.SavedVideosFragment) {
						val bundle = bundleOf("previewFile" to item.file)
						findNavController().navigate(R.id.action_SavedVideos_to_PreviewVideo, bundle)
					}
				}
			})

			// Receives this fragment's arguments along with the items just placed in the grid.
			SelectableFileUtil.animateCompletedItems(arguments, selectableItems)
		}
	}

	override fun onDestroyView() {
		// Cleared so no views are kept after the view is destroyed.
		binding = null
		super.onDestroyView()
	}
}
