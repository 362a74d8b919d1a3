/*
 * Shows a wizard step where the user picks one parts category from a list loaded through the
 * application's crudDataRepository, with the category the wizard model already holds marked as
 * selected. The page supplies the title; the model comes from create or, failing that, from the
 * activity in onCreate. Tapping a row clears the other selections, toggles the tapped row and
 * stores the choice in the model, which the page's isCompleted then checks. onAttach must run
 * before onCreate, since onCreate reads the page through the callbacks stored there.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.pickCategory

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import kotlinx.android.synthetic.main.fragment_common_pick.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

/**
 * Шаг выбора категории вопроса
 */
class PickQuestionCategoryFragment : Fragment(), KaskoPageInterface,
  CommonWizardListAdapter.Listener {


  /**
   * Assigned in onViewCreated before the load starts, because the load's success listener writes
   * the fetched list into it.
   */
  lateinit var allAdapter: CommonWizardListAdapter


  companion object {

    private val ARG_KEY = "PickQuestionCategoryFragment"

    /**
     * Only the key goes into the arguments, so the model field is empty after the system recreates
     * the fragment and onCreate then asks the activity for it.
     */
    fun create(key: String, model: CreateCarQuestionWizardModel): PickQuestionCategoryFragment {
      val args = Bundle()
      args.putString(ARG_KEY, key)

      val f = PickQuestionCategoryFragment()
      f.arguments = args
      f.model = model
      return f
    }
  }

  private var mKey: String? = null
  private var mPage: PickQuestionCategoryPage? = null
  private var mCallbacks: PageFragmentCallbacks? = null

  private
  var model: CreateCarQuestionWizardModel? = null

  /**
   * Always returns the empty list; the categories arrive later in the success listener, which
   * fills allAdapter directly, and nothing is requested while model is null.
   */
  fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
    val lists = arrayListOf<DataInfoModel>()

    //Тут грузим данные по категориям запчастей и т.д.
    val mAppLication = (requireActivity().application as AvtoVseApplication)

    model?.let { model ->
      mAppLication.crudDataRepository
        .getPartsCategories().addOnSuccessListener {
          // An empty result leaves the adapter unchanged.
          if (!it.list.isEmpty()) {
            val finArr = arrayListOf<Lists>()
            for (all in it.list) {
              // Selects the item whose identifier equals the model's, e.g. model identifier 5
              // marks only item 5 and clears the rest.
              all.selected = model.partsCategory.identifier == all.identifier
            }

            finArr.addAll(it.list)
            allAdapter.lists = finArr
            allAdapter.notifyDataSetChanged()
          }
        }
    }

    return lists
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Tests the activity but casts the context; both refer to the host activity here.
    if (activity !is PageFragmentCallbacks) {
      throw ClassCastException("Activity must implement PageFragmentCallbacks")
    }

    mCallbacks = context as PageFragmentCallbacks

    onShow()

  }

  override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {
    // Clears every selected row first so at most one stays selected, notifying only rows that
    // actually changed.
    adapter.lists.forEachIndexed { index, values ->
      if (values.selected) {
        values.selected = false
        adapter.notifyItemChanged(index)/*Trigger the recycler view to refresh the item*/
      }
    }
    // Re-tapping the selected row clears it in the loop above and this toggle sets it again, so it
    // stays selected.
    lists.selected = !lists.selected
    adapter.notifyItemChanged(position)/*Trigger the recycler view to refresh the item*/
    // The model is updated on every tap, including a re-tap of the same row.
    model?.pickedPartsCategory(
      PartsCategory(
        lists.identifier,
        title = lists.title,
        code = lists.code
      )
    )
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val args = arguments
    mKey = args!!.getString(ARG_KEY)
    // The cast throws if the page registered under this key is of another type.
    mPage = mCallbacks!!.onGetPage(mKey) as PickQuestionCategoryPage
    if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarQuestionWizardModel

  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val rootView = inflater.inflate(R.layout.fragment_common_pick, container, false)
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

    val llm = LinearLayoutManagerWithSmoothScroller(requireActivity())
    recyclerViewAll.layoutManager = llm


    allAdapter = CommonWizardListAdapter(requireActivity(), this)
    recyclerViewAll.adapter = allAdapter

    // The return value is unused; the list fills asynchronously.
    getDataInfoAddCar()


  }


  override fun setMenuVisibility(menuVisible: Boolean) {
    super.setMenuVisibility(menuVisible)
  }


  override fun onShow() {

  }


  override fun searchTextChanged(text: String) {

  }


  override fun validate() {
  }

}
