/*
 * Wraps PartsViewFragment: it copies the serialized part and its list position from the intent
 * into the fragment's arguments under the keys partsItem and position.
 */
package smf.kupiavto.mvp.parts.list

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.PartsViewFragment

// Просмотр запчасти: PartsViewFragment с переданной запчастью (PARTS_LIST) и её позицией в списке
class PartsViewActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // Skipped after recreation because the fragment manager restores the fragment.
        if (savedInstanceState != null) return
        val bundle = Bundle()
        bundle.putSerializable("partsItem", getIntent().getSerializableExtra(PARTS_LIST))
        // A missing position extra defaults to 0.
        bundle.putInt("position", getIntent().getIntExtra(POSITION, 0))
        val fragment = PartsViewFragment()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.postViewContainer, fragment).commit()
    }
}
