/*
 * Runs a wizard page that turns the shared KaskoWizardModel into a calculated kasko price from the
 * server. When the page is shown, or its calculate button is tapped, createClients registers a
 * driver client and then an owner client. updateKaskoPrice then saves a request built from the
 * model's car and coverage fields, and getKaskoPrice asks for the price of that saved request and
 * displays it. Each step starts only from the previous step's success callback. The model collects
 * driver, owner, kaskoPrice and updatingGrnz along the way, and the progress HUD stays up from the
 * first request until a step fails or the price arrives.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.previewKaskoPrice

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.KaskoClient
import smf.kupiavto.model.KaskoRequestResultModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.kasko_insurance.pages.configureKasko.ConfigureKaskoFragment
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class PreviewKaskoPriceFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key read from the arguments in onCreate and used to look up this page through the
     * host's callbacks.
     */
    private var mKey: String? = null
    private var mPage: PreviewKaskoPricePage? = null
    /**
     * Shared wizard state, set by create or by the fallback in onCreate. Most methods read it with
     * !!, so it must be set before onShow or a button tap.
     */
    private var model: KaskoWizardModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    lateinit var adapter: DataInfoListAdapter
    private var selectedPos: Int = 0
    /**
     * Built on the first loadingGrnzIndicator(true) call and reused for every later show and
     * dismiss.
     */
    lateinit var hud: KProgressHUD

    /**
     * Sends {"command":"kasko_create_client","params":{iin,name,middleName,lastName}}. The network
     * work runs on the io scheduler and the callback runs on the main thread. The callback
     * receives kaskoClient on status 200 and null in every other case, so callers treat null as
     * failure.
     */
    fun createClient(iin: String, fname: String, mname: String, lname: String, callback: MyCallback) {
            val jsonCommand = JsonObject()
            val params = JsonObject()
            jsonCommand.addProperty("command", "kasko_create_client")

            params.addProperty("iin", iin)
            params.addProperty("name", fname)
            params.addProperty("middleName", mname)
            params.addProperty("lastName", lname)
            jsonCommand.add("params", params)
            val json: String = jsonCommand.toString()
            BaseActivity.showLog("DataStr", json)
            AvtoVseApplication.api.createKaskoClient(json)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // A non-200 status shows the server message in a dialog and then
                                // reports null.
                                if (it.status == 200) {
                                    callback.process(it.kaskoClient)
                                } else {
                                    BaseActivity.showErrorDialog(activity!!, "${getString(R.string.whoops)} ${it.message}")
                                    callback.process(null)
                                }

                            },
                            {
                                // The callback is reported before the dialog, so the chain stops
                                // and the HUD hides even if showing the dialog throws, for example
                                // when activity is null.
                                callback.process(null)
                                try {
                                    BaseActivity.showErrorDialog(activity!!, "${getString(R.string.whoops)} ${it.message}")
                                } catch (e: Exception) {
                                }
                            }
                    )
    }

    fun createClients() {
        // The HUD goes up before the first request, and every failure branch further down calls
        // loadingGrnzIndicator(false).
        loadingGrnzIndicator(true)

        // Snapshot used only to read the driver fields; the callbacks read this.model again when
        // they run.
        val model = model!!
        createClient(model.driver_iin, model.driver_fname, model.driver_mname, model.driver_lname) { client: Any? ->
            if (client != null) {
                // The driver is stored before the owner request starts, so updateKaskoPrice can
                // later read both ids.
                this.model!!.driver = client as KaskoClient
            } else {
                loadingGrnzIndicator(false)
                return@createClient
            }

            // The owner is created from the same driver data
            val model1 = this.model!!
            // Nested inside the driver callback, so the owner request runs only after the driver
            // was created and the two calls never overlap.
            createClient(model1.driver_iin, model1.driver_fname, model1.driver_mname, model1.driver_lname) { owner: Any? ->
                if (owner == null) {
                    loadingGrnzIndicator(false)
                    return@createClient
                }
                this.model!!.owner = owner as KaskoClient
                // updateKaskoPrice returns Unit, so this hands its result back from the lambda.
                return@createClient updateKaskoPrice()
            }
        }
    }




    /**
     * Second server step: sends kasko_calculate_insurance with the requestId returned by the save.
     * On status 200 it hides the precalculate view, shows the calculated view, stores
     * calculatedSum in the model and shows calculatedSumStr as text.
     */
    fun getKaskoPrice(requestId: Int) {
        try {
            val jsonCommand = JSONObject()
            val params = JSONObject()
            // A JSONException here is only printed, and the request is still sent with whatever
            // was added.
            try {
                jsonCommand.put("command", "kasko_calculate_insurance")
                jsonCommand.put("params", params)
                params.put("requestId", requestId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val json: String = jsonCommand.toString()
            BaseActivity.showLog("DataRequestLenta", json)
            // Uses the same api method as the save in updateKaskoPrice; only the command field
            // tells the two requests apart.
            AvtoVseApplication.api.getCalculateInsurance(json)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: KaskoRequestResultModel ->

                        if (result.status == 200) {
                            loadingGrnzIndicator(false)

                            requireView().findViewById<LinearLayout>(R.id.kasko_precalculate_view).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.kasko_calculated_view).visibility = View.VISIBLE
                            val model1 = model!!
                            model1.kaskoPrice = result.kaskoRequest.calculatedSum
                            requireView().findViewById<TextView>(R.id.kasko_photo_title_text).text = result.kaskoRequest.calculatedSumStr
                        } else {
                            loadingGrnzIndicator(false)
                            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
                        }

                    },
                            {
                                loadingGrnzIndicator(false)
                                // The error path hides the progress bar that updateKaskoPrice made
                                // visible.
                                requireView().findViewById<ProgressBar>(R.id.calculateKaskoProgressBar).visibility = View.GONE
                                Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                            })
        } catch (e: Exception) {
            // Any exception while building or subscribing hides the HUD.
            loadingGrnzIndicator(false)
        }
    }
    /**
     * Records the loading state in model.updatingGrnz, then shows or dismisses the HUD. Dismissing
     * is skipped when the HUD was never built.
     */
    fun loadingGrnzIndicator(loading: Boolean) {
        val model = model!!
        model.updatingGrnz = loading
        if (loading) {
            // Built with the activity present at the first call, cancellable, with a half-dimmed
            // background.
            if (!::hud.isInitialized) {
                hud = KProgressHUD
                        .create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_schitaem_stoimosti_kasko))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
            }
            hud.show()
        } else {
            if (::hud.isInitialized) {
                hud.dismiss()
            }
        }
    }

    companion object {
        private const val ARG_KEY = "preview_kasko_price"
        /**
         * The key goes into the arguments bundle, but the model is set straight on the instance.
         * After the fragment is recreated the model is null, and onCreate falls back to asking the
         * host.
         */
        fun create(key: String, model: KaskoWizardModel): PreviewKaskoPriceFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PreviewKaskoPriceFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host must implement PageFragmentCallbacks, because onCreate fetches the page through
        // mCallbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // The page registered under this key must be a PreviewKaskoPricePage, or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as PreviewKaskoPricePage
        // Both casts are safe casts, so model stays null if the host is not a
        // ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain a TextView with android.R.id.title, which receives the page
        // title.
        val rootView = inflater.inflate(R.layout.fragment_preview_kasko_price, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        Log.i("kasko", "fragment detached")
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mCallbacks = null
    }

    /**
     * This page performs no checks.
     */
    override fun validate() {
    }

    /**
     * Every time the page is shown the whole chain runs again, creating a new driver and a new
     * owner on the server each time.
     */
    override fun onShow() {
        createClients()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button reruns the full chain, including client creation, rather than only the price
        // request.
        requireView().findViewById<Button>(R.id.kasko_calculate_btn).setOnClickListener {
            createClients()
        }
    }

    /**
     * Saves the request with kasko_save_request. clientId is the owner id, driverIds is a
     * one-element array holding the driver id, and the car and coverage values come from the
     * model. On status 200 it passes the saved request id to getKaskoPrice.
     */
    fun updateKaskoPrice(): Unit {
        try {
            requireView().findViewById<ProgressBar>(R.id.calculateKaskoProgressBar).visibility = View.VISIBLE
            val model1 = model!!
            val modelId = model1.model_id
            val year: Int = model1.year
            val price = model1.price
            val recommendedPrice = model1.recommendedPrice
            val payout = model1.payout
            val steal = model1.steal
            val burn = model1.burn
            val checkAmort = model1.checkAmort
            val checkSto = model1.checkSto
            val grnz = model1.grnz
            val vin = model1.car.vin
            val techPassportDate = model1.car.techPassportDate
            val techPassport = model1.car.techPassport
            // The first two characters are the series, the rest is the number
            val pts = techPassport!!.substring(2)
            val ptsSer = techPassport.substring(0, 2)


            val jsonCommand = JSONObject()
            val params = JSONObject()

            try {
                jsonCommand.put("command", "kasko_save_request");
                jsonCommand.put("params", params);

                // Requires owner and driver to be set, which createClients does before calling
                // this method.
                params.put("clientId", model1.owner!!.id);
                val driverSArray = JSONArray();
                driverSArray.put(model1.driver!!.id);
                params.put("driverIds", driverSArray);
                params.put("kaskoModelId", modelId);
                params.put("agrYear", year);
                // carPrice is the recommended price, while limitSum is the price taken from the
                // model's price field.
                params.put("carPrice", recommendedPrice)
                params.put("limitSum", price)
                params.put("grnz", model1.grnz)
                params.put("email", "_not_set_yet");
                params.put("franchTariff", false);
                params.put("checkUnlimit", false);
                // The payout value is matched by index against ConfigureKaskoFragment.payoutTypes:
                // 0 sets check150k, 1 sets check300k and 2 sets check500k. At most one flag is
                // true when the entries differ, and none is true if nothing matches.
                params.put("check150k", payout == ConfigureKaskoFragment.payoutTypes[0]);
                params.put("check300k", payout == ConfigureKaskoFragment.payoutTypes[1]);
                params.put("check500k", payout == ConfigureKaskoFragment.payoutTypes[2]);
                params.put("checkAmort", checkAmort);
                params.put("stealRisk", steal);
                params.put("checkSTO", checkSto);
                params.put("vin", vin);
                params.put("pts", pts);
                params.put("ptsSer", ptsSer);
                params.put("ptsDate", techPassportDate);
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            val json: String = jsonCommand.toString()
            BaseActivity.showLog("DataRequestLenta", json);

            AvtoVseApplication.api.getCalculateInsurance(json)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: KaskoRequestResultModel ->

                        if (result.status == 200) {
                            // The HUD stays visible through this step; getKaskoPrice hides it when
                            // its result arrives.
                            getKaskoPrice(result.kaskoRequest.id)
                        } else {
                            loadingGrnzIndicator(false)
                            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
                        }

                    },
                            {
                                loadingGrnzIndicator(false)
                                requireView().findViewById<ProgressBar>(R.id.calculateKaskoProgressBar).visibility = View.GONE
                                Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                            })
        } catch (e: Exception) {
            // Catches failures before the request is sent, such as a null owner, driver or
            // techPassport, so the HUD does not stay up.
            loadingGrnzIndicator(false)
        }
    }

}
