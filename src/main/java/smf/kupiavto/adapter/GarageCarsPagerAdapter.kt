/*
 * Feeds a ViewPager with one page per garage car plus a trailing page for adding a car, or with a
 * single offline page while the no-internet flag is set. The adapter holds the car list and the
 * listeners its host sets. getItem builds fresh fragments and hands them the arrow listeners.
 * instantiateItem re-applies the refresh listener, and setPrimaryItem gives the notification
 * listener to whichever car page becomes current. Each car page reads its Car from its arguments,
 * fills its views, loads statistics through RxJava, and sends edits to mileage, next service
 * mileage, and insurance and inspection dates through BaseActivity.addCarGarage.
 */
package smf.kupiavto.adapter

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.ServiceBookActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.home_fragment.HomeFragmentLight
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.parts.list.PartsListActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity
import smf.kupiavto.mvp.vinCheck.MainVinCheckActivity

/**
 * Built on FragmentStatePagerAdapter, which saves the state of pages that leave the screen and
 * destroys their fragments. The host must call setOnLeftClickListener and setOnRightClickListener
 * before car pages are built, setOnRefreshInternerLink before an offline page is built, and
 * setOnNotificationDataChangedListener before a car page becomes primary. Each of these is read
 * with !! and throws a NullPointerException if it is missing.
 */
class GarageCarsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Cars shown by the pager, in page order. onLoadGarageCarData replaces the whole list, so page
     * i shows lists[i].
     */
    private val lists: MutableList<Car> = ArrayList()
    /**
     * Fragment last passed to setPrimaryItem, exposed through currentFragment. It stays null until
     * the pager first reports a primary page.
     */
    private var mCurrentPrimaryItem: Fragment? = null
    /**
     * Stays false until the first onLoadGarageCarData call. While it is false, getCount reports
     * one page, and getItem makes that page the add-car placeholder because lists is still empty.
     */
    private var dataLoaded = false

    /**
     * Copies the given cars into the adapter's own list, so later changes to the caller's
     * ArrayList do not alter the pages. notifyDataSetChanged, together with getItemPosition
     * returning POSITION_NONE, then rebuilds every page.
     */
    fun onLoadGarageCarData(carList: ArrayList<Car>){
        dataLoaded = true
        lists.clear()
        lists.addAll(carList)
        BaseActivity.showLog("----Garage----","onLoadGarageCarData: "+carList.size)
        notifyDataSetChanged()
    }

    /**
     * While true, getCount is 1 and getItem returns the offline page for any position. The setter
     * does not call notifyDataSetChanged, so the host has to call it for the pager to switch
     * between offline and normal pages.
     */
    var hasNoInternet = false
    fun setHasNoInterner(hasNoInternet:Boolean){
        this.hasNoInternet = hasNoInternet
    }

    private lateinit var mActiviy:Activity

    /**
     * Example: with 3 cars loaded, the count is 4, where positions 0 to 2 are car pages and
     * position 3 is the add-car page. An empty loaded list gives 1 page, which is the add-car
     * page. The offline flag wins over both cases.
     */
    override fun getCount(): Int {
        if(hasNoInternet){
            return 1;
        }
        // one extra page for the "add car" placeholder after the loaded cars
        if(dataLoaded) return lists.size+1 else return 1
    }

    /**
     * Read-only view of mCurrentPrimaryItem. It can be null, and it can be any of the three page
     * types.
     */
    val currentFragment: Fragment?
        get() = mCurrentPrimaryItem

    /**
     * Called by the framework only when a position has no live fragment, so each call returns a
     * new instance. State must therefore travel in the arguments Bundle or in the listener fields
     * set here.
     */
    override fun getItem(position: Int): Fragment {

        BaseActivity.showLog("----Garage----", "getItem: $position")

        // Offline mode ignores position entirely. refreshInternetLink must already be set here, or
        // the !! throws.
        if(hasNoInternet){
            val fragment = GarageNoInternerFragment()
            fragment.setOnRefreshInternerLink(refreshInternetLink!!)
            return fragment
        }
        // Any position at or past the end of the car list gets the add-car page. Example: with 2
        // cars, position 2 is the placeholder.
        if (lists.size == 0 || position >= lists.size) {
            val fragment = GarageEmptyCarFragment()
            return fragment
        } else {
            // The first car has no left arrow because no car page comes before it.
            var hasLeftArrow = true
            if(position == 0){
                hasLeftArrow = false
            } else {
                hasLeftArrow = true
            }
            var hasRightArrow = true
            if(position == lists.size){
                hasRightArrow = false
            } else {
                hasRightArrow = true
            }
            val fragment = GarageCarFragment()
            val args = Bundle()
            // The Car goes in as a Serializable argument so the framework can rebuild the fragment
            // from saved state. GarageCarFragment.onCreate reads it back under the same "car" key.
            args.putSerializable("car", lists[position])
            args.putBoolean("hasRightArrow", hasRightArrow)
            args.putBoolean("hasLeftArrow", hasLeftArrow)
            BaseActivity.showLog("----Garage----", "getItem: "+lists[position])
            fragment.arguments = args
            // These listeners live in fields, not in the Bundle. A car page that the framework
            // rebuilds from saved state comes back without them, and its arrow clicks then do
            // nothing because they are called null-safely.
            fragment.setOnLeftClickListener(leftClickListener!!)
            fragment.setOnRightClickListener(rightClickListener!!)
            return fragment
        }
    }

    /**
     * Placeholder page shown after the last car, or alone when there are no cars. Both its add
     * label and its whole placeholder area open the vehicle-type chooser.
     */
    class GarageEmptyCarFragment : Fragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val args = arguments
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.row_horizontal_empty_garage_page, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Two click targets lead to the same chooser, so tapping anywhere on the placeholder
            // works.
            requireView().findViewById<TextView>(R.id.linearLayoutHomeFragmentGaragePlaceholderAdd).setOnClickListener { showCreateCar() }
            requireView().findViewById<LinearLayout>(R.id.linearLayoutFragmentHomeGaragePlaceholder).setOnClickListener { showCreateCar() }
        }

        /**
         * Shows a dialog with three vehicle kinds. Each kind starts SNCreateCarActivity with type
         * "new" and the matching carType ("AUTOMOBILE", "COMMERCIAL" or "MOTORBIKE"), then closes
         * the dialog.
         */
        fun showCreateCar() {
            val dialog = MaterialDialog.Builder(requireContext())
                    .customView(R.layout.dialog_car_types, false).show()
            val vg = dialog.view
            val createCar = vg.findViewById<LinearLayout>(R.id.linearLayoutCarTypesCreateCar)
            val createCommercial = vg.findViewById<LinearLayout>(R.id.linearLayoutCarTypesCreateCommercial)
            val createMoto = vg.findViewById<LinearLayout>(R.id.linearLayoutCarTypesCreateMoto)
            val closeDialog = vg.findViewById<TextView>(R.id.textViewPostTypesCancel)
            createCar.setOnClickListener {
                // Fragment.startActivity throws an IllegalStateException when the fragment is not
                // attached. The isAdded check makes a tap that arrives after detach do nothing,
                // and the dialog stays open in that case.
                if (isAdded) {
                    val intent = Intent(vg.context, SNCreateCarActivity::class.java)
                    intent.putExtra("type", "new")
                    intent.putExtra("carType", "AUTOMOBILE")
                    startActivity(intent)
                    dialog.dismiss()
                }
            }
            createCommercial.setOnClickListener {
                if (isAdded) {
                    val intent = Intent(vg.context, SNCreateCarActivity::class.java)
                    intent.putExtra("type", "new")
                    intent.putExtra("carType", "COMMERCIAL")
                    startActivity(intent)
                    dialog.dismiss()
                }
            }
            createMoto.setOnClickListener {
                if (isAdded) {
                    val intent = Intent(vg.context, SNCreateCarActivity::class.java)
                    intent.putExtra("type", "new")
                    intent.putExtra("carType", "MOTORBIKE")
                    startActivity(intent)
                    dialog.dismiss()
                }
            }
            // Cancel only closes the dialog. No activity is started.
            closeDialog.setOnClickListener { dialog.dismiss() }
        }

    }

    /**
     * Page for one car. It reads the car and its arrow flags from arguments in onCreate, fills
     * every block in onViewCreated, and writes user edits back to the server. After a successful
     * save it updates selectedCar or the labels in place.
     */
    class GarageCarFragment : Fragment() {

        /**
         * Set by the adapter in setPrimaryItem when this page becomes current. A page that has
         * never been primary keeps null here, and the date-save callbacks then notify no one.
         */
        var notificationDataChangedListener: UniversalClickListener? = null
        /**
         * Both arrow listeners are set by the adapter's getItem and are called with index 0 and
         * this page's car.
         */
        var leftClickListener: UniversalClickListener? = null
        var rightClickListener: UniversalClickListener? = null
        fun setOnNotificationDataChangedListener(click: UniversalClickListener){
            notificationDataChangedListener = click
        }
        fun setOnLeftClickListener(click: UniversalClickListener){
            leftClickListener = click
        }
        fun setOnRightClickListener(click: UniversalClickListener){
            rightClickListener = click
        }

        /**
         * Set in onCreate from the "car" argument. editMileage and editNextMileage change its
         * mileage fields after a successful save so that initMileage shows the new values.
         */
        lateinit var selectedCar: Car
        /**
         * Progress HUD, built lazily by triggerHud. The isInitialized checks there guard against
         * reading it before it exists.
         */
        lateinit var hud: KProgressHUD
        /**
         * The pending statistics request. It is disposed in onDestroyView so that a late response
         * does not reach requireView after the view is gone.
         */
        private var statsDisposable: Disposable? = null
        /**
         * Both date listeners are created in initDataPickers during onViewCreated. The pickers in
         * techOsmotrAction and insuranceAction pass them in, so a picker opened before that would
         * have no callback.
         */
        var dateSetTechListener: DatePickerDialog.OnDateSetListener? = null
        var dateSetInsuranceListener: DatePickerDialog.OnDateSetListener? = null
        var hasRightArrow = true
        var hasLeftArrow = true
        /**
         * Set in onAttach and used by the insurance and post dialogs. Reading it before attach
         * throws because it is lateinit.
         */
        lateinit var mActivity: Activity
        override fun onAttach(mActivity: Activity) {
            super.onAttach(mActivity)
            this.mActivity = mActivity
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val args = arguments
            // The fragment must be created with a Bundle holding "car", "hasRightArrow" and
            // "hasLeftArrow", as getItem does. A missing Bundle fails the !!, and a missing
            // boolean key makes the as Boolean cast throw.
            selectedCar = args!!["car"] as Car
            hasRightArrow = args["hasRightArrow"] as Boolean
            hasLeftArrow = args["hasLeftArrow"] as Boolean
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.row_horizontal_cars_garage_page_vertical, container, false)
        }

        /**
         * Fills every block from selectedCar, then wires clicks and date listeners. getCarStats
         * comes last because it hides the stat blocks and starts the network call that may show
         * some of them again.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initMileage()
            initCarTitle()
            initCarGovNumber()
            initInsurance()
            initTechService()
            initPenalties()
            initClicks()
            initDataPickers()
            getCarStats()
            BaseActivity.showLog("----Garage----", "GarageCarFragment Initialized: $selectedCar")
        }

        /**
         * Disposing before super drops any statistics result that is still pending, so the
         * subscribe block never runs without a view.
         */
        override fun onDestroyView() {
            statsDisposable?.dispose()
            super.onDestroyView()
        }

        /**
         * Each block opens its own screen or dialog. The arrows only report to the adapter's
         * listeners and do not move the pager themselves.
         */
        fun initClicks() {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutHomeFragmentVinCheck).setOnClickListener {
                val intent = Intent(activity, MainVinCheckActivity::class.java)
                intent.putExtra("car", selectedCar)
                activity?.startActivity(intent)
            }

            requireView().findViewById<LinearLayout>(R.id.linearLayoutPartsBlock).setOnClickListener { showPartsDialog() }
            requireView().findViewById<LinearLayout>(R.id.linearLayoutInsurance).setOnClickListener { createInsuranceRequest() }
            requireView().findViewById<LinearLayout>(R.id.linearLayoutPenalty).setOnClickListener { showPenalty(true) }
            requireView().findViewById<LinearLayout>(R.id.linearLayoutPosts).setOnClickListener { createPost() }
            requireView().findViewById<LinearLayout>(R.id.linearLayoutServicesBlock).setOnClickListener { showServicesDialog() }

            // Index 0 is a fixed value. The receiver tells pages apart by the Car passed as the
            // second argument.
            requireView().findViewById<ImageView>(R.id.imageViewArrowLeft).setOnClickListener {
                leftClickListener?.onListClick(0, selectedCar)
            }
            requireView().findViewById<ImageView>(R.id.imageViewArrowRight).setOnClickListener {
                rightClickListener?.onListClick(0, selectedCar)
            }

            // The two edit labels open number dialogs whose saved values feed initMileage.
            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarEditMileage).setOnClickListener { editMileage() }
            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarNextTOEdit).setOnClickListener { editNextMileage() }

            // Tapping the insurance or inspection block opens a two-choice bottom sheet rather
            // than acting directly.
            requireView().findViewById<LinearLayout>(R.id.linearLayoutHomeFragmentInsuranceBlock).setOnClickListener { insuranceAction() }
            requireView().findViewById<LinearLayout>(R.id.linearLayoutHomeFragmentTechOsmotrBlock).setOnClickListener { techOsmotrAction() }
        }

        /**
         * Bottom sheet with two choices, built on the region-list layout and SimpleDialogAdapter.
         * Choice 0 starts CreatePerformActivity as a "techosmotr" service request for this car.
         * Choice 1 opens a date picker on the shared calendar, and its result goes through
         * dateSetTechListener to updateTehnicalDateInView.
         */
        fun techOsmotrAction() {
            val dialog = BottomSheetDialog(requireContext())
            val viw = this.layoutInflater.inflate(R.layout.bottom_sheet_list_region, null)
            dialog.setContentView(viw, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val rvRegionList = viw.findViewById<RecyclerView>(R.id.recyclerViewAvailableRegionList)
            rvRegionList.visibility = View.VISIBLE
            rvRegionList.layoutManager = LinearLayoutManager(requireContext())
            val regionListDialogAdapter = SimpleDialogAdapter(requireContext(),
                    arrayListOf<String>(AvtoVseApplication.cx.resources.getString(R.string.a_proyti_teh_osmotr),
                            AvtoVseApplication.cx.resources.getString(R.string.a_izmeniti_datu_istecheniya)
                    )
            )
            rvRegionList.adapter = regionListDialogAdapter
            regionListDialogAdapter.setOnClickListener { i: Int, s: Any? ->
                when (i) {
                    0 -> {
                        val intent = Intent(activity, CreatePerformActivity::class.java)
                        intent.putExtra("title", AvtoVseApplication.cx.resources.getString(R.string.a_sozdati_zayavku_tehosmotra))
                        intent.putExtra("type", "services")
                        intent.putExtra("action", "garage")
                        intent.putExtra("typeService", "techosmotr")
                        intent.putExtra("serviceType", "services")
                        intent.putExtra("car", selectedCar)
                        startActivity(intent)
                    }
                    1 -> {
                        // The picker opens on whatever date calendar holds. That is today at
                        // first, and afterwards the last date picked in either picker.
                        val datePickerDialog = DatePickerDialog(requireActivity(), dateSetTechListener,
                                calendar[Calendar.YEAR],
                                calendar[Calendar.MONTH],
                                calendar[Calendar.DAY_OF_MONTH])
                        // Disallows past dates for the inspection date. The insurance picker in
                        // insuranceAction sets no such limit.
                        datePickerDialog.datePicker.minDate = Date().time
                        datePickerDialog.show()
                    }
                }
                // The sheet closes after any tap, including an index that no branch handles.
                dialog.dismiss()
            }
            dialog.show()
        }

        /**
         * COMMERCIAL and MOTORBIKE cars read brand and model from model and show the subtype
         * title. Other cars fall back to generation.model when model is null and clear the type
         * label. The brand logo uses the same model-or-generation fallback and shows a placeholder
         * until the image loads.
         */
        fun initCarTitle() {
            if (selectedCar.subCarType.type == "COMMERCIAL") {
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarBrandTitle).text = selectedCar.model.brand.title
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarModelTitle).text = selectedCar.model.title
                requireView().findViewById<TextView>(R.id.textViewCarType).text = selectedCar.subCarType.title
            } else if (selectedCar.subCarType.type == "MOTORBIKE") {
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarBrandTitle).text = selectedCar.model.brand.title
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarModelTitle).text = selectedCar.model.title
                requireView().findViewById<TextView>(R.id.textViewCarType).text = selectedCar.subCarType.title
            } else {
                if (selectedCar.model != null) {
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarBrandTitle).text = selectedCar.model.brand.title
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarModelTitle).text = selectedCar.model.title
                } else {
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarBrandTitle).text = selectedCar.generation.model.brand.title
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentGarageCarModelTitle).text = selectedCar.generation.model.title
                }
                requireView().findViewById<TextView>(R.id.textViewCarType).text = ""
            }
            Glide
                    .with(requireActivity())
                    .load((if (selectedCar.model != null) selectedCar.model else selectedCar.generation.model).brand.icon.big)
                    .apply(RequestOptions().placeholder(R.drawable.ic_placeholder_2))
                    .into(requireView().findViewById<ImageView>(R.id.imageViewHomeFragmentGarageCarLogo))

            // Hides the arrows according to the flags from arguments. getItem sets hasLeftArrow to
            // false for position 0.
            if (hasLeftArrow != true) {
                requireView().findViewById<ImageView>(R.id.imageViewArrowLeft).visibility = View.GONE
            }
            if (hasRightArrow != true) {
                requireView().findViewById<ImageView>(R.id.imageViewArrowRight).visibility = View.GONE
            }
        }

        /**
         * A stored date other than null, "-" or "" has its remaining days computed by
         * getDiffInsuranceDate with insurance set to false, which writes the inspection label. The
         * action label invites the user to pass the inspection. Otherwise both labels show "-" and
         * a prompt to enter the date.
         */
        fun initTechService() {
            if (selectedCar.techServiceDate != null) {
                if (selectedCar.techServiceDate != "-" && selectedCar.techServiceDate != "") {
                    getDiffInsuranceDate(selectedCar.techServiceDate, false)
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDayEdit).text = AvtoVseApplication.cx.resources.getString(R.string.a_proyti)
                } else {
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDay).text = "-"
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDayEdit).text = AvtoVseApplication.cx.resources.getString(R.string.a_ukazati_datu)
                }
            } else {
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDay).text = "-"
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDayEdit).text = AvtoVseApplication.cx.resources.getString(R.string.a_ukazati_datu)
            }
        }

        /**
         * Same flow as initTechService for the insurance date. Here getDiffInsuranceDate writes
         * the insurance label because insurance is true.
         */
        fun initInsurance() {
            if (selectedCar.insuranceDate != null) {
                if (selectedCar.insuranceDate != "-" && selectedCar.insuranceDate != "") {
                    getDiffInsuranceDate(selectedCar.insuranceDate, true)
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDayEdit).text = AvtoVseApplication.cx.resources.getString(R.string.a_kupitiukazati_datu)
                } else {
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDay).text = "-"
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDayEdit).text = AvtoVseApplication.cx.resources.getString(R.string.a_ukazati_datu)
                }
            } else {
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDay).text = "-"
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDayEdit).text = AvtoVseApplication.cx.resources.getString(R.string.a_ukazati_datu)
            }
        }

        /**
         * Formats the shared calendar as dd.MM.yyyy and shows the remaining days at once, before
         * the server answers. It then sends insuranceExpireDate with the car code. Example: day 5
         * with month index 2 gives "05.03." followed by the year, because Calendar months start at
         * 0. On status 200 it hides the keyboard, shows a toast and notifies the host with
         * INSURANCE_NOT_SET.
         */
        private fun updateInsuranceDateInView() {
            val myFormat = "dd.MM.yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            val newDate = sdf.format(calendar.time)
            getDiffInsuranceDate(newDate, true)

            val jsonObject = JSONObject()
            jsonObject.put("insuranceExpireDate", newDate)
            jsonObject.put("code", selectedCar.code)
            BaseActivity.addCarGarage(requireActivity(), jsonObject) {
                if (it is ServerResponse) {
                    if (it.status == 200) {
                        // requireContext and requireView throw if the fragment has left its
                        // activity by the time the reply arrives. The empty catch drops the toast
                        // and notification in that case.
                        try {
                            hideKeyboard(requireContext(), requireView())
                            Toast.makeText(activity, getString(R.string.success_edited), Toast.LENGTH_SHORT).show()
                            notificationDataChangedListener?.onListClick(0, HomeFragmentLight.GarageNotificationType.INSURANCE_NOT_SET);
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }

        /**
         * Twin of updateInsuranceDateInView for the technical review date. It sends
         * technicalReviewExpireDate and notifies the host with TECHREVIEW_NOT_SET on status 200.
         */
        private fun updateTehnicalDateInView() {
            val myFormat = "dd.MM.yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            val newDate = sdf.format(calendar.time)
            getDiffInsuranceDate(newDate, false)

            val jsonObject = JSONObject()
            jsonObject.put("technicalReviewExpireDate", newDate)
            jsonObject.put("code", selectedCar.code)
            BaseActivity.addCarGarage(requireActivity(), jsonObject) {
                if (it is ServerResponse) {
                    if (it.status == 200) {
                        try {
                            hideKeyboard(requireContext(), requireView())
                            Toast.makeText(activity, getString(R.string.success_edited), Toast.LENGTH_SHORT).show()
                            notificationDataChangedListener?.onListClick(0, HomeFragmentLight.GarageNotificationType.TECHREVIEW_NOT_SET);
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }

        /**
         * A null count leaves the label with its layout text. Any other value is written as its
         * decimal string.
         */
        fun initPenalties() {
            val penaltiesCount = selectedCar.penaltiesCount
            if (penaltiesCount != null) {
                if (penaltiesCount != 0) {
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarPenaltyCount).text = penaltiesCount.toString()
                } else {
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarPenaltyCount).text = "0"
                }
            }
        }

        /**
         * Shows current and next service mileage and what is left between them. Example: mileage
         * 12000 and next 15000 leave 3000, shown under the "remaining" title in the normal color.
         * Mileage 16000 gives -1000, which is shown under the "service needed" title in red. A
         * next value of 0 shows the prompt to enter it in red and leaves the amount empty.
         */
        fun initMileage() {
            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarMileage).text = selectedCar.mileage.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__km)
            // The next-service figure goes through the default-locale NumberFormat, so it carries
            // grouping separators. The current mileage above is printed without them.
            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarNextTO).text = NumberFormat.getInstance().format(selectedCar.nextTechnicalMileage).toString() + AvtoVseApplication.cx.resources.getString(R.string.a__km)
            // Computed before the zero check and used only in the non-zero branch.
            val leftMileage = selectedCar.nextTechnicalMileage - selectedCar.mileage
            if (selectedCar.nextTechnicalMileage == 0) {
                requireView().findViewById<TextView>(R.id.textViewLeftMileageTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_sled_to)
                requireView().findViewById<TextView>(R.id.textViewLeftMileageTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.av_red))
                requireView().findViewById<TextView>(R.id.textViewLeftMileage).text = ""
            } else {
                if (leftMileage < 0) {
                    requireView().findViewById<TextView>(R.id.textViewLeftMileageTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_neobhodimo_to)
                    requireView().findViewById<TextView>(R.id.textViewLeftMileageTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.av_red))
                } else {
                    requireView().findViewById<TextView>(R.id.textViewLeftMileageTitle).text = AvtoVseApplication.cx.resources.getString(R.string.a_ostalosi)
                    requireView().findViewById<TextView>(R.id.textViewLeftMileageTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.default_text_100))
                }
                requireView().findViewById<TextView>(R.id.textViewLeftMileage).text = leftMileage.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__km)
            }
        }

        /**
         * Parses a dd.MM.yyyy date with the default time zone and writes the whole days from now
         * until then into the insurance or inspection label. If parsing fails, d1 keeps the
         * current time, so the result is 0 days.
         */
        private fun getDiffInsuranceDate(tryDateString: String, insurance: Boolean) {
            val inputFormat = SimpleDateFormat("dd.MM.yyyy")
            var d1: Date? = Date()
            try {
                d1 = inputFormat.parse(tryDateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val d2 = Calendar.getInstance().time
            println(d1)
            println(d2)
            // The parsed date is midnight of that day, so the difference counts from the current
            // moment to that midnight.
            val diff = d1!!.time - d2.time
            val seconds = diff / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            // Long division truncates toward zero. Example: at 10:00 a date three days ahead is 62
            // hours away and shows 2 days. Tomorrow is 14 hours away and shows 0. Today's own date
            // is -10 hours, which also truncates to 0 and is shown as 0 days rather than as past.
            val days = hours / 24

            val dayRestDay = GetDayAddition(days)
            // A whole day or more in the past shows "-" instead of a count.
            if (days >= 0) {
                if (insurance) {
                    // view can be null when a date pick finishes after the view is destroyed. The
                    // null check skips the write instead of letting requireView throw.
                    if (view?.findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDay) != null) requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDay).text = "" + days + " " + dayRestDay
                } else {
                    if (view?.findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDay) != null) requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDay).text = "" + days + " " + dayRestDay
                }
            } else {
                if (insurance) {
                    if (view?.findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDay) != null) requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarStrahovkaRestDay).text = "-"
                } else {
                    if (view?.findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDay) != null) requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarTechOsmotrRestDay).text = "-"
                }
            }
        }

        /**
         * Picks the Russian plural form of "day" from the number. The tens digit 1 (11 to 19, 111
         * and so on) gives a_dney. Otherwise a last digit of 1 gives a_deni and 2 to 4 give
         * a_dnya, and everything else gives a_dney. Examples: 1 and 21 give a_deni, 3 and 24 give
         * a_dnya, 12, 15 and 25 give a_dney.
         */
        fun GetDayAddition(num: Long): String {
            if (num % 100 / 10 == 1L) return AvtoVseApplication.cx.resources.getString(R.string.a_dney)
            if (num % 10 == 1L) return AvtoVseApplication.cx.resources.getString(R.string.a_deni)
            if (num % 10 == 2L || num % 10 == 3L || num % 10 == 4L) return AvtoVseApplication.cx.resources.getString(R.string.a_dnya)
            return AvtoVseApplication.cx.resources.getString(R.string.a_dney)
        }

        /**
         * One calendar is shared by both date pickers and both update methods. It starts at the
         * current moment and keeps the last picked day, whichever picker set it.
         */
        var calendar = Calendar.getInstance()
        /**
         * Each listener copies the picked year, month and day into calendar and then runs the
         * matching update method, which reads calendar. The copy has to happen first.
         */
        fun initDataPickers() {
            dateSetTechListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = monthOfYear
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateTehnicalDateInView()
            }
            dateSetInsuranceListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = monthOfYear
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateInsuranceDateInView()
            }
        }

        /**
         * Insurance counterpart of techOsmotrAction. Choice 0 opens MainInsuranceActivity for this
         * car. Choice 1 opens an unrestricted date picker whose result reaches
         * updateInsuranceDateInView. It uses mActivity, so it needs the fragment to be attached.
         */
        fun insuranceAction() {
            val dialog = BottomSheetDialog(requireContext())
            val viw = this.layoutInflater.inflate(R.layout.bottom_sheet_list_region, null)
            dialog.setContentView(viw, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val rvRegionList = viw.findViewById<RecyclerView>(R.id.recyclerViewAvailableRegionList)
            rvRegionList.visibility = View.VISIBLE
            rvRegionList.layoutManager = LinearLayoutManager(requireContext())
            val regionListDialogAdapter = SimpleDialogAdapter(requireContext(),
                    arrayListOf<String>(AvtoVseApplication.cx.resources.getString(R.string.a_kupiti_strahovku),
                            AvtoVseApplication.cx.resources.getString(R.string.a_izmeniti_datu_istecheniya)))
            rvRegionList.adapter = regionListDialogAdapter
            regionListDialogAdapter.setOnClickListener { i: Int, s: Any? ->
                when (i) {
                    0 -> {
                        val intent = Intent(mActivity, MainInsuranceActivity::class.java)
                        intent.putExtra("car", selectedCar)
                        mActivity.startActivity(intent)
                    }
                    1 -> {
                        val datePickerDialog = DatePickerDialog(mActivity, dateSetInsuranceListener,
                                calendar[Calendar.YEAR],
                                calendar[Calendar.MONTH],
                                calendar[Calendar.DAY_OF_MONTH])
                        datePickerDialog.show()
                    }
                }
                dialog.dismiss()
            }
            dialog.show()
        }

        /**
         * Same action as choice 0 of insuranceAction. It is reached by tapping the insurance block
         * in initClicks.
         */
        fun createInsuranceRequest() {
            val intent = Intent(mActivity, MainInsuranceActivity::class.java)
            intent.putExtra("car", selectedCar)
            mActivity.startActivity(intent)
        }

        /**
         * Post dialog with three actions. The first starts SNCreatePostActivity to sell this car,
         * using its type and request code 100. The second opens the vehicle-type chooser in
         * sellNewCar. The third switches the host to its second bottom-navigation tab.
         */
        fun createPost() {
            val dialog = MaterialDialog.Builder(mActivity)
                    .customView(R.layout.dialog_create_post_garage, false).show()
            val vg = dialog.view
            val btnShowSaleCarPost = vg.findViewById<TextView>(R.id.textViewSellCar)
            val btnNewCar = vg.findViewById<TextView>(R.id.textViewSellNew)
            val btnCarPost = vg.findViewById<TextView>(R.id.textViewShowPosts)
            val btnCancel = vg.findViewById<TextView>(R.id.textViewCarCancel)
            btnShowSaleCarPost.setOnClickListener {
                val intent = Intent(mActivity, SNCreatePostActivity::class.java)
                intent.putExtra("car", selectedCar)
                intent.putExtra("postType", AvtoVseApplication.PRODAM)
                intent.putExtra("carType", selectedCar.subCarType.type)
                // Started through the fragment, so the result with request code 100 is delivered
                // to this fragment's onActivityResult. sellNewCar uses mActivity instead, which
                // sends the result to the activity.
                startActivityForResult(intent, 100)
                dialog.dismiss()
            }
            btnNewCar.setOnClickListener {
                dialog.dismiss()
                sellNewCar(mActivity)
            }
            btnCarPost.setOnClickListener {
                dialog.dismiss()
                // Assumes the host activity has a BottomNavigationView with id navigation whose
                // first child is the menu view. Child index 1 is the second tab, and performClick
                // selects it as a user tap would.
                val botMenu = mActivity.findViewById<BottomNavigationView>(R.id.navigation)
                val menuView = botMenu.getChildAt(0) as BottomNavigationMenuView
                val v = menuView.getChildAt(1)
                v.performClick()
            }
            btnCancel.setOnClickListener { dialog.dismiss() }
        }

        /**
         * Chooser for selling a new vehicle. Each kind starts SNCreatePostActivity with the PRODAM
         * post type and the matching carType, without passing this page's car. The context
         * parameter is used only to build the intents.
         */
        fun sellNewCar(context: Context) {
            val dialog = MaterialDialog.Builder(mActivity)
                    .customView(R.layout.dialog_car_types, false).show()
            val vg = dialog.view
            val createCar = vg.findViewById<LinearLayout>(R.id.linearLayoutCarTypesCreateCar)
            val createCommercial = vg.findViewById<LinearLayout>(R.id.linearLayoutCarTypesCreateCommercial)
            val createMoto = vg.findViewById<LinearLayout>(R.id.linearLayoutCarTypesCreateMoto)
            val closeDialog = vg.findViewById<TextView>(R.id.textViewPostTypesCancel)
            createCar.setOnClickListener {
                val intent = Intent(context, SNCreatePostActivity::class.java)
                intent.putExtra("postType", AvtoVseApplication.PRODAM)
                intent.putExtra("carType", "AUTOMOBILE")
                mActivity.startActivityForResult(intent, 100)
            }
            createCommercial.setOnClickListener {
                val intent = Intent(context, SNCreatePostActivity::class.java)
                intent.putExtra("postType", AvtoVseApplication.PRODAM)
                intent.putExtra("carType", "COMMERCIAL")
                mActivity.startActivityForResult(intent, 100)
            }
            createMoto.setOnClickListener {
                val intent = Intent(context, SNCreatePostActivity::class.java)
                intent.putExtra("postType", AvtoVseApplication.PRODAM)
                intent.putExtra("carType", "MOTORBIKE")
                mActivity.startActivityForResult(intent, 100)
            }
            closeDialog.setOnClickListener { dialog.dismiss() }
        }

        /**
         * Opens the companies list. No car data is passed along.
         */
        fun showServicesDialog() {
            startActivity(Intent(context, CompaniesListActivity::class.java))
        }

        /**
         * Opens a number dialog filled with the current mileage label. A non-empty result is
         * parsed with toInt, which throws on input that is not an integer, and sent to the server
         * as mileage. On status 200 the car is updated and initMileage rewrites the mileage block.
         */
        fun editMileage() {
            (activity as BaseActivity?)!!.showNumberInputDialog(requireActivity(), getString(R.string.probeg), requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarMileage).text.toString()) { re ->
                val result = re as String
                if (result != "") {
                    val jsonObject = JSONObject()
                    BaseActivity.showLog("-----Result", result)
                    jsonObject.put("mileage", result.toInt())
                    jsonObject.put("code", selectedCar.code)
                    BaseActivity.addCarGarage(requireActivity(), jsonObject) {
                        if (it is ServerResponse) {
                            if (it.status == 200) {
                                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarMileage).text = NumberFormat.getInstance().format(result.toInt()).toString()
                                selectedCar.mileage = result.toInt()
                                initMileage()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Spaces are stripped before parsing so that a grouped entry such as "90 000" becomes
         * 90000. The new value must be strictly greater than the current mileage. Example: with
         * mileage 80000, entering 90000 is sent and entering 80000 shows the warning toast. A
         * non-200 reply shows the save-error toast.
         */
        fun editNextMileage() {
            (activity as BaseActivity?)!!.showNumberInputDialog(requireActivity(), getString(R.string.next_TO), requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarNextTO).text.toString()) { re ->
                val result = (re as String).replace(" ", "")
                if (result != "") {
                    if (result.replace(" ", "").toInt() > selectedCar.mileage) {
                        val jsonObject = JSONObject()
                        BaseActivity.showLog("-----Result", result)
                        jsonObject.put("nextTechnicalMileage", result.toInt())
                        jsonObject.put("code", selectedCar.code)
                        // The serialized body is only logged. addCarGarage receives the JSONObject
                        // itself.
                        var mRequestBody = jsonObject.toString()
                        BaseActivity.showLog("-----Result add car", mRequestBody)
                        BaseActivity.addCarGarage(requireActivity(), jsonObject) {
                            if (it is ServerResponse) {
                                if (it.status == 200) {
                                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarNextTO).text = NumberFormat.getInstance().format(result.toInt()).toString()
                                    selectedCar.nextTechnicalMileage = result.toInt()
                                    initMileage()
                                } else {
                                    BaseActivity.showToast(requireActivity(), getString(R.string.errorSaveTechNextTO))
                                }
                            }
                        }
                    } else {
                        BaseActivity.showToast(requireActivity(), getString(R.string.warningTechNextTO))
                    }
                }
            }
        }

        /**
         * Opens the parts list. No car data is passed along.
         */
        fun showPartsDialog() {
            startActivity(Intent(context, PartsListActivity::class.java))
        }

        /**
         * Both branches send the same extras to SNPenaltyActivity: gov number, tech passport, IIN,
         * the car code under two keys, and the new-penalty notification flag. The checkPenalty
         * argument therefore does not change the result.
         */
        fun showPenalty(checkPenalty: Boolean) {
            if (checkPenalty) {
                val intent = Intent(activity, SNPenaltyActivity::class.java)
                intent.putExtra("grnz", selectedCar.govNumber)
                intent.putExtra("tp", selectedCar.techPassport)
                intent.putExtra("iin", selectedCar.iin)
                intent.putExtra("carCode", selectedCar.code)
                intent.putExtra("mCurrentSelectedCarCode", selectedCar.code)
                intent.putExtra("allowPenaltyPush", selectedCar.notifyNewPenalties)
                startActivity(intent)
            } else {
                val intent = Intent(activity, SNPenaltyActivity::class.java)
                intent.putExtra("grnz", selectedCar.govNumber)
                intent.putExtra("tp", selectedCar.techPassport)
                intent.putExtra("iin", selectedCar.iin)
                intent.putExtra("carCode", selectedCar.code)
                intent.putExtra("mCurrentSelectedCarCode", selectedCar.code)
                intent.putExtra("allowPenaltyPush", selectedCar.notifyNewPenalties)
                startActivity(intent)
            }
        }

        fun createServiceRequest() {
            val intent = Intent(activity, CreatePerformActivity::class.java)
            intent.putExtra("title", getString(R.string.iwant_find_service))
            intent.putExtra("type", "services")
            intent.putExtra("serviceType", "services")
            intent.putExtra("action", "create")
            if (selectedCar != null) {
                intent.putExtra("car", selectedCar)
            }
            startActivity(intent)
        }

        fun showServiceBook() {
            val intent = Intent(activity,ServiceBookActivity::class.java)
            intent.putExtra("code",selectedCar.code)
            intent.putExtra("car", selectedCar)
            intent.putExtra("serviceBookCode", selectedCar.serviceBookCode)
            startActivity(intent)
        }

        /**
         * Hides the four stat blocks and sets up the progress HUD. It then posts
         * {"command":"car_stats_by_car","params":{"code":…}} through penaltyApi on the io
         * scheduler and handles the reply on the main thread. On status 200 with a result, the
         * penalty block is shown, and when there are buy or exchange posts the posts block gets an
         * info dialog on click. An error only clears the HUD.
         */
        fun getCarStats(){

            requireView().findViewById<LinearLayout>(R.id.linearLayoutPartsStats).visibility = ViewGroup.GONE
            requireView().findViewById<LinearLayout>(R.id.linearLayoutPenaltyStats).visibility = ViewGroup.GONE
            requireView().findViewById<LinearLayout>(R.id.linearLayoutPostsStats).visibility = ViewGroup.GONE
            requireView().findViewById<LinearLayout>(R.id.linearLayoutServicesStats).visibility = ViewGroup.GONE

            // The HUD is cleared in both the success and the error callbacks.
            triggerHud(true)

            val jsonSend = JSONObject()
            val params = JSONObject()
            // Each put is wrapped on its own, so a failure on one key still lets the others be
            // added.
            try {
                params.put("code", selectedCar.code)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                jsonSend.put("params", params)
                jsonSend.put("command", "car_stats_by_car")
            } catch (ev: JSONException) {
                ev.printStackTrace()
            }
            val mRequestBody = jsonSend.toString()

            // Stored so that onDestroyView can dispose it and cut off the callbacks below.
            statsDisposable = AvtoVseApplication.penaltyApi
                    .getCarStats(mRequestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        triggerHud(false)
                        // Only a 200 status with a non-null carStatsResult changes any view. Any
                        // other reply leaves every stat block hidden.
                        if(result.status == 200){
                            if(result.carStatsResult != null){
                                if(result.carStatsResult.partTotalCount > 0){
                                }
                                // the penalty counter is only shown when the car has an IIN or BIN
                                if(selectedCar.iin != null && selectedCar.iin.length > 0 || selectedCar.bin != null && selectedCar.bin.length > 0){
                                    // A count above zero is shown on a dark red background. Zero
                                    // is shown as "0" on a green one. Either way the block becomes
                                    // visible.
                                    if(result.carStatsResult.notPaidPenaltiesCount > 0){
                                        requireView().findViewById<LinearLayout>(R.id.linearLayoutPenaltyStats).visibility = ViewGroup.VISIBLE
                                        requireView().findViewById<TextView>(R.id.textViewPenaltyStats).setText(""+result.carStatsResult.notPaidPenaltiesCount)
                                        requireView().findViewById<TextView>(R.id.textViewPenaltyStats).setBackground(resources.getDrawable(R.drawable.bg_btn_dark_red_material, resources.newTheme()))
                                    } else {
                                        requireView().findViewById<LinearLayout>(R.id.linearLayoutPenaltyStats).visibility = ViewGroup.VISIBLE
                                        requireView().findViewById<TextView>(R.id.textViewPenaltyStats).setText("0")
                                        requireView().findViewById<TextView>(R.id.textViewPenaltyStats).setBackground(resources.getDrawable(R.drawable.bg_btn_green_material, resources.newTheme()))
                                    }
                                }

                                // The click only explains how to create a sale or exchange post.
                                // It does not open the post screen.
                                if(result.carStatsResult.postBuyAndExchangeTotalCount > 0){
                                    requireView().findViewById<LinearLayout>(R.id.linearLayoutPostsStats)
                                            .setOnClickListener {
                                                BaseActivity.showSuccessDialog(requireActivity(), AvtoVseApplication.cx.resources.getString(R.string.a_sozdayte_obiyavlenie_na_obmen_ili_prodazhu_avto_i_)
                                                        + AvtoVseApplication.cx.resources.getString(R.string.a_vse_podhodyaschie_pokupateli_poluchat_uvedomlenie_o_vashem_predlozhenii)){

                                                }
                                            }
                                }
                                if(result.carStatsResult.serviceTotalCount > 0){
                                }

                            }
                        }
                    }, { error ->
                        triggerHud(false)
                    })
        }

        /**
         * With true, builds the HUD once and keeps it in hud. With false, dismisses it if it was
         * ever built. Any exception is swallowed, so an HUD problem never reaches the stats
         * callbacks.
         */
        fun triggerHud(loading: Boolean){
            try {
                if (loading) {
                    if(!::hud.isInitialized) {
                        hud = KProgressHUD.create(context)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                                .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_obnovlyaem_statistiku_dlya_vashego_avto))
                                .setCancellable(true)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f)
                    }
                } else {
                    if (::hud.isInitialized) {
                        hud.dismiss();
                    }
                }
            } catch (e: Exception){
            }
        }

        /**
         * The flag and country code depend on the stored currency-symbol preference. Because the
         * default matches the literal compared against, an unset preference takes the KZ branch. A
         * non-empty number is formatted and typed by EditTextGovNumberMask in the KZ branch, and
         * shown as stored otherwise. An empty number shows a light-gray sample plate for the
         * region, and a null number leaves the layout text.
         */
        fun initCarGovNumber() {
            val isKazakhstan = PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸") == "₸"
            if (isKazakhstan != true) {
                requireView().findViewById<ImageView>(R.id.imageViewHomeFragmentCarGRNZCountryImage).setBackgroundResource(R.drawable.ic_uzbekistn_flag_small)
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGRNZCountryTitle).text = "UZ"
            } else {
                requireView().findViewById<ImageView>(R.id.imageViewHomeFragmentCarGRNZCountryImage).setBackgroundResource(R.drawable.ic_kazakh_flag)
                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGRNZCountryTitle).text = "KZ"
            }
            if (selectedCar.govNumber != null) {
                if (selectedCar.govNumber != "") {
                    if (PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸") == "₸") {
                        val formattedGovNumber = EditTextGovNumberMask.formatGrnz(selectedCar.govNumber, true, "")
                        val type = EditTextGovNumberMask.detectGrnzType(selectedCar.govNumber, true)
                        // Individual and company plates keep the small number icon. Every other
                        // detected type hides it and draws the number on its own.
                        if (type === EditTextGovNumberMask.GRNZTYPE.KZ_INDIVIDUAL || type === EditTextGovNumberMask.GRNZTYPE.KZ_COMPANY) {
                            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).text = formattedGovNumber
                            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).setTextColor(Color.DKGRAY)
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.linearLayoutHomeFragmentCarNumberIcon).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).text = formattedGovNumber
                            requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).setTextColor(Color.DKGRAY)
                            // Diplomat and non-resident plates get a rounded GradientDrawable
                            // background with a 3-pixel black stroke, and the text color is chosen
                            // to stand out from that fill.
                            if (type === EditTextGovNumberMask.GRNZTYPE.KZ_DIPLOMAT) {
                                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).setTextColor(Color.WHITE)
                                val shape = GradientDrawable()
                                shape.setColor(Color.parseColor("#E52E29"))
                                shape.cornerRadius = 2f
                                shape.setStroke(3, Color.BLACK)
                                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutHomeFragmentCarNumber).setBackground(shape)
                            } else if (type === EditTextGovNumberMask.GRNZTYPE.KZ_NOTRESIDENT) {
                                requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).setTextColor(Color.BLACK)
                                val shape = GradientDrawable()
                                shape.setColor(Color.parseColor("#F6C900"))
                                shape.cornerRadius = 2f
                                shape.setStroke(3, Color.BLACK)
                                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutHomeFragmentCarNumber).setBackground(shape)
                            }
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).text = selectedCar.govNumber
                        requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).setTextColor(Color.DKGRAY)
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).setTextColor(Color.LTGRAY)
                    if (PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸") != "₸") {
                        requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).text = "01 A 234 BC"
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).text = "111 AAA 02"
                    }
                }
            }
        }

        /**
         * Hides the soft keyboard for the window that holds the given view. A null view passes a
         * null token.
         */
        fun hideKeyboard(context: Context, view: View?) {
            val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    /**
     * Offline page. Its refresh button calls refreshInternetLink with index 0 and no item, and
     * does nothing if no listener has been set.
     */
    class GarageNoInternerFragment : Fragment() {

        var refreshInternetLink: UniversalClickListener? = null
        fun setOnRefreshInternerLink(click: UniversalClickListener){
            refreshInternetLink = click
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val args = arguments
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.no_internet_connection, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            requireView().findViewById<TextView>(R.id.refreshInternet).setOnClickListener { refreshInternetLink?.onListClick(0, null) }
        }
    }

    /**
     * Stored here and passed to offline pages by getItem and again by instantiateItem.
     */
    fun setOnRefreshInternerLink(click: UniversalClickListener){
        refreshInternetLink = click
    }
    var refreshInternetLink: UniversalClickListener? = null


    /**
     * After state restore, the base class can return a fragment rebuilt by the framework without
     * calling getItem. Re-applying the refresh listener here keeps the refresh button of such an
     * offline page working.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        if (item is GarageNoInternerFragment) {
            refreshInternetLink?.let { item.setOnRefreshInternerLink(it) }
        }
        return item
    }

    /**
     * Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages. That
     * is needed because a position can change between offline, car and add-car pages.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    fun setOnLeftClickListener(click: UniversalClickListener){
        leftClickListener = click
    }
    fun setOnRightClickListener(click: UniversalClickListener){
        rightClickListener = click
    }
    fun setOnClickListener(click: UniversalClickListener){
        mClickListener = click
    }
    fun setOnLongClickListener(click: UniversalClickListener){
        mLongClickListener = click
    }

    /**
     * Passed to each car page in setPrimaryItem and read there with !!, so it must be set before
     * the first car page becomes current.
     */
    var notificationDataChangedListener: UniversalClickListener? = null
    fun setOnNotificationDataChangedListener(click: UniversalClickListener){
        notificationDataChangedListener = click
    }

    var leftClickListener: UniversalClickListener? = null
    var rightClickListener: UniversalClickListener? = null
    var mClickListener: UniversalClickListener? = null
    var mLongClickListener: UniversalClickListener? = null

    /**
     * Each page takes 97% of the pager width, so a sliver of the next page shows at the edge.
     */
    override fun getPageWidth(position: Int): Float {
           return 0.97f
    }

    /**
     * Runs whenever the pager settles on a page. When the page differs from the previous one, the
     * old page loses menu visibility and its user-visible hint and the new page gains both. A new
     * car page also receives notificationDataChangedListener, which is non-null by the rule stated
     * on the class.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        val fragment = `object` as Fragment
        if (fragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem!!.setMenuVisibility(false)
                mCurrentPrimaryItem!!.setUserVisibleHint(false)
            }
            fragment.setMenuVisibility(true)
            fragment.setUserVisibleHint(true)
            mCurrentPrimaryItem = fragment
            if (fragment is GarageCarFragment) {
                fragment.setOnNotificationDataChangedListener(notificationDataChangedListener!!)
            }
        }
    }

}
