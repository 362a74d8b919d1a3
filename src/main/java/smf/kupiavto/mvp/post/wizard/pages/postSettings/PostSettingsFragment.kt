/*
 * Shows one wizard page of on/off settings for a post being created, and writes each toggle back
 * into the shared CreatePostModel. The fragment gets the model directly from create. If the model
 * is still null in onCreate, the fragment asks the host activity for it. The page object comes
 * from the activity's PageFragmentCallbacks, found by the key stored in the arguments. Once the
 * view exists, getDataInfoAddCar turns the model's current flags into list rows, and tapping a row
 * flips the matching boolean in model.post. When the user-visible hint changes, the rows are
 * rebuilt so they match the model again.
 */
package smf.kupiavto.mvp.post.wizard.pages.postSettings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_post_info.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostSettingsFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: PostSettingsPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    private var model: CreatePostModel? = null
    lateinit var adapter: DataInfoListAdapter
    lateinit var adapterExchange: DataInfoListAdapter
    private var selectedPos = 0
    private var listData: ArrayList<DataInfoModel> = arrayListOf()
    private var listDataExchange: ArrayList<DataInfoModel> = arrayListOf()

    /**
     * Builds the rows from the post's current flags. The autoRenew row is always added. The
     * notifyExchange and tradeIn rows are added only when carType is "AUTOMOBILE", and the byKeys,
     * payMe and willPay rows only when exchangePost.status is 1. For example, a non-automobile
     * post with exchange status 1 gives four rows. Each row carries type 17 and a key string that
     * the click listener matches. The model must be non-null here.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = arrayListOf<DataInfoModel>()
        list.add(DataInfoModel(
            null, AvtoVseApplication.cx.resources.getString(R.string.a_vklyuchiti_avtoprodlenie), "", "autoRenew",
            model!!.post.autoRenew, false, 17, false, AvtoVseApplication.cx.resources.getString(R.string.a_avtoprodlenie__besplatnaya_usluga), false))
        if (model!!.carType == "AUTOMOBILE"){
            list.add(DataInfoModel(
                null, AvtoVseApplication.cx.resources.getString(R.string.a_vklyuchiti_uvedomlenie_o_variantah_obmena ), "", "notifyExchange",
                model!!.post.notifyExchange, false, 17, false, AvtoVseApplication.cx.resources.getString(R.string.a_my_otpravim_vam_push_uvedomlenie_pri_poyavleniya_varianta_obmena_na_vashe_avto), false))
            list.add(DataInfoModel(
                null, AvtoVseApplication.cx.resources.getString(R.string.a_rassmatrivaete_li_predlozheniya_po_), "", "tradeIn",
                model!!.post.tradeIn, false, 17, false, AvtoVseApplication.cx.resources.getString(R.string.a_my_uvedomim_partnerov_o_vashem_zhelanii_rasmmotreti_programmu_), false))
        }


        if (model!!.exchangePost.status == 1){
            list.add(DataInfoModel(
                null, AvtoVseApplication.cx.resources.getString(R.string.a_obmen_), "", "byKeys",
                model!!.post.byKeys, false, 17, false, "", false))
            list.add(DataInfoModel(
                null, AvtoVseApplication.cx.resources.getString(R.string.a_obmen_s_doplatoy_v_vashu_polizu), "", "payMe",
                model!!.post.payMe, false, 17, false, "", false))
            list.add(DataInfoModel(
                null, AvtoVseApplication.cx.resources.getString(R.string.a_vy_gotovy_doplatiti_pri_obmene), "", "willPay",
                model!!.post.willPay, false, 17, false, "", false))
        }

        return list
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Stops at once if the host activity cannot supply wizard pages, because onCreate needs
        // mCallbacks to look up the page.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostSettingsPage
        // Keeps a model that was already passed in through create. If the activity is not a
        // ReviewFragment.Callbacks, or returns some other type, model stays null and every later
        // model!! throws.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        // The adapter holds the same listData instance, so adding to that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = DataInfoListAdapter(activity!!, listData!!)

        recyclerViewCarDetails.layoutManager = mLayoutManager
        recyclerViewCarDetails.isNestedScrollingEnabled = false
        recyclerViewCarDetails.adapter = adapter

        listData!!.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Toggles the post flag that belongs to the clicked switch row
        adapter.setOnClickListener { position, _ ->
            var data =  listData!![position]
            selectedPos = position
            // Only type 17 rows are handled, and only the model flag changes here. The rows in
            // listData are not rebuilt until the next setUserVisibleHint call reads the flags
            // again.
            if (data.type == 17) {
                when(data.key) {
                    "autoRenew"-> model!!.post.autoRenew = !model!!.post.autoRenew
                    "notifyExchange"-> model!!.post.notifyExchange = !model!!.post.notifyExchange
                    "tradeIn" -> model!!.post.tradeIn = !model!!.post.tradeIn
                    "byKeys"->model!!.post.byKeys = !model!!.post.byKeys
                    "payMe"->model!!.post.payMe = !model!!.post.payMe
                    "willPay"->model!!.post.willPay = !model!!.post.willPay
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before onViewCreated, when adapter is not yet initialized and listData is
        // still empty, so the empty check skips the rebuild then. After the view is created the
        // list always holds at least the autoRenew row, so later calls rebuild it.
        if (!listData.isNullOrEmpty()){

            listData!!.clear()
            listData!!.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }


    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        // Stores the attaching context as the source of wizard pages, then calls onShow, which
        // does nothing here.
        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    override fun validate() {

    }

    override fun onShow() {

    }
    companion object {
        private const val ARG_KEY = "post_car_model"

        /**
         * The key goes into the arguments bundle, which the fragment framework keeps. The model is
         * set only as a field, so when it is missing, onCreate falls back to asking the activity.
         */
        fun create(key: String, model: CreatePostModel): PostSettingsFragment {
            val args = Bundle()

            args.putString(ARG_KEY, key)

            val fragment = PostSettingsFragment()
            fragment.arguments = args
            fragment.model= model

            return fragment
        }
    }
}
