/*
 * Maps each NewsCategory in tabList to one pager page, using the category's title as the tab label
 * and its code to build the NewsListFragment.
 */
package smf.kupiavto.mvp.news

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import smf.kupiavto.model.NewsCategory
import smf.kupiavto.mvp.news.news_list.NewsListFragment

/**
 * A [FragmentStatePagerAdapter] that returns the news list of one category for each tab.
 */
class SectionsPagerAdapter(fm: FragmentManager, private val tabList: List<NewsCategory>) : FragmentStatePagerAdapter(fm) {

    /**
     * A new fragment is built on every call, and the state adapter may call this again after it
     * destroys a page.
     */
    override fun getItem(position: Int): Fragment = NewsListFragment.newInstance(tabList[position].code)

    override fun getCount(): Int = tabList.size

    override fun getPageTitle(position: Int): CharSequence = tabList[position].title
}
