/*
 * Shows the penalties of all garage cars. onViewReady attaches this activity to
 * PenaltyListPresenter, shows the progress bar and requests the list. The presenter answers
 * through one of four view callbacks, and each one hides the progress bar. A list fills an
 * expandable adapter grouped per car, while the other three outcomes show a message instead.
 */
package smf.kupiavto.mvp.penalty

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_penalty_list.*
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.PenaltyExpandableListAdapter
import smf.kupiavto.model.PenaltyResult

/** Штрафы всех машин гаража (car_all_garage_penalties), по машине в группе */
class PenaltyListActivity : BaseActivity(), PenaltyListContract.PenaltyListMvpView {

    /**
     * The presenter is created with this activity at construction, yet attachView is still called
     * in onViewReady, and detach runs in onDestroy before the superclass.
     */
    private val presenter = PenaltyListPresenter(this)

    override fun getContentView(): Int = R.layout.activity_penalty_list

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.a_moi_shtrafy)

        presenter.attachView(this)
        progressBarPenaltyList.visibility = View.VISIBLE
        presenter.getListPenalty()
    }

    override fun showListPenalty(list: List<PenaltyResult>) {
        progressBarPenaltyList.visibility = View.GONE
        expandableListViewPenalty.setAdapter(PenaltyExpandableListAdapter(this, list))
    }

    override fun penaltyGrnzNotCorrect() = showMessage(getString(R.string.penalty_nums_not_found))

    override fun penaltyNotFound() = showMessage(getString(R.string.a_shtrafov_ne_naydeno))

    override fun getError() = showMessage(getString(R.string.penalty_error))

    /**
     * Shared by the three outcomes that have no list: it reveals the message view and sets its
     * text, and leaves the list view as it was.
     */
    private fun showMessage(message: String) {
        progressBarPenaltyList.visibility = View.GONE
        textViewPenaltyListMessage.visibility = View.VISIBLE
        textViewPenaltyListMessage.text = message
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }
}
