/*
 * Shows one wizard page where the user types a free-text description for the parts listing. It
 * builds a one-item list for DataInfoListAdapter, whose change and clear callbacks write straight
 * into the shared SNCreatePartsModel and copy the text into that list item. The model is passed in
 * by create, or fetched from the activity in onCreate when it is missing. It must be present
 * before onViewCreated builds the list, or the list stays empty.
 */
package smf.kupiavto.mvp.sn.views.parts.create.pages.partsInfo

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

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.CreatePartsDescriptionPage
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel

class CreatePartsDescriptionFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: CreatePartsDescriptionPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * The adapter holds this same list object, so items appended here appear after
     * notifyDataSetChanged. The edit callbacks assume the description item is at index 0.
     */
    private var listData = ArrayList<DataInfoModel>()
    private var selectedPos = 0
    private var model: SNCreatePartsModel? = null

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        return ArrayList<DataInfoModel>().apply {
            // With no model, the apply block exits early and an empty list is returned.
            val localModel = model ?: return@apply
            // parts description
            val model = DataInfoModel(
                    key = null,
                    label = getString(R.string.parts_description),
                    type = 13,
                    subType = "description",
                    hint = if (localModel.parts!!.description.isEmpty()) AvtoVseApplication.cx.getResources().getString(R.string.a_opishite_vashu_zapchasti_kak_mozhno_podrobnee) else null,
                    value = if (localModel.parts!!.description.isNotEmpty()) localModel.parts!!.description else null,
                    isError = true,
                    isMandatory = false,
                    mask = "",
                    isDigit = false,
                    onClearText = { nulls ->
                        localModel.parts!!.description = ""
                        val dataListItem = listData[0]
                        dataListItem.value = ""
                        dataListItem.txtValue = ""
                    },
                    onChange = { text ->
                        localModel.parts!!.description = text.toString()
                        val dataListItem = listData[0]
                        dataListItem.value = text.toString()
                        dataListItem.txtValue = text.toString()

                    })
            // The hint is set only when the description is empty and the value only when it is
            // not, so an existing description shows as text instead of a hint. Clear and change
            // keep the model and listData[0] in step.
            add(model)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only create sets arguments, so a fragment built any other way fails here. The cast fails
        // if the key maps to a different page type.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CreatePartsDescriptionPage
        // The model is not stored in arguments, so after recreation it is fetched from the
        // activity. If the activity is not a ReviewFragment.Callbacks or returns another model
        // type, model stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePartsModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.getTitle()
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so the detached fragment does not keep it.
        mCallbacks = null
    }

    /**
     * Required by KaskoPageInterface; this page adds no checks, which matches the non-mandatory
     * description item.
     */
    override fun validate() {
    }

    override fun onShow() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val al = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = al
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false
        // The adapter is built on the still-empty list and is then filled and notified, which
        // works because both share one list.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter!!.notifyDataSetChanged()
        adapter!!.setOnClickListener { position, item ->
            val dataItem = listData[position]
            // Records the clicked position; no item type has a click action here.
            selectedPos = position
            when (dataItem.type) {
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (getActivity() !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    companion object {
        private const val ARG_KEY = "CreatePartsDescriptionFragment"
        fun create(key: String, model: SNCreatePartsModel): CreatePartsDescriptionFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CreatePartsDescriptionFragment()
            fragment.arguments = args
            // The model is a plain field and is lost on recreation, which is why onCreate falls
            // back to the activity.
            fragment.model = model
            return fragment
        }
    }

}
