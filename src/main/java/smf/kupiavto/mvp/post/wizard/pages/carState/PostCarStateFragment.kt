/*
 * Shows and edits the car's mileage, condition and three yes/no flags as RecyclerView rows,
 * writing each edit straight into the shared CreatePostModel. The order of calls matters. create()
 * stores the page key in arguments and the model in a field. onAttach takes PageFragmentCallbacks
 * from the activity. onCreate resolves the page by key and falls back to the activity's model.
 * onViewCreated then builds the rows with getDataInfoAddCar and routes row clicks by type.
 */
package smf.kupiavto.mvp.post.wizard.pages.carState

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
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarStateFragment : Fragment(), KaskoPageInterface {
    private var mPage: PostCarStatePage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Backs the adapter; the mileage callbacks read index 0, which holds because getDataInfoAddCar
     * adds the mileage row first.
     */
    private val listData = ArrayList<DataInfoModel>()
    private var model: CreatePostModel? = null
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    /**
     * Builds five rows from the current model values and needs model to be non-null, since every
     * access uses !!.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val list = ArrayList<DataInfoModel>()
        val label = getString(R.string.probeg_dot)
        // A mileage of 0 means unset: it shows the prompt text with a null value, while 120000
        // shows "120000" as both text and value.
        val valueReal =
            if (model!!.post.car.mileage != 0) model!!.post.car.mileage.toString() else AvtoVseApplication.cx.getResources()
                .getString(R.string.a_vvedite_probeg_vashego_avto)
        val value =
            if (model!!.post.car.mileage != 0) model!!.post.car.mileage.toString() else null
        // Resets the model mileage to 0 and sets the row to "0" in both fields.
        val onDelete = MyCallback { objectSmt -> //onDelete
            model!!.post.car.mileage = 0
            val obj = listData[0]
            obj.value = "0"
            obj.txtValue = 0.toString()
        }
        val onChange = MyCallback { objectSmt -> //onChange
            var mileage = 0
            // Input that is not an integer, such as "" or "12a", throws and is swallowed, so the
            // mileage becomes 0.
            try {
                mileage = (objectSmt as String).toInt()
            } catch (e: Exception) {
            }
            model!!.post.car.mileage = mileage
            val obj = listData[0]
            obj.value = mileage.toString()
            obj.txtValue = mileage.toString()
        }
        list.add(
            DataInfoModel(
                null,
                label,
                valueReal,
                "mileage",
                value,
                true,
                1,
                false,
                "",
                false,
                onDelete,
                onChange
            )
        )
        // A state identifier of 0 means none chosen, so the row shows the prompt and carries a
        // null value.
        list.add(
            DataInfoModel(
                "crudListCarState",
                getString(R.string.sostoiyanie),
                if (model!!.post.car.carState.identifier != 0) model!!.post.car.carState.title else AvtoVseApplication.cx.getResources()
                    .getString(R.string.a_vyberite_sostoyanie_avto),
                "carState_id",
                if (model!!.post.car.carState.identifier != 0) model!!.post.car.carState.identifier else null,
                true,
                16,
                false,
                "",
                false
            )
        )
        // The three flag rows share the command "crudListCarBody" and take their starting value
        // directly from the model's boolean.
        list.add(
            DataInfoModel(
                "crudListCarBody",
                AvtoVseApplication.cx.getResources().getString(R.string.a_ruli_sleva),
                "",
                "wheelOnLeft",
                model!!.post.car.wheelOnLeft,
                false,
                17,
                false,
                AvtoVseApplication.cx.getResources().getString(R.string.a_uberite_galochku_esli_u_vas_ruli_sprava),
                false
            )
        )
        list.add(
            DataInfoModel(
                "crudListCarBody",
                AvtoVseApplication.cx.getResources().getString(R.string.rastomojen),
                "",
                "customsCleared",
                model!!.post.car.customsCleared,
                false,
                17,
                false,
                AvtoVseApplication.cx.getResources()
                    .getString(R.string.a_uberite_galochku_esli_avto_ne_imeet_registratsiyu_v_strane_prebyvaniya),
                false
            )
        )
        list.add(
            DataInfoModel(
                "crudListCarBody",
                AvtoVseApplication.cx.getResources().getString(R.string.a_avto_v_nalichii),
                "",
                "inStock",
                model!!.post.car.inStock,
                false,
                17,
                false,
                AvtoVseApplication.cx.getResources()
                    .getString(R.string.a_uberite_galochku_esli_avto_budet_dostavleno_na_zakaz),
                false
            )
        )
        return list
    }

    /**
     * Both onAttach overloads store the activity as PageFragmentCallbacks and throw
     * ClassCastException if it does not implement that interface.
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
        // Arguments exist only when the fragment was built through create(); otherwise the !!
        // throws.
        val bundle = arguments
        mKey = bundle!!.getString(ARG_KEY)
        // The cast fails if the key resolves to a page of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarStatePage
        // If the model field is still null, the activity's model is used. It stays null if the
        // activity is not ReviewFragment.Callbacks or returns something other than
        // CreatePostModel, and the !! in later code would then throw.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain a TextView with android.R.id.title and the
        // recyclerViewKaskoCarDetails list.
        val rootView = inflater.inflate(
            R.layout.fragment_carmodel, container, false
        )
        (rootView.findViewById<View>(android.R.id.title) as TextView).text =
            mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(getActivity()!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled =
            false
        // The adapter is bound to listData while it is still empty; the rows are added afterwards
        // and notifyDataSetChanged redraws them.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        adapter.setOnClickListener { pos, objectSmt ->
            val obj = listData[pos]
            selectedPos = pos
            // 16: value picked from a list, 17: checkbox
            when (obj.type) {
                16 -> BaseActivity.showCrudList(
                    requireContext(),
                    layoutInflater,
                    obj.command,
                    obj.txtValue,
                    obj.title,
                    obj.key
                ) { onCallback ->
                    val lists = onCallback as Lists
                    // The chosen list item updates the row first, and it reaches the model only
                    // for the carState_id row.
                    obj.value = lists.identifier
                    obj.txtValue = lists.title
                    adapter.notifyItemChanged(pos)
                    if (obj.key == "carState_id") {
                        model!!.post.car.carState.identifier = lists.identifier
                        model!!.post.car.carState.title = lists.title
                    }
                }
                // Copies the row's current value, which must be a Boolean or the cast throws, into
                // the matching model flag; any other key is ignored.
                17 -> when (obj.key) {
                    "wheelOnLeft" -> model!!.post.car.wheelOnLeft = obj.value as Boolean
                    "customsCleared" -> model!!.post.car.customsCleared = obj.value as Boolean
                    "inStock" -> model!!.post.car.inStock = obj.value as Boolean
                }
            }
        }
    }

    /**
     * Left empty; completeness is decided by PostCarStatePage.isCompleted.
     */
    override fun validate() {}
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This tests the fragment's activity but casts the context; both refer to the host
        // activity when it is attached.
        if (activity is PageFragmentCallbacks) {
            mCallbacks = context as PageFragmentCallbacks
        } else {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        onShow()
    }

    override fun onShow() {
    }

    companion object {
        private val ARG_KEY = "post_car_tech_details"
        /**
         * The model goes into a field rather than the Bundle, so a fragment rebuilt from its
         * arguments starts with a null model and depends on the fallback in onCreate.
         */
        fun create(key: String, model: CreatePostModel): PostCarStateFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarStateFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}
