/*
 * Opens the new-car generation screen. It repacks the launch extras into arguments for
 * ViewNewCarGenerationFragment and places that fragment in postViewContainer.
 */
package smf.kupiavto.mvp.sn.views.posts.view

import android.content.Intent
import android.os.Bundle
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Post

/**
 * Поколение нового авто, открытое из подборки ленты: ViewNewCarGenerationFragment с объявлением (POST_LIST,
 * "postItem") или его кодом ("code", "postCode"), позицией (POSITION) и типом (POST_TYPE).
 */
class SNViewNewCarGeneration : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // After recreation the fragment manager restores the existing fragment, so it is not added
        // a second time.
        if (savedInstanceState != null) return
        val bundle = Bundle()
        // A passed Post wins. Otherwise the fragment gets only the "code" extra, which may be null
        // when neither extra was sent.
        val post = getIntent().getSerializableExtra(POST_LIST) as Post?
        if (post != null) bundle.putSerializable("postItem", post)
        else bundle.putString("postCode", getIntent().getStringExtra("code"))
        // Missing position or type extras both default to 0.
        bundle.putInt("position", getIntent().getIntExtra(POSITION, 0))
        bundle.putInt("postType", getIntent().getIntExtra(POST_TYPE, 0))
        val fragment = ViewNewCarGenerationFragment()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.postViewContainer, fragment).commit()
    }
}
