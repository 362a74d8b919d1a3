/*
 * Animator listener that hides the image view it was built with once the animation it is attached
 * to ends.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView

class TimelineViewHolderAnimateHeartClosure(private val view: ImageView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // GONE rather than INVISIBLE, so the hidden view also stops taking layout space.
        view.visibility = View.GONE
    }

}
