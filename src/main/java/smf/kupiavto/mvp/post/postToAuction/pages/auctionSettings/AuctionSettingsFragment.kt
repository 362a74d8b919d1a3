/*
 * Shows the auction settings step as a list of two switch rows, one for allowing calls and one for
 * allowing WhatsApp contact, backed by the model's Post. create() puts the page key into the
 * arguments and gives the model to the fragment directly. onCreate then looks up the page through
 * the activity's PageFragmentCallbacks and, if the model field is still null, asks the activity
 * for the model. onViewCreated builds the rows from the Post, and a tap on a switch row toggles
 * the matching Post flag. setUserVisibleHint rebuilds the rows so they show the Post's current
 * values.
 */
package smf.kupiavto.mvp.post.postToAuction.pages.auctionSettings

import android.app.Activity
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
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.postToAuction.PostToAuctionModel

class AuctionSettingsFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key read from the arguments and used to fetch the page from the callbacks.
     */
    private var mKey: String? = null
    private var mPage: AuctionSettingsPage? = null
    /**
     * Set by create() or recovered in onCreate; every row build and every tap dereferences it with
     * !!, so it must be non-null by then.
     */
    private var model: PostToAuctionModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * The adapter is built over this list, so changes are made in place and followed by
     * notifyDataSetChanged.
     */
    private val listData = ArrayList<DataInfoModel>()
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter


    /**
     * Builds new rows on every call from the Post's current flags. The keys "allowCalls" and
     * "allowWhatsapp" must match the strings the click handler compares against.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val data = ArrayList<DataInfoModel>()

        // 17 is the switch item type
        data.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.access_call),
                "",
                "allowCalls",
                model!!.post.allowCalls,
                false,
                17,
                false,
                AvtoVseApplication.cx.resources.getString(R.string.a_klienty_smogut_vam_zvoniti_i_predlagati_summu_bez_autsiona),
                false
            )
        )

        data.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.access_whatsapp),
                "",
                "allowWhatsapp",
                model!!.post.allowWhatsapp,
                false,
                17,
                false,
                AvtoVseApplication.cx.resources.getString(R.string.a_klienty_smogut_vam_pisati_na_whatsapp_i_predlagati_summu_bez_autsiona),
                false
            )
        )

        return data
    }


    /**
     * Throws unless the host activity implements PageFragmentCallbacks, because onCreate needs the
     * callbacks to look up its page.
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
        // Requires the fragment to have been built by create(): null arguments throw here, and a
        // key that maps to another page type fails the cast below.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as AuctionSettingsPage
        // Fallback for when create() did not set the model; it stays null if the activity does not
        // provide a PostToAuctionModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? PostToAuctionModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Reuses the post info layout; the title goes into the view with the framework id
        // android.R.id.title.
        val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)
        val textView_title = rootView.findViewById<TextView>(android.R.id.title)
        textView_title.text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter
        // Rows are added after the adapter is attached, so the adapter is told to redraw.
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        // Only rows of type 17 react to taps, and the row key decides which Post flag is toggled.
        // For example, if allowCalls is false, one tap on the "allowCalls" row sets it to true and
        // a second tap sets it back. Other keys are ignored.
        adapter.setOnClickListener { pos, _ ->
            val item = listData[pos]
            selectedPos = pos
            when (item.type) {
                17 -> {
                    if(item.key == "allowCalls"){
                        model!!.post.allowCalls = !model!!.post.allowCalls
                    }else if(item.key == "allowWhatsapp"){
                        model!!.post.allowWhatsapp = !model!!.post.allowWhatsapp
                    }
                }
            }
        }
    }


    /**
     * A non-empty listData means onViewCreated has already run and the lateinit adapter exists, so
     * this check skips the rebuild when the hint comes before the view is created.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (listData.isNotEmpty()) {
            listData.clear()
            listData.addAll(getDataInfoAddCar())
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        private const val ARG_KEY = "post_car_model"

        /**
         * The key travels in the arguments, while the model is set directly on the new instance.
         */
        fun create(key: String, model: PostToAuctionModel): AuctionSettingsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = AuctionSettingsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }

    }

    override fun validate() {

    }



    /**
     * Stores the callbacks again through the context overload and then calls onShow.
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
}
