/*
 * Feeds a ViewPager two fixed pages, titled from string resources, and gives every tab the same
 * radar icon as TabLayoutHelper.IconPagerAdapter requires. Each page is a newly inflated
 * empty_view added to the container and returned as its own key object. The container and inflater
 * from the latest instantiateItem call are kept in lateinit fields, which stay unset until that
 * method runs.
 */
package smf.kupiavto.mvp.notification.withoutCategories

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.home.feedTab.TabLayoutHelper

class NotificationsAdapter(var context: Context) : PagerAdapter(), TabLayoutHelper.IconPagerAdapter {
    internal val PAGE_COUNT = 2
    private val tabTitles = arrayOf(
            AvtoVseApplication.cx.resources.getString(R.string.a_osnovnye),
            AvtoVseApplication.cx.resources.getString(R.string.a_rekomendatsii)
    )
    lateinit var container: ViewGroup
    lateinit var layoutInflater: LayoutInflater

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a reference comparison is
        // enough to match a page to its key.
        return view === `object` as View
    }

    /**
     * tabTitles holds PAGE_COUNT entries, so only positions 0 and 1 are valid; any other position
     * throws.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    override fun getPageTitleIconDrawable(position: Int): Drawable? {
        return context.getDrawable(R.drawable.icon_radar_circled)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        this.container = container
        Log.d("pager_view: ", "current position $position")
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.empty_view, container, false)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    }

    override fun getPageTitleIconRes(position: Int): Int {
        return R.drawable.icon_radar_circled
    }

}
