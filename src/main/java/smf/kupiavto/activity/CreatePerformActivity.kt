package smf.kupiavto.activity

import smf.kupiavto.activity.BaseActivity

// Заявка исполнителям (запчасть, услуга, SOS)
class CreatePerformActivity : BaseActivity()
