/*
 * Shows one wizard page where the user edits the car's engine volume, mileage and left-wheel flag,
 * and writes each change straight into the shared SNCreatePostModel. The host activity supplies
 * the page object through PageFragmentCallbacks, and the model comes either from create() or from
 * the activity. onViewCreated builds rows from dataInfoAddCar into listData and binds them to a
 * DataInfoListAdapter. Row clicks are routed by row type to a volume picker, a CRUD list or a
 * direct flag copy. Mileage edits arrive through callbacks carried by the mileage row itself.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postCarStateInfo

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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PostCarStateInfoFragment : Fragment() , KaskoPageInterface, CommonWizardListAdapter.Listener {
    /**
     * Fragment bundle's key for the page's Key.
     */
    private var mKey: String? = null
    /**
     * Set directly by create() rather than through the arguments Bundle, so it is null after the
     * system recreates the fragment; onCreate then asks the activity for it.
     */
    private var model: SNCreatePostModel? = null

    /**
     * The [Page] this fragment represents.
     */
    private var mPage: PostCarStateInfoPage? = null

    /**
     * The [PageFragmentCallbacks] for this fragment.
     */
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * Index of the last clicked row, recorded by the click listener.
     */
    private var selectedPos: Int = 0
    /**
     * Rows shown by the adapter; filled in onViewCreated and changed in place by the click
     * handlers and the mileage callbacks, which find rows by position or key.
     */
    private var listData = java.util.ArrayList<DataInfoModel>()
    lateinit var adapter : DataInfoListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Relies on the arguments Bundle written by create(); without it the !! throws.
        mKey = args!!.getString(ARG_KEY)
        // The callbacks interface (parent activity) gives us our Page object by key. This
        // happens when the
        // fragment is first created.
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarStateInfoPage
        // Falls back to the activity's model only when create() gave none; if the activity is not
        // a ReviewFragment.Callbacks or returns another type, model stays null and the page shows
        // no rows.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment.
        val rootView =
            inflater.inflate(R.layout.fragment_common_pick, container, false)

        // Set the title view to show the page title.
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    /**
     * Runs before onCreate in the fragment lifecycle, which is why onCreate can dereference
     * mCallbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Activities containing this fragment must implement its callbacks. Fail fast if a
        // detail update occurs.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mCallbacks = null
    }

    override fun onShow() {
    }

    /**
     * Builds new rows from the current model each time it is read, and returns an empty list when
     * model is null. The volume row is added only when carType is not "AUTOMOBILE", so for an
     * automobile the list holds two rows: mileage and wheelOnLeft.
     */
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {
            val list = ArrayList<DataInfoModel>()
            val model = this.model
            if (model != null) {
                if (model.carType != "AUTOMOBILE") {
                    val volume = model.post.car.volume
                    list.add(
                        DataInfoModel(
                            null,
                            getString(R.string.obiem),
                            if (volume != 0.0) volume.toString() else {
                                // A zero volume counts as unset: the row shows placeholder text
                                // and its value is null.
                                AvtoVseApplication.cx.resources.getString(R.string.none_selected_car)
                            },
                            "volume",
                            if (volume != 0.0) volume else null,
                            true,
                            16,
                            false,
                            "",
                            false
                        )
                    )
                }

                // Zero mileage is likewise treated as not entered and shows a prompt with a null
                // value; a mileage such as 15000 is shown and stored as the string "15000".
                val milage = model.post.car.mileage
                list.add(
                    DataInfoModel(
                        null,
                        getString(R.string.probeg_dot),
                        if (milage != 0) milage.toString() else {
                            AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_probeg_vashego_avto)
                        },
                        "mileage",
                        if (milage != 0) milage.toString() else {
                            null
                        },
                        true,
                        1,
                        false,
                        "",
                        false,
                        MyCallback {
                            // The first callback resets mileage: the model and the matching row in
                            // listData both go back to 0.
                            model.post.car.mileage = 0
                            val mileageRow = listData.first { it.key == "mileage" }
                            mileageRow.value = "0"
                            mileageRow.txtValue = "0"
                        },
                        MyCallback { param ->
                            val enteredMileage = try {
                                (param as String).toInt()
                            } catch (e: Exception) {
                                // Input that is not a plain integer, such as "12a" or an empty
                                // string, becomes 0, which PostCarStateInfoPage then treats as
                                // incomplete.
                                0
                            }
                            // The parsed number goes to the model and is mirrored into the
                            // listData row so both stay in step; "15000" sets mileage to 15000 and
                            // the row value to "15000".
                            model.post.car.mileage = enteredMileage
                            val mileageRow = listData.first { it.key == "mileage" }
                            mileageRow.value = enteredMileage.toString()
                            mileageRow.txtValue = enteredMileage.toString()
                        }
                    )
                )
                // Row whose value starts as the model's wheelOnLeft Boolean, with a hint string as
                // its extra text; the click handler for its type copies the row value back into
                // the model.
                list.add(
                    DataInfoModel(
                        "crudListCarBody",
                        AvtoVseApplication.cx.resources.getString(R.string.a_ruli_sleva),
                        "",
                        "wheelOnLeft",
                        model.post.car.wheelOnLeft,
                        false,
                        17,
                        false,
                        AvtoVseApplication.cx.resources.getString(R.string.a_uberite_galochku_esli_u_vas_ruli_sprava),
                        false
                    )
                )
            }
            return list
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Horizontal padding is 16dp in pixels: at density 2.0, 16*2.0+0.5 = 32.5, which truncates
        // to 32px.
        super.onViewCreated(view, savedInstanceState)
        // 16dp converted to pixels
        val px = (16 * resources.displayMetrics.density + 0.5f).toInt()
        (requireView().findViewById<View>(R.id.commonMainLayout) as LinearLayout).setPadding(
            px,
            0,
            px,
            0
        )
        val ctx = requireActivity()
        val llm = LinearLayoutManagerWithSmoothScroller(ctx)
        (requireView().findViewById<View>(R.id.recyclerViewAll) as RecyclerView).layoutManager =
            llm
        (requireView().findViewById<View>(R.id.recyclerViewAll) as RecyclerView).isNestedScrollingEnabled =
            false
        // The adapter receives listData before it is filled; rows are added afterwards and
        // notifyDataSetChanged redraws them.
        adapter = DataInfoListAdapter(ctx, listData)
        (requireView().findViewById<View>(R.id.recyclerViewAll) as RecyclerView).adapter = adapter
        listData.addAll(dataInfoAddCar)
        adapter.notifyDataSetChanged()

        // Records the clicked row and, only when a model is present, dispatches on the row's type;
        // other types fall through with no action.
        adapter.setOnClickListener { position, _ ->
            selectedPos = position
            model?.let { postModel ->
                when (listData[position].type) {
                    16 -> {
                        // Only the volume row uses the number picker; other type-16 rows open a
                        // CRUD list selected by their command.
                        if (listData[position].key.equals("volume")) {
                            BaseActivity.volumeSinglePicker(
                                requireActivity(),
                                listData[position].title,
                                listData[position].value.toString()
                            )
                            { result ->
                                val valueVolume = (result as String)
                                if (valueVolume == "0.0" || valueVolume == "") {

                                }
                                // The picked string is parsed to Double and stored on the row with
                                // its text, and the row's error flag is cleared before the whole
                                // list is redrawn.
                                listData[position].value = valueVolume.toDouble()
                                listData[position].txtValue =
                                    valueVolume
                                listData[position].error = false
                                adapter.notifyDataSetChanged()
                                // The model is updated last, from the row value just set, so both
                                // hold the same number.
                                postModel.post.car.volume = listData[position].value as Double
                            }
                        } else {
                            BaseActivity.showCrudList(
                                requireContext(),
                                layoutInflater,
                                listData[position].command,
                                listData[position].txtValue,
                                listData[position].title,
                                listData[position].key
                            ) {
                                val select = it as Lists
                                // A list selection stores its identifier as the row value and its
                                // title as the display text; only this row is redrawn.
                                listData[position].value = select.identifier
                                listData[position].txtValue = select.title
                                adapter.notifyItemChanged(position)
                                // Only a row keyed carState_id also writes the selection into the
                                // model's carState.
                                if (listData[position].key.equals("carState_id")) {
                                    postModel.post.car.carState.identifier = select.identifier
                                    postModel.post.car.carState.title = select.title
                                }
                            }
                        }
                    }
                    17 -> {
                        // For the wheelOnLeft row the model takes the row value, which must be a
                        // Boolean here or the cast throws.
                        if (listData[position].key == "wheelOnLeft") {
                            postModel.post.car.wheelOnLeft =
                                listData[position].value as Boolean
                        }

                    }
                }
            }
        }
    }

    /**
     * No-op here; the mileage check lives in PostCarStateInfoPage.isCompleted.
     */
    override fun validate() {}

    override fun searchTextChanged(text: String) {}

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

    }

    companion object {
        /**
         * Passes the page key through the arguments Bundle, which survives recreation, and the
         * model through a plain field, which does not.
         */
        fun create(key: String, model : SNCreatePostModel): PostCarStateInfoFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostCarStateInfoFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
        /**
         * The fragment argument representing the detail details key for this fragment.
         */
        private const val ARG_KEY = "PostCarStateInfoFragment"
    }
}
