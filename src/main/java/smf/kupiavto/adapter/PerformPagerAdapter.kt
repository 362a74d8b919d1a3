/*
 * Supplies two tabs to a ViewPager through FragmentStatePagerAdapter. Each tab is a new
 * PerformFragment that is told which tab it belongs to through the "postType" argument, and the
 * tab titles come from string resources in the same order.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.Perform.PerformFragment

class PerformPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentStatePagerAdapter(fm) {

    /**
     * getPageTitle indexes tabTitles, so this count must match the length of that array.
     */
    internal val PAGE_COUNT = 2

    private val tabTitles = arrayOf(AvtoVseApplication.cx.resources.getString(R.string.title_parts), AvtoVseApplication.cx.resources.getString(R.string.a_servis))

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // The tab position, 0 or 1, is passed as postType, so the fragment can tell the parts tab
        // from the service tab.
        bundle.putInt("postType", position)

        val perfromFragment = PerformFragment()
        perfromFragment.arguments = bundle

        return perfromFragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

}
