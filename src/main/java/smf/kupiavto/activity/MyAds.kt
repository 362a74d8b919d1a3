/*
 * Shows the user's own posts, or the favourites when a subclass sets isFavourite, through
 * MyPostFragment under a single tab with a count badge. onViewReady builds the toolbar and the
 * badge tab, adds the fragment only on a fresh start, and then calls loadCount. loadCount asks the
 * server for one item per page and reads only the total count from the reply.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.adsTabs.MyPostFragment
import smf.kupiavto.mvp.sn.common.ApiCall

/**
 * Мои объявления: MyPostFragment со списком объявлений пользователя; на вкладке — их число
 * (MyPostFragment уменьшает его, когда объявление уходит из списка).
 */
open class MyAds : BaseActivity() {

    /**
     * Open so that a subclass can switch the title, the fragment's list and the badge's source
     * request to favourites.
     */
    open val isFavourite = false

    override fun getContentView() = R.layout.activity_my_ads

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(if (isFavourite) R.string.favorites else R.string.my_posts)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener { finish() }

        val tabs = findViewById<TabLayout>(R.id.tabs)
        val tab = tabs.newTab().setCustomView(R.layout.tab_badge)
        tab.customView!!.findViewById<TextView>(R.id.tabTitle).text = getString(R.string.posts)
        tabs.addTab(tab)
        if (savedInstanceState == null)
            // Skipped when the activity is recreated, because the fragment manager restores the
            // existing fragment and replacing it again would reset it.
            supportFragmentManager.beginTransaction().replace(R.id.myAdsContainer, MyPostFragment.newInstance(0, isFavourite)).commit()
        loadCount(tab.customView!!.findViewById(R.id.badge))
    }

    private fun loadCount(badge: TextView) {
        // perPage 1 keeps the reply small, since only totalCount is used. A null total from
        // post_list counts as 0.
        val count = if (isFavourite) AvtoVseApplication.api.getFavourData(ApiCall("myFavorites").addParameter("perPage", 1).payload()).map { it.totalCount }
        else AvtoVseApplication.api.getLastPostData2(ApiCall("post_list").addParameter("my", true).addParameter("perPage", 1).payload()).map { it.totalCount ?: 0 }
        count.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                badge.text = it.toString()
                // A count of 0 hides the badge. The error callback is empty, so a failed request
                // leaves the badge as the layout defines it.
                badge.visibility = if (it > 0) View.VISIBLE else View.GONE
            }, {})
    }
}
