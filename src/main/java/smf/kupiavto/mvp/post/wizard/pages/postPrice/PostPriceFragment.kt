/*
 * Shows one wizard step where the seller enters a price for the post being created, and keeps that
 * price in a CreatePostModel shared with the page object. The page supplies its key through
 * create(), and the fragment builds a single price row for a RecyclerView. That row's clear and
 * change callbacks write straight into model.post.price and listData[0]. For auction posts,
 * becoming visible triggers a server request whose recommended price replaces the row value and
 * auctionPost.price. A second request method fills the market-average panel.
 */
package smf.kupiavto.mvp.post.wizard.pages.postPrice

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.CarAvgPriceModel
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

/**
 * A fragment representing a single Step page.
 */
class PostPriceFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key read from the arguments in onCreate and used to look the page up through
     * mCallbacks.
     */
    private var mKey: String? = null
    private var mPage: PostPricePage? = null
    /**
     * Host activity as wizard callbacks; set on attach and cleared in onDetach, so onGetPage can
     * only be reached while attached.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Rows shown by the adapter; index 0 is the price row, which the callbacks and the auction
     * update write to by position.
     */
    private var listData: ArrayList<DataInfoModel> = arrayListOf()
    private var selectedPos = 0
    /**
     * Set by create() for a fresh fragment; if it is still null in onCreate, it is taken from the
     * activity through ReviewFragment.Callbacks, because it is not stored in the arguments bundle.
     */
    private var model: CreatePostModel? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * Builds the list holding the single price row. The current price comes from model.post.price,
     * or 0 when model or post is null. A zero price shows the enter-price hint with a default
     * value of "500000", while any other price, say 750000, fills the value with "750000" and
     * drops the hint. Currency comes from preferences, falling back to ₸.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val dataInfoList = arrayListOf<DataInfoModel>()
        val sharedPreferences = PreferenceHelper.defaultPrefs(activity!!)
        val currency =
            sharedPreferences.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        val userCity = sharedPreferences.getString("city", "")
        val price = if (model != null) {
            if (model!!.post != null)
                model!!.post.price
            else
                0
        } else 0

        val infoList = DataInfoModel(
            null,
            AvtoVseApplication.cx.resources.getString(R.string.price),
            if (price != 0) null
            else AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_tsenu),
            "price",
            if (price != 0) price.toString() else "500000",
            true,
            14,
            false,
            currency, false, {
                // Clear callback: resets both the model price and row 0 to zero so the two stay in
                // step.
                model!!.post.price = 0
                listData[0].value = "0"
                listData[0].txtValue = "0"
            }, {
                // Change callback: the new value arrives as a String and is parsed with toInt,
                // which throws on text that is not a whole number; the parsed number goes to the
                // model and is mirrored into row 0.
                val price = (it as String).toInt()
                model!!.post.price = price
                listData[0].value = "$price"
                listData[0].txtValue = "$price"
            })
        dataInfoList.add(infoList)
        return dataInfoList
    }

    /**
     * Fails fast if the host cannot serve wizard pages; the same check is repeated in
     * onAttach(Context).
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the arguments set by create(); the page found by mKey must be a PostPricePage,
        // or the cast throws.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostPricePage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the shared post-info layout and shows the page title in its android.R.id.title
        // view; mPage must already have been set by onCreate.
        val rootView = inflater.inflate(
            R.layout.fragment_post_info, container, false
        )
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onShow() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets up the RecyclerView with a smooth-scrolling manager and nested scrolling turned
        // off, then builds the adapter before the price row is added, which is why
        // notifyDataSetChanged follows the addAll.
        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager =
            mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled =
            false
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())

        adapter.notifyDataSetChanged()
        adapter.setOnClickListener { post, any ->
            val item = listData[post]
            selectedPos = post
            // 16 is the select-field type; only the city field opens the picker
            if (item.type == 16) {
                if (item.key.equals("city_id")) {
                    // The picker receives the item's command and from=garage. On selection, the
                    // chosen Lists entry's identifier and title go into the row, its error flag is
                    // cleared, and both values are copied into model.post.city.
                    val bundle = Bundle()
                    bundle.putString("command", item.command)
                    bundle.putString("from", "garage")
                    val ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                    val crudListFragment = CrudListFragment()
                    crudListFragment.arguments = bundle
                    crudListFragment.show(ft, "filter_brand")
                    crudListFragment.setOnItemPostCardListener { model, action ->
                        val listItem = model as Lists
                        BaseActivity.showLog("SelectedValue", listItem.toString())
                        item.value = listItem.identifier
                        item.txtValue = listItem.title
                        item.error = false
                        adapter.notifyDataSetChanged()
                        this.model!!.post.city.identifier = listItem.identifier
                        this.model!!.post.city.title = listItem.title
                    }
                }
            }
        }
    }

    /**
     * Runs on every visibility change; only auction posts request a recommended start price, and
     * other post types do nothing here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (model?.type == AvtoVseApplication.AUCTION) {
            updateRecommededAuctionPrice()
        }
    }

    /**
     * Sends a car_auctionPrice command with the car's model id and year. param is put into obj
     * before its fields are set; this works because obj holds that same JSONObject, so the later
     * puts appear when obj is serialized. The request runs on a new thread and the result is
     * handled on the main thread. When averagePrice is not 0, the recommended text and title are
     * filled, both panels are made visible, and recommendedPrice is written into auctionPost.price
     * and row 0. Any exception in the handler, including requireView failing when there is no
     * view, and any request error are ignored.
     */
    fun updateRecommededAuctionPrice() {
        val obj = JSONObject()
        val param = JSONObject()
        try {
            obj.put("command", "car_auctionPrice")
            obj.put("params", param)
            param.put("modelId", model!!.post.car.generation.model.identifier)
            param.put("year", model!!.post.car.year)
        } catch (e3: JSONException) {
            e3.printStackTrace()
        }
        val ms = obj.toString()
        BaseActivity.showLog("DataRequestLenta", ms)
        AvtoVseApplication.getApi()
            .getCarAvgPrice(ms)!!
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ avgPrice: CarAvgPriceModel ->
                try {
                    if (avgPrice.averagePrice != 0) {
                        requireView().findViewById<TextView>(R.id.textViewRecommendedPrice).text =
                            avgPrice.recommendedPriceStr
                        requireView().findViewById<TextView>(R.id.textViewMarketRecommendedPriceTitle).text =
                            AvtoVseApplication.cx.resources.getString(
                                R.string.a_rekomendovannaya_startovaya_tsena_dlya_
                            ) + model!!.post.car.generation.displayTitle + " " + model!!.post.car.year + AvtoVseApplication.cx.resources.getString(
                                R.string.a__goda
                            )
                        requireView().findViewById<LinearLayout>(R.id.lLayoutPostAuctionField).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.linearLayoutModelRecommendedPrice).visibility =
                            View.VISIBLE
                        model!!.auctionPost.price = avgPrice.recommendedPrice
                        listData[0].value = "${avgPrice.recommendedPrice}"
                        listData[0].txtValue = "${avgPrice.recommendedPrice}"
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }) { throwable: Throwable? -> }
    }

    /**
     * Uses the same request pattern with the car_averagePrice command, but the result only fills
     * and reveals the market-average panel. Unlike the auction path, the handler has no try block,
     * and a zero averagePrice leaves the panel untouched.
     */
    fun updateRecommededPrice() {
        val obj = JSONObject()
        val param = JSONObject()
        try {
            obj.put("command", "car_averagePrice")
            obj.put("params", param)
            param.put("modelId", model!!.post.car.generation.model.identifier)
            param.put("year", model!!.post.car.year)
        } catch (e3: JSONException) {
            e3.printStackTrace()
        }
        val ms = obj.toString()
        BaseActivity.showLog("DataRequestLenta", ms)
        AvtoVseApplication.getApi()
            .getCarAvgPrice(ms)!!
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ avgPrice: CarAvgPriceModel ->
                if (avgPrice.averagePrice != 0) {
                    requireView().findViewById<TextView>(R.id.textViewMarketPrice).text =
                        avgPrice.averagePriceStr
                    requireView().findViewById<TextView>(R.id.textViewMarketPriceTitle).text =
                        AvtoVseApplication.cx.resources.getString(
                            R.string.a_srednyaya_tsena_na_
                        ) + model!!.post.car.generation.displayTitle + " " + model!!.post.car.year + AvtoVseApplication.cx.resources.getString(
                            R.string.a__goda
                        )
                    requireView().findViewById<LinearLayout>(R.id.linearLayoutModelPrice).visibility =
                        View.VISIBLE
                }
            }) { throwable: Throwable? -> }
    }

    companion object {
        /**
         * The argument key for the wizard page key this fragment represents.
         */
        private const val ARG_KEY = "post_car_model"

        /**
         * Factory method for this fragment class. Constructs a new fragment for the given page key and post model.
         */
        fun create(key: String, model: CreatePostModel): PostPriceFragment {
            // The model is passed as a field rather than in args, so only the key survives
            // recreation by the system; in that case onCreate falls back to the activity for the
            // model.
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostPriceFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Stores the host as mCallbacks and then calls onShow, which is empty here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun validate() {

    }
}
