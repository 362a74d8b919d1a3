/*
 * Lists the user's requests to performers in two tabs backed by PerformPagerAdapter. It hides the
 * action bar in favour of the layout's own toolbar, sets the title, and lets the back image finish
 * the screen. Linking the tab layout to the pager makes the tab titles come from the adapter.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.PerformPagerAdapter

// Мои заявки исполнителям: вкладки «Запчасти» и «Сервис» (PerformFragment, myPerformerRequests)
class MyPerfomsActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_my_perfoms

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text =
            AvtoVseApplication.cx.resources.getString(R.string.a_moi_zayavki)
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        val pager = findViewById<ViewPager>(R.id.viewPagerMyPerforms)
        pager.adapter = PerformPagerAdapter(supportFragmentManager, this)
        findViewById<TabLayout>(R.id.tabLayoutMyPerforms).setupWithViewPager(pager)
    }
}
