/*
 * Sends one analytics event per call: the three short overloads fill the missing arguments with
 * null and delegate to the six-argument form. That form builds a JSON command object, hands its
 * string to `AvtoVseApplication.statApi.submitStat`, and runs the request on the IO scheduler. The
 * result is observed on the main thread. Callers get no result and no exception back, so posting a
 * stat is fire-and-forget.
 */
package smf.kupiavto.helpers

import android.util.Log
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication

class StatsHelper {

    /**
     * Each call carries exactly one of these as the "event" field of the params object.
     */
    enum class ViewEvent {
        VIEW, VIEW_PROGRESS, PROMOTE, CALL, WHATSAPP, CHOOSE, RESPONSE, CLICK, SHARE, MAP
    }

    enum class ViewTarget {
        ServiceCompany, Post, Part, ClubSale, Banner, Suggest, FeedPost, Profile
    }


    constructor()

    companion object {
        fun postStatEvent(
            target: ViewTarget,
            code: String,
            event: ViewEvent
        ) {
            postStatEvent(target, null, code, null, null, event)
        }

        fun postStatEvent(
            target: ViewTarget,
            code: String,
            value: String,
            event: ViewEvent
        ) {
            postStatEvent(target, null, code, value, null, event)
        }

        fun postStatEvent(
            target: ViewTarget,
            code: String,
            value: String,
            of: String,
            event: ViewEvent
        ) {
            postStatEvent(target, null, code, value, of, event)
        }

        // The "value" and "of" keys are added only when their arguments are non-null, so the
        // shorter overloads send just target, code and event.
        fun postStatEvent(
            target: ViewTarget,
            identifier: Long?,
            code: String?,
            value: String?,
            of: String?,
            event: ViewEvent
        ) {
            // This outer catch swallows anything thrown while building or submitting the request,
            // so a failed stat never reaches the caller.
            try {
                val `object` = JSONObject()
                val params = JSONObject()
                try {
                    `object`.put("command", "event")
                    params.put("target", target)
                    params.put("code", code)
                    params.put("event", event)
                    if (value != null) {
                        params.put("value", value)
                    }
                    if (of != null) {
                        params.put("of", of)
                    }
                    `object`.put("params", params)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val jsonString = `object`.toString()
                // The body sent looks like
                // {"command":"event","params":{"target":…,"code":…,"event":…}}, with "value" and
                // "of" added only when present.
                AvtoVseApplication.statApi.submitStat(jsonString)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ clubPlacesModel ->
                        val code = clubPlacesModel.status
                        // Only a status of 200 is logged; other statuses are dropped silently, and
                        // the empty error lambda discards any network failure.
                        if (code == 200) {
                            Log.d(
                                "network_debug",
                                "event submitted successfully: " + Gson().toJson(clubPlacesModel)
                            )
                        }
                    }
                    ) { throwable -> }
            } catch (ignored: Exception) {
            }

        }
    }

}
