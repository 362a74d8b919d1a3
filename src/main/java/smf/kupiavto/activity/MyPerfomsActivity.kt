package smf.kupiavto.activity

import smf.kupiavto.activity.BaseActivity

// Мои заявки исполнителям и ответы на них
class MyPerfomsActivity : BaseActivity()
