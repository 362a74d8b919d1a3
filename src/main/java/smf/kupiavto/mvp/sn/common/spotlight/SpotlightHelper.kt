/*
 * Builds and runs a Spotlight walkthrough over an activity, turning each MySpotlightTarget into a
 * library Target that highlights its view. All targets share the single overlay view inflated
 * once. Each target's onStarted therefore rewrites the caption, the swipe hint, which arrow is
 * visible and the arrow margins before that step appears. The shape and the arrow placement come
 * from the view's measured size and the target's point, compared against the display size. Tapping
 * the overlay advances to the next target, and the close_spotlight view ends the sequence.
 */
package smf.kupiavto.mvp.sn.common.spotlight

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.OnTargetListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.effet.RippleEffect
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle
import com.takusemba.spotlight.shape.Shape
import smf.kupiavto.R

class SpotlightHelper {
    companion object {
        /**
         * Targets are shown in list order. Each target's point must hold at least two ints, x at
         * index 0 and y at index 1, or indexing it in onStarted throws.
         */
        fun start(
            views: List<MySpotlightTarget>,
            layoutInflater: LayoutInflater,
            activity: Activity
            )
        {

            val arcs: MutableList<Target> = ArrayList()

            // A non-null root makes attachToRoot default to true, so inflate returns the
            // FrameLayout itself, wrapping layout_target. That FrameLayout is the overlay, and the
            // findViewById lookups below search inside it.
            val mTarget: View = layoutInflater.inflate(
                R.layout.layout_target,  // Желаем использовать этот макет
                FrameLayout(activity) // здесь FrameLayout - это корневой
            )

            val textView = mTarget.findViewById<TextView>(R.id.custom_text)

            val arrowUpperFrame = mTarget.findViewById<RelativeLayout>(R.id.arrowUpperFrame)
            val arrowLowerFrame = mTarget.findViewById<RelativeLayout>(R.id.arrowLowerFrame)

            val arrowUpper = mTarget.findViewById<ImageView>(R.id.arrowUpper)
            val arrowLower = mTarget.findViewById<ImageView>(R.id.arrowLower)

            val isSwipe = mTarget.findViewById<ImageView>(R.id.isSwipe)
            // The display size in pixels is read once and drives every target's shape choice and
            // arrow thresholds.
            val wm: WindowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            var width = display.width
            var height = wm.defaultDisplay.height


            views.forEach { target ->
                val targetView: View = target.view
                // The measured size is read when start runs, not when the step is shown. An
                // unmeasured view gives 0, which yields a zero-radius circle.
                val viewWidth = targetView.measuredWidth
                val viewHeight = targetView.measuredHeight

                val wHalf = width / 2
                // wThird*1.5 is the right-side boundary. For example, width 1080 gives wThird 360,
                // so x >= 540 uses the right-hand drawables, x <= 360 the left-hand ones, and
                // anything between the centred one.
                val wThird = width / 3

                // The circle radius is half the view width, and the ripple grows from that radius
                // to the full width. For example, a 200 px wide view gets radius 100 and a ripple
                // from 100 to 200.
                val circle = Circle((viewWidth * 0.5f))
                val circleEffect = RippleEffect(
                    (viewWidth * 0.5f),
                    viewWidth * 1f,
                    Color.argb(30, 124, 255, 90)
                )
                var roundedRect = RoundedRectangle(viewHeight*1f, viewWidth*1f, 8f)

                var shape: Shape = circle

                var effect : RippleEffect? = null
                // A view wider than width - 100 (over 980 px on a 1080 px display) gets a rounded
                // rectangle of its own size and no ripple. Every other view gets the circle with
                // the ripple.
                if(viewWidth > width-100) {
                    shape = roundedRect
                } else {
                    effect = circleEffect
                    shape = circle
                }

                arcs.add(
                    Target.Builder()
                        .setAnchor(targetView) // position of the target view
                        .setShape(shape) // shape of the spotlight
                        .setOverlay(mTarget)
                        .setOnTargetListener(object : OnTargetListener{
                            override fun onStarted() {
                                // Because the overlay is shared, the swipe hint must be set back
                                // to GONE for non-swipe targets, or it would remain from an
                                // earlier step.
                                if(target.isSwipe) {
                                    isSwipe.visibility = View.VISIBLE
                                    Glide.with(activity).load(R.mipmap.swipe_animation).into(isSwipe)
                                } else {
                                    isSwipe.visibility = View.GONE
                                }
                                val coordinates = target.point

                                textView.text = target.title

                                Log.d("coordinates",coordinates[0].toString() + " " + coordinates[1])
                                // Both arrows are hidden first, so only the one chosen below is
                                // visible after a target switch.
                                arrowUpper.visibility = View.GONE
                                arrowLower.visibility = View.GONE

                                // Points at or below height/2 - 200 get a downward arrow placed
                                // above them, and all others an upward arrow below. On a 1920 px
                                // display the threshold is y 760.
                                if(coordinates[1] >= (height / 2)-200) {

                                    var arrowLowerMarginTop = 0
                                    var arrowLowerMarginLeft = 0
                                    arrowLower.visibility = View.VISIBLE
                                    // стрелка смотрит вниз
                                    if(coordinates[0] >= wThird*1.5) {
                                        // слева
                                        arrowLower.setImageDrawable(activity.getDrawable(R.drawable.ic_spotlight_arrow_down_right))
                                        // The arrow and text heights are read when the step
                                        // starts. For example, y 1500, arrow height 100, text
                                        // height 60 and view height 120 give 1500 - 200 - 60 - 32
                                        // - 120 = 1088.
                                        arrowLowerMarginTop = coordinates[1] - arrowLower.height*2 - textView.height - 32 - viewHeight
                                        arrowLowerMarginLeft = (coordinates[0] - (viewWidth / 2)) - 16

                                    } else if(coordinates[0] <= wThird) {
                                        // справа
                                        arrowLower.setImageDrawable(activity.getDrawable(R.drawable.ic_spotlight_arrow_down_left))
                                        // The other two downward variants use a fixed 350 px
                                        // offset above the point instead of the measured heights.
                                        arrowLowerMarginTop = coordinates[1] - 350
                                        arrowLowerMarginLeft = (coordinates[0] + (viewWidth / 2)) + 16

                                    } else {
                                        // по центру
                                        arrowLower.setImageDrawable(activity.getDrawable(R.drawable.ic_spotlight_arrow_down))
                                        arrowLowerMarginTop = coordinates[1] - 350
                                        arrowLowerMarginLeft = (coordinates[0] + (viewWidth / 2)) + 16

                                    }

                                    // The frame's top margin sets the arrow's vertical position,
                                    // and the arrow's left margin inside that frame sets its
                                    // horizontal one. The casts require these parents to be a
                                    // ConstraintLayout and a RelativeLayout in layout_target.
                                    // Assigning the params back makes the new margins take effect.
                                    var params: ConstraintLayout.LayoutParams = arrowLowerFrame.layoutParams as ConstraintLayout.LayoutParams
                                    params.setMargins(0,arrowLowerMarginTop,0,20)
                                    arrowLowerFrame.layoutParams = params

                                    var params2: RelativeLayout.LayoutParams = arrowLower.layoutParams as RelativeLayout.LayoutParams
                                    params2.setMargins(arrowLowerMarginLeft,0,0,20)
                                    arrowLower.layoutParams = params2


                                } else {

                                    var arrowUpperMarginTop = 0
                                    var arrowUpperMarginLeft = 0
                                    arrowUpper.visibility = View.VISIBLE
                                    // стрелка смотрит вверх
                                    if(coordinates[0] >= wThird*1.5) {
                                        // слева
                                        arrowUpper.setImageDrawable(activity.getDrawable(R.drawable.ic_spotlight_arrow_right))
                                        // Upward arrows get a top margin of y plus the view height
                                        // plus 16. For example, y 300 and view height 120 give
                                        // 436.
                                        arrowUpperMarginTop = (coordinates[1]) + viewHeight + 16
                                        // The right-hand variant is shifted a full view width left
                                        // of the point, and the other two a full view width right
                                        // of it, each with a 16 px gap.
                                        arrowUpperMarginLeft = (coordinates[0] - viewWidth) - 16

                                    } else if(coordinates[0] <= wThird) {
                                        // справа
                                        arrowUpper.setImageDrawable(activity.getDrawable(R.drawable.ic_spotlight_arrow_left))
                                        arrowUpperMarginTop = (coordinates[1]) + viewHeight + 16
                                        arrowUpperMarginLeft = coordinates[0] + viewWidth + 16

                                    } else {
                                        // по центру
                                        arrowUpper.setImageDrawable(activity.getDrawable(R.drawable.ic_spotlight_arrow_up))
                                        arrowUpperMarginTop = (coordinates[1]) + viewHeight + 16
                                        arrowUpperMarginLeft = coordinates[0] + viewWidth + 16

                                    }

                                    var params: ConstraintLayout.LayoutParams = arrowUpperFrame.layoutParams as ConstraintLayout.LayoutParams
                                    params.setMargins(0,arrowUpperMarginTop,0,20)
                                    arrowUpperFrame.layoutParams = params

                                    var params2: RelativeLayout.LayoutParams = arrowUpper.layoutParams as RelativeLayout.LayoutParams
                                    params2.setMargins(arrowUpperMarginLeft,0,0,20)
                                    arrowUpper.layoutParams = params2

                                }

                                }

                            override fun onEnded() {
                            }

                        })
                        .apply {
                            // The ripple is set only in the circle case, because the
                            // rounded-rectangle branch leaves effect null.
                            if (effect != null) {
                                this.setEffect(effect)
                            }
                        }
                        .build()
                )
            }

            // Transitions animate over 1000 ms with a decelerating interpolator of factor 2, over
            // the spotlightBackground colour.
            val spotlight = Spotlight.Builder(activity)
                .setTargets(arcs)
                .setBackgroundColorRes(R.color.spotlightBackground)
                .setDuration(1000L)
                .setAnimation(DecelerateInterpolator(2f))
                .setOnSpotlightListener(object : OnSpotlightListener {
                    override fun onStarted() {
                    }

                    override fun onEnded() {
                    }
                })
                .build()

            // Starts the sequence with the first entry of arcs. The click listeners below are
            // attached to the same shared overlay afterwards.
            spotlight.start()

            val next_target = View.OnClickListener { spotlight.next() }

            val close_spotlight = View.OnClickListener {
                spotlight.finish()
            }

            // A tap anywhere on the overlay moves to the next target.
            mTarget.setOnClickListener { spotlight.next() }
            val close_target = mTarget.findViewById<View>(R.id.close_target)
            // The per-target close control is hidden, while close_spotlight below finishes the
            // whole sequence from any step.
            close_target.visibility = View.GONE
            val close_spotlight_target = mTarget.findViewById<View>(R.id.close_spotlight)
            close_spotlight_target.setOnClickListener(close_spotlight)

        }
    }
}
