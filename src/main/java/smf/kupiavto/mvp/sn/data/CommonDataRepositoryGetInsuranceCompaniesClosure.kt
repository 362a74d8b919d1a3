/*
 * Fetches one page of insurance companies and completes the task with the ServiceCompanyResponse.
 * The request runs on the IO scheduler, and the reply is handled on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.ServiceCompanyResponse
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositoryGetInsuranceCompaniesClosure(private val page: Int) : (TaskCompletionSource<ServiceCompanyResponse>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ServiceCompanyResponse>) {
        val payload = ApiCall("insuranceCompanies")
                .addParameter("page", page)
                .payload()

        AvtoVseApplication.api.getServiceCompanies(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.status == 200) {
                        taskSource.setResult(response)
                    } else {
                        taskSource.setException(RestException(response.message))
                    }
                }) { e -> taskSource.setException(RestException.DEFALT) }
    }
}
