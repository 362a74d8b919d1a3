package smf.kupiavto.mvp.parts.list

import smf.kupiavto.activity.BaseActivity

// Просмотр запчасти
class PartsViewActivity : BaseActivity()
