/*
 * Shows the toggle settings of a post being created as a list and writes each tap back into the
 * shared SNCreatePostModel. The model normally arrives through create(); if it is absent, onCreate
 * asks the host activity for it, and onCreate also looks up the wizard page by the key kept in the
 * arguments. onViewCreated fills the list from dataInfoAddCar, which reads current values from the
 * model, then installs the click handler that changes the model. When no model is available the
 * list stays empty and taps change nothing.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postSettings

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
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PostSettingsFragment : Fragment(), KaskoPageInterface,
        CommonWizardListAdapter.Listener {

    private var mPage: PostSettingsPage? = null
    /**
     * Set only by create(); a fragment the system recreates starts with null here, so onCreate
     * falls back to the activity.
     */
    private var model: SNCreatePostModel? = null

    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    /**
     * Index of the row tapped most recently.
     */
    private var selectedPos: Int = 0

    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check uses the activity while the cast below uses the context; a host that does not
        // implement the interface fails here with ClassCastException.
        if (getActivity() !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Throws if the fragment was built without create(), because then arguments are null.
        mKey = args!!.getString(ARG_KEY)
        // Relies on onAttach having set mCallbacks first; the cast throws if the page stored under
        // this key is not a PostSettingsPage.
        mPage = mCallbacks!!.onGetPage(mKey) as PostSettingsPage
        // Fills the model only when create() did not; it stays null if the activity is not a
        // ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun searchTextChanged(text: String) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(
                R.layout.fragment_common_pick, container, false)

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onShow() {

    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the detached fragment keeps no reference to the activity.
        mCallbacks = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mTopDistance = 16
        val scale = resources.displayMetrics.density
        // Converts 16 dp to pixels, rounding to the nearest pixel: at density 2.0 this is 16 * 2 +
        // 0.5 = 32.5, truncated to 32.
        val dpAsPixelsTopDistance = (mTopDistance * scale + 0.5f).toInt()
        view.findViewById<LinearLayout>(R.id.commonMainLayout).setPadding(dpAsPixelsTopDistance, 0, dpAsPixelsTopDistance, 0)

        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())

        view.findViewById<RecyclerView>(R.id.recyclerViewAll).run {
            layoutManager = linearLayoutManager
            isNestedScrollingEnabled = false
            // Inside run, adapter is the RecyclerView's property; also() copies the same instance
            // into the fragment's lateinit field, which must be set before the lines below use it.
            // The adapter wraps listData itself, so rows added later appear after
            // notifyDataSetChanged.
            adapter = DataInfoListAdapter(requireActivity(), listData).also { this@PostSettingsFragment.adapter = it }
        }

        listData.addAll(dataInfoAddCar)
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { pos, _ ->
            val model_ = listData[pos]
            selectedPos = pos

            if (model != null) {
                val model = model!!

                // Only rows of type 17 change the model. The first six keys invert the model's own
                // flag whatever the row shows; customsCleared and inStock instead copy the row's
                // value, cast to Boolean, so they take whatever the row holds at click time.
                if (model_.type == 17) {
                    if (model_.key == "autoRenew") {
                        model.post.autoRenew = !model.post.autoRenew
                    } else
                        if (model_.key == "notifyExchange") {
                            model.post.notifyExchange = !model.post.notifyExchange
                        } else
                            if (model_.key == "tradeIn") {
                                model.post.tradeIn = !model.post.tradeIn
                            } else
                                if (model_.key == "byKeys") {
                                    model.post.byKeys = !model.post.byKeys
                                } else
                                    if (model_.key == "payMe") {
                                        model.post.payMe = !model.post.payMe
                                    } else
                                        if (model_.key == "willPay") {
                                            model.post.willPay = !model.post.willPay
                                        } else
                                            if (model_.key == "customsCleared") {
                                                model.post.car.customsCleared = model_.value as Boolean
                                            } else
                                                if (model_.key == "inStock") {
                                                    model.post.car.inStock = model_.value as Boolean
                                                }

                }
            }

        }

    }

    override fun validate() {
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

    }

    /**
     * Builds a new list on every read from the model's current values, and returns an empty list
     * when the model is null. Rows depend on the model: autoRenew, customsCleared and inStock
     * always appear, notifyExchange and tradeIn only for carType AUTOMOBILE, and the three
     * exchange rows, always starting false, only when exchangePost.status is 1. An automobile with
     * status 1 yields 8 rows; any other car type with another status yields 3.
     */
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {

            val list = ArrayList<DataInfoModel>()

            if (model != null) {
                val model = this.model!!

                list.add(DataInfoModel(command = null, title = AvtoVseApplication.cx.resources.getString(R.string.a_vklyuchiti_avtoprodlenie), "", key = "autoRenew", value = model.post.autoRenew, false, type = 17, false, description = AvtoVseApplication.cx.resources.getString(R.string.a_avtoprodlenie__besplatnaya_usluga), false))

                if (model.carType == "AUTOMOBILE") {
                    list.add(DataInfoModel(command = null, title = AvtoVseApplication.cx.resources.getString(R.string.a_vklyuchiti_uvedomlenie_o_variantah_obmena), "", key = "notifyExchange", value = model.post.notifyExchange, false, type = 17, false, description = AvtoVseApplication.cx.resources.getString(R.string.a_my_otpravim_vam_push_uvedomlenie_pri_poyavleniya_varianta_obmena_na_vashe_avto), false))
                    list.add(DataInfoModel(command = null, title = AvtoVseApplication.cx.resources.getString(R.string.a_rassmatrivaete_li_predlozheniya_po_), "", key = "tradeIn", value = model.post.tradeIn, false, type = 17, false, description = AvtoVseApplication.cx.resources.getString(R.string.a_my_uvedomim_partnerov_o_vashem_zhelanii_rasmmotreti_programmu_), false))
                }

                if (model.exchangePost.status == 1) {
                    list.add(DataInfoModel(command = null, title = AvtoVseApplication.cx.resources.getString(R.string.a_obmen_), "", key = "byKeys", value = false, false, type = 17, false, description = "", false))
                    list.add(DataInfoModel(command = null, title = AvtoVseApplication.cx.resources.getString(R.string.a_obmen_s_doplatoy_v_vashu_polizu), "", key = "payMe", value = false, false, type = 17, false, description = "", false))
                    list.add(DataInfoModel(command = null, title = AvtoVseApplication.cx.resources.getString(R.string.a_vy_gotovy_doplatiti_pri_obmene), "", key = "willPay", value = false, false, type = 17, false, description = "", false))
                }

                list.add(DataInfoModel(command = "crudListCarBody", title = AvtoVseApplication.cx.resources.getString(R.string.rastomojen), "", key = "customsCleared", value = model.post.car.customsCleared, false, type = 17, false, description = AvtoVseApplication.cx.resources.getString(R.string.a_uberite_galochku_esli_avto_ne_imeet_registratsiyu_v_strane_prebyvaniya), false))

                list.add(DataInfoModel(command = "crudListCarBody", title = AvtoVseApplication.cx.resources.getString(R.string.a_avto_v_nalichii), "", key = "inStock", value = model.post.car.inStock, false, type = 17, false, description = AvtoVseApplication.cx.resources.getString(R.string.a_uberite_galochku_esli_avto_budet_dostavleno_na_zakaz), false))
            }

            return list
        }

    companion object {

        private val ARG_KEY = "PostSettingsFragment"

        /**
         * The key goes into the arguments Bundle and survives recreation, but the model is held
         * only in a field, which is why onCreate has a fallback.
         */
        fun create(key: String, model: SNCreatePostModel): PostSettingsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PostSettingsFragment()
            fragment.arguments = args

            fragment.model = model
            return fragment
        }
    }

}
