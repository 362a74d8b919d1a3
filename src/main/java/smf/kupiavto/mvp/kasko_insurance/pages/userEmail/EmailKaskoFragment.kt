/*
 * Shows one wizard step that asks for the user's email and writes what is typed into the shared
 * KaskoWizardModel. The factory puts the page key in the arguments and hands over the model.
 * onAttach keeps the host activity as page callbacks, and onCreate uses them to resolve the page
 * and, if needed, the model. onViewCreated then fills a one-row list whose callbacks update
 * model.email.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.userEmail

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_configure_kasko.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class EmailKaskoFragment : Fragment, KaskoPageInterface {
    /**
     * Assigned only in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter : DataInfoListAdapter

    private var selectedPos = 0
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: EmailKaskoPage? = null
    /**
     * A plain field, not saved in the arguments, so an instance the system rebuilds through the
     * empty constructor starts with null here; onCreate then falls back to the activity.
     */
    private var model: KaskoWizardModel? = null

    companion object {
        /**
         * Bundle key under which create stores the page key; onCreate reads it back, so it
         * outlives fragment recreation.
         */
        private val ARG_KEY = "configure_kasko"
        fun create(key: String, model: KaskoWizardModel): EmailKaskoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = EmailKaskoFragment()
            fragment.arguments = args
            fragment!!.model = model
            return fragment
        }

        val payoutTypes: Array<String> = arrayOf(AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_do_150_000_tg), AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_do_300_000_tg), AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_do_500_000_tg))
    }
    constructor() { }

    private var listData = ArrayList<DataInfoModel>()
    /**
     * Returns a new list holding one email row. The first callback clears model.email and the
     * second stores its argument as text. Both dereference model with !!, so the model must be set
     * before the row fires either one.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val res = ArrayList<DataInfoModel>()

        res.add(DataInfoModel(null, AvtoVseApplication.cx.resources.getString(R.string.a_vash_email_adres), "", "email", "", true,  12, false, AvtoVseApplication.cx.resources.getString(R.string.a_gotovyy_dogovor_budet_otpravlen_na_ukazannyy_vami_email_adres), false, MyCallback{
            model!!.email = ""

        }, MyCallback{
            model!!.email = it.toString()
        }))



        return  res
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Kept for onCreate, which needs it to look up the page; onDetach clears it again.
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // The cast throws ClassCastException if the activity returns a different page type for
        // this key.
        mPage = mCallbacks!!.onGetPage(mKey) as EmailKaskoPage
        // The safe casts leave model null when the activity is not ReviewFragment.Callbacks or
        // returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_configure_kasko, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).setText(mPage!!.getTitle())
        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun validate() {

    }

    override fun onShow() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerViewKaskoConfigure.layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        recyclerViewKaskoConfigure.isNestedScrollingEnabled=false
        // The adapter shares the same listData instance, so rows added later appear only after
        // notifyDataSetChanged.
        adapter = DataInfoListAdapter(activity!!, listData)

        recyclerViewKaskoConfigure.adapter= adapter

            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()

    }




    fun showSelect(title: String, variants: Array<String>, myCallback: MyCallback?) {
        // setup the alert builder
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        // -1 starts with no item checked; tapping one passes its text to the callback and closes
        // the dialog at once, so no confirm button is needed.
        builder.setSingleChoiceItems(variants, -1) { dialog, which ->
                    myCallback?.process(variants[which])
                    dialog.dismiss()
        }

        // add a Cancel button to the alert box and assign a click listener
        builder.setNeutralButton( AvtoVseApplication.cx.resources.getString(R.string.cancel2)) { dialog, _ -> dialog.cancel() }

        // create and show the alert box
        val dialog = builder.create()
        dialog.show()

    }

}
