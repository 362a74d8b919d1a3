package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity

// Покупка запчастей: лист «Поиск запчастей» (запчасти для авто из гаража или вопрос о запчастях) отдельным экраном
class BuyPartsActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_create_container

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        if (savedInstanceState == null) FeedPartsAndServicesActivity.showSheet(this, SNCreateBuyPartsTabBarFragment())
    }
}
