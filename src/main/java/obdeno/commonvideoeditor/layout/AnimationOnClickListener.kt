package obdeno.commonvideoeditor.layout

import android.view.View

/**
 * A click first pulses the clicked view, then runs onClick.
 */
class AnimationOnClickListener(private val onClick: () -> Unit = {}) : View.OnClickListener {

    override fun onClick(view: View?) {
        animatedCallback(view, onClick)
    }

    /**
     * Shrinks the view a little and brings it back, then runs onAnimationEnd.
     */
    fun animatedCallback(view: View?, onAnimationEnd: () -> Unit = {}) {
        // Without a view there is nothing to animate, so the callback runs at once.
        if (view == null) return onAnimationEnd()
        view.animate().scaleX(0.85f).scaleY(0.85f).setDuration(100).withEndAction {
            // The return to full size starts only after the shrink ends, and onAnimationEnd runs
            // only after both.
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).withEndAction(onAnimationEnd)
        }
    }
}
