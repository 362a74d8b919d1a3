package smf.kupiavto.activity.views

import smf.kupiavto.activity.BaseActivity

// Заявка исполнителям: ответы исполнителей, завершение
class PerformActivity : BaseActivity()
