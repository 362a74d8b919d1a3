package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import smf.kupiavto.activity.BaseActivity

// Покупка запчастей
class BuyPartsActivity : BaseActivity()
