/*
 * Shows one wizard step where the user picks a single value of one ObjectType for the car in the
 * post being created. Each time the page becomes visible, it loads the options from the
 * application's data repository. It then marks the option matching the car's current value, fills
 * the adapter, shows or hides the header and scrolls to the marked row. A tap clears the other
 * marks and passes the item and type to the model. The adapter and layout manager are only built
 * in onViewCreated, and the page object comes from the activity callbacks that onAttach stores
 * before onCreate reads them.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickObject

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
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

class PickObjectFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    /**
     * Key read from the arguments and used to ask the activity callbacks for the matching page.
     */
    private var mKey: String? = null
    private var mPage: PickObjectPage? = null

    lateinit var allAdapter: CommonWizardListAdapter
    private var mCallbacks: PageFragmentCallbacks? = null

    lateinit var linearLayoutManager2: LinearLayoutManager

    /**
     * Set only by create and not stored in the arguments Bundle; the non-null assertions on it
     * rely on that.
     */
    private var type: ObjectType? = null

    companion object {
        private const val ARG_KEY = "PickObjectFragment"

        /**
         * Only the key goes into the Bundle; model and type are assigned straight onto the new
         * instance.
         */
        fun create(key: String, model: SNCreatePostModel, type: ObjectType): PickObjectFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PickObjectFragment()
            fragment.arguments = args
            fragment.model = model
            fragment.type = type
            return fragment
        }
    }

    /**
     * When still null in onCreate, this is taken from the activity if it provides an
     * SNCreatePostModel through ReviewFragment.Callbacks.
     */
    private var model: SNCreatePostModel? = null

    /**
     * The returned list is the empty one made below, returned at once; the loaded options are
     * applied later inside the success listener.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfoModel = ArrayList<DataInfoModel>()

        val app = requireActivity().application as AvtoVseApplication
        this.model?.let { model ->

            val type = this.type!!
            app.crudDataRepository.getObjectList(model.post.car, type)
                .addOnSuccessListener { result ->
                    if (result.list == null || result.list.isEmpty()) {
                        // A null or empty result sends the model to manual entry; the next check
                        // then skips all list handling.
                        model.skipToManual()
                    }
                    val popular = result.popular
                    val list = result.list
                    if (list != null && list.isNotEmpty()) {
                        // An item is marked exactly when its identifier equals the car's field for
                        // this type, e.g. carBody identifier 3 marks only the item with identifier
                        // 3; other types leave the flags as loaded.
                        list.forEach {
                            when (this.type) {
                                ObjectType.CAR_BODY -> {
                                    it.selected =
                                        model.post.car.carBody.identifier == it.identifier
                                }
                                ObjectType.GASOLINE_TYPE -> {
                                    it.selected =
                                        model.post.car.gasolineType.identifier == it.identifier
                                }
                                ObjectType.TRANSMISSION_TYPE -> {
                                    it.selected =
                                        model.post.car.transmissionType.identifier == it.identifier
                                }
                                ObjectType.WHEEL_TYPE -> {
                                    it.selected =
                                        model.post.car.wheelType.identifier == it.identifier
                                }
                                else -> {
                                }
                            }
                        }

                        if (view?.findViewById<View?>(R.id.allHeader) != null) {
                            // The header is hidden when the result has no popular entries and
                            // shown otherwise.
                            if (popular.isEmpty()) {
                                view?.findViewById<TextView>(R.id.allHeader)?.visibility =
                                    View.GONE
                            } else {
                                view?.findViewById<TextView>(R.id.allHeader)?.visibility =
                                    View.VISIBLE
                            }
                        }

                        allAdapter.lists = list
                        allAdapter.notifyDataSetChanged()
                        // Index of the first marked item, or -1 when nothing matched, which skips
                        // the scroll.
                        val selectedPos = list.indexOfFirst {
                            it.selected
                        }
                        allAdapter.notifyDataSetChanged()

                        if (selectedPos > -1 && view?.findViewById<View?>(R.id.recyclerViewAll) != null) {
                            // Posting defers the scroll until the view has processed the new data;
                            // the offset is 200 pixels from the top.
                            view?.findViewById<RecyclerView>(R.id.recyclerViewAll)?.post {
                                linearLayoutManager2.scrollToPositionWithOffset(selectedPos, 200)
                            }
                        }
                    }
                }
        }

        return dataInfoModel
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws unless the activity implements PageFragmentCallbacks; onCreate depends on the
        // stored callbacks.
        mCallbacks = if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        } else context as PageFragmentCallbacks
        onShow()
    }

    override fun onShow() {

    }

    /**
     * The loop clears every marked row and refreshes it, then the tapped item is toggled. If the
     * tapped item was already marked, the loop clears it and the toggle sets it again, so it ends
     * up marked either way. The model is then told which item was picked for this type.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        // signal list item that it has been selected
        var i = 0
        adapter.lists.forEach {
            if (it.selected) {
                it.selected = false
                adapter.notifyItemChanged(i)
            }
            i++
        }
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)

        model?.pickedFormObject(
            lists, this.type!!
        )
    }

    override fun searchTextChanged(text: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asserts the arguments exist, which holds when the fragment was built through create.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // The page supplies the title shown in onCreateView; the cast fails if the key maps to
        // another page class.
        mPage = mCallbacks!!.onGetPage(mKey) as PickObjectPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun validate() {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.fragment_common_pick, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title


        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in a field so the data callback can scroll to the marked row.
        linearLayoutManager2 = LinearLayoutManagerWithSmoothScroller(requireActivity())
        view?.findViewById<RecyclerView>(R.id.recyclerViewAll)?.layoutManager =
            linearLayoutManager2

        allAdapter = CommonWizardListAdapter(requireActivity(), this)

        view?.findViewById<RecyclerView>(R.id.recyclerViewAll)?.adapter = allAdapter

        // Car body options are drawn with the enlarged icon.
        if (type == ObjectType.CAR_BODY) {
            allAdapter.useEnlargedIcon = true
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Each time this page becomes visible the options are reloaded and the mark is recomputed
        // from the model.
        if (menuVisible) {
            getDataInfoAddCar()
        }
    }
}
