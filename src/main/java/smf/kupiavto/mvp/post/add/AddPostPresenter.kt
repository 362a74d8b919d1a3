/*
 * Builds JSON command objects for new exchange, auction or sale posts and sends them through the
 * application's api. The request runs on the IO scheduler, and its result is handled on the main
 * thread. Each submit first reports onLoading(false) and logs the request string through the view.
 * On success or failure it then reports result text or an error, followed by onLoading(true). Both
 * methods read caller values at fixed list positions, so callers must fill those lists in the
 * expected order.
 */
package smf.kupiavto.mvp.post.add

import android.util.Log

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Model
import smf.kupiavto.model.Value

class AddPostPresenter :
    AddPostContract.AddPostPresenter {
    /**
     * Left empty; loading state reaches the view through onLoading instead.
     */
    override fun hideLoadingDialog() {

    }

    override fun showLoadingDialog() {

    }


    /**
     * Null until attachView and again after detach; every call on it is null-safe, so responses
     * arriving with no view attached are ignored.
     */
    private var view: AddPostContract.AddPostView? = null


    override fun addExchangePost(
        dataInfo: ArrayList<DataInfoModel>,
        contactInfo: ArrayList<DataInfoModel>,
        wantCar: ArrayList<Model>,
        car: Car
    ) {

        // False marks the request as in progress; both completion callbacks below send true.
        view?.onLoading(false)

        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            jsonCommand.put("command", "submitExchangePost")
            jsonCommand.put("params", params)

            params.put("city_id", car.city.identifier)

            // Each entry becomes a top-level param under its own key; an entry whose key matches
            // one put later, such as car or cars, is replaced by that later put.
            dataInfo.forEach {
                params.put(it.key, it.value)
            }

            val carJson = JSONObject()
            // Only the car's code is sent for an exchange post, whereas addPost serializes the
            // whole car.
            carJson.put("code", car.code)

            params.put("car", carJson)

            val array = JSONArray()
            // Builds one object per wanted model, pairing its model identifier with its brand
            // identifier.
            wantCar.forEach {
                val model = JSONObject()
                model.put("model_id", it.identifier)
                model.put("brand_id", it.brand.identifier)

                array.put(model)
            }
            params.put("cars", array)

            // Expects contactInfo to hold at least two Boolean values: index 0 for calls and index
            // 1 for WhatsApp. A shorter list or a non-Boolean value throws an exception that the
            // JSONException catch does not handle.
            params.put("allowCalls", contactInfo[0].value as Boolean)
            params.put("allowWhatsapp", contactInfo[1].value as Boolean)
            params.put("autoRenew", true)

        } catch (e: JSONException) {
            // On a JSON error the partly filled command is still sent below.
            e.printStackTrace()
        }

        val parameter = jsonCommand.toString()
        // Type 0 is used for the request dump and type 1 for failures in these calls.
        view?.onLog(0, "DataStr", parameter)
        // The network call runs on the IO scheduler and both callbacks run on the main thread, so
        // the view can be updated directly inside them.
        AvtoVseApplication.api
            .submitResponse(parameter)
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe({
                view?.onLoaded(AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno_otpravleno))
                view?.onLoading(true)

            }, {
                // Failures show a fixed localized message, not the text of the throwable.
                view?.onError(AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe))

                view?.onLog(1, "Error", AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe))


                view?.onLoading(true)

            })
    }

    /**
     * Expects dataInfo in this layout: index 0 holds the price, 1 the description, 2 the image
     * list, 3 the allow-calls flag and 4 the allow-WhatsApp flag.
     */
    override fun addPost(dataInfo: ArrayList<DataInfoModel>, postType: Int, car: Car) {

        view?.onLoading(false)


        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            // A postType matching neither constant leaves out the command key, but params are
            // still filled and sent.
            when (postType) {
                AvtoVseApplication.AUCTION -> jsonCommand.put("command", "submitPost")
                AvtoVseApplication.PRODAM -> jsonCommand.put("command", "submitSellPost")
            }

            jsonCommand.put("params", params)

            params.put("city_id", car.city.identifier)
            // Indices 3 and 4 must hold Booleans; a failed cast is not caught by the JSONException
            // handler.
            params.put("allowCalls", dataInfo[3].value as Boolean)
            params.put("allowWhatsapp", dataInfo[4].value as Boolean)

            // a missing or malformed image list is skipped
            try {
                var list2 = arrayListOf<Value>()
                // The element type is not checked by this cast, so a non-Value element fails only
                // when its code is read in the loop, and that failure is swallowed as well.
                val list = dataInfo[2].value as ArrayList<Value>
                // An empty list sends no images key at all.
                if (list.isNotEmpty()) {
                    val array2 = JSONArray()
                    list.forEach {
                        array2.put(it.code)
                    }
                    params.put("images", array2)
                }

            } catch (e: Exception) {
            }

            // The price is passed in whatever type the caller stored, without parsing.
            params.put("price", dataInfo[0].value)

            // The car is serialized with Gson and parsed back so that it nests as a JSON object
            // instead of a quoted string.
            val carJson = Gson().toJson(car)
            val carJSON = JSONObject(carJson)
            params.put("car", carJSON)


            params.put("description", dataInfo[1].value)
            params.put("autoRenew", true)

        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val parameter = jsonCommand.toString()

        view?.onLog(0, "DataStr", parameter)
        AvtoVseApplication.api
            .submitResponse(parameter)
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe({
                // Only the raw response is logged; its status is not checked, so any emitted
                // response counts as success.
                Log.i("ResultAddPost", it.toString())

                view?.onLoaded(
                    AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno_otpravleno)
                )

                view?.onLoading(true)

            }, {
                Log.e(
                    "Error",
                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe)
                )
                view?.onError(
                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe)
                )
                view?.onLog(1, "Error", AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe))


                view?.onLoading(true)
            })
    }


    /**
     * Call when the view goes away so that later responses do not reach it.
     */
    override fun detach() {
        view = null
    }

    override fun attachView(view: AddPostContract.AddPostView) {
        this.view = view
    }

}
