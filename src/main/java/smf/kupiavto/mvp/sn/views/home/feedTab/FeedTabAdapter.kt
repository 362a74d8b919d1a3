package smf.kupiavto.mvp.sn.views.home.feedTab

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

class FeedTabAdapter : PagerAdapter, TabLayoutHelper.IconPagerAdapter  {
    var context: Context
    lateinit var layoutInflater: LayoutInflater
    lateinit var container:ViewGroup
    /**
     * Must equal the number of entries in tabTitles, since getPageTitle indexes it by position.
     */
    internal val PAGE_COUNT = 3;

    constructor(context: Context) :super() {
        this.context = context
    }

    /**
     * Read once at construction through the application context, so AvtoVseApplication.cx must be
     * set before this adapter is created.
     */
    private val tabTitles = arrayOf<String>(
        AvtoVseApplication.cx!!.resources.getString(R.string.title_lenta),
        AvtoVseApplication.cx!!.resources.getString(R.string.a_voprosy),
        AvtoVseApplication.cx!!.resources.getString(R.string.a_otzyvy)
    )

    override fun getCount(): Int {
        return PAGE_COUNT;
    }

    // Returns true if a particular object (page) is from a particular page
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check works because instantiateItem returns the page view itself as the page
        // key.
        return view === `object` as View
    }

    // This method should create the page for the given position passed to it as an argument.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        this.container = container
        Log.d("pager_view: ", "current position "+position)

        layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated unattached and then added explicitly, because the pager expects instantiateItem
        // to place the page in the container.
        var view = layoutInflater.inflate(R.layout.empty_view, container, false)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    }

    // Returns the title of the tab at the given position.
    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    // Returns the icon to be used with a particular tab in a tabbed view.
    override fun getPageTitleIconRes(position: Int): Int {
        return R.drawable.icon_radar_circled
    }

    /**
     * Every position currently yields the same icon as getPageTitleIconRes.
     */
    override fun getPageTitleIconDrawable(position: Int): Drawable? {
        when {
            position == 0 -> return context!!.getDrawable(R.drawable.icon_radar_circled)
            else -> return context!!.getDrawable(R.drawable.icon_radar_circled)
        }
    }

}
