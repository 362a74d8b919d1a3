/*
 * Wires a TabLayout and a ViewPager to follow each other. For adapters implementing
 * IconPagerAdapter it builds tabs that carry both an icon and the page title; other adapters get
 * the stock TabLayout setup. setupWithViewPager first adds the page-change listener, then fills
 * the tabs, then adds the tab-selected listener. setColor recolors one tab's icon on its own.
 */
package smf.kupiavto.mvp.sn.views.home.feedTab

import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import smf.kupiavto.R

object TabLayoutHelper {
    /**
     * Implementations are read as the pager's adapter, so count and getPageTitle come from it.
     * getPageTitleIconDrawable is tried first, and getPageTitleIconRes is read only when the
     * drawable is null.
     */
    interface IconPagerAdapter {
        fun getPageTitleIconDrawable(position: Int): Drawable?
        @DrawableRes
        fun getPageTitleIconRes(position: Int): Int
    }

    private fun setTabsFromPagerAdapter(tabLayout: TabLayout, viewPager: ViewPager) {
        // Clearing first means calling this again rebuilds the tabs instead of appending
        // duplicates.
        tabLayout.removeAllTabs()

        val adapter = viewPager.adapter
        if (adapter is IconPagerAdapter) {
            val tabTextColors = tabLayout.tabTextColors
            for (i in 0 until adapter.count) {
                val icon: Drawable
                val iconDrawable = adapter.getPageTitleIconDrawable(i)
                if (iconDrawable == null) {
                    val iconRes = adapter.getPageTitleIconRes(i)
                    // The !! throws if ResourcesCompat cannot produce a drawable for the returned
                    // resource id.
                    icon = ResourcesCompat.getDrawable(tabLayout.resources, iconRes, null)!!
                } else {
                    icon = iconDrawable
                }
                // The icon is wrapped and then tinted with the tab text colour list, so its
                // selected and unselected colours follow the text colours.
                val drawable = DrawableCompat.wrap(icon)
                DrawableCompat.setTintList(drawable, tabTextColors)

                tabLayout.addTab(tabLayout.newTab()
                        .setIcon(drawable)
                        .setText(adapter.getPageTitle(i))
                        .setContentDescription(adapter.getPageTitle(i))
                )
            }
        } else {
            // Fallback for adapters without icons: TabLayout builds title-only tabs itself.
            tabLayout.setupWithViewPager(viewPager)
        }
    }

    fun setColor(tab: TabLayout.Tab, resources: Resources, color: Int) {
        // Tabs without an icon are left untouched.
        if (tab.icon is Drawable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // SRC_IN keeps the icon's shape and replaces its pixels with the colour.
                tab.icon!!.colorFilter = BlendModeColorFilter(resources.getColor(color, resources.newTheme()), BlendMode.SRC_IN)
            } else {
                tab.icon!!.setColorFilter(resources.getColor(R.color.av_red), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // This runs between the two listener registrations, so the tabs exist before tab
        // selections are forwarded to the pager.
        setTabsFromPagerAdapter(tabLayout, viewPager)
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }
}
