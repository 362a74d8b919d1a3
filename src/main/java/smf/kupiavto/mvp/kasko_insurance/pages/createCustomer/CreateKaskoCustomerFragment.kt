/*
 * Shows the form for one insured person in the insurance wizard: the user types an IIN, and when
 * the field holds 12 characters the fragment sends a kasko_get_fio_by_iin command to penaltyApi
 * and fills the last, first and middle name fields from the reply. Results go into the shared
 * KaskoWizardModel, into driver_* fields when the page key equals the R.string.a_strahovateli
 * string and into owner_* fields otherwise. Instances come from create, which puts the key in
 * arguments and keeps the model. onAttach requires a PageFragmentCallbacks host, and onCreate uses
 * it to find the matching CreateKaskoCustomerPage. A progress HUD is shown while each request
 * runs.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.createCustomer

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CreateKaskoCustomerFragment : Fragment(), KaskoPageInterface {
    private var mPage: CreateKaskoCustomerPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: KaskoWizardModel? = null
    /**
     * Created on the first triggerHud(true) call and reused afterwards, so its details label stays
     * the one passed at creation.
     */
    lateinit var hud: KProgressHUD
    private var selectedPos: Int = 0
    private var listData = ArrayList<DataInfoModel>()
    lateinit var adapter: DataInfoListAdapter


    /**
     * Reads the IIN from the current view, so it relies on the view existing; exceptions thrown
     * while building or subscribing are caught by the outer try.
     */
    fun getFio(){
        try {
            triggerHud(true,AvtoVseApplication.cx.resources.getString(R.string.a_sveryaem_dannye))
            val obj = JSONObject()
            val paramsObj = JSONObject()
            val iin = view!!.findViewById<EditText>(R.id.textViewCustomerIIN).text.toString()
            try {
                obj.put("command", "kasko_get_fio_by_iin")
                obj.put("params", paramsObj)
                // paramsObj is already nested in obj, and adding iin afterwards still reaches the
                // request because obj holds that same object and serializes it only in toString.
                paramsObj.put("iin", iin)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val DataRequestLenta = obj.toString()
            BaseActivity.showLog("DataRequestLenta", DataRequestLenta)
            // The request runs on a new thread and results arrive on the main thread, because the
            // handlers touch views and the HUD.
            AvtoVseApplication.penaltyApi.getFioByIIN(DataRequestLenta)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response ->
                                triggerHud(false,AvtoVseApplication.cx.resources.getString(R.string.a_sveryaem_dannye))
                                BaseActivity.hideKeyboard(activity!!,view)

                                // Chooses the role by comparing the page key with the
                                // R.string.a_strahovateli string; any other key writes the owner
                                // fields.
                                if (mKey == AvtoVseApplication.cx.resources.getString(R.string.a_strahovateli)) {
                                    model!!.driver_iin = iin;
                                    model!!.driver_fname = response.fName
                                    model!!.driver_lname = response.lName
                                    model!!.driver_mname = response.mName
                                }else{
                                    model!!.owner_iin = iin;
                                    model!!.owner_fname = response.fName
                                    model!!.owner_lname = response.lName
                                    model!!.owner_mname = response.mName
                                }

                                // Fills the name fields from the reply, so the names on screen
                                // match those stored in the model.
                                view!!.findViewById<EditText>(R.id.textViewCustomerLast).setText(response.lName)
                                view!!.findViewById<EditText>(R.id.textViewCustomerFirst).setText(response.fName)
                                view!!.findViewById<EditText>(R.id.textViewCustomerMiddle).setText(response.mName)
                            },
                            { error ->
                                triggerHud(false,AvtoVseApplication.cx.resources.getString(R.string.a_sveryaem_dannye))
                                view?.findViewById<View>(R.id.loadingLayoutIIN)
                            }
                    )
        }catch (ex:Exception){}
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // onCreate casts mCallbacks to fetch the page, so a host without PageFragmentCallbacks is
        // rejected here.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CreateKaskoCustomerPage
        // create sets model directly, but a fragment rebuilt from its Bundle has none. In that
        // case the model is taken from the host if it is a ReviewFragment.Callbacks returning a
        // KaskoWizardModel, and otherwise it stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_create_kasko_customer, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).setText(mPage!!.title)

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        Log.i("kasko","fragment detached")
        // Drops the host reference so it is not held after detach.
        mCallbacks = null
    }

    /**
     * This page has nothing to do when it is shown. validate below is also left empty.
     */
    override fun onShow() {}


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val iinInputET = view.findViewById<EditText>(R.id.textViewCustomerIIN)

        iinInputET.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!=null){
                    // Only the page keyed R.string.a_strahovateli stores the IIN on every edit, so
                    // typing "123" leaves driver_iin as "123". owner_iin is set only after a
                    // successful lookup.
                    if (mKey == AvtoVseApplication.cx.resources.getString(R.string.a_strahovateli)) model?.driver_iin = s.toString()

                    // The lookup starts once the text reaches exactly 12 characters, such as on
                    // the twelfth digit typed.
                    if (s.length==12){
                        getFio()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length==12){
                    getFio()
                }
            }

        }
        )
    }


    override fun validate(){

    }

    /**
     * Sets the IIN field from outside and starts the lookup.
     */
    fun setIIN(iin:String){
        view!!.findViewById<EditText>(R.id.textViewCustomerIIN).setText(iin)
        getFio()
    }

    /**
     * Shows the HUD, creating it if needed, or dismisses it if it exists. Exceptions from either
     * path are caught here.
     */
    fun triggerHud(show:Boolean,detailsLabel: String?) {
        try {
            if (show) {
                if (!::hud.isInitialized) {
                    hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                            .setDetailsLabel(detailsLabel)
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
        } catch (ex: java.lang.Exception) {
        }

    }

    companion object {
        private val ARG_KEY = "title"


        /**
         * The key travels in arguments and survives recreation. The model is only held in a field,
         * which is why onCreate has a fallback.
         */
        fun create(key: String,model:KaskoWizardModel): CreateKaskoCustomerFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CreateKaskoCustomerFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}
