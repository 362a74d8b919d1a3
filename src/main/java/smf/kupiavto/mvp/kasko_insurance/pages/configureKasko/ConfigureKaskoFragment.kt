/*
 * Wizard page fragment where the user configures KASKO options: a payout-limit selector and three
 * on/off risk options, all read from and written to a shared KaskoWizardModel. create stores the
 * page key in the arguments and sets the model directly. onAttach takes the host activity as
 * PageFragmentCallbacks, onCreate uses the key to look up its ConfigureKaskoPage, and
 * onViewCreated fills a RecyclerView with rows built by getDataInfoAddCar. Row clicks dispatch on
 * the row's type and key: checkbox rows flip a model flag, while the selector row opens a
 * single-choice dialog through showSelect and writes the choice to both the row and the model.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.configureKasko

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class ConfigureKaskoFragment : Fragment(), KaskoPageInterface {
    companion object {
        private val ARG_KEY = "configure_kasko"
        /**
         * The model is assigned to the field rather than put in the Bundle, so a fragment the
         * system rebuilds from its arguments starts with a null model; onCreate handles that case.
         */
        fun create(key: String, model: KaskoWizardModel): ConfigureKaskoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = ConfigureKaskoFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }

        /**
         * Built once, when the companion is first used, from the application context's resources.
         * The first entry is the default payout in getDataInfoAddCar, and the whole array supplies
         * the dialog's choices.
         */
        val payoutTypes = arrayOf(
            AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_do_150_000_tg),
            AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_do_300_000_tg),
            AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_do_500_000_tg)
        )
    }

    /**
     * The wizard fragmentCallbacks for this Fragment.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * The model (data) given to this fragment for display and input.
     */
    private var model: KaskoWizardModel? = null
    /**
     * The wizard page for this fragment.
     */
    private var mPage: ConfigureKaskoPage? = null

    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos: Int = 0
    lateinit var adapter: DataInfoListAdapter
    /**
     * The key of the data stored by the wizard page.
     */
    private var mKey: String? = null

    /**
     * Throws ClassCastException unless the host activity implements PageFragmentCallbacks, because
     * onCreate needs it to resolve the page.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        //This is called when the Fragment is attached to its parent Activity.
        if (activity !is PageFragmentCallbacks) {
            // The Activity (which holds the wizard which holds this Fragment) has to implement
            // the fragmentCallbacks interface through which we can interact with it.
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //This is called to do initial creation of a fragment.  This is called after onAttach and before onCreateView.
        mKey = arguments!!.getString(ARG_KEY)// Get key from arguments.
        //Get the Page object from the fragmentCallbacks using the key
        mPage = mCallbacks!!.onGetPage(mKey) as ConfigureKaskoPage
        // Fallback for when create did not supply a model: it asks the activity through
        // ReviewFragment.Callbacks. If the activity is not one, or returns something other than a
        // KaskoWizardModel, model stays null and the later model!! calls throw.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //Inflate the a layout resource that will be used to display content for this wizard page
        val rootView = inflater.inflate(R.layout.fragment_configure_kasko, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        //This is called when this fragment is detached from its parent Activity.
        super.onDetach()
        // Dropped so the detached fragment no longer points at the activity it has left.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!);
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoConfigure).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoConfigure).isNestedScrollingEnabled = false
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoConfigure).adapter = adapter
        // The adapter receives listData before the list holds any rows, and notifyDataSetChanged
        // asks it to redraw once they are added.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // pos indexes listData, whose order comes from getDataInfoAddCar: 0 is payout, 1 is
        // stealRisk, 2 is checkAmort and 3 is checkSTO.
        adapter.setOnClickListener { pos, _ ->
            val dataInfo = listData[pos]
            selectedPos = pos
            when (dataInfo.type) {
                // Checkbox rows: the row's key selects which model flag is inverted, and keys with
                // no branch are ignored.
                7 -> {
                    //isCheckbox
                    when (dataInfo.key) {
                        "stealRisk" ->
                            //steal
                            model!!.steal = !model!!.steal
                        "checkSTO" ->
                            //checkSTO
                            model!!.checkSto = !model!!.checkSto

                        "burnRisk" ->
                            //burn
                            model!!.burn = !model!!.burn

                        "checkAmort" ->
                            //checkAmort
                            model!!.checkAmort = !model!!.checkAmort
                    }
                }
                16 -> {
                    when (dataInfo.key) {
                        "payoutType" -> {
                            val error = AvtoVseApplication.cx.resources.getString(R.string.a_vid_vyplaty)
                            // The callback runs only when an item is chosen. It sets the row's
                            // value and text, clears its error, stores the choice in model.payout
                            // and redraws the list.
                            showSelect(error, payoutTypes, MyCallback { process ->
                                val select = process as String
                                dataInfo.value = select
                                dataInfo.error = false
                                dataInfo.txtValue = select
                                model!!.payout = select
                                adapter.notifyDataSetChanged()
                            })
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Builds the rows in display order, reading current values from the model. A null or empty
     * model.payout is replaced by payoutTypes[0] and written back, so after this call the model
     * always holds a payout; for example, a fresh model with payout null ends up with the first
     * option. The checkbox rows take their checked state from steal, checkAmort and checkSto.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfoModels = ArrayList<DataInfoModel>()
        val payout = model!!.payout?.takeIf { it.isNotEmpty() } ?: payoutTypes[0]
        model!!.payout = payout
        var dataInfoModel = DataInfoModel(
            null,
            AvtoVseApplication.cx.resources.getString(R.string.a_vid_vyplaty),
            payout,
            "payoutType",
            "",
            true,
            16,
            false,
            AvtoVseApplication.cx.resources.getString(R.string.a_summa_vyplaty_kotoraya_budet_proizvodyatsya_bez_podtverzhdayuschih_dokumentov_kompetentnyh_organov),
            false
        )
        dataInfoModels.add(dataInfoModel)

        dataInfoModel = DataInfoModel(
            null,
            AvtoVseApplication.cx.resources.getString(R.string.a_vklyuchenie_riska_),
            AvtoVseApplication.cx.resources.getString(R.string.a_vklyuchenie_riska_),
            "stealRisk",
            model!!.steal,
            false,
            7,
            false,
            "",
            false
        )
        dataInfoModels.add(dataInfoModel)

        dataInfoModel = DataInfoModel(
            null,
            AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_bez_ucheta_iznosa_detaley),
            AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_bez_ucheta_iznosa_detaley),
            "checkAmort",
            model!!.checkAmort,
            false,
            7,
            false,
            "",
            false
        )
        dataInfoModels.add(dataInfoModel)

        dataInfoModel = DataInfoModel(
            null,
            AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_po_dokumentam_spetsializirovannogo_sto),
            AvtoVseApplication.cx.resources.getString(R.string.a_vyplata_po_dokumentam_spetsializirovannogo_sto),
            "checkSTO",
            model!!.checkSto,
            false,
            7,
            false,
            "",
            false
        )
        dataInfoModels.add(dataInfoModel)

        return dataInfoModels
    }


    /**
     * Both KaskoPageInterface hooks are empty for this page.
     */
    override fun onShow() {}

    override fun validate() {}

    fun showSelect(title: String, variants: Array<String>, myCallback: MyCallback?) {
        val b: AlertDialog.Builder = AlertDialog.Builder(activity)
        b.setTitle(title)
        // A checkedItem of -1 shows the list with nothing preselected. Tapping an item passes
        // variants[which] to the callback, if there is one, and closes the dialog.
        b.setSingleChoiceItems(variants, -1, { dialog, which -> myCallback?.process(variants[which])
            dialog.dismiss()
        })
        // The neutral button only cancels the dialog and does not call the callback, so the row
        // and the model keep their previous payout.
        b.setNeutralButton(
            AvtoVseApplication.cx.resources.getString(R.string.cancel2),
            DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.cancel() }
        )
        val d = b.create()
        d.show()
    }
}
