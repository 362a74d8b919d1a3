/*
 * Contract between the garage penalty list screen and its presenter: a single request, answered by
 * a list or by one of three no-result or error callbacks.
 */
package smf.kupiavto.mvp.penalty

import smf.kupiavto.model.PenaltyResult
import smf.kupiavto.mvp.base.BasePresenter

interface PenaltyListContract {

    interface PenaltyListMvpView {

        fun showListPenalty(list: List<PenaltyResult>)

        fun penaltyGrnzNotCorrect()

        fun penaltyNotFound()

        fun getError()
    }

    interface PenaltyListMvpPresenter : BasePresenter<PenaltyListMvpView> {

        //штрафы всех машин гаража
        fun getListPenalty()
    }
}
