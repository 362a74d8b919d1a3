package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity

// Запчасти и услуги: лист «Я ищу» (запчасти, услуги, вопросы, отзывы) отдельным экраном; назад с первого листа закрывает экран
class FeedPartsAndServicesActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_create_container

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // The sheet is added only on first creation. After recreation, the fragment manager
        // restores it.
        if (savedInstanceState == null) showSheet(this, SNCreateBuyTabBarFragment.newInstance())
    }

    companion object {
        fun showSheet(activity: BaseActivity, sheet: androidx.fragment.app.Fragment) {
            val manager = activity.supportFragmentManager
            // Back pops the sheet. When the stack reaches 0 entries, the container would be empty,
            // so the activity finishes.
            manager.addOnBackStackChangedListener { if (manager.backStackEntryCount == 0) activity.finish() }
            // addToBackStack is what makes the first sheet count as one entry and lets back reach
            // 0.
            manager.beginTransaction().replace(R.id.createContainer, sheet).addToBackStack(null).commit()
        }
    }
}
