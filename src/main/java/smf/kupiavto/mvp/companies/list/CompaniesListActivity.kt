package smf.kupiavto.mvp.companies.list

import smf.kupiavto.activity.BaseActivity

// Список компаний и СТО
class CompaniesListActivity : BaseActivity()
