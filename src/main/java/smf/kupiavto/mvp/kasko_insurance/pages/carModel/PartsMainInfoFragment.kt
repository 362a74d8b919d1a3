/*
 * Shows a wizard step with two editable rows, a parts title and a parts category, in a recycler
 * list, and writes every edit straight into a shared CreatePartsModel. The model comes from
 * create(), or from the hosting activity through ReviewFragment.Callbacks when the field is empty.
 * The page object is looked up through PageFragmentCallbacks using the key stored in arguments.
 * onViewCreated builds the rows from the model, binds them to DataInfoListAdapter and opens a
 * category picker when the category row is clicked. Rows and model are updated together, so the
 * page's completion check sees each change.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_carmodel.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.parts.create.CreatePartsModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class PartsMainInfoFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mPage: PartsMainInfoPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var adapter: DataInfoListAdapter

    /**
     * The adapter is given this same list instance, so adding to it and then notifying is enough
     * to show rows. The title callbacks address index 0 directly, so the title row must stay
     * first.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var model: CreatePartsModel? = null
    /**
     * Records the position of the last clicked row.
     */
    private var selectedPos: Int = 0

    /**
     * Needs model to be non-null. A title of "" yields a hint and a null value, while "Brake pads"
     * yields no hint and the value "Brake pads". A category identifier of 0 counts as unset and
     * shows the prompt text instead of a title.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()

        // The two callbacks keep model.parts.title and listData[0] in step. The first one clears
        // both, and the second copies the entered text into both.
        list.add(DataInfoModel(
                null,
                getString(R.string.parts_title),
                if (model!!.parts.title.isEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_nazvanie_zapchasti) else null,
                "title",
                if (model!!.parts.title.isNotEmpty()) model!!.parts.title else null,
                true,
                12,
                false,
                "",
                false,
                MyCallback { model!!.parts.title = ""; listData[0].value = ""; listData[0].txtValue = "" },
                MyCallback { model!!.parts.title = it.toString(); listData[0].value = it.toString(); listData[0].txtValue = it.toString() }
        ))

        // This row's key and type 16 are exactly what the click handler in onViewCreated matches
        // to open the category picker.
        list.add(DataInfoModel(
                "crudListPartsCategory",
                AvtoVseApplication.cx.resources.getString(R.string.a_kategoriya_zapchastey),
                if (model!!.parts.partsCategory.identifier != 0) model!!.parts.partsCategory.title else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_kategoriyu_zapchasti),
                "partsCategory_id",
                if (model!!.parts.partsCategory.identifier != 0) model!!.parts.partsCategory.identifier else null,
                true,
                16,
                false,
                "",
                false
        ))

        return list
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // onCreate dereferences mCallbacks, so a host that does not implement
        // PageFragmentCallbacks is rejected here.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // ARG_KEY is only put into arguments by create(), so the fragment must be built through
        // it.
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PartsMainInfoPage
        // The model passed to create() is held only in a field. If the fragment is re-created by
        // the framework that field is null, and the model is fetched from the activity instead.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePartsModel
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun validate() {

    }

    override fun onShow() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.recyclerViewKaskoCarDetails.layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        this.recyclerViewKaskoCarDetails.isNestedScrollingEnabled = false

        this.adapter = DataInfoListAdapter(
                activity!!,
                listData
        )
        this.recyclerViewKaskoCarDetails.adapter = this.adapter

        // Rows are appended after the adapter is bound, so notifyDataSetChanged is needed for them
        // to appear.
        listData.addAll(getDataInfoAddCar())
        this.adapter.notifyDataSetChanged()

        this.adapter.setOnClickListener { pos, any ->
            val info = listData[pos]
            selectedPos = pos

            when {
                // The picker opens with the row's current value as its selection. Its result is
                // cast to Lists.
                info.type == 16 && info.key == "partsCategory_id" -> BaseActivity.showCrudList(
                        activity!!,
                        layoutInflater,
                        "crudListPartsCategory",
                        info.value.toString(),
                        getString(R.string.category),
                        null
                ) {
                    it as Lists

                    info.value = it.identifier
                    info.txtValue = it.title
                    info.error = false

                    // Makes sure a category object exists before its identifier and title are
                    // written.
                    if (model!!.parts.partsCategory == null) model!!.parts.partsCategory = PartsCategory()
                    model!!.parts.partsCategory.identifier = it.identifier
                    model!!.parts.partsCategory.title = it.title

                    // Redraws the row so that the new title shows and the error state is cleared.
                    this.adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This overload repeats the host check, stores the callbacks from the context and then
        // calls onShow.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    companion object {
        private const val ARG_KEY = "parts_main_info_model"

        /**
         * Keeps the model on the instance and the key in arguments, so the key survives
         * re-creation.
         */
        fun create(key: String, model: CreatePartsModel): PartsMainInfoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PartsMainInfoFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}
