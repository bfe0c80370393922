package obdeno.blurvideo.recyclerview

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import obdeno.basefragment.mediaitem.BaseItemFragment

/**
 * A simple Fragment that extends BaseItemFragment
 * and implements the required functions to handle the
 * user interactions.
 */
class BlurObjectItemFragment(onActivityCreated: () -> Unit = {}) :
    BaseItemFragment(onActivityCreated) {

    // activeAdapter is replaced on every call to populateSelectableBlurObjectList, so it always
    // refers to the most recently populated list.
    companion object {
        var activeAdapter: BlurObjectListAdapter? = null

        /**
         * Checks if the fragment exist, if not creates a new instance of it
         * and returns it
         *
         * @param fm
         *  The fragment manager to perform the action on
         * @param containerId
         *  The container id where the fragment should be attached
         * @param onFragmentReady
         *  Indicates a listener function which will be called after the fragment
         *  was created (OnActivityCreated)
         * @return [BlurObjectItemFragment]
         */
        fun initFragmentContainer(
            fm: FragmentManager,
            containerId: Int,
            onFragmentReady: () -> Unit
        ): BlurObjectItemFragment {
            // Reusing a fragment already in the container avoids stacking a second instance on top
            // of it; the cast fails if another fragment type occupies that id.
            var fragmentContainer =
                fm.findFragmentById(containerId) as BlurObjectItemFragment?
            if (fragmentContainer == null) {
                // When an existing fragment is reused, onFragmentReady is not passed to it, so
                // only a newly created fragment calls it.
                fragmentContainer =
                    BlurObjectItemFragment(onFragmentReady).apply { fm.beginTransaction().add(containerId, this).commit() }
            }
            return fragmentContainer
        }
    }

    /**
     * Sets the blur objects data and define what should happen if user clicks an item
     * in the RecyclerView
     */
    fun populateSelectableBlurObjectList(
        blurItems: List<BlurObjectItem>,
        listener: OnBlurObjectItemClickListener
    ) {
        // The adapter keeps a reference to blurItems, so later edits to those items show only
        // after the adapter is notified.
        activeAdapter = BlurObjectListAdapter(blurItems, listener)
        // If the view binding is null, nothing is attached and only activeAdapter is updated.
        binding?.mediaContainer?.let {
            it.layoutManager = GridLayoutManager(requireContext(), 1)
            it.adapter = activeAdapter
        }
        binding?.mediaContainer?.itemAnimator = DefaultItemAnimator()
    }
}
