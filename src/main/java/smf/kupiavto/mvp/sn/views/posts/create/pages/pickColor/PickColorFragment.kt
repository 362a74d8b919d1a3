/*
 * Shows a wizard page where the user picks a car color from a list that loads asynchronously, with
 * the color already stored in the post model marked as selected. The activity must implement
 * PageFragmentCallbacks, which supplies the page object in onCreate. onViewCreated builds the
 * layout manager and adapter before it starts the load, because the load callback writes into
 * both. A tap clears the other selections, selects the tapped row and hands it to the model's
 * pickedColor.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickColor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PickColorFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {

    private var mKey: String? = null
    private var mPage: PickColorPage? = null

    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: SNCreatePostModel? = null

    lateinit var linearLayoutManager2: LinearLayoutManager
    lateinit var allAdapter: CommonWizardListAdapter

    companion object {
        private const val ARG_KEY = "PickColorFragment"


        /**
         * The model is set on the instance and not in the arguments, so after recreation it is
         * null until onCreate takes it from the activity's ReviewFragment.Callbacks.
         */
        fun create(key: String, model: SNCreatePostModel): PickColorFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PickColorFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Always returns an empty list at once. The colors arrive later in the success listener, which
     * fills the adapter directly. Nothing is loaded when model is null.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val result = ArrayList<DataInfoModel>()

        var user = (requireActivity().application as AvtoVseApplication)
        model?.let { models ->

            user.crudDataRepository.getColors().addOnSuccessListener { dataResponse ->
                if (view == null) return@addOnSuccessListener

                val list = dataResponse.popular
                val listAll = dataResponse.list

                if(listAll.isNotEmpty()) {
                    // A color is selected only if its identifier equals the post's current color
                    // id, and every other flag is cleared.
                    var carIds = models.post.car.color.identifier

                    dataResponse.list?.forEach {
                        if(carIds == it.identifier){
                            it.selected = true
                        }else{
                            it.selected = false
                        }
                    }

                    // The header follows the popular list, although only the full list goes into
                    // the adapter.
                    if(list.isEmpty()){
                        requireView().findViewById<TextView>(R.id.allHeader).visibility = View.GONE
                    }
                    else{
                        requireView().findViewById<TextView>(R.id.allHeader).visibility = View.VISIBLE
                    }
                    allAdapter.lists = listAll!!

                    allAdapter.notifyDataSetChanged()

                    // Gives -1 when no identifier matched. For example, a match at position 7 puts
                    // row 7 about 200 px below the top.
                    val indexCar: Int = listAll.indexOfFirst {
                        it.selected
                    }

                    allAdapter.notifyDataSetChanged()

                    // Scroll to the currently selected color once the list is laid out
                    if(indexCar > -1)
                        // Posting delays the scroll until the RecyclerView has taken in the new
                        // data.
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).post {
                            linearLayoutManager2.scrollToPositionWithOffset(indexCar, 200)
                        }

                }
            }
        }

        return result
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, because onCreate depends on these callbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        // Needs mCallbacks from onAttach, and the page registered under this key must be a
        // PickColorPage.
        mPage = mCallbacks!!.onGetPage(mKey) as PickColorPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_common_pick,
            container,
            false
        )

        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView;
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
        var index = 0
        // Only rows that were selected are cleared and refreshed.
        adapter.lists.forEach(){
            val type = it

            if (type.selected) {
                type.selected = false
                adapter.notifyItemChanged(index)
            }
            index++
        }

        // The loop has already cleared a row from adapter.lists, so toggling always selects the
        // tapped row, even if it was selected before.
        lists.selected = !lists.selected
        adapter.notifyItemChanged(position)
        model?.pickedColor(lists)
    }

    override fun onShow() {
    }

    override fun searchTextChanged(text: String) {}

    override fun validate() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lateinit fields are set here, before the load starts, because the success callback
        // uses them.
        linearLayoutManager2 = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAll).setLayoutManager(linearLayoutManager2)

        allAdapter = CommonWizardListAdapter(requireActivity(), this)
        (requireView().findViewById(R.id.recyclerViewAll) as RecyclerView)
            .setAdapter(allAdapter)

        getDataInfoAddCar()
    }
}
