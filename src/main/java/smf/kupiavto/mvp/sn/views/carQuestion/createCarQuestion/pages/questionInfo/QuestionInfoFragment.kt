/*
 * Shows one wizard page for composing a car question as a list of editable rows, an optional VIN
 * row and a required question-text row. Each row writes edits straight into the shared
 * CreateCarQuestionWizardModel, which QuestionInfoPage also reads to decide whether the page is
 * complete. The calls must run in order: onAttach stores the host activity as
 * PageFragmentCallbacks, then onCreate uses it to look up the page and recover the model, then
 * onCreateView sets the title from the page. Finally onViewCreated builds the rows and wires the
 * parts-category picker to the model.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.questionInfo

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel

class QuestionInfoFragment : Fragment(), KaskoPageInterface {
    lateinit var adapter: DataInfoListAdapter
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: QuestionInfoPage? = null
    private var model: CreateCarQuestionWizardModel? = null
    private var selectedPos: Int = 0
    private var listData = ArrayList<DataInfoModel>()


    companion object {
        private const val ARG_KEY = "post_car_model"

        // Only the key goes into the arguments Bundle, so it survives recreation; the model is a
        // plain field and is lost when the system rebuilds the fragment.
        fun create(key: String, model: CreateCarQuestionWizardModel): QuestionInfoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = QuestionInfoFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Needs the arguments set by create and the mCallbacks set in onAttach, otherwise the !!
        // throws; the cast throws if the key resolves to a different page type.
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as QuestionInfoPage
        // After recreation the model is null, so it is fetched from the activity; it stays null if
        // the activity is not a ReviewFragment.Callbacks or returns another model type, and later
        // model!! calls then throw.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarQuestionWizardModel

    }

    override fun onShow() {
    }

    override fun validate() {

    }

    fun checkVinCode(grnz: String) {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so a detached fragment no longer calls into it.
        mCallbacks = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireActivity()

        val layoutManagerr1 = LinearLayoutManagerWithSmoothScroller(ctx)
        (this.view?.findViewById<View>(R.id.recyclerViewCarDetails) as RecyclerView).layoutManager = layoutManagerr1
        (this.view?.findViewById<View>(R.id.recyclerViewCarDetails) as RecyclerView).isNestedScrollingEnabled = false
        // The adapter holds this same listData instance, so filling the list afterwards and
        // notifying is enough to show the rows.
        adapter = DataInfoListAdapter(ctx, listData)

        (this.view?.findViewById<View>(R.id.recyclerViewCarDetails) as RecyclerView).adapter = adapter

        // Rows are built from the model's current values, so returning to the page shows what was
        // already typed.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()


        // The first lambda argument is used as the index into listData and kept in selectedPos;
        // clicks on rows with other keys do nothing.
        adapter.setOnClickListener { id, pos ->
            val itemData = listData[id]
            selectedPos = id

            when {
                itemData.key.equals("partsCategory_id") -> {
                    // type 16 items are picked from a list dialog
                    if (itemData.type == 16) {
                        // The dialog is seeded with the row's current value; a pick updates both
                        // the row and the model, creating the model's PartsCategory on first use,
                        // then redraws the list.
                        BaseActivity.showCrudList(
                            requireActivity(),
                            layoutInflater,
                            "crudListPartsCategory",
                            itemData.value.toString(),
                            getString(R.string.category),
                            null,
                            listener = {
                                val selectedItem = it as Lists
                                itemData.value = selectedItem.identifier
                                itemData.txtValue = selectedItem.title
                                itemData.error = false
                                if (model!!.partsCategory == null) model!!.partsCategory = PartsCategory()
                                model!!.partsCategory.identifier = selectedItem.identifier
                                model!!.partsCategory.title = selectedItem.title

                                adapter.notifyDataSetChanged()

                            })
                    }


                }



            }


        }


    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    /**
     * The check reads activity rather than context, and the cast then uses context; both must
     * refer to an object implementing PageFragmentCallbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()

    }

    /**
     * Each row's callbacks write straight into the model: clearing sets the field to an empty
     * string, and typing stores the new text.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()
        // the VIN field is only offered for parts questions
        if (model!!.parts) {
            list.add(
                DataInfoModel(
                    title = AvtoVseApplication.cx.resources.getString(R.string.a_vin_kod_avto),
                    txtValue = when (model!!.vin.isEmpty()) {
                        true -> ""
                        false -> null
                    },
                    key = "vin", required = false,
                    type = 12,
                    value = when (model!!.vin.isEmpty()) {
                        false -> model!!.vin
                        true -> null
                    },
                    description = AvtoVseApplication.cx.resources.getString(R.string.a_vin_avto_kod_nuzhen_dlya_tochnogo_podbora_zapchasti),
                    cleanCallback = MyCallback { model!!.vin = "" },
                    textChangedCallback = MyCallback { it -> model!!.vin = it.toString() }
                )
            )
        }

        list.add(
            DataInfoModel(
                title = AvtoVseApplication.cx.resources.getString(R.string.a_vopros_1635313610302),
                txtValue = when (model!!.questionText.isEmpty()) {
                    // With no question yet, the prompt string goes into txtValue and value is
                    // null; once text exists, txtValue is null and value holds the text.
                    true -> AvtoVseApplication.cx.resources.getString(R.string.a_raspishite_podrobnee_vash_vopros_chtoby_drugie_avtovladelitsy_i_spetsialisty_po_avto_mogli_pomochi)
                    else -> null
                },

                required = true,
                type = 13,
                value = when (model!!.questionText.isNotEmpty()) {
                    true -> model!!.questionText
                    false -> null
                },
                key = "description",
                description = "",
                cleanCallback = MyCallback { model!!.questionText = "" },
                textChangedCallback = MyCallback { it -> model!!.questionText = it.toString() }
            )
        )


        return list
    }


}
