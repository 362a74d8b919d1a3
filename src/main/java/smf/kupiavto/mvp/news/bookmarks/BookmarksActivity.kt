/*
 * Shows the first page of the user's bookmarked news. onViewReady wires the toolbar and a
 * NewsListAdapter, then sends news_myFavorites on an IO thread and appends the returned news on
 * the main thread. Tapping an item opens NewsViewActivity with the article's url and the stored
 * token appended as a query parameter.
 */
package smf.kupiavto.mvp.news.bookmarks

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_likers.*

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.New
import smf.kupiavto.mvp.news.NewsViewActivity
import smf.kupiavto.mvp.news.news_list.adapter.NewsListAdapter

/** The news articles the user bookmarked (news_addFavorite); an article opens like one of the news list. */
class BookmarksActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_likers

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        toolbar.title = getString(R.string.title_news)
        toolbar.setNavigationOnClickListener { finish() }
        val adapter = NewsListAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The token is read from preferences on every tap, not once when the screen opens.
        adapter.setOnClickListener { _, obj ->
            val token = PreferenceHelper.defaultPrefs(this).getString("token", "")
            val news = Intent(this, NewsViewActivity::class.java)
            news.putExtra("url", "https://portal.example/" + (obj as New).url + "?token=" + token)
            startActivity(news)
        }

        // Only page 1 is requested, and this screen never asks for a later page.
        val params = JSONObject().put("page", 1)
        // A non-200 status shows the generic error toast, while a network or parse failure shows
        // the try-again toast instead.
        AvtoVseApplication.api.getBookmarks(JSONObject().put("command", "news_myFavorites").put("params", params).toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                if (model.status == 200) adapter.addDataNews(model.news) else showToast(this, getString(R.string.error))
            }, { showToast(this, getString(R.string.try_again)) })
    }
}
