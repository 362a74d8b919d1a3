/*
 * A wizard page fragment that lets the user pick the equipment for the post's car from a list
 * loaded for that car. Each time the page becomes menu-visible, setMenuVisibility calls
 * getDataInfoAddCar. That method clears the adapter, requests the equipment list asynchronously
 * from the application's repository and fills the adapter, marking the car's current pick. If the
 * list is empty or the request fails, one selected base-equipment entry with identifier -1 is
 * shown and written into the car. Taps reach onClick, which keeps a single selection and passes
 * the pick to model.pickedEquipment.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickEquipment

import android.content.Context
import android.os.Bundle
import android.util.Log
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
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.posts.create.ObjectType
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickEquipmentFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var model: SNCreatePostModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    var mKey: String? = null
    private var mPage: PickEquipmentPage? = null
    lateinit var allAdapter: CommonWizardListAdapter

    /**
     * Needs onViewCreated to have run, because allAdapter is lateinit and the view lookups are
     * cast without null checks; the adapter is emptied first so old rows are not shown while the
     * request is pending.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        (view?.findViewById<View>(R.id.manualModificationBtn) as TextView).visibility = View.GONE
        allAdapter.lists = emptyList()
        allAdapter.notifyDataSetChanged()
        val list = ArrayList<DataInfoModel>()
        model?.let { m ->
            val app = requireActivity().application as AvtoVseApplication
            app.crudDataRepository.getObjectList(m.post.car, ObjectType.EQUIPMENT)
                .addOnSuccessListener { result ->
                    val items = result.list
                    if (items.isNotEmpty()) {
                        // Mark the currently picked equipment
                        for (l in items) {
                            // Only the item whose identifier equals the car's equipment identifier
                            // ends up selected; for example, with car id 7, item 7 becomes true
                            // and every other item false.
                            l.selected = m.post.car.equipment.identifier == l.identifier
                        }
                        if (view?.findViewById<View>(R.id.allHeader) != null) {
                            (view?.findViewById<View>(R.id.allHeader) as TextView).visibility = View.GONE
                        }
                        allAdapter.lists = items
                        allAdapter.notifyDataSetChanged()
                    } else {
                        //in case there is no equip for a car
                        if (view?.findViewById<View>(R.id.allHeader) != null) {
                            (view?.findViewById<View>(R.id.allHeader) as TextView).visibility = View.GONE
                        }
                        val lst = ArrayList<Lists>()
                        lst.add(
                            Lists(identifier = -1, displayTitle = AvtoVseApplication.cx.getResources().getString(R.string.a_bazovaya_komplektatsiya), selected = true)
                        )
                        // Writing -1 gives the car a nonzero identifier, so
                        // PickEquipmentPage.isCompleted treats the base entry as a valid pick.
                        m.post.car.equipment.identifier = -1
                        allAdapter.lists = lst
                        allAdapter.notifyDataSetChanged()
                    }
                }
                .addOnFailureListener {
                    Log.d("123", "123123")
                    (view?.findViewById<View>(R.id.allHeader) as? TextView)?.visibility = View.GONE
                    val lst = ArrayList<Lists>()
                    lst.add(
                        Lists(identifier = -1, displayTitle = AvtoVseApplication.cx.getResources().getString(R.string.a_bazovaya_komplektatsiya), selected = true)
                    )
                    // The failure path shows the same base-equipment entry as the empty-list case.
                    m.post.car.equipment.identifier = -1
                    allAdapter.lists = lst
                    allAdapter.notifyDataSetChanged()
                }
        }
        (view?.findViewById<View>(R.id.skipPage) as TextView).visibility = View.VISIBLE
        (view?.findViewById<View>(R.id.skipPage) as TextView).setOnClickListener {
            // Skipping hands the model the base-equipment entry directly, without changing the
            // adapter's rows.
            model?.pickedEquipment(Lists(identifier = -1, displayTitle = AvtoVseApplication.cx.getResources().getString(R.string.a_bazovaya_komplektatsiya), selected = true))
        }
        return list
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // mCallbacks must be set here because onCreate dereferences it with !!.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        // Clears every selected row and notifies each changed position, then toggles the tapped
        // item; if that item is in adapter.lists and was selected, the loop clears it and the
        // toggle sets it back, so it always ends up selected.
        var adapterPosition = 0
        for(l in adapter.lists) {
            if(l.selected) {
                l.selected = false
                adapter.notifyItemChanged(adapterPosition)
            }
            adapterPosition++
        }
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        //New pick callback
        model?.pickedEquipment(lists)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Arguments are required: the key from create is used to look up the matching page through
        // the activity callbacks.
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickEquipmentPage
        // A model passed through create is kept; otherwise it is taken from the activity, and it
        // stays null if the activity or its model is not of the expected type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_common_pick, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val act = requireActivity()
        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(act)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll)!!.layoutManager = linearLayoutManager
        allAdapter = CommonWizardListAdapter(act, this)
        allAdapter.useDisplayTitle = true
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll)!!.adapter = allAdapter
    }

    override fun onShow() {
    }

    override fun searchTextChanged(text: String) {
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        // Reloads on every show, so the list reflects the car chosen on earlier pages.
        if(visible) {
            getDataInfoAddCar()
        }
    }

    override fun validate() {
    }

    companion object {
        private val ARG_KEY = "PickEquipmentFragment"

        fun create(key: String, model: SNCreatePostModel): PickEquipmentFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val p = PickEquipmentFragment()
            p.arguments = args
            // The model is stored on the instance, not in the arguments, so a recreated fragment
            // gets it from the activity in onCreate.
            p.model = model
            return p
        }
    }
}
