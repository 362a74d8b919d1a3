/*
 * Opens the new-car trim screen. It repacks the launch extras into arguments for
 * ViewNewCarEquipmentFragment and places that fragment in postViewContainer.
 */
package smf.kupiavto.mvp.sn.views.posts.view.equipment

import android.content.Intent
import android.os.Bundle
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Post

/**
 * Комплектация нового авто: ViewNewCarEquipmentFragment с объявлением (POST_LIST) или его кодом ("code"),
 * выбранной комплектацией ("selectedIndex") и вкладкой ("selectedTab": 0 — характеристики, 1 — цены).
 */
class SNViewNewCarEquipment : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // On recreation the restored fragment is kept and no second one is added.
        if (savedInstanceState != null) return
        val bundle = Bundle()
        // A serialized Post takes precedence. Without one, only the "code" extra is forwarded, as
        // "postCode".
        val post = getIntent().getSerializableExtra(POST_LIST) as Post?
        if (post != null) bundle.putSerializable("postItem", post)
        else bundle.putString("postCode", getIntent().getStringExtra("code"))
        // Both the selected index and the selected tab default to 0 when the launcher does not set
        // them.
        bundle.putInt("selectedIndex", getIntent().getIntExtra("selectedIndex", 0))
        bundle.putInt("selectedTab", getIntent().getIntExtra("selectedTab", 0))
        val fragment = ViewNewCarEquipmentFragment()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.postViewContainer, fragment).commit()
    }
}
