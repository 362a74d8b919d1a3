/*
 * A ViewPager whose swiping can be switched off. While disabled, both touch hooks return false
 * without calling the superclass, so user swipes are neither intercepted nor handled. Swiping
 * starts disabled until disableScroll(false).
 */
package smf.kupiavto.utils.myPager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class MyPager : ViewPager {

    private var disable = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun disableScroll(disable: Boolean) {
        this.disable = disable
    }

    override fun onInterceptTouchEvent(event: MotionEvent?) =
        !disable && super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent?) =
        !disable && super.onTouchEvent(event)
}
