/*
 * Hosts a single wizard step that lets the user edit a service description in a one-row list and
 * writes each edit straight into the shared CreateServiceModel. create() puts the page key into
 * the arguments and hands the model over directly. onCreate then looks up its
 * ServiceDescriptionPage through the host activity's PageFragmentCallbacks and, if the model is
 * missing, asks the activity for it. onViewCreated binds a DataInfoListAdapter to listData and
 * fills it from dataInfoAddCar. The row's callbacks update both model.service.description and
 * listData[0], so the adapter and the model hold the same text.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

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
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.services.create.CreateServiceModel

class ServiceDescriptionFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mPage: ServiceDescriptionPage? = null

    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: CreateServiceModel? = null

    private var selectedPos = 0

    lateinit var adapter: DataInfoListAdapter
    /**
     * The adapter holds this same list instance. The callbacks write to index 0, so they assume
     * the description row is the first entry.
     */
    private val listData: ArrayList<DataInfoModel> = ArrayList()

    /**
     * Builds a new list on every read. It needs an attached fragment (requireContext) and a
     * non-null model, or it throws. With an empty description, txtValue gets the hint string and
     * value is null. With the description "abc", txtValue is null and value is "abc".
     */
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {
            val value = ArrayList<DataInfoModel>()


            val currency = PreferenceHelper.defaultPrefs(requireContext())
                    .getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!

            value.add(
                    DataInfoModel(
                            command = null,
                            title = getString(R.string.services_description),
                            txtValue = if (model!!.service.description.isEmpty()) AvtoVseApplication.cx.resources.getString(R.string.a_opishite_vashu_uslugu_kak_mozhno_podrobnee) else null,
                            key = "description",
                            value = if (model!!.service.description.isNotEmpty()) model!!.service.description else null,
                            required = true,
                            type = 13,
                            isError = false,
                            description = "",
                            hasPhotoHint = false,

                            cleanCallback = MyCallback { o ->

                                model!!.service.description = ""

                                // Clearing resets both the model and the displayed row so a rebind
                                // does not bring back the old text.
                                listData[0].value = ""
                                listData[0].txtValue =  ""

                            },

                            textChangedCallback = MyCallback { o ->

                                model!!.service.description = o.toString()

                                // Mirrors typed text into the row as well as the model, so a
                                // recycled view shows what was typed.
                                listData[0].value = o.toString()
                                listData[0].txtValue = o.toString()

                            }
                    )
            )


            return value
        }

    override fun validate() {
    }

    /**
     * Both onAttach overloads reject a host that does not implement PageFragmentCallbacks by
     * throwing ClassCastException.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException(
                    "Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Arguments exist only when the fragment was built through create(); otherwise the
        // non-null assertion throws.
        mKey = args!!.getString(ARG_KEY)
        // The host resolves the page by key. The cast throws if that key belongs to another page
        // type.
        mPage = mCallbacks!!.onGetPage(mKey) as ServiceDescriptionPage
        // model is not stored in the arguments, so a re-created fragment starts with null here. It
        // then falls back to the activity, and it stays null if the activity is not a
        // ReviewFragment.Callbacks or returns another model type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateServiceModel
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {


        val rootView = inflater
                .inflate(
                        R.layout.fragment_carmodel,
                        container,
                        false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.getTitle()

        return rootView
    }

    override fun onShow() {

    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so the detached fragment no longer points at the activity.
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManagerWithSmoothScroller(requireContext())

        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager =
                manager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
                .isNestedScrollingEnabled = false


        // The adapter is attached before the data arrives, so notifyDataSetChanged below is what
        // makes the row appear.
        adapter = DataInfoListAdapter(requireContext(), listData)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter = adapter



        listData.addAll(dataInfoAddCar)
        adapter.notifyDataSetChanged()




        adapter.setOnClickListener { position, _ ->
            val model = listData[position]
            // Remembers the tapped row's index.
            selectedPos = position

            when (model!!.type) {

            }

        }




    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This checks the fragment's activity, while the cast below uses the context argument.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException(
                    "Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks

        onShow()

    }

    companion object {

        private const val ARG_KEY = "services_description_model"
        /**
         * The key travels in the arguments Bundle, but the model is only kept in the instance
         * field.
         */
        fun create(key: String, model: CreateServiceModel) = ServiceDescriptionFragment().apply {
            arguments = Bundle().apply { putString(ARG_KEY, key) }
            this.model = model
        }
    }
}
