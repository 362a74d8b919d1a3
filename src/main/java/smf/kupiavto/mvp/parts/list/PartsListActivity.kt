package smf.kupiavto.mvp.parts.list

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.tab.PartsFragment

// Список запчастей: PartsFragment с параметрами экрана (car, carType, generation, profile_code, isMe)
class PartsListActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_sn_fragment_container

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        if (savedInstanceState != null) return
        val fragment = PartsFragment()
        fragment.arguments = getIntent().extras ?: Bundle()
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }
}
