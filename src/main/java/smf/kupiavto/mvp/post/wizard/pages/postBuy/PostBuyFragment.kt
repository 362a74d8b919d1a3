/*
 * Shows the wizard page for a buy post with two lists: a car-details list, which getDataInfoAddCar
 * leaves empty, and an exchange list with one row holding the post's wanted generations. The
 * shared CreatePostModel comes from create(), or from the hosting activity when that field is
 * still null in onCreate. The page object is looked up by key through the callbacks stored in
 * onAttach, so attach must run before onCreate. For BUY posts the exchange block is always shown
 * and exchangePost.status is set to 1. Otherwise a checkbox toggles the block and the status
 * between 1 and 0, which PostBuyPage reads to decide whether generations are required.
 */
package smf.kupiavto.mvp.post.wizard.pages.postBuy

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
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostBuyFragment : Fragment(), KaskoPageInterface {
    lateinit var adapter: DataInfoListAdapter
    lateinit var adapterExchange: DataInfoListAdapter
    /**
     * Shared wizard model that the exchange controls write into; set by create() or, when null,
     * fetched from the activity in onCreate.
     */
    private var model: CreatePostModel? = null
    private val listData: ArrayList<DataInfoModel> = ArrayList()
    private val listDataExchange: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos: Int = 0


    private var mKey: String? = null
    private var mPage: PostBuyPage? = null

    private var mCallbacks: PageFragmentCallbacks? = null


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // Depends on mCallbacks from onAttach; the cast throws if the key resolves to a page of
        // another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PostBuyPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    public fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listAddAuto = arrayListOf<DataInfoModel>()


        return listAddAuto
    }

    public fun getDataInfoExchangeCar(): ArrayList<DataInfoModel> {
        val listExchange = arrayListOf<DataInfoModel>()

        // The single exchange row has type 18, the only type the exchange click handler reacts to;
        // its value is the model's generation list, or null when model is null.
        listExchange.add(DataInfoModel(null, "", null, "exchageCars", model?.exchangePost?.generations, true, 18, false, "", false))

        return listExchange
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_post_info, container, false)

        // Set a title for the fragment


        val titleView = rootView.findViewById<View>(android.R.id.title) as TextView
        titleView.text = mPage!!.title

        return rootView
    }



    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val customLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)

        // The adapter keeps this list instance, so the rows added just below appear once
        // notifyDataSetChanged runs.
        adapter = DataInfoListAdapter(activity!!, listData)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)!!.layoutManager = customLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)!!.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)!!.adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        val customLayoutManagerExchange = LinearLayoutManagerWithSmoothScroller(activity!!)

        adapterExchange = DataInfoListAdapter(activity!!, listDataExchange)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange)!!.layoutManager = customLayoutManagerExchange
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange)!!.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange)!!.adapter = adapterExchange

        listDataExchange.addAll(getDataInfoExchangeCar())
        adapterExchange.notifyDataSetChanged()

        // BUY posts get the exchange block forced on, and status 1 makes PostBuyPage require
        // generations; other types get the opt-in checkbox instead.
        if (model != null && model!!.type == AvtoVseApplication.BUY){
            requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField)!!.visibility = View.VISIBLE
            model!!.exchangePost.status = 1
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutEnableExchange)!!.visibility = View.VISIBLE
            requireView().findViewById<CheckBox>(R.id.checkboxEnableExchange).setOnClickListener {
                val v = requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField)!!
                // The block's visibility is the toggle state and status mirrors it: hiding sets 0,
                // which lets PostBuyPage.isCompleted pass without generations.
                if (v.visibility == View.VISIBLE){
                    v.visibility = View.GONE
                    model!!.exchangePost.status = 0
                } else  {
                    v.visibility = View.VISIBLE
                    model!!.exchangePost.status = 1
                }
            }
        }
        adapterExchange.setOnClickListener { pos, item ->
            val exchangeModel = listDataExchange[pos]
            when(exchangeModel.type) {
                18 -> {
                    val ft = activity!!.supportFragmentManager.beginTransaction()
                    val dialogFragment = GenerationListFragment()
                    dialogFragment.show(ft, "filter_brand")
                    dialogFragment.setOnItemPostCardListener { selectedData, selectedPosition ->
                        val selectedGeneration = selectedData as Lists
                        BaseActivity.showLog("SelectedValue", selectedGeneration.toString())
                        val post = Generation()
                        post.identifier = selectedGeneration.identifier
                        post.title = selectedGeneration.title
                        post.model = selectedGeneration.model
                        post.model!!.brand = selectedGeneration.brand
                        post.displayTitle = selectedGeneration.displayTitle
                        // Inserting at index 0 puts the newest pick first. The row's value is then
                        // re-pointed at the list and its error flag cleared before the refresh.
                        // For example, with 3 generations the list then scrolls to position 2.
                        model!!.exchangePost.generations.add(0, post)
                        exchangeModel.value = model!!.exchangePost.generations
                        exchangeModel.error = false

                        adapterExchange.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewCreateExchange)!!.scrollToPosition(model!!.exchangePost.generations.size - 1)
                    }
                }
            }
        }

    }

    /**
     * For OBMEN posts, hides the opt-in checkbox, shows the exchange block and sets status 1; any
     * other type only shows the checkbox. Needs a created view and a non-null model.
     */
    fun showExchangeFields() {
        when(model!!.type) {
            AvtoVseApplication.OBMEN -> {
                requireView().findViewById<LinearLayout>(R.id.layoutEnableExchange)!!.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lLayoutExchangeField)!!.visibility = View.VISIBLE
                model!!.exchangePost.status = 1
            }
            else -> requireView().findViewById<LinearLayout>(R.id.layoutEnableExchange)!!.visibility = View.VISIBLE
        }
    }


    /**
     * Checks the host activity but stores the context as the callbacks, then calls onShow, which
     * does nothing here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }


    override fun onShow() {
    }

    override fun validate() {

    }


    companion object {
        private const val ARG_KEY = "post_car_model"

        /**
         * The key goes in the arguments bundle, which survives recreation; the model is only a
         * plain field, which is why onCreate can fall back to the activity.
         */
        fun create(key: String, model: CreatePostModel): PostBuyFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostBuyFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}
