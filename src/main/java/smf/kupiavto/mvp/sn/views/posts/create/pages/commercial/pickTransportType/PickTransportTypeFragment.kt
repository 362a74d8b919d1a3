/*
 * Wizard page screen where the user picks a transport sub type for the post being created. It
 * shows a single list through CommonWizardListAdapter, filled by crudDataRepository.getCarSubTypes
 * for the model's carType. On a tap it leaves one entry selected and passes it to the model
 * through pickedSubType. onAttach has to run before onCreate, because onCreate looks up the page
 * through mCallbacks. The adapter exists only after onViewCreated.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.commercial.pickTransportType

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
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickTransportTypeFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mKey: String? = null
    private var mPage: PickTransportTypePage? = null
    private var model: SNCreatePostModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Set in onViewCreated; the data callback writes into it, so it must be initialised before the
     * loaded results arrive.
     */
    lateinit var allAdapter: CommonWizardListAdapter

    override fun validate() {

    }

    override fun searchTextChanged(text: String) {

    }

    /**
     * Starts an asynchronous load and returns right away. The list it returns is created empty,
     * and results reach the screen only through allAdapter in the success listener. Nothing is
     * loaded when model is null.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listData = ArrayList<DataInfoModel>()
        val application = requireActivity().application as AvtoVseApplication
        model?.let { postModel ->
            application.crudDataRepository.getCarSubTypes(postModel.carType)
                .addOnSuccessListener {
                    val allLists = arrayListOf<Lists>()

                    val popular = it.popular
                    val list = it.list

                    val popularTransportTypeTitle =
                        AvtoVseApplication.cx.resources.getString(R.string.a_populyarnye)
                    val allTransportTypeTitle =
                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_tipy)

                    // Popular entries come first, with the header on the first one. An entry is
                    // marked selected when its id equals the post's current subCarType id, so an
                    // earlier choice shows as checked.
                    if (popular.isNotEmpty()) {
                        popular.first().headerTitle = popularTransportTypeTitle
                        popular.forEach { l ->
                            l.selected = postModel.post.car.subCarType.id == l.id
                        }
                        allLists.addAll(popular)
                    }

                    if (list.isNotEmpty()) {
                        // The second header is added only when a popular section comes before it,
                        // so a result without popular entries shows no headers.
                        if (popular.isNotEmpty()) {
                            list.first().headerTitle = allTransportTypeTitle
                        }

                        list.forEach { l ->
                            l.selected = postModel.post.car.subCarType.id == l.id
                        }
                        allLists.addAll(list)

                        allAdapter.lists = allLists
                        allAdapter.notifyDataSetChanged()
                    }

                }
        }

        return listData
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    /**
     * Clears every selected entry and notifies each changed row, then flips the tapped entry.
     * Because that entry was just cleared, every tap ends with it selected. Example: entry 2 is
     * selected and entry 5 is tapped, so rows 2 and 5 redraw and entry 5 goes to the model.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        adapter.lists.forEachIndexed { index, _l ->
            if (_l.selected) {
                _l.selected = false
                adapter.notifyItemChanged(index)
            }
        }
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        model?.pickedSubType(lists)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was made without arguments, so instances should come from create.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickTransportTypePage
        // Keeps the model passed to create and asks the activity only when the field is still
        // null, for example when the fragment was not built through create.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView: View = inflater
            .inflate(
                R.layout.fragment_common_pick,
                container,
                false
            )
        val contentView = rootView.findViewById(android.R.id.title) as TextView
        contentView.text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager =
            LinearLayoutManagerWithSmoothScroller(requireActivity())

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled =
            false

        allAdapter = CommonWizardListAdapter(requireActivity(), this)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter

        getDataInfoAddCar()
    }

    override fun onShow() {

    }

    companion object {
        private const val ARG_KEY = "PickTransportTypeFragment"

        /**
         * Puts the page key in the arguments and sets the model directly on the new instance.
         */
        fun create(key: String, model: SNCreatePostModel): PickTransportTypeFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment =
                PickTransportTypeFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }

    }
}
