/*
 * Shows one wizard page where the user sets the car's city and, for car types other than
 * "AUTOMOBILE", its year and engine volume. getDataInfoAddCar turns the shared CreatePostModel
 * into DataInfoModel rows, and onViewCreated hands those rows to a DataInfoListAdapter. The click
 * handler opens a picker chosen by the row's key, then writes the choice back into both the row
 * and the model. The model comes from create or, failing that, from the activity in onCreate, and
 * the host activity must implement PageFragmentCallbacks.
 */
package smf.kupiavto.mvp.post.wizard.pages.carDetails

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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.base.Session
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarDetailsFragment: Fragment(), KaskoPageInterface {
    /**
     * Page key read from the arguments in onCreate and used to look up mPage through the host
     * callbacks.
     */
    private var mKey: String? = null
    private var mPage: PostCarDetailsPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Shared post draft: set by create, else fetched from the activity in onCreate, and written by
     * the picker callbacks.
     */
    private var model: CreatePostModel? = null
    private var selectedPos = 0
    /**
     * Rows shown by the adapter; the adapter holds this same list, so rows are changed in place
     * and then followed by notifyDataSetChanged.
     */
    private var listData = ArrayList<DataInfoModel>()
    lateinit var adapter : DataInfoListAdapter

    /**
     * Вернуть поля города, года выпуска и объёма двигателя
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        // Builds rows from the model, falling back to year 2015 and volume 1.8 when the model has
        // no car.
        val list = ArrayList<DataInfoModel>()
        var idCity = 0
        var titleCity = ""
        var year = 2015
        var volume = 1.8



        if (model?.post?.car != null) {
            year = model!!.post?.car!!.year
            volume = model!!.post?.car!!.volume

            // A city identifier of 0 means no city is set, so the car's city is filled from the
            // session profile's city before it is read below.
            if(model?.post?.car!!.city.identifier == 0){
                model?.post?.car!!.city = Session.profileData.city.copy()
            }

            if (model?.post?.car!!.city != null) {
                idCity = model!!.post?.car!!.city.identifier
                titleCity = model!!.post?.car!!.city.title
            }
        }

        // The city row is always first; with idCity 0 it shows the prompt string and carries a
        // null value, otherwise the city title serves as both text and value.
        list.add(DataInfoModel("getCities", getString(R.string.place_region),
                if (idCity != 0) titleCity else AvtoVseApplication.cx.resources.getString(R.string.choose_place_region),"city_id", if (idCity != 0) titleCity else null , true, 16 , false,"", false ))

        // Year and volume rows exist only for types other than "AUTOMOBILE", the same split
        // PostCarDetailsPage.isCompleted uses; a null model adds neither.
        if(model != null && model!!.carType != "AUTOMOBILE"){
            list.add(DataInfoModel(null, getString(R.string.year), year.toString(),  "year", year, true, 16 , false, "", false ))
            // A volume of 0.0 counts as unset: the row shows the none-selected string and carries
            // a null value.
            list.add(DataInfoModel(null, getString(R.string.obiem), if (volume != 0.0) volume.toString() else AvtoVseApplication.cx.resources.getString(R.string.none_selected_car),  "volume", if (volume != 0.0) volume else null, true, 16 , false, "", false ))
        }

        return list
    }

    /**
     * Both onAttach overloads store the host activity as mCallbacks and throw if the host lacks
     * PageFragmentCallbacks.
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
        mKey = arguments!!.getString(ARG_KEY)
        // Looks the page up by key; the cast throws unless the host returns a PostCarDetailsPage
        // for that key.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarDetailsPage
        // Only when create did not supply the model is it requested from the activity; a host that
        // is not ReviewFragment.Callbacks, or that returns another type, leaves it null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).setText(mPage!!.getTitle())
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

        // The adapter wraps listData before any rows are added, so the addAll below needs the
        // notify that follows it.
        adapter = DataInfoListAdapter(this.activity!!, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position, _ ->
            val item = listData[position]
            selectedPos = position
            // Only rows of type 16 react to a tap, and the row's key picks which picker opens.
            if (item.type == 16) {
                if (item.key == "city_id") {
                    //Диалог выбора города и региона
                    val bundle = Bundle()
                    // The row's command (for the city row, "getCities") and a "garage" source tag
                    // are passed to CrudListFragment as its arguments.
                    bundle.putString("command", item.command)
                    bundle.putString("from", "garage")
                    val ft = activity!!.supportFragmentManager.beginTransaction()
                    val dialog = CrudListFragment()
                    dialog.arguments = bundle
                    dialog.show(ft, "filter_brand")

                    dialog.setOnItemPostCardListener { data, needRefresh ->
                        val state = data as Lists
                        BaseActivity.showLog("SelectedValue", state.toString())

                        // The chosen city goes into the row and clears its error, and it is
                        // written to both the car's city and the post's city so the two stay
                        // equal.
                        item.value = state.identifier
                        item.txtValue = state.title
                        item.error = false

                        adapter.notifyDataSetChanged()

                        model!!.post.car.city.identifier = state.identifier
                        model!!.post.car.city.title = state.title

                        model!!.post.city.identifier = state.identifier
                        model!!.post.city.title = state.title

                    }

                } else if (item.key == "year") {
                    //Год выпуска авто

                    if (model!!.post.car.generation.identifier == 0) {
                        // With no generation chosen (identifier 0) any year may be picked;
                        // otherwise the range picker limits it to the generation's
                        // yearFrom..yearTo, for example 2010 to 2016.
                        BaseActivity.showSingleNumberPicker(activity!!, item.title) { data ->
                            item.value = data as Int
                            item.txtValue = data.toString()
                            item.error = false

                            adapter.notifyDataSetChanged()

                            model!!.post.car.year = data
                        }
                    } else {
                        val yearBegin = model!!.post.car.generation.yearFrom
                        val yearEnd  = model!!.post.car.generation.yearTo
                        BaseActivity.showSingleRangeNumberPicker(activity!!, item.title, yearBegin, yearEnd) { data ->
                            item.value = data as Int
                            item.txtValue = data.toString()
                            item.error = false

                            adapter.notifyDataSetChanged()

                            model!!.post.car.year = data
                        }
                    }
                } else if (item.key == "volume") {
                    //Объем двигателя
                    BaseActivity.volumeSinglePicker(activity!!, item.title, item.value.toString()) { data ->
                        val volumeText = data as String
                        if (volumeText == "0.0") volumeText == ""

                        item.value = volumeText.toDouble()

                        item.txtValue = volumeText
                        item.error = false

                        adapter.notifyDataSetChanged()

                        // The model gets the same Double that is stored in the row.
                        model!!.post.car.volume = item.value as Double

                    }
                } else {
                    // Other keys open a generic list picker; only carBody_id and brand_id are
                    // copied into the model, and any other key changes the row alone.
                    BaseActivity.showCrudList(context!!, layoutInflater, item.command, item.txtValue, item.title, item.key) { data ->
                        val state = data as Lists

                        item.value = state.identifier
                        item.txtValue = state.title

                        adapter.notifyDataSetChanged()

                        if (item.key == "carBody_id") {
                            model!!.post.car.carBody.identifier = state.identifier
                            model!!.post.car.carBody.title = state.title
                        }
                        else if (item.key == "brand_id") {
                            // A brand choice sets both brand_id and the nested brand object.
                            model!!.post.car.brand_id = state.identifier
                            model!!.post.car.brand.identifier = state.identifier
                            model!!.post.car.brand.title = state.title
                        }
                    }

                }
            }
        }
    }

    override fun validate() {

    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so the fragment no longer holds the activity.
        mCallbacks = null
    }

    /**
     * This overload also runs onShow after storing the callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    companion object {
        /**
         * Argument name under which create stores the page key.
         */
        private  const val ARG_KEY = "post_car_tech_details"

        /**
         * The key goes into the arguments bundle, but the model is set directly on the field, so
         * it is not part of the bundle; onCreate's activity lookup is the fallback when the model
         * is missing.
         */
        fun create(key: String, model: CreatePostModel): PostCarDetailsFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarDetailsFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onShow() {

    }
}
