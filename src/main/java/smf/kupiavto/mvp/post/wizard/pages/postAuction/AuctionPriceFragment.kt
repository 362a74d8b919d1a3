/*
 * Wizard fragment where the seller sets the auction start price, shown as a single editable row in
 * a list. Whenever the visibility hint changes, it asks the API for a market average for the car's
 * model and year. It then stores a recommended price on the shared model and rebuilds the row
 * through refresh. The row's callbacks write the typed or cleared price back into both the model's
 * post and listData[0], so the list must hold the price row at index 0. The one request in flight
 * is held in disposable and dropped when a new one starts or the view is destroyed.
 */
package smf.kupiavto.mvp.post.wizard.pages.postAuction

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.CarAvgPriceModel
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.postToAuction.PostToAuctionModel

class AuctionPriceFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key read from the arguments in onCreate and used to look up the AuctionPricePage
     * through mCallbacks.
     */
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: AuctionPricePage? = null
    private val listData = ArrayList<DataInfoModel>()
    private var selectedPos : Int = 0
    /**
     * Set by create; when the framework rebuilds the fragment without going through create, this
     * is null and onCreate falls back to the activity's model.
     */
    private var model : PostToAuctionModel?= null
    lateinit var adapter : DataInfoListAdapter
    private var disposable: Disposable? = null

    override fun validate() {
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    /**
     * Builds a one-item list holding the price row. When no recommended price is known (0), the
     * row starts at "0" with the enter-a-price error text. Otherwise it starts at the recommended
     * price with no error, e.g. 800000 gives the value "800000".
     */
    fun getDataInfoExchangeCar(): ArrayList<DataInfoModel> {
        val dataInfoList = ArrayList<DataInfoModel>()
        val preferences = PreferenceHelper.defaultPrefs(requireActivity())
        val currencySymbol = preferences.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!


        val title = AvtoVseApplication.cx.resources.getString(R.string.post_auction_start_price)
        val errorText = if (model!!.recommendedPrice == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_tsenu) else null
        val hint = if (model!!.recommendedPrice != 0) model!!.recommendedPrice.toString() else "0"
        val keyboardType = 14
        // Clearing the field resets the price to 0 in both the model's post and the list row.
        val onBackListener = MyCallback {
            model!!.post.price = 0
            listData[0].apply {
                value="0"
                txtValue="0"
            }
        }
        // Expects the typed text as a decimal integer string; e.g. "1500000" sets post.price to
        // 1500000 and mirrors it into the row's value and txtValue.
        val onSaveListener = MyCallback {
            val value: Int = (it as String).toInt()
            model!!.post.price = value
            listData[0].apply {
                this.value=value.toString()
                txtValue = value.toString()
            }
        }

        dataInfoList.add(
            DataInfoModel(
                null, title, errorText, "price", value = hint, required = true,
                type = keyboardType, isError = false
                , description = currencySymbol, hasPhotoHint = false, cleanCallback = onBackListener
                , textChangedCallback = onSaveListener
            )
        )
        return dataInfoList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // onAttach has already stored mCallbacks, which hands back the page object registered
        // under this key.
        mPage = mCallbacks!!.onGetPage(mKey) as AuctionPricePage
        // Only fills a missing model, so one passed in by create is kept.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? PostToAuctionModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(
            R.layout.fragment_post_info,
            container,
            false
        )

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onDestroyView() {
        disposable?.dispose()
        disposable = null
        super.onDestroyView()
    }

    /**
     * The adapter is bound to listData itself, so refresh changes the shown rows by editing that
     * list and notifying the adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter
        requireView().findViewById<LinearLayout>(R.id.lLayoutPostAuctionField).visibility = View.VISIBLE

    }

     /**
      * Rebuilds the list from scratch: it reports removal of the old rows, then appends a freshly
      * built price row and redraws everything. The adapter must already be set by onViewCreated.
      */
     fun refresh() {
        if (!listData.isEmpty()) {
            val size = listData.size
            listData.clear()
            adapter.notifyItemRangeRemoved(0, size)
        }
        listData.addAll(getDataInfoExchangeCar())
        adapter.notifyDataSetChanged()
    }

    /**
     * Runs the price request on every visibility-hint change, whether the page is being shown or
     * hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateRecommededPrice()
    }


    /**
     * Applies the same PageFragmentCallbacks check as the Activity overload, for the Context-based
     * attach path.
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

    /**
     * Sends a car_auctionPrice command carrying the model identifier and the year; a JSONException
     * is only printed, and the command is sent as far as it was built.
     */
    fun updateRecommededPrice() {
        val command = JSONObject()
        val paramsJson = JSONObject()
        try {
            command.put("command", "car_auctionPrice")
            command.put("params", paramsJson)
            paramsJson.put("modelId", model!!.post.car.generation.model.identifier)
            paramsJson.put("year", model!!.post.car.year)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val commandStr = command.toString()

        BaseActivity.showLog("DataRequestLenta", commandStr)

        // Cancels any earlier request so only the latest answer updates the view and the model.
        disposable?.dispose()
        disposable = AvtoVseApplication.api.getCarAvgPrice(commandStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result: CarAvgPriceModel ->
                    if (result.averagePrice != 0) {
                        // A nonzero market average shows the server's recommended price and a
                        // title with generation and year. It then stores the recommended price so
                        // the rebuilt row starts from it.
                        requireView().findViewById<TextView>(R.id.textViewRecommendedPrice).text =
                            result.recommendedPriceStr
                        val generationName: String = model!!.post.car.generation.displayTitle
                        requireView().findViewById<TextView>(R.id.textViewMarketRecommendedPriceTitle).text =
                            AvtoVseApplication.cx.resources.getString(R.string.a_rekomendovannaya_startovaya_tsena_dlya_) +
                                    generationName + " " + model!!.post.car.year +
                                    AvtoVseApplication.cx.resources.getString(R.string.a__goda)

                        requireView().findViewById<LinearLayout>(R.id.linearLayoutModelRecommendedPrice).visibility = View.VISIBLE

                        model!!.recommendedPrice = result.recommendedPrice
                        refresh()
                    } else {
                        //no market data: derive the recommended price from the seller's price
                        val recomendedPrice = model!!.post.price
                        // Takes 80% of the seller's price, truncated: a price of 1000000 gives
                        // 800000, and 999 gives 799.2, stored as 799.
                        val recomendedPriceInt = (recomendedPrice - recomendedPrice * 0.2).toInt()
                        model!!.recommendedPrice = recomendedPriceInt
                        val title =  AvtoVseApplication.cx.resources.getString(R.string.a_rekomendovannaya_startovaya_tsena_dlya_)
                        // The number is formatted with French-locale digit grouping.
                        requireView().findViewById<TextView>(R.id.textViewMarketRecommendedPriceTitle).text =
                            title + NumberFormat.getInstance(Locale.FRANCE).format(recomendedPriceInt )+ " " + model!!.post.car.year +
                                    AvtoVseApplication.cx.resources.getString(R.string.a__goda)
                        refresh()
                    }
                },
                { error: Throwable? -> if (view != null) refresh() }
            )
    }

    companion object {
        /**
         * Bundle key for the page key; create stores the key under it and onCreate reads it back.
         */
        private const val ARG_KEY = "post_auction"
        fun create(key: String, model: PostToAuctionModel): AuctionPriceFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = AuctionPriceFragment()
            fragment.arguments = args
            // The model is set directly on the instance, not in the arguments bundle.
            fragment.model = model
            return fragment
        }
    }
}
