/*
 * Fragment for the government-number car step: it shows a plate input and a one-row list that
 * opens a garage picker, and writes the fetched or chosen car into the shared CreatePostModel.
 * Typing six or more non-space characters sends a get_car_by_grnz request whose result replaces
 * post.car, while picking a garage car copies its model, brand, city and photos into the model.
 * The model comes from create() or, failing that, from the activity in onCreate. The page is
 * looked up through the PageFragmentCallbacks stored in onAttach, so attaching must come before
 * onCreate.
 */
package smf.kupiavto.mvp.post.wizard.pages.carModelWithGrnz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.fragment.GarageCarListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Image
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarWithGrnzFragment : Fragment(), KaskoPageInterface {
    /**
     * Page key put in the arguments by create(); onCreate uses it to find mPage.
     */
    private var mKey: String? = null
    /**
     * Shared post being built. create() sets it on the instance only, and the framework does not
     * restore such fields after recreation, so onCreate falls back to the activity's model when it
     * is null.
     */
    private var model: CreatePostModel?=null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: PostCarModelWithGrnzPage? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * Index of the last tapped list row, recorded by the click handler.
     */
    private var selectedPos = 0

    /**
     * Backing list handed to the adapter; it is filled only after the adapter is built, so
     * notifyDataSetChanged must follow.
     */
    private var listData = arrayListOf<DataInfoModel>()

    // Input filter that rejects any input containing whitespace
    private fun filterWhitespace(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
    ): CharSequence? {
        // Returning an empty string drops the whole inserted span, so pasting "A 1" inserts
        // nothing, while returning null keeps the source as typed.
        for (i in start until end) {
            if (Character.isWhitespace(source[i])) {
                return ""
            }
        }
        return null
    }
    fun getDataInfoAddCar() : ArrayList<DataInfoModel> {
        // Builds the single garage-picker row; the 19 passed here is what the click handler in
        // onViewCreated matches on.
        val list : ArrayList<DataInfoModel> = arrayListOf()
        list.add(
                DataInfoModel(
                        null,
                        "",
                        AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_avto_iz_garazha),
                        "carPicker",
                        null,
                        true,
                        19,
                        false,
                        "",
                        false
                )

        )
        return list
    }
    fun loadingGrnzIndicator(t: Boolean) {
       // Mirrors the loading state into model.updatingGrnz; the spinner is toggled only while the
       // view exists, because of the safe calls.
       model!!.updatingGrnz = t
        this.view?.findViewById<ProgressBar>(R.id.grnzProgressBar)?.visibility = if(t){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    fun loadCarByGrnz(grnz:String){
         loadingGrnzIndicator(true)
        // Request body has the form {"command":"get_car_by_grnz","params":{"grnz":"A123BC"}}; it
        // is sent on the io scheduler and handled on the main thread.
        var jsonCommand = JsonObject()
        var params = JsonObject()
        jsonCommand.addProperty("command", "get_car_by_grnz")
        params.addProperty("grnz", grnz)
        jsonCommand.add("params", params)
        var DataStr = jsonCommand.toString()
        BaseActivity.showLog("DataStr",DataStr)
        AvtoVseApplication.api.getCar(DataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success and error both hide the spinner; only status 200 replaces post.car,
                    // and the fetched car's code is then set to an empty string.
                    loadingGrnzIndicator(false)
                    if (it.status == 200) {
                        model!!.post.car=it.carByGrnz
                        model!!.post.car.code=""
                    }
                }, {
                    loadingGrnzIndicator(false)
                })

    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Both onAttach overloads store the activity as mCallbacks; onCreate needs it to be set
        // before it runs.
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

        val args = arguments
        // Arguments must be set, as create() does; otherwise the !! throws.
        mKey = args!!.getString(ARG_KEY)
        // Throws if the page stored under mKey is not a PostCarModelWithGrnzPage.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarModelWithGrnzPage
        // If the activity is not a ReviewFragment.Callbacks or returns another model type, model
        // stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_carmodel, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the detached fragment keeps no reference to the activity.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.setNestedScrollingEnabled(false)
        // The adapter holds listData itself, so the rows added next appear once
        // notifyDataSetChanged runs.
        adapter = DataInfoListAdapter(activity!!,listData)
        view?.findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)!!.adapter = adapter
        listData.addAll(getDataInfoAddCar())

        adapter.notifyDataSetChanged()
        view?.findViewById<LinearLayout>(R.id.linearLayoutGrnzField)!!.visibility = View.VISIBLE
        // Restores a plate entered before and marks it done; the checks cover a missing model or
        // an empty number.
        if(model!=null && model!!.post.car!=null && model!!.post.car.govNumber!=null && model!!.post.car.govNumber.isNotEmpty()) {
            // This runs before the text watcher is attached below, so restoring the plate does not
            // start a lookup.
            view?.findViewById<EditText>(R.id.textInputEditTextGosNumber)!!.setText(model!!.post.car.govNumber)
            view.findViewById<ImageView>(R.id.imageViewValidStatus).setImageResource(R.drawable.done_circle)
        }
        // AllCaps upper-cases typed letters; assigning the array replaces any filters set earlier
        // on the field.
        view?.findViewById<EditText>(R.id.textInputEditTextGosNumber)!!.filters = arrayOf(InputFilter.AllCaps())
        // Each masked text from EditTextGovNumberMask is stored as govNumber, then counted without
        // spaces: "A 123 BC" gives "A123BC", 6 characters, so a lookup starts and the done icon
        // shows, while "A 12" gives 3 and shows the required icon. Every later change at six or
        // more characters sends another request.
        view?.findViewById<EditText>(R.id.textInputEditTextGosNumber)!!.addTextChangedListener(EditTextGovNumberMask.insert(view?.findViewById<View>(R.id.textInputEditTextGosNumber) as EditText,true) { text ->
            if(text!=null) {
                model!!.post.car.govNumber = text as String
                val gosNumberNoSpace = text.replace(" ", "")
                if (gosNumberNoSpace.length >= 6)
                {
                    loadCarByGrnz(gosNumberNoSpace)
                    view.findViewById<ImageView>(R.id.imageViewValidStatus).setImageResource(R.drawable.done_circle)
                }
                else view.findViewById<ImageView>(R.id.imageViewValidStatus).setImageResource(R.drawable.required_circle)
            }
        })
        // Shows the dialog_gos_number layout in a dialog with a single OK button.
        view?.findViewById<ImageView>(R.id.imageViewInfoGosNumber)!!.setOnClickListener {
            MaterialDialog.Builder(activity!!)
                    .customView(R.layout.dialog_gos_number, true)
                    .positiveText(R.string.ok)
                    .show()
        }
        // Inside this handler, model names the tapped row, so the post model is reached as
        // this.model; only the type 19 row is handled.
        adapter.setOnClickListener { id, item ->
            var obj = listData[id]
            var model = obj
            selectedPos=id
            when(model.type){

                19 ->{
                    val manager = activity!!.supportFragmentManager
                    val transaction = manager.beginTransaction()
                    val garage = GarageCarListFragment()
                    val bundle = Bundle()
                    // The garage list gets the post's carType in its arguments.
                    bundle.putString("carType", this.model!!.carType)
                    garage.arguments = bundle
                    garage.show(transaction, "filter_brand")
                    garage.setOnItemPostCardListener { item, position ->
                        val car = item as Car
                        BaseActivity.showLog("SelectedValue", item.toString())
                        this.model!!.post.car = car
                        // For both model and brand, identifier is used unless it is 0, in which
                        // case id is used: identifier 0 and id 42 give 42.
                        if (car.model.identifier != 0) {
                            this.model!!.post.car.model_id = car.model.identifier
                        } else {
                            this.model!!.post.car.model_id = car.model.id
                        }
                        if (car.model.brand.identifier != 0) {
                            this.model!!.post.car.brand_id = car.model.brand.identifier
                        } else {
                            this.model!!.post.car.brand_id = car.model.brand.id
                        }
                        // The post's city is taken from the picked car.
                        this.model!!.post.city = car.city
                        // Photos are replaced only when the car has images, otherwise earlier
                        // photos stay. Each Image becomes a Value with an empty second field and
                        // its small URL in two places.
                        if (car.images != null && !car.images.isEmpty()) {

                            var listPhotos = arrayListOf<Value>()
                            for (img : Image in  car.images){
                                listPhotos.add(Value(img.code,"",img.big,img.small,img.small,img.normal))

                            }
                            this.model!!.photos = listPhotos

                        }
                        // Shows the picked car's plate in the input field.
                        view?.findViewById<EditText>(R.id.textInputEditTextGosNumber)!!.setText(this.model!!.post.car.govNumber)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }
    override fun validate() {

    }

    /**
     * Called from onAttach(Context); it does nothing here.
     */
    override fun onShow() {

    }
    companion object {
    /**
     * Bundle key for the page key that create() writes and onCreate reads back.
     */
    private val ARG_KEY = "post_car_model"

        /**
         * The key travels in the arguments bundle, but the model is set on the instance only.
         */
        fun create(key: String, model: CreatePostModel): PostCarWithGrnzFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarWithGrnzFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

}
