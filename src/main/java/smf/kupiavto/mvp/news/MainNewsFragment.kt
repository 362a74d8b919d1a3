/*
 * Hosts the news screen, where a toolbar with a bookmarks action sits over a tab strip and a pager
 * built from the news categories. When the view is created, it makes a presenter, attaches itself
 * and runs a connectivity check. That check asks the presenter for the tab list, and the presenter
 * answers through showListTabs or noInternetConnection. A refresh control on the no-connection
 * panel repeats the same check.
 */
package smf.kupiavto.mvp.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.Config
import smf.kupiavto.model.NewsCategory
import smf.kupiavto.mvp.news.bookmarks.BookmarksActivity

class MainNewsFragment : Fragment(), MainNewsFragmentContract.MainNewsFragmentMvpView {

    /**
     * Holds the host activity, set in onViewCreated, so every use must come after that point.
     */
    private lateinit var context: Activity

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter
    private lateinit var presenter: MainNewsFragmentPresenter

    /**
     * Network availability is passed as the presenter's update flag, so a cached tab list is
     * refreshed only while online. When offline, the panel stays as it was until the presenter
     * reports a failure.
     */
    private fun checkInternet() {
        if (Config.newInstance(context).isNetworkAvailable(context)) {
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
        }
        presenter.getListTabs(Config.newInstance(context).isNetworkAvailable(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = activity as BaseActivity
        // The presenter must be attached before checkInternet runs, since its callbacks reach this
        // fragment only through the attached view.
        presenter = MainNewsFragmentPresenter(context)
        presenter.attachView(this)
        checkInternet()

        requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarMainNews).title = getString(R.string.title_news)
        requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarMainNews).inflateMenu(R.menu.menu_news)
        requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarMainNews).menu.findItem(R.id.action_bookmarks).setOnMenuItemClickListener { openBookmarks() }
        requireView().findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
            checkInternet()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching drops the presenter's reference, so late responses no longer touch this
        // fragment.
        presenter.detach()
    }

    private fun openBookmarks(): Boolean {
        startActivity(Intent(context, BookmarksActivity::class.java))
        // Returning true marks the menu click as handled.
        return true
    }


    override fun showListTabs(tabList: List<NewsCategory>) {
        Log.i("TabSizes", tabList.size.toString())
        // Four or more categories make the tabs scrollable; up to three share the width in fixed
        // mode.
        if (tabList.size > 3)
            requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_SCROLLABLE
        else
            requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        // The child fragment manager is used because the pages are nested inside this fragment.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager, tabList)
        requireView().findViewById<ViewPager>(R.id.viewPagerNews).adapter = mSectionsPagerAdapter
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.viewPagerNews))
    }

    override fun noInternetConnection() {
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
    }
}
