package smf.kupiavto.mvp.parts.list

import smf.kupiavto.activity.BaseActivity

// Список запчастей
class PartsListActivity : BaseActivity()
