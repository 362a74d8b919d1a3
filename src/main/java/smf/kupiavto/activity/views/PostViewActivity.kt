/*
 * Builds the post screen's fragment arguments from the launching intent and puts a
 * PostViewFragment into the container. A whole Post from the intent takes priority over a code.
 * The position and post type are passed along with it.
 */
package smf.kupiavto.activity.views

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.PostViewFragment
import smf.kupiavto.model.Post

/**
 * Страница объявления: PostViewFragment с переданным объявлением (POST_LIST, из списков)
 * или с его кодом ("code", из уведомлений, пушей и «Моих объявлений»).
 */
class PostViewActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // On recreation the fragment manager restores the existing fragment and its arguments, so
        // adding another here would stack a second copy.
        if (savedInstanceState != null) return
        val bundle = Bundle()
        // The nullable cast turns a missing extra into null, which sends the screen down the
        // load-by-code path.
        val post = getIntent().getSerializableExtra(POST_LIST) as Post?
        if (post != null) bundle.putSerializable("postItem", post)
        else bundle.putString("postCode", getIntent().getStringExtra("code"))
        bundle.putInt("position", getIntent().getIntExtra(POSITION, 0))
        // An explicit POST_TYPE extra wins; otherwise the post's own type is used, and 0 when only
        // a code came in.
        bundle.putInt("postType", getIntent().getIntExtra(POST_TYPE, post?.type ?: 0))
        val fragment = PostViewFragment()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.postViewContainer, fragment).commit()
    }
}
