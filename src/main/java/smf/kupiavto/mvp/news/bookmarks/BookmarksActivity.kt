package smf.kupiavto.mvp.news.bookmarks

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity

/** The news articles the user bookmarked. */
class BookmarksActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_likers

    override fun onViewReady(savedInstanceState: Bundle?, intent: android.content.Intent?) {
        toolbar.setNavigationOnClickListener { finish() }
    }
}
