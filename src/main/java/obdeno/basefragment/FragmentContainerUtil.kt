package obdeno.basefragment

import androidx.fragment.app.FragmentManager
import obdeno.basefragment.mediaitem.MediaItemFragment

class FragmentContainerUtil {
    companion object {
        /**
         * Returns the MediaItemFragment in the container, adding a new one when there is none;
         * onFragmentReady runs once a new fragment's view exists.
         */
        fun initFragmentContainer(fm: FragmentManager, containerId: Int, onFragmentReady: () -> Unit): MediaItemFragment {
            // An existing fragment is returned without calling onFragmentReady. commit() is
            // asynchronous, so a new fragment has no view yet when this returns.
            return fm.findFragmentById(containerId) as MediaItemFragment?
                ?: MediaItemFragment(onFragmentReady).apply { fm.beginTransaction().add(containerId, this).commit() }
        }
    }
}
