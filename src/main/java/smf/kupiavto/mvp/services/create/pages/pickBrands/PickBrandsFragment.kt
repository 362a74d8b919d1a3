/*
 * Shows a wizard page that lets the user pick which car brands a service covers, and writes each
 * choice straight into the shared CreateServiceModel. The page descriptor and the model arrive
 * through the host activity callbacks or the create factory. onViewCreated then wires a
 * RecyclerView adapter over listData and starts getDataInfoAddCar. That method rebuilds listData
 * with a leading "all brands" row and asynchronously appends one row per brand from the API. It
 * keeps crudListData in the same order, so a clicked row index maps back to a Brand.
 */
package smf.kupiavto.mvp.services.create.pages.pickBrands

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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Brand
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.services.create.CreateServiceModel

class PickBrandsFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mPage: PickBrandsPage? = null
    private var model: CreateServiceModel? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var selectedPos = 0
    /**
     * Rows bound to the adapter; getDataInfoAddCar clears them and adds the all-brands row first,
     * so that row sits at index 0.
     */
    private var listData =  ArrayList<DataInfoModel>()
    /**
     * Brands from the API response in row order: row n of listData (n ≥ 1) corresponds to index
     * n-1 here.
     */
    private var crudListData: List<Brand> = listOf()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Rejects a host activity that cannot supply pages, so the mCallbacks!! call in onCreate
        // gets the expected type.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws unless arguments were set, as create does with the key bundle.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PickBrandsPage
        // The activity's model is only used when create did not supply one, for example after
        // recreation, because the bundle carries just the key.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateServiceModel

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        val rootView =
            inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the detached fragment from holding the activity.
        mCallbacks = null
    }

    lateinit var adapter: DataInfoListAdapter


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerViewLayoutManager = LinearLayoutManagerWithSmoothScroller(requireContext())

        this.view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.layoutManager =
            recyclerViewLayoutManager

        this.view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.isNestedScrollingEnabled =
            false

        // The adapter must exist before getDataInfoAddCar runs, because its response callback
        // calls notifyDataSetChanged.
        adapter = DataInfoListAdapter(requireContext(), listData)
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.adapter = adapter
        getDataInfoAddCar()
        // Clicks change the model directly, so the page's isCompleted sees the choice without a
        // separate save step.
        adapter.setOnClickListener { position, who ->
            // Row 0 is the "all brands" switch, the rest follow crudListData
            if (position == 0){
                // The new flag is also copied to every row, so turning it on checks row 0 and all
                // brand rows.
                model!!.service.allBrands = (!model!!.service.allBrands)
                listData.forEach {
                    it.value = model!!.service.allBrands
                }
                adapter.notifyDataSetChanged()
            }else{
                val selectedBrand = crudListData[position-1]
                // plus and minus return new lists, so the brands property is reassigned each time
                // rather than changed in place.
                if(model!!.service.brands.contains(selectedBrand)){
                    model!!.service.brands = model!!.service.brands.minus(selectedBrand)
                }else{
                    model!!.service.brands = model!!.service.brands.plus(selectedBrand)
                }
            }
        }
    }

    override fun validate() {

    }

    override fun onShow() {

    }

    /**
     * Builds the brand-list request, resets listData to its header row and fills in brand rows
     * when the response arrives.
     */
    fun getDataInfoAddCar():ArrayList<DataInfoModel> {
        val listDataMutable = ArrayList<DataInfoModel>()
        val objectCommandWrapper = JSONObject()
        val objectParamsWrapper = JSONObject()
        try {
            objectCommandWrapper.put("command", "crudListBrand")
            objectCommandWrapper.put("params", objectParamsWrapper)
        } catch (jsonException: JSONException) {
            // A JSONException here is only logged and the request is still sent.
            jsonException.printStackTrace()
        }
        val crudListDataStr = objectCommandWrapper.toString()
        BaseActivity.showLog("crudListDataStr", crudListDataStr)

        // The header row is added before the async call, so it stays at index 0 whatever the
        // response holds.
        listData.clear()
        // An existing service without chosen brands is shown as serving all brands
        var pickAllBrands = model!!.service.code.length > 0 && model!!.service.brands.isEmpty() || model!!.service.allBrands
        listData.add(
            DataInfoModel(
                null,
                AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki),
                "",
                "-1",
                pickAllBrands,
                false,
                17,
                false,
                "",
                false
            )
        )
        // Work is subscribed on a new thread and results are observed on the main thread, so
        // listData and the adapter are touched on the UI thread.
        AvtoVseApplication.api.getCrudListData(crudListDataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { crudListWrapper ->
                    if ((crudListWrapper != null) && (crudListWrapper.status == 200)) {
                        // Only a status of 200 adds brand rows; otherwise the header row stays
                        // alone.
                        crudListWrapper.list.forEach {
                            crudListData += Brand().apply {
                                id = it.identifier
                                identifier = it.identifier
                                title = it.title
                            }
                            // A brand row is checked when its identifier is already among the
                            // model's brands, or when all brands are picked.
                            listData.add(DataInfoModel(null,
                                it.title,
                                "",
                                it.identifier.toString(),
                                (it.identifier in model!!.service.brands.map { brand -> brand.identifier }) || pickAllBrands,
                                false,
                                17,
                                false,
                                "",
                                false))
                        }

                        adapter.notifyDataSetChanged()
                    }
                },
                { throwable ->
                    if ((context != null) && (throwable.message != null)) {
                        // The error message is shown only while a context exists and the message
                        // is non-null.
                        BaseActivity.showToast(requireContext(), throwable.message)
                    }
                })
        return listDataMutable
    }

    companion object {

        /**
         * Bundle key under which create stores the page key that onCreate reads back.
         */
        private val ARG_KEY = "post_car_exterior_details"

        fun create(key: String, model: CreateServiceModel): PickBrandsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickBrandsFragment()
            fragment.arguments = args
            // The model is held in a field, not the bundle, so it does not survive recreation.
            fragment.model = model
            return fragment

        }
    }
}
