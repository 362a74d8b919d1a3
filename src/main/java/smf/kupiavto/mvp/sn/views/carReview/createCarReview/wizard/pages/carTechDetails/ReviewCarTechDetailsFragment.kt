/*
 * Shows a wizard step where the user picks fuel, gearbox, drive and body type for a car kept in a
 * shared CreateCarReviewWizardModel. create puts the page key in the arguments and hands over the
 * model; onCreate looks up the page through the host activity's callbacks and takes the model from
 * the activity only when none was set. onViewCreated fills a RecyclerView with four rows built
 * from the model, and a pick in any row writes the chosen id and title back into the model, which
 * ReviewCarTechDetailsPage later checks. The rows are rebuilt from the model whenever the
 * visibility hint changes.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carTechDetails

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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel

class ReviewCarTechDetailsFragment : Fragment(), KaskoPageInterface {


	private var mKey: String? = null
	private var mPage: ReviewCarTechDetailsPage? = null
	private var mCallbacks: PageFragmentCallbacks? = null
	private var model: CreateCarReviewWizardModel? = null

	lateinit var adapter: DataInfoListAdapter
	private var selectedPos = 0
	/**
	 * Handed to the adapter while still empty; the code only changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private var listData = arrayListOf<DataInfoModel>()

	/**
	 * Builds one row per field from the model. An identifier of 0 gives the matching prompt text
	 * and a null value; any other identifier gives the stored title and id, so identifier 3 gives
	 * its title and value 3. The model must already be set, or the !! throws.
	 */
	fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
		val data = arrayListOf<DataInfoModel>()

		// The key given here must match a branch in the click handler, or a pick only changes the
		// row and never reaches the model.
		data.add(DataInfoModel("crudListGasolineType",
			getString(smf.kupiavto.R.string.toplivo),
			(if (model!!.post.car.gasolineType.identifier != 0) model!!.post.car.gasolineType.title else AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_topliva)),
			"gasolineType_id", if (model!!.post.car.gasolineType.identifier != 0) model!!.post.car.gasolineType.identifier else null,
			true, 16, false, "", false))

		data.add(DataInfoModel("crudListTransmissionType",
			getString(smf.kupiavto.R.string.karobka),
			(if (model!!.post.car.transmissionType.identifier != 0) model!!.post.car.transmissionType.title else AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_korobki_peredach)),
			"transmissionType_id", if (model!!.post.car.transmissionType.identifier != 0) model!!.post.car.transmissionType.identifier else null,
			true, 16, false, "", false))

		data.add(DataInfoModel("crudListWheelType",
			getString(smf.kupiavto.R.string.privod),
			(if (model!!.post.car.wheelType.identifier != 0) model!!.post.car.wheelType.title else AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_privoda)),
			"wheelType_id", if (model!!.post.car.wheelType.identifier != 0) model!!.post.car.wheelType.identifier else null,
			true, 16, false, "", false))

		data.add(DataInfoModel("crudListCarBody",
			getString(smf.kupiavto.R.string.kuzov),
			(if (model!!.post.car.carBody.identifier != 0) model!!.post.car.carBody.title else AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.a_vyberite_tip_kuzova)),
			"carBody_id", if (model!!.post.car.carBody.identifier != 0) model!!.post.car.carBody.identifier else null,
			true, 16, false, "", false))

		return data
	}

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)

		if (activity !is PageFragmentCallbacks) throw ClassCastException("Activity must implement PageFragmentCallbacks")
		mCallbacks = activity

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Only create supplies these arguments, so a fragment built without them throws here.
		val args = arguments!!
		mKey = args.getString(ARG_KEY)
		// The page returned for this key must be a ReviewCarTechDetailsPage, or the cast throws.
		mPage = mCallbacks!!.onGetPage(mKey) as ReviewCarTechDetailsPage
		// A fragment recreated by the system keeps its arguments but not this field, so the model
		// is fetched again from the activity. It stays null if the activity is not a
		// ReviewFragment.Callbacks.
		if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarReviewWizardModel

	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View {

		val rootView = inflater.inflate(smf.kupiavto.R.layout.fragment_carmodel, container, false)

		(rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

		return rootView
	}

	override fun onDetach() {
		super.onDetach()
		mCallbacks = null
	}

	override fun onShow() {
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)


		val layoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
		requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).layoutManager = layoutManager
		requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false

		// The adapter is attached before the rows are added, so the notify call below is what
		// makes them appear.
		adapter = DataInfoListAdapter(activity!!, listData)
		requireView().findViewById<RecyclerView>(smf.kupiavto.R.id.recyclerViewKaskoCarDetails).adapter = adapter

		listData.addAll(getDataInfoAddCar())

		adapter.notifyDataSetChanged()

		adapter.setOnClickListener { pos, _ ->
			val obj = listData[pos]
			selectedPos = pos

			// Only rows of type 16 open the picker, and all four rows built above use it.
			if (obj.type == 16) {

				BaseActivity.showCrudList(context!!, layoutInflater, obj.command, obj.txtValue, obj.title, obj.key) {
					// The callback item is cast to Lists. The row text and value change first,
					// then the model field for the row's key is updated.
					obj.value = (it as Lists).identifier
					obj.txtValue = it.title
					adapter.notifyDataSetChanged()

					when {
						obj.key.equals("gasolineType_id") -> {
							model!!.post.car.gasolineType.identifier = it.identifier
							model!!.post.car.gasolineType.title = it.title
						}
						obj.key.equals("transmissionType_id") -> {
							model!!.post.car.transmissionType.identifier = it.identifier
							model!!.post.car.transmissionType.title = it.title
						}
						obj.key.equals("wheelType_id") -> {
							model!!.post.car.wheelType.identifier = it.identifier
							model!!.post.car.wheelType.title = it.title
						}
						obj.key.equals("carBody_id") -> {
							model!!.post.car.carBody.identifier = it.identifier
							model!!.post.car.carBody.title = it.title
						}
					}

				}
			}

		}

	}

	/**
	 * Reloads the rows so the list matches the model. It is skipped while listData is empty, and
	 * the list is only filled after onViewCreated has set up the lateinit adapter.
	 */
	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)

		if (listData.isNotEmpty()) {
			listData.clear()
			listData.addAll(getDataInfoAddCar())
			adapter.notifyDataSetChanged()
		}
	}

	override fun validate() {

	}

	/**
	 * Sets mCallbacks on this path as well, then calls onShow, which has an empty body.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)

		if (activity !is PageFragmentCallbacks) throw ClassCastException("Activity must implement PageFragmentCallbacks")
		mCallbacks = context as PageFragmentCallbacks

		onShow()
	}

	companion object {
		private const val ARG_KEY = "post_car_tech_details"

		/**
		 * Stores the model directly on the instance, next to the key in the arguments.
		 */
		fun create(key: String, model: CreateCarReviewWizardModel): ReviewCarTechDetailsFragment {
			val args = Bundle()
			args.putString(ARG_KEY, key)

			val fragment = ReviewCarTechDetailsFragment()
			fragment.arguments = args
			fragment.model = model
			return fragment
		}
	}
}
