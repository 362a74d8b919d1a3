package smf.kupiavto.mvp.post.list

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.modelData.dao.PostFilterDataObject

/**
 * Объявления о продаже авто: PostsFragment на весь экран. "postType" — тип объявлений (из ленты и «Показать все»);
 * "form" — фильтр уже заполнен вызывающим экраном (поиск), иначе поиск начинается с чистого фильтра.
 */
class PostListActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        if (savedInstanceState != null) return
        if (!getIntent().getBooleanExtra("form", false)) PostFilterDataObject.postFilterParams = PostFilterParams()
        if (getIntent().hasExtra("postType")) PostFilterDataObject.postFilterParams.postTypes = arrayListOf(getIntent().getIntExtra("postType", 0))
    }
}
