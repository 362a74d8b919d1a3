/*
 * Runs the auction step of the post-creation wizard: the user can opt the post into an auction and
 * set its start price. onCreate resolves the page through the host's PageFragmentCallbacks and, if
 * create did not supply one, takes the CreatePostModel from the host's ReviewFragment.Callbacks.
 * onViewCreated wires two RecyclerViews to DataInfoListAdapter instances backed by listData and
 * listDataExchange, and the single price row writes its edits into model.auctionPost.price.
 * Toggling the checkbox shows or hides the price block, sets auctionPost.status, and on showing
 * fetches a recommended price that pre-fills the row. The same model object is read by
 * PostAuctionPage.isCompleted.
 */
package smf.kupiavto.mvp.post.wizard.pages.postAuction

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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.GenerationListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostAuctionFragment : Fragment(), KaskoPageInterface {
    /**
     * Set by create before attach, or looked up in onCreate; later code dereferences it with !!,
     * so it must be non-null by onViewCreated.
     */
    private var model: CreatePostModel? = null
    private var mKey: String? = null
    private var mPage: PostAuctionPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Both lists are the adapters' own backing data, so they are mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var listDataExchange: ArrayList<DataInfoModel> = ArrayList()
    lateinit var adapter: DataInfoListAdapter
    lateinit var adapterExchange: DataInfoListAdapter
    private var selectedPos: Int = 0
    /**
     * Holds the in-flight recommended-price request so a newer request or view destruction can
     * cancel it.
     */
    private var priceDisposable: Disposable? = null

    /**
     * Builds the one price row of the second list. auctionPost.price is first reset to post.price,
     * so each call restarts from the post's price: post.price 5000 gives value "5000" and no hint,
     * while 0 gives "0" plus the enter-price hint.
     */
    fun getDataInfoExchangeCar(): ArrayList<DataInfoModel> {
        val lists = ArrayList<DataInfoModel>()
        val sharedPreferences = PreferenceHelper.defaultPrefs(activity!!)
        var defaultCurrency = sharedPreferences.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        model!!.auctionPost.price = model!!.post.price

        var data: DataInfoModel
        data = DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.post_auction_start_price),
                if (model!!.auctionPost.price != 0) {
                    null
                } else {
                    AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_tsenu)
                },
                "price",
                if (model!!.auctionPost.price != 0) model!!.auctionPost.price.toString() else "0",
                true,
                14,
                false,
                defaultCurrency,
                false,
                MyCallback {
                    // Clear callback: zeroes the model price and mirrors it on index 0, which is
                    // this row because the list holds only it.
                    model!!.auctionPost.price = 0
                    listDataExchange[0].apply {
                        this.value = "0"
                        txtValue = "0"
                    }

                },
                MyCallback {
                    // toInt throws NumberFormatException for text that is not an integer or
                    // exceeds Int range, e.g. "3000000000"; nothing here catches it.
                    val value = (it as String).toInt()
                    model!!.auctionPost.price = value
                    listDataExchange[0].apply {
                        this.value = value.toString()
                        txtValue = value.toString()
                    }
                })
        lists.add(data)
        return lists
    }

    /**
     * Both onAttach overloads make the same check, so the host must implement
     * PageFragmentCallbacks whichever one the framework calls.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Verify that the host activity implements the callback interface.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // Throws ClassCastException if the page registered under mKey is not a PostAuctionPage.
        mPage = mCallbacks!!.onGetPage(mKey) as PostAuctionPage
        // Only fills the model when create did not, e.g. when the system recreated the fragment
        // through its no-arg constructor and the field was lost.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.fragment_post_info, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onDestroyView() {
        // Disposing stops a late response from reaching the subscriber, whose view!! calls would
        // throw once the view is gone.
        priceDisposable?.dispose()
        priceDisposable = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager1 = LinearLayoutManagerWithSmoothScroller(activity!!)
        // The adapter is created over the still-empty list; the addAll plus notifyDataSetChanged
        // below make the rows appear.
        adapter = DataInfoListAdapter(activity!!, listData)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).apply {
            layoutManager = manager1
            isNestedScrollingEnabled = false
            adapter = this@PostAuctionFragment.adapter
        }
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()


        val manager = LinearLayoutManagerWithSmoothScroller(activity!!)
        adapterExchange = DataInfoListAdapter(activity!!, listDataExchange)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewCreatePostAuction).apply {
            layoutManager = manager
            isNestedScrollingEnabled = false
            adapter = this@PostAuctionFragment.adapterExchange
        }
        // After this, listDataExchange[0] is the price row that the callbacks and the price
        // response update by index.
        listDataExchange.addAll(getDataInfoExchangeCar())
        adapterExchange.notifyDataSetChanged()

        view!!.findViewById<LinearLayout>(R.id.layoutEnablePostAuction).visibility = View.VISIBLE
        val checkBoxEnablePostAuction = view!!.findViewById<CheckBox>(R.id.checkboxEnablePostAuction)
        checkBoxEnablePostAuction.apply {
            // Toggles the auction price block and the auction status
            setOnClickListener {
                // The block's visibility is the toggle state: hidden means auction off (status 0),
                // shown means on (status 1), which PostAuctionPage.isCompleted reads.
                if (view!!.findViewById<LinearLayout>(R.id.lLayoutPostAuctionField).visibility == View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(R.id.lLayoutPostAuctionField).visibility = View.GONE
                    model!!.auctionPost.status = 0
                } else {
                    // The request is asynchronous, so the block becomes visible before any
                    // recommended price arrives.
                    updateRecommededPrice()
                    view!!.findViewById<LinearLayout>(R.id.lLayoutPostAuctionField).visibility = View.VISIBLE
                    model!!.auctionPost.status = 1
                }
            }
        }

        // Only rows whose type is 18 react to taps; other rows are left alone.
        adapterExchange.setOnClickListener { pos, some ->
            val data = listDataExchange[pos]
            // Type 18 items open the generation picker
            if (data.type == 18) {
                val fm = activity!!.supportFragmentManager
                val transaction = fm.beginTransaction()
                val dialogFilter = GenerationListFragment()
                dialogFilter.show(transaction, "filter_brand")
                dialogFilter.setOnItemPostCardListener { it, postion ->
                    val item = it as Lists
                    BaseActivity.showLog("SelectedValue", item.toString())
                    val gen = Generation()
                    gen.identifier = item.identifier;
                    gen.title = item.title;
                    gen.model = item.model;
                    gen.model.brand = item.brand;
                    gen.displayTitle = item.displayTitle;
                    // The picked generation goes to the front of the list, and the row's value
                    // becomes the whole list, with its error flag cleared.
                    model!!.exchangePost.generations.add(0, gen)
                    data.value = model!!.exchangePost.generations
                    data.error = false
                    adapterExchange.notifyDataSetChanged()
                    view!!.findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).scrollToPosition(model!!.exchangePost.generations.size - 1)
                }
            }
        }

    }

    fun updateRecommededPrice() {
        // Request body shape: {"command":"car_auctionPrice","params":{"modelId":…,"year":…}},
        // using the car's generation model identifier and year.
        val command = "car_auctionPrice"
        val paramsContainer = JSONObject()
        val params = JSONObject()
        try {
            paramsContainer.put("command", command)
            paramsContainer.put("params", params)
            params.put("modelId", model!!.post.car.generation.model.identifier)
            params.put("year", model!!.post.car.year)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = paramsContainer.toString()
        BaseActivity.showLog("DataRequestLenta", json)
        // Cancels any earlier request so that rapid toggling lets only the latest response update
        // the views.
        priceDisposable?.dispose()
        priceDisposable = AvtoVseApplication.api.getCarAvgPrice(
                json
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An averagePrice of 0 means no data, so nothing changes; otherwise the
                    // recommended price overwrites any price the user had typed.
                    if (it.averagePrice != 0) {
                        view!!.findViewById<TextView>(R.id.textViewRecommendedPrice).text = it.recommendedPriceStr
                        // Title reads as prefix + generation display title + " " + year + year
                        // suffix, e.g. "… Camry XV70 2019 …".
                        view!!.findViewById<TextView>(R.id.textViewMarketRecommendedPriceTitle).text = AvtoVseApplication.cx.resources
                                .getString(R.string.a_rekomendovannaya_startovaya_tsena_dlya_) + model!!.post.car.generation.displayTitle + " " + model!!.post.car.year + AvtoVseApplication.cx.resources.getString(R.string.a__goda)
                        view!!.findViewById<LinearLayout>(R.id.linearLayoutModelRecommendedPrice).visibility = View.VISIBLE
                        model!!.auctionPost.price = it.recommendedPrice
                        listDataExchange[0].apply {
                            this.value = it.recommendedPrice.toString()
                            txtValue = it.recommendedPrice.toString()
                        }
                        adapterExchange.notifyDataSetChanged()
                    }
                }, { s: Throwable? ->
                })
    }

    override fun validate() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Unlike the Activity overload, this one also calls onShow right after storing the
        // callbacks.
        mCallbacks = context as PageFragmentCallbacks?
        onShow()
    }

    override fun onShow() {
    }

    companion object {
        private val ARG_KEY = "post_auction"

        /**
         * The model is set on the instance rather than in the Bundle, so it lives only as long as
         * this fragment object.
         */
        fun create(key: String, model: CreatePostModel): PostAuctionFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostAuctionFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list: ArrayList<DataInfoModel> = ArrayList()

        return list
    }

}
