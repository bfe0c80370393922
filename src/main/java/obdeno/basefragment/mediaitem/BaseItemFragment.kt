/*
 * Inflates the media list binding in onCreateView, runs the constructor's callback after each view
 * creation, and clears the binding in onDestroyView, so subclasses only see a view in between.
 */
package obdeno.basefragment.mediaitem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import obdeno.basefragment.databinding.MediaContainerBinding

/**
 * A fragment holding the media_container list; onActivityCreated runs once its view exists.
 */
open class BaseItemFragment(private val onActivityCreated: () -> Unit = {}) : Fragment() {

    // Null outside the view's life; the subclass reaches it with ?. and so does nothing then.
    protected var binding: MediaContainerBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MediaContainerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onActivityCreated.invoke()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
