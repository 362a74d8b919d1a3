package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import smf.kupiavto.activity.BaseActivity

// Запчасти и услуги
class FeedPartsAndServicesActivity : BaseActivity()
