/*
 * Builds a JSON command asking for the penalties of all garage cars and sends it through the
 * application's shared api on an IO thread. The reply is handled on the main thread and passed to
 * the attached view. attachView must come before getListPenalty for results to reach a screen.
 * After detach the view is null, so every safe call on it skips late replies and errors.
 */
package smf.kupiavto.mvp.penalty

import android.annotation.SuppressLint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.PenaltyResult

class PenaltyListPresenter(var activity: PenaltyListActivity): PenaltyListContract.PenaltyListMvpPresenter {

    private var view: PenaltyListContract.PenaltyListMvpView? = null

    override fun detach() {
        view = null
    }

    override fun attachView(view: PenaltyListContract.PenaltyListMvpView) {
        this.view = view
    }

    override fun showLoadingDialog() {
    }

    override fun hideLoadingDialog() {
    }

    @SuppressLint("CheckResult")
    override fun getListPenalty() {

        val jsonCommand: JSONObject = JSONObject()
        val jsonParams: JSONObject = JSONObject()

        // If put throws, the trace is only printed and the command is still sent with whatever
        // fields were set.
        try {
            jsonCommand.put("command","car_all_garage_penalties")
            jsonCommand.put("params", jsonParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonCommand.toString()

        AvtoVseApplication.api.getAllCarPenaltyList(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ penaltyModel ->
                //Ответ на запрос
                if(penaltyModel.status == 200) {
                    when(penaltyModel.status) {
                        200 -> {
                            // The branch depends only on the first result's resultCode, so
                            // penaltyResult must hold at least one entry. Codes 0 and -3 both show
                            // the full list, and -2 reports an incorrect plate.
                            when(penaltyModel.penaltyResult[0].resultCode) {
                                0 -> {
                                    view?.showListPenalty(penaltyModel.penaltyResult)
                                }
                                -3 -> {
                                    view?.showListPenalty(penaltyModel.penaltyResult)
                                }
                                -2 -> {
                                    view?.penaltyGrnzNotCorrect()
                                }
                                else -> {
                                    view?.getError()
                                }
                            }
                        }
                        202 -> {
                            view?.penaltyNotFound()
                        }
                        else -> {
                            view?.getError()
                        }
                    }
                } else if(penaltyModel.status == 202) {
                    view?.penaltyNotFound()
                }
                else {
                    view?.getError()
                }

            }, {
                // Any exception thrown by getError while a request failure is being reported is
                // swallowed.
                try {
                    view?.getError()
                } catch(e: Exception) {

                }
            })
    }
}
