package smf.kupiavto.mvp.companies.list

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.Rubric
import smf.kupiavto.modelData.dto.filters.CompanyFilterDto
import smf.kupiavto.mvp.search.CompaniesBlockFragment

// Список компаний и СТО: CompaniesBlockFragment на весь экран; "car", "rubric", "searchText", "businessCategory",
// "companyListFilter" — с чего начать поиск
class CompaniesListActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        if (savedInstanceState != null) return
        val fragment = CompaniesBlockFragment()
        getIntent().getSerializableExtra("car")?.let { fragment.car = it as Car }
        getIntent().getSerializableExtra("rubric")?.let { fragment.rubric = it as Rubric }
        getIntent().getStringExtra("searchText")?.let { fragment.searchText = it }
        getIntent().getSerializableExtra("businessCategory")?.let { fragment.businessCategory = it as PartsCategory }
        (getIntent().getSerializableExtra("companyListFilter") as CompanyFilterDto?)?.let {
            fragment.companyListFilter = it
            // the fragment searches by its own filter (the view model's): the text is what the dto hands on
            if (it.searchText.isNotBlank()) fragment.searchText = it.searchText
        }
        supportFragmentManager.beginTransaction().replace(R.id.postViewContainer, fragment).commit()
    }

    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.postViewContainer) as CompaniesBlockFragment?)?.onBackPressed()
            ?: super.onBackPressed()
    }
}
