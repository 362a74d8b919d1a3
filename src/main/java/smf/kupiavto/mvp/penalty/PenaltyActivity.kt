/*
 * Shows the penalty-check tabs in a ViewPager. The four tab titles and every prefill extra from
 * the intent go to PenaltySectionsPagerAdapter, and the tab layout mirrors the pager.
 */
package smf.kupiavto.mvp.penalty

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_penalty.*
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity

/**
 * Проверка штрафов по вкладкам: ИИН, БИН, ФИО, госномер + техпаспорт.
 * Extras: "grnz", "tp", "iin", "bin", "carCode", "allowPenaltyPush", "from" (из уведомления)
 */
class PenaltyActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_penalty

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.check_penalty)

        val tabs = listOf(getString(R.string.a_iin), getString(R.string.a_bin), getString(R.string.a_fio), getString(R.string.a_gos_nomer_avto))
        // Each absent string extra becomes an empty string and allowPenaltyPush defaults to true,
        // even when the intent itself is null.
        viewPagerPenalty.adapter = PenaltySectionsPagerAdapter(supportFragmentManager, tabs,
            intent?.getStringExtra("from") ?: "",
            intent?.getStringExtra("grnz") ?: "",
            intent?.getStringExtra("tp") ?: "",
            intent?.getStringExtra("iin") ?: "",
            intent?.getStringExtra("bin") ?: "",
            intent?.getStringExtra("carCode") ?: "",
            intent?.getBooleanExtra("allowPenaltyPush", true) ?: true)
        // Runs after the adapter is set, so the tabs take their labels from the adapter's page
        // titles.
        tabLayoutPenalty.setupWithViewPager(viewPagerPenalty)
        // из уведомления по БИН открывается вкладка БИН
        if (intent?.hasExtra("bin") == true) viewPagerPenalty.currentItem = 1
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation finishes the activity, and the event still falls through to the
        // superclass.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
