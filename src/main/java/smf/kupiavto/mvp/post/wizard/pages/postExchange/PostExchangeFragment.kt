/*
 * Drives the exchange step of the post wizard: it lets the user pick car generations they would
 * accept in exchange and writes each choice into the shared CreatePostModel. create() puts the
 * page key in the arguments and the model in a field. onAttach stores the wizard callbacks, and
 * onCreate uses them to find the PostExchangePage by that key, taking the model from the host
 * activity if the field is still null. onViewCreated fills two recyclers and sets
 * exchangePost.status to match whether the exchange section is shown, which
 * PostExchangePage.isCompleted later reads.
 */
package smf.kupiavto.mvp.post.wizard.pages.postExchange

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostExchangeFragment : Fragment(), KaskoPageInterface {

    /**
     * Page key read from the arguments in onCreate and passed to the callbacks to look up the page
     * object.
     */
    private var mKey: String? = null
    private var mPage: PostExchangePage? = null
    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it with !!, so it must run
     * after attach.
     */
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * Assigned only in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: DataInfoListAdapter

    /**
     * The adapter holds this list by reference, so rows added later appear after
     * notifyDataSetChanged.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()

    lateinit  var adapterExchange: DataInfoListAdapter
    private var listDataExchange: ArrayList<DataInfoModel> = ArrayList()

    /**
     * The same CreatePostModel the page passes to create, so changes made here to exchangePost are
     * what isCompleted checks.
     */
    private var model: CreatePostModel? = null

    private var selectedPos: Int = 0

    /**
     * Returns a new empty list on every call, so the car-details recycler gets no rows.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel>{

        var list = ArrayList<DataInfoModel>()

        return list
    }

    fun getDataInfoExchangeCar(): ArrayList<DataInfoModel>{

        var list = ArrayList<DataInfoModel>()

        // Falls back to "₸" when the preference key is absent.
        val currencySymbol: String = PreferenceHelper.defaultPrefs(requireActivity()).getString(
            AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!

        var arrayGeneration = ArrayList<Generation>()
        // With no model, the row gets a fresh empty list that is not tied to any post.
        if (model != null) {
            // Copies the main post's price into the exchange post each time the rows are built.
            model!!.exchangePost.price = model!!.post.price
            arrayGeneration = model!!.exchangePost.generations
        }
        // Builds a single row of type 18, which the click handler in onViewCreated matches to open
        // the generation picker.
        list.add(DataInfoModel("","","", "exchageCars", arrayGeneration, true, 18,false, currencySymbol, false))

        return list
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
        // The arguments are set only by create(), so a fragment built any other way throws here.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // Throws ClassCastException if the key resolves to a page of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PostExchangePage
        // The field is null when the framework rebuilds the fragment without create(); the safe
        // casts leave it null if the activity does not supply a CreatePostModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference so the fragment keeps no link to the activity once detached.
        mCallbacks = null
    }

                                                   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                                                       super.onViewCreated(view, savedInstanceState)

                                                       val mLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
                                                       adapter = DataInfoListAdapter(requireActivity(), listData)
                                                       view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager = mLayoutManager
                                                       view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled = false
                                                       view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter
                                                       listData.addAll(getDataInfoAddCar())
                                                       adapter.notifyDataSetChanged()


                                                       val mLayoutManagerExchange = LinearLayoutManagerWithSmoothScroller(requireActivity())
                                                       adapterExchange = DataInfoListAdapter(requireActivity(), listDataExchange)
                                                       view!!.findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).layoutManager = mLayoutManagerExchange
                                                       view!!.findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).isNestedScrollingEnabled = false
                                                       view!!.findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).adapter = adapterExchange
                                                       listDataExchange.addAll(getDataInfoExchangeCar())
                                                       adapterExchange.notifyDataSetChanged()

                                                       // The !! requires a model by now. For the OBMEN type
                                                       // the exchange section is shown at once and status
                                                       // is forced to 1, so isCompleted then requires at
                                                       // least one generation.
                                                       if (this@PostExchangeFragment.model!!.type == AvtoVseApplication.OBMEN){
                                                           view.findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility = View.VISIBLE
                                                           this@PostExchangeFragment.model!!.exchangePost.status = 1
                                                       }
                                                       else {
                                                           view.findViewById<LinearLayout>(R.id.layoutEnableExchange).visibility = View.VISIBLE
                                                           val checkboxEnableExchange = view.findViewById<CheckBox>(R.id.checkboxEnableExchange)
                                                           // Toggles on the section's current visibility, not
                                                           // on the checkbox state, and status follows it: a
                                                           // tap while the section is hidden shows it and sets
                                                           // 1, and the next tap hides it and sets 0.
                                                           checkboxEnableExchange.setOnClickListener {
                                                               if(view.findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility == View.VISIBLE) {
                                                                   view.findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility =
                                                                       View.GONE
                                                                   this@PostExchangeFragment.model!!.exchangePost.status = 0
                                                               } else{
                                                                   view.findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility =
                                                                       View.VISIBLE
                                                                   this@PostExchangeFragment.model!!.exchangePost.status = 1
                                                               }
                                                           }
                                                       }
                                                                   // position indexes listDataExchange, so it always
                                                                   // refers to the row that was tapped.
                                                                   adapterExchange.setOnClickListener { position, item ->
                                                                       val dataInfoModel = listDataExchange[position]
                                                                       when (dataInfoModel.type){
                                                                           18 -> {
                                                                               val ft: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
                                                                               val listFragment = GenerationListFragment()
                                                                               // Opens the generation picker as a dialog with the
                                                                               // tag "filter_brand"; the listener below fires once
                                                                               // for each pick.
                                                                               listFragment.show(
                                                                                   ft,
                                                                                   "filter_brand"
                                                                               )
                                                                               listFragment.setOnItemPostCardListener { valueId, _ ->
                                                                                       val item = valueId as Lists
                                                                                       BaseActivity.showLog("SelectedValue", item.toString())

                                                                                       val generation = Generation()
                                                                                       generation.identifier = item.identifier
                                                                                       generation.title = item.title
                                                                                       generation.model = item.model
                                                                                       generation.model.brand = item.brand
                                                                                       generation.displayTitle = item.displayTitle

                                                                                       // Inserts at index 0, so the newest pick comes
                                                                                       // first: picking A and then B gives [B, A].
                                                                                       model!!.exchangePost.generations.add(0,generation)
                                                                                       dataInfoModel.value = model!!.exchangePost.generations
                                                                                       // Clears any earlier validation error on the row now
                                                                                       // that it has a value.
                                                                                       dataInfoModel.error = false

                                                                                       adapterExchange.notifyDataSetChanged()

                                                                                       view.findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).scrollToPosition(model!!.exchangePost.generations.size -1)
                                                                               }

                                                                           }
                                                                       }
                                                                   }
    }

    /**
     * Same branching as in onViewCreated, but here the OBMEN case also hides the checkbox layout.
     * It needs the view to exist (requireView throws otherwise) and a non-null model.
     */
    fun showExchangeFields(){

        val type = model!!.type
        if(type == AvtoVseApplication.OBMEN) {
            requireView().findViewById<LinearLayout>(R.id.layoutEnableExchange).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField).visibility = View.VISIBLE
            model!!.exchangePost.status = 1
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutEnableExchange).visibility = View.VISIBLE
        }
    }

    /**
     * Checks the host activity, then casts the context. It then calls onShow, whose body is empty
     * here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onShow(){
    }

    override fun validate(){

    }

    companion object {

        private val ARG_KEY = "post_car_model"

        /**
         * The model travels only in a field, not in the Bundle, so a rebuilt instance has to
         * recover it in onCreate.
         */
        fun create(key: String, model: CreatePostModel): PostExchangeFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PostExchangeFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

}
