/*
 * A wizard page that shows two selectable rows, city and business type, and writes each pick back
 * into the shared CreateBusinessProfileModel. The key in the arguments resolves the
 * CompanyRegionPage through PageFragmentCallbacks, and that page supplies the title. The model
 * comes from create() or, failing that, from the activity as ReviewFragment.Callbacks.
 * onViewCreated wires the adapter to listData and loads the rows. Tapping a row of type 16 opens
 * CrudListFragment with that row's command, and the chosen Lists item updates both the row and the
 * model. refreshData runs again on setMenuVisibility, so the rows are rebuilt from the model
 * whenever the pager toggles this page.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyRegion

import android.app.Activity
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
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanyRegionFragment : Fragment(), KaskoPageInterface {
	private var mKey: String? = null
	private var mPage: CompanyRegionPage? = null
	private var mCallbacks: PageFragmentCallbacks? = null
	private var model: CreateBusinessProfileModel? = null
	private var selectedPos: Int = 0

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)

		// The host activity must implement PageFragmentCallbacks; otherwise attaching fails with
		// ClassCastException.
		this.mCallbacks = activity as? PageFragmentCallbacks
			?: throw ClassCastException("Activity must implement PageFragmentCallbacks")
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val args = arguments
		mKey = args!!.getString(ARG_KEY)
		// This cast throws if the page registered under this key is not a CompanyRegionPage.
		mPage = mCallbacks!!.onGetPage(mKey) as CompanyRegionPage
		// The model passed through create() is kept. A fragment instantiated without create()
		// starts with a null model and tries the activity instead.
		if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val rootView = inflater.inflate(R.layout.fragment_company_title, container, false)
		(rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
		return rootView
	}

	override fun onDetach() {
		super.onDetach()
		mCallbacks = null
	}

	/**
	 * The adapter holds this same list instance, so refreshData refills it in place instead of
	 * replacing it.
	 */
	private val listData = ArrayList<DataInfoModel>()

	/**
	 * The empty catch absorbs failures such as an uninitialized adapter when setMenuVisibility
	 * runs before onViewCreated.
	 */
	private fun refreshData() {
		try {
			listData.clear()
			listData.addAll(getDataInfoAddCar())
			adapter.notifyDataSetChanged()
		} catch (e: Exception) {
		}
	}

	lateinit var adapter: DataInfoListAdapter
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val recyclerViewKaskoCarDetails = view.findViewById(R.id.recyclerViewKaskoCarDetails) as RecyclerView

		recyclerViewKaskoCarDetails.layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())

		adapter = DataInfoListAdapter(requireActivity(), listData)

		recyclerViewKaskoCarDetails.adapter = adapter

		refreshData()
		// i is the adapter position and indexes straight into listData.
		adapter.setOnClickListener { i, o ->

			val dataInfo = listData[i]

			selectedPos = i
			// Only type 16 rows open a picker; both rows built by getDataInfoAddCar use type 16.
			if (dataInfo.type == 16) {

				when {
					// The key matches the fourth DataInfoModel argument set in getDataInfoAddCar.
					dataInfo.key.equals("businessCategory_id") -> {
						val args = Bundle()
						args.putString("command", dataInfo.command)

						args.putString("from", "garage")

						val transaction = requireActivity().supportFragmentManager.beginTransaction()
						val filterDialog = CrudListFragment()
						filterDialog.arguments = args
						filterDialog.show(transaction, "filter_brand")
						// The listener is attached after show(). It casts the picked value to
						// Lists, stores its identifier and title on the row, clears the error flag
						// and redraws only row i.
						filterDialog.setOnItemPostCardListener { value, pos ->
							val selectedValue = value as Lists
							BaseActivity.showLog("SelectedValue", "$selectedValue")

							dataInfo.value = selectedValue.identifier
							dataInfo.txtValue = selectedValue.title
							dataInfo.error = false

							adapter.notifyItemChanged(i)

							// If model is null, the row still shows the pick but nothing is
							// written to the profile.
							model?.also { model ->
								model.profileData.businessCategory.identifier = selectedValue.identifier
								model.profileData.businessCategory.title = selectedValue.title
							}
						}
					}

					// Same flow as the business-category branch, but the pick is written to
					// profileData.city.
					dataInfo.key.equals("city_id") -> {
						val args = Bundle()
						args.putString("command", dataInfo.command)

						args.putString("from", "garage")

						val transaction = requireActivity().supportFragmentManager.beginTransaction()
						val filterDialog = CrudListFragment()
						filterDialog.arguments = args
						filterDialog.show(transaction, "filter_brand")
						filterDialog.setOnItemPostCardListener { value, pos ->
							val selectedValue = value as Lists
							BaseActivity.showLog("SelectedValue", "$selectedValue")

							dataInfo.value = selectedValue.identifier
							dataInfo.txtValue = selectedValue.title
							dataInfo.error = false

							adapter.notifyItemChanged(i)

							model?.also { model ->
								model.profileData.city.identifier = selectedValue.identifier
								model.profileData.city.title = selectedValue.title
							}
						}
					}
				}
			}

		}
	}


	override fun onShow() {}

	/**
	 * The wizard pager toggles menu visibility when pages change, which is used here as the
	 * trigger to reload the rows.
	 */
	override fun setMenuVisibility(menuVisible: Boolean) {
		super.setMenuVisibility(menuVisible)

		refreshData()
	}

	/**
	 * Builds the city row first and the business-type row second. An unset field shows its
	 * placeholder string and passes null as the fifth argument. For example, city identifier 0
	 * shows the choose-city text, while identifier 5 with its title shows that title. Because the
	 * city check is > 0 and the category check is != 0, a negative city id still shows the
	 * placeholder, but a negative category id shows its title.
	 */
	fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
		val result = ArrayList<DataInfoModel>()
		var regionId = 0
		var regionName: String? = ""
		if (model!!.profileData.city.identifier > 0) {
			regionId = model!!.profileData.city.identifier
			regionName = model!!.profileData.city.title
		}
		result.add(
			DataInfoModel(
				"getCities",
				getString(R.string.place_region),
				if (regionId == 0) AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_vash_gorod) else regionName,
				"city_id",
				if (regionId != 0) regionName else null,
				true,
				16,
				false,
				"",
				false
			)
		)

		var businessCategoryName = if (model!!.profileData.businessCategory.identifier != 0) {
			model!!.profileData.businessCategory.title
		} else AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_biznesa)

		var isRequiredBusinessCategory = true

		result.add(DataInfoModel(
			"crudListBusinessCategory",
			AvtoVseApplication.cx.resources.getString(R.string.a_tip_biznesa),
			businessCategoryName,
			"businessCategory_id",
			if (model!!.profileData.businessCategory.identifier != 0) model!!.profileData.businessCategory.title else null,
			isRequiredBusinessCategory,
			16,
			false,
			"",
			false
		))

		return result
	}

	override fun validate() {}

	companion object {
		private const val ARG_KEY = "company_title_fragment"

		/**
		 * The key goes into the arguments bundle, while the model is held only in a field.
		 */
		fun create(key: String, model: CreateBusinessProfileModel): CompanyRegionFragment {
			val args = Bundle()
			args.putString(ARG_KEY, key)

			val fragment = CompanyRegionFragment()
			fragment.arguments = args

			fragment.model = model

			return fragment
		}
	}

}
