package smf.kupiavto.mvp.stock

import smf.kupiavto.activity.BaseActivity

// Акции и купоны
class StockActivity : BaseActivity()
