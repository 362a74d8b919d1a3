/*
 * Saves a profile's editable fields by building an sn_save_profile call from the given ProfileData
 * and sending it through the getProfile endpoint. Phone numbers are attached only for business
 * profiles that have a non-empty phone list. A non-200 status completes the task with false rather
 * than failing it; only a request error fails the task.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.JsonArray
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType

internal class CommonDataRepositorySaveProfileDataClosure(private val profile: ProfileData) : ((TaskCompletionSource<Boolean>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {

        // The builder is not finalized yet, so the optional phones parameter can still be added
        // before payload() is called below.
        val payload = ApiCall("sn_save_profile")
                .addParameter("nickName", profile.nickname)
                .addParameter("name", profile.name)
                .addParameter("link", profile.link)
                .addParameter("bio", profile.bio)
                .addParameter("avatarCode", profile.avatar.code)

        if (profile.type == ProfileType.BUSINESS && profile.phones != null && profile.phones.isNotEmpty()) {
            val phones = JsonArray()
            // Blank entries are dropped, so ["123", " "] is sent as ["123"]. If every entry is
            // blank, an empty array is still sent.
            profile.phones.filter { it.phone.isNotBlank() }.forEach { phones.add(it.phone) }
            payload.addParameter("phones", phones)
        }

        AvtoVseApplication
                .api.getProfile(payload.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        taskSource.setResult(true)
                    } else {
                        taskSource.setResult(false)
                    }
                }, { taskSource.setException(RestException.DEFALT) })
    }
}
