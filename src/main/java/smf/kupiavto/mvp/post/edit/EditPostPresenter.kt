/*
 * Builds edit commands for exchange posts and for auction or sale posts from an existing Post plus
 * edited fields, and sends them through the application's api. Each method reports
 * onLoading(false), logs the request with BaseActivity.showLog, and runs the call on the IO
 * scheduler with handling on the main thread. A response with status 200 triggers onSuccess, while
 * any other status passes the server message to onError. A thrown error also reaches onError,
 * after which the handler reports onLoading(true). The view is held in a nullable field between
 * attachView and detach, so responses after detach are dropped.
 */
package smf.kupiavto.mvp.post.edit

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Model
import smf.kupiavto.model.Post

/**
 * Описание: логика работы фрагмента добавления/редактирования объявления
 */
class EditPostPresenter :
    EditPostContract.EditPostPresenter {


    override fun showLoadingDialog() {

    }


    override fun hideLoadingDialog() {

    }

    /**
     * Set by attachView and cleared by detach; every use is null-safe.
     */
    private var view: EditPostContract.EditPostView? = null


    /*
     * Описание: редактирование объявления обмена
     */
    fun addExchangePost(
        post: Post,
        dataInfo: ArrayList<DataInfoModel>,
        wantCar: ArrayList<Model>,
        price: String,
        allowCall: Boolean?,
        allowWhatsapp: Boolean?,
        allowAutoRenew: Boolean?
    ) {
        // The city, code and car come from the existing post; dataInfo is read only at indices 4
        // to 7.
        view?.onLoading(false)
        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            jsonCommand.put(
                "command",
                "editExchangePost"
            )
            jsonCommand.put(
                "params",
                params
            )
            params.put(
                "city_id",
                post.car.city.identifier
            )

            // the price is built from all digit groups of the entered text; it is left out if unparsable
            val pricePost: Int?
            try {
                var v = ""
                // All signed digit groups are concatenated, for example "1 500 000" gives groups
                // 1, 500 and 000, which become 1500000, and "-5" gives -5. Text with no digits
                // yields an empty string, whose toInt throws.
                val m = Pattern.compile("-?\\d+").matcher(price)
                while (m.find()) {
                    v += m.group()
                }
                // A concatenated value beyond the Int range also throws NumberFormatException, so
                // the price is dropped.
                pricePost = v.toInt()
                params.put(
                    "price",
                    pricePost
                )
            } catch (e: NumberFormatException) {
            }

            params.put(
                "code",
                post.code
            )

            // The car is serialized with Gson and parsed back so that it nests as a JSON object
            // instead of a string.
            val carJson = Gson().toJson(
                post.car
            )
            val carJSON = JSONObject(
                carJson
            )
            params.put(
                "car",
                carJSON
            )

            // Every wanted model gets the same year, volume, mileage and body values from dataInfo
            // indices 4 to 7.
            val array = JSONArray()
            wantCar.forEach {
                val model = JSONObject()
                model.put(
                    "model_id",
                    it.identifier
                )
                model.put(
                    "brand_id",
                    it.brand.identifier
                )
                model.put(
                    "year",
                    dataInfo[4].value
                )
                model.put(
                    "volume",
                    dataInfo[5].value
                )
                model.put(
                    "mileage",
                    dataInfo[6].value
                )
                model.put(
                    "carBody_id",
                    dataInfo[7].value
                )

                array.put(
                    model
                )
            }
            params.put(
                "cars",
                array
            )

            // These flags are nullable; JSONObject.put with a null value removes the key, so a
            // null flag is simply not sent.
            params.put(
                "allowCalls",
                allowCall
            )
            params.put(
                "allowWhatsapp",
                allowWhatsapp
            )
            params.put(
                "autoRenew",
                allowAutoRenew
            )

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val parameter = jsonCommand.toString()
        BaseActivity.showLog(
            "DataStr",
            parameter
        )
        AvtoVseApplication.api.submitResponse(parameter)
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(
                {
                    // Only status 200 counts as success; any other status shows the message
                    // returned by the server.
                    if (it.status == 200)
                        view?.onSuccess()
                    else {
                        view?.onError(it.message)
                    }
                    view?.onLoading(true)
                }, {
                    try {
                        // Shows the throwable's own message, which becomes the text "null" when it
                        // has none; any exception from the view calls is swallowed, so
                        // onLoading(true) may not run.
                        view?.onError(it.message.toString())
                        view?.onLoading(true)
                    } catch (e: Exception) {
                    }
                }
            )
    }

    /*
     * Описание: редактирование объявления
     */
    fun addPost(
        post: Post,
        postType: Int,
        price: String,
        comment: String,
        allowCall: Boolean?,
        allowWhatsapp: Boolean?,
        allowAutoRenew: Boolean?
    ) {
        // Only the code, city, car and image list come from the post; price, comment and flags
        // come from the caller.
        view?.onLoading(false)
        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            // A postType matching neither constant leaves out the command key, but the request is
            // still sent.
            when (postType) {
                AvtoVseApplication.AUCTION -> jsonCommand.put(
                    "command",
                    "editPost"
                )
                AvtoVseApplication.PRODAM -> jsonCommand.put(
                    "command",
                    "editSellPost"
                )
            }
            jsonCommand.put(
                "params",
                params
            )

            params.put(
                "code",
                post.code
            )
            params.put(
                "city_id",
                post.car.city.identifier
            )

            // Both contact flags are sent only when allowCall is non-null; a null allowWhatsapp is
            // then dropped by put.
            if (allowCall != null) {
                params.put(
                    "allowCalls",
                    allowCall
                )
                params.put(
                    "allowWhatsapp",
                    allowWhatsapp
                )
            }

            params.put(
                "autoRenew",
                allowAutoRenew
            )

            // An empty image list sends no images key; otherwise only each image's code is sent.
            if (post.car.images.isNotEmpty()) {
                val array2 = JSONArray()
                post.car.images.forEach {
                    array2.put(
                        it.code
                    )
                }
                params.put(
                    "images",
                    array2
                )
            }

            // the price is built from all digit groups of the entered text; it is left out if unparsable
            val pricePost: Int?
            try {
                var v = ""
                // This uses the same digit-group parsing as the exchange edit, so "2 000" becomes
                // 2000 and text without digits leaves the price out.
                val m = Pattern.compile("-?\\d+").matcher(price)
                while (m.find()) {
                    v += m.group()
                }
                pricePost = v.toInt()
                params.put(
                    "price",
                    pricePost
                )
            } catch (e: NumberFormatException) {
            }

            val carJson = Gson().toJson(
                post.car
            )
            val carJSON = JSONObject(
                carJson
            )
            params.put(
                "car",
                carJSON
            )

            params.put(
                "description",
                comment
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val parameter = jsonCommand.toString()
        BaseActivity.showLog(
            "DataStr",
            parameter
        )
        AvtoVseApplication.api.submitResponse(parameter)
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(
                {
                    // The status check matches the exchange edit: 200 means success, and any other
                    // status forwards the server's message.
                    if (it.status == 200)
                        view?.onSuccess()
                    else {
                        view?.onError(it.message)
                    }
                    view?.onLoading(true)
                }, {
                    // Here a thrown error shows the fixed localized message instead of the
                    // throwable text used by the exchange edit.
                    view?.onError(
                        AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe)
                    )
                    view?.onLoading(true)
                }
            )
    }

    /**
     * Call when the view goes away so that later responses do not reach it.
     */
    override fun detach() {
        view = null
    }

    override fun attachView(view: EditPostContract.EditPostView) {
        this.view = view
    }
}
