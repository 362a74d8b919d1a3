/*
 * Shows a wizard page where the user toggles car features of one FeatureType and writes the
 * choices straight into the post's car in SNCreatePostModel. The companion create hands the
 * fragment its page key, the shared model and the type. onAttach stores the activity as
 * PageFragmentCallbacks, onCreate looks up the PickFeaturesPage by key, and onViewCreated builds
 * the adapter and starts loading. The feature list arrives asynchronously, each item is pre-marked
 * from the model's matching collection, and each tap flips both the item flag and that collection.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickFeatures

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
import smf.kupiavto.model.CarAdditionalFeature
import smf.kupiavto.model.CarExteriorFeature
import smf.kupiavto.model.CarInteriorFeature
import smf.kupiavto.model.CarMediaFeature
import smf.kupiavto.model.CarOpticFeature
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.posts.create.FeatureType
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickFeaturesFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mPage: PickFeaturesPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreatePostModel? = null
    private var type: FeatureType? = null
    lateinit var allAdapter: CommonWizardListAdapter

    /**
     * Loads the feature list for the current type and hands it to allAdapter inside the success
     * listener, so allAdapter must already exist when this runs; if model is null nothing is
     * requested.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val data: ArrayList<DataInfoModel> = arrayListOf()

        val application = requireActivity().application as AvtoVseApplication
        if (model != null) {
            application.crudDataRepository.getFeatureList(type!!).addOnSuccessListener { crudListModel ->
                val root = view ?: return@addOnSuccessListener
                val popular = crudListModel.popular
                val list = crudListModel.list
                if (list.isNotEmpty()) {
                    // The allHeader label is hidden when the popular list is empty and shown
                    // otherwise.
                    val anySelected = popular.isEmpty()
                    if (anySelected) root.findViewById<TextView>(R.id.allHeader).visibility = View.GONE else root.findViewById<TextView>(R.id.allHeader).visibility = View.VISIBLE
                    for (item in list) {
                        when (type) {
                            // An item starts selected when the post's collection for this type
                            // already contains a feature built from the same identifier and title.
                            // COMMON and ADDITIONAL both build CarAdditionalFeature but check
                            // different collections.
                            FeatureType.COMMON ->  item.selected = model!!.post.car.carFeatures.contains(CarAdditionalFeature(item.identifier, item.title))
                            FeatureType.EXTERIOR ->  item.selected = model!!.post.car.carExteriorFeatures.contains(CarExteriorFeature(item.identifier, item.title))
                            FeatureType.INTERIOR ->  item.selected = model!!.post.car.carInteriorFeatures.contains(CarInteriorFeature(item.identifier, item.title))
                            FeatureType.MEDIA ->  item.selected = model!!.post.car.carMediaFeatures.contains(CarMediaFeature(item.identifier, item.title))
                            FeatureType.OPTICS ->  item.selected = model!!.post.car.carOpticFeatures.contains(CarOpticFeature(item.identifier, item.title))
                            FeatureType.ADDITIONAL ->  item.selected = model!!.post.car.carAdditionalFeatures.contains(CarAdditionalFeature(item.identifier, item.title))
                            else -> {}
                        }
                    }
                    // The whole list is replaced, so a full redraw is needed rather than per-item
                    // updates.
                    allAdapter.lists = list
                    allAdapter.notifyDataSetChanged()
                }
            }
        }
        return data
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast if the host cannot supply pages; onCreate depends on mCallbacks being set
        // here.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    /**
     * Toggles the tapped row and mirrors the change into the model. For example, an item whose
     * feature is absent from carExteriorFeatures becomes selected and the feature is added; a
     * second tap deselects it and removes it again.
     */
    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        if (model != null) {
            when (type) {
                FeatureType.COMMON ->  {
                    val car = CarAdditionalFeature(lists.identifier, lists.title)
                    val carModel = model!!.post.car
                    when (carModel.carFeatures.contains(car)) {
                        // minus and plus return new collections, so the result is assigned back to
                        // the car rather than changed in place.
                        true -> carModel.carFeatures = carModel.carFeatures.minus(car)
                        false -> carModel.carFeatures = carModel.carFeatures.plus(car)
                    }
                }
                FeatureType.EXTERIOR ->  {
                    val car = CarExteriorFeature(lists.identifier, lists.title)
                    val carModel = model!!.post.car
                    when (carModel.carExteriorFeatures.contains(car)) {
                        true -> carModel.carExteriorFeatures = carModel.carExteriorFeatures.minus(car)
                        false -> carModel.carExteriorFeatures = carModel.carExteriorFeatures.plus(car)
                    }
                }
                FeatureType.INTERIOR ->  {
                    val car = CarInteriorFeature(lists.identifier, lists.title)
                    val carModel = model!!.post.car
                    when (carModel.carInteriorFeatures.contains(car)) {
                        true -> carModel.carInteriorFeatures = carModel.carInteriorFeatures.minus(car)
                        false -> carModel.carInteriorFeatures = carModel.carInteriorFeatures.plus(car)
                    }
                }
                FeatureType.MEDIA ->  {
                    val car = CarMediaFeature(lists.identifier, lists.title)
                    val carModel = model!!.post.car
                    when (carModel.carMediaFeatures.contains(car)) {
                        true -> carModel.carMediaFeatures = carModel.carMediaFeatures.minus(car)
                        false -> carModel.carMediaFeatures = carModel.carMediaFeatures.plus(car)
                    }
                }
                FeatureType.OPTICS ->  {
                    val car = CarOpticFeature(lists.identifier, lists.title)
                    val carModel = model!!.post.car
                    when (carModel.carOpticFeatures.contains(car)) {
                        true -> carModel.carOpticFeatures = carModel.carOpticFeatures.minus(car)
                        false -> carModel.carOpticFeatures = carModel.carOpticFeatures.plus(car)
                    }
                }
                FeatureType.ADDITIONAL ->  {
                    val car = CarAdditionalFeature(lists.identifier, lists.title)
                    val carModel = model!!.post.car
                    when (carModel.carAdditionalFeatures.contains(car)) {
                        true -> carModel.carAdditionalFeatures = carModel.carAdditionalFeatures.minus(car)
                        false -> carModel.carAdditionalFeatures = carModel.carAdditionalFeatures.plus(car)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Runs after onAttach, so mCallbacks is available; the page fetched here supplies the title in
     * onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickFeaturesPage
        // The model is normally set through create; if it is missing, it is taken from the
        // activity when that implements ReviewFragment.Callbacks, otherwise it stays null and
        // selections are shown but not stored.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {


        val rootView : View =  inflater.inflate(R.layout.fragment_common_pick, container, false)
        val title = rootView.findViewById(android.R.id.title) as TextView
        // Relies on onCreate having already set mPage.
        title.text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so it is not held after detachment.
        mCallbacks = null
    }

    override fun onShow() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val allLayoutManager: RecyclerView.LayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        view!!.findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager = allLayoutManager
        // Created before getDataInfoAddCar so the load callback can assign to the lateinit
        // adapter.
        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        // Set before the adapter is attached to the RecyclerView.
        allAdapter.isMultiple = true
        view!!.findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allAdapter
        getDataInfoAddCar()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun validate() {
    }

    override fun searchTextChanged(text: String) {
    }

    companion object {
        /**
         * Bundle key under which the page key travels; model and type are set as fields instead.
         */
        private const val ARG_KEY = "PickFeaturesFragment"
        fun create(key: String, model: SNCreatePostModel, type: FeatureType): PickFeaturesFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickFeaturesFragment()
            fragment.arguments = args
            fragment.model = model
            fragment.type = type
            return fragment
        }
    }
}
