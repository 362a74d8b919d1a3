/*
 * Shows one spare-parts listing taken from the fragment arguments and lets the viewer call or
 * message the seller, share it, mark it as a favourite and, if the viewer created it, edit, delete
 * or promote it. onViewCreated reads the Parts object, list position and stored user id, then
 * fills the screen through getPostInfo, getCreator and moderateStatus and asks the server for the
 * favourite state with canLike. Every server request is a JSON object holding a "command" string
 * and a nested "params" object, sent as a string through AvtoVseApplication.api on a background
 * RxJava scheduler with the reply handled on the main thread. The parts field and the isFavorite
 * flag are shared by all click handlers and network callbacks. When the screen closes, isFavorite
 * and position go back to the calling activity in the result intent.
 */
package smf.kupiavto.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.kaopiz.kprogresshud.KProgressHUD
import com.rd.PageIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.ColorListAdapter
import smf.kupiavto.adapter.ImagesViewPagerAdapter
import smf.kupiavto.api.ApiList
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.CarGeneration
import smf.kupiavto.model.ColorSchemeModel
import smf.kupiavto.model.CreatePenaltySubscriptionModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.InvoiceDataModel
import smf.kupiavto.model.ListColor
import smf.kupiavto.model.Parts
import smf.kupiavto.model.ResponseResult
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.parts.create.CreatePartsActivity
import smf.kupiavto.mvp.parts.list.PartsGenerationsAdapter
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.utils.CommonUtils

/**
 * Implements PartsGenerationsAdapter.Listener because getPostInfo passes this fragment to the
 * generations adapter, which reports taps through itemClick.
 */
class PartsViewFragment : Fragment(), PartsGenerationsAdapter.Listener {

    /**
     * Holds the view handed to onViewCreated; the other methods look views up through
     * requireView() instead.
     */
    private var viewD: View? = null
    lateinit var viewPager: ViewPager
    /**
     * Assigned only in onViewCreated from the "partsItem" argument. Every method that reads it,
     * including the menu callbacks and all click handlers, must run after that assignment, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var parts: Parts
    private val REQUEST_EDIT: Int = 100
    /**
     * Index of this item in the caller's list, taken from the "position" argument and sent back in
     * every result intent so the caller can update that row.
     */
    var position = 0
    lateinit var btnPostTop: ImageView
    lateinit var btnPostRefresh: ImageView
    lateinit var btnPostChangeColor: ImageView
    lateinit var hud: KProgressHUD
    var responsePage: Int = 1
    /**
     * The result code passed to setResult on back, up navigation and successful delete is this
     * value, 123, not Activity.RESULT_OK (which is -1), so the caller has to compare against 123.
     */
    val RESULT_OK = 123
    /**
     * Starts as true and is replaced by the server value once canLike succeeds. The favourite
     * button flips it, addToFavourite flips it back if the request fails, and the back and up
     * handlers return it as the "result" extra.
     */
    private var isFavorite = true
    /**
     * POST_TOP (0), POST_REFRESH (1) and POST_CHANGE_COLOR (2) select the variant in
     * showPromotionType, which compares them with ==, so their values must stay distinct.
     */
    var POST_TOP: Int = 0
        private set
    val POST_REFRESH = 1
    val POST_CHANGE_COLOR = 2
    private var TYPE_POST: Int = 0
    val POST_STOP = 3
    /**
     * The logged-in user's id from the "userid" preference, 0 when the key is missing. It is
     * compared with parts.creator.identifier to decide whether the owner controls appear.
     */
    var userId: Int = 0
    var listGenerations = arrayListOf<CarGeneration>()
    /**
     * The default is replaced in onViewCreated from the user's currency preference.
     * onActivityResult appends it to the edited price.
     */
    var symbolCurrency: String = "₸"
    /**
     * Evaluated when the fragment object is constructed, through the application-wide context, so
     * AvtoVseApplication.cx must already be set before this fragment is created.
     */
    var titleCurrency: String = AvtoVseApplication.cx.resources.getString(R.string.a_tenge)

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.parts_view, parent, false)
    }

    /**
     * The order matters: the arguments and preferences are read first, because toolbarView,
     * getPostInfo, getCreator and moderateStatus all read parts, position or userId. requireView()
     * already works here, since the fragment stores the view before it calls onViewCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // A missing "partsItem" argument makes this cast throw, so the screen cannot open without
        // a Parts object.
        parts = this.arguments?.getSerializable("partsItem") as Parts
        // requireArguments() throws IllegalStateException when the fragment has no arguments at
        // all; a bundle that lacks "position" falls back to 0.
        position = requireArguments().getInt("position", 0)
        userId = PreferenceHelper.defaultPrefs(requireActivity()).getInt("userid", 0)
        val prefs = PreferenceHelper.defaultPrefs(requireActivity())
        // Because a non-null default is given, getString returns "₸" when the key is absent, and
        // the !! only fails if a null string was stored under that key.
        symbolCurrency =
            prefs.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        titleCurrency =
            prefs.getString(AvtoVseApplication.USER_CURRENCY_TITLE, AvtoVseApplication.cx.resources.getString(R.string.a_tenge))!!
        viewD = view
        // The toolbar is installed first, so that supportActionBar exists before setHasOptionsMenu
        // leads to onCreateOptionsMenu.
        toolbarView(view)
        initPostView(view)
        getPostInfo(activity)
        getCreator()
        moderateStatus()
        // The toggle is optimistic. The flag and the icon change at once, and addToFavourite
        // undoes both if the server rejects the change or the call fails. For example, a tap while
        // the flag is true sets it to false, shows the border icon and sends removeFromFavorite.
        requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).setOnClickListener {
            isFavorite = !isFavorite
            (it as FloatingActionButton).setImageResource(if (isFavorite) R.drawable.ic_favorite_active_24dp else R.drawable.ic_favorite_border_black)
            addToFavourite(isFavorite, parts.code)
        }
        // canLike runs asynchronously, so its reply can arrive after a user tap and overwrite the
        // flag and icon with the server's value.
        canLike(parts.code)

        (requireView().findViewById(R.id.sharePartsButton) as ImageButton).setOnClickListener {
            // The share text is a string resource, then the title, " - ", the price string, "."
            // and the share URL, all joined with no extra spaces. For example, title "Bumper" and
            // price "5 000 ₸" give "<prefix>Bumper - 5 000 ₸.<shareUrl>".
            val text = AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_na_carnet_) + parts.title + " - " + parts.priceStr + "." + parts.shareUrl
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_TEXT, text)
            share.type = "text/plain"
            // The intent is sent as a plain ACTION_SEND with type text/plain, so the system picks
            // or offers a target app for the text.
            startActivity(share)
        }

    }

    /**
     * Hardware back is handled through a key listener on the root view, so the result intent is
     * set the same way as the toolbar up arrow sets it.
     */
    override fun onResume() {
        super.onResume()
        // onResume can run while no view exists; the listener setup below needs one, so the method
        // returns early.
        if (view == null) {
            return
        }
        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // receives no key events.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { _, keyCode, event ->
            if (event?.action == KeyEvent.ACTION_DOWN) {
                // Only the ACTION_DOWN of BACK is consumed: it sets the result with position and
                // isFavorite and finishes the activity. Returning true stops the default back
                // handling; every other key returns false and is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    val intent = Intent()
                    intent.putExtra("position", position)
                    intent.putExtra("result", isFavorite)
                    requireActivity().setResult(RESULT_OK, intent)
                    requireActivity().finish()
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    /**
     * The host activity must be an AppCompatActivity, because every line here casts activity to
     * that type. The title is set to an empty string so that only the layout's own views show
     * text.
     */
    private fun toolbarView(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.partsToolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = ""
        // The up arrow does the same as the back key in onResume: the caller receives position and
        // the current favourite flag with result code 123, and the activity finishes.
        toolbar?.setNavigationOnClickListener {
            Log.i("PartsViewFragment", "NavigationOnClickListener: $position")
            val intent = Intent()
            intent.putExtra("position", position)
            intent.putExtra("result", isFavorite)
            requireActivity().setResult(RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    private fun initPostView(view: View?) {
    }

    /**
     * Fills the static fields, the photo pager and the generations row, then chooses one of four
     * seller layouts and wires their call and WhatsApp buttons. activity1 serves as the context
     * for the image adapter and for the profile and club intents.
     */
    @SuppressLint("SetTextI18n")
    private fun getPostInfo(activity1: FragmentActivity?) {
        requireView().findViewById<TextView>(R.id.titleSklad).text = parts.title
        requireView().findViewById<TextView>(R.id.tvPrice).text = parts.priceStr
        // The category row only appears when the listing has a category object; with null the
        // whole row is hidden, not just left empty.
        if (parts.partsCategory != null) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutCategorySklad).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.categorySklad).text = parts.partsCategory.title
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutCategorySklad).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.citySklad).text = parts.city.title
        requireView().findViewById<TextView>(R.id.descriptionSklad).text = parts.description
        // With a null or empty image list, the whole photo block is hidden. Otherwise the pager
        // receives the "big" URL of each image, in list order.
        if (parts.images != null) {
            if (!parts.images.isEmpty()) {
                // The array has exactly as many slots as there are images, and the loop fills
                // every slot, so no null entries reach the adapter.
                val images = arrayOfNulls<String>(parts.images.size)
                for (i in parts.images.indices) {
                    images[i] = parts.images[i].big
                }
                requireView().findViewById<ViewPager>(R.id.viewPagerPartsViewImage).adapter = ImagesViewPagerAdapter(activity1 as Context, images)
                requireView().findViewById<PageIndicatorView>(R.id.partsPageIndicatorView).visibility = View.VISIBLE
                // The indicator is bound after the pager receives its adapter, so it can read the
                // page count; with three images it shows three dots.
                requireView().findViewById<PageIndicatorView>(R.id.partsPageIndicatorView).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerPartsViewImage))
            } else {
                requireView().findViewById<RelativeLayout>(R.id.relativeLayoutPartsViewPhoto).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutPartsViewPhoto).visibility = View.GONE
        }
        // Both blocks start hidden. getCreator shows the contact-access switches again for the
        // owner, and only the service-company branch below shows the delivery and buy options.
        requireView().findViewById<LinearLayout>(R.id.layoutAccessContactUser).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearLayoutViewPartsDeliveryAndBuyOptions).visibility = View.GONE
        // The horizontal generations row appears only for a non-null, non-empty list; otherwise it
        // is hidden.
        if (parts.carGenerations != null) {
            if (!parts.carGenerations.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRowPartsGenerations).visibility = View.VISIBLE
                // A horizontal, non-reversed layout manager that scrolls smoothly is installed
                // before the adapter is attached.
                val generationsAdapter = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRowPartsGenerations).layoutManager = generationsAdapter
                // Passing this fragment as the listener routes taps on a generation chip to
                // itemClick.
                val partsGenerationsAdapter = PartsGenerationsAdapter(this, parts.carGenerations)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRowPartsGenerations).adapter = partsGenerationsAdapter
                partsGenerationsAdapter.notifyDataSetChanged()
            } else {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRowPartsGenerations).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewRowPartsGenerations).visibility = View.GONE
        }
        // The seller block has four cases, tested in order, and the first match wins. A non-empty
        // profile code means a social profile. Next, creator id 0 with no service company that has
        // a non-zero id. Next, a service company with a non-zero id. Otherwise, the plain creator.
        // So a profile code wins even when a service company is present.
        if (parts.profile.code.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutViewPartsDeliveryAndBuyOptions).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.partsBuyBtn).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textCreatorName).text = parts.profile.name
            requireView().findViewById<TextView>(R.id.textCreatorUserName).text = parts.profile.nickname
            // With an empty display name the name line is hidden, and only the nickname is shown.
            if (parts.profile.name.isEmpty()) {
                requireView().findViewById<TextView>(R.id.textCreatorName).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textCreatorName).visibility = View.VISIBLE
            }
            // Profiles show no rating, so the rating bar is hidden in this branch only.
            requireView().findViewById<RatingBar>(R.id.ratingBarCreatorRating).visibility = View.GONE
            // The avatar is loaded from the profile's small image through the shared loadUserPhoto
            // helper.
            loadUserPhoto(requireView().findViewById<ImageView>(R.id.imageViewCreatorAva), parts.profile.avatar.small)
            // A tap on the creator area opens the profile screen and passes the whole profile
            // object under "profile".
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).setOnClickListener {
                val intent1 = Intent(activity1, SNProfileViewActivity::class.java)
                intent1.putExtra("profile", parts.profile)
                activity1?.startActivity(intent1)
            }

            (requireView().findViewById(R.id.layoutCreatorGetCall) as LinearLayout).setOnClickListener {
                // With no listing phones, the dialer opens with creator.phone. Otherwise a list
                // dialog asks which of parts.phones to dial. ACTION_DIAL only fills in the number
                // in the dialer and places no call, so no call permission is needed.
                if (parts.phones == null || parts.phones.isEmpty()) {
                    val phone = parts.creator.phone
                    val call = CommonUtils.formatPhoneForDial(phone)
                    // The number goes through formatPhoneForDial before it is put into a "tel:"
                    // URI.
                    val dialIntent = Intent(
                        Intent.ACTION_DIAL,
                        (Uri.parse("tel:$call"))
                    )
                    startActivity(dialIntent)
                } else {
                    // The dialog's items are parts.phones itself, so the index passed to the
                    // callback also indexes that list.
                    val materialDialogBuilder = MaterialDialog.Builder(requireContext())
                        .title(R.string.choose_phone_number)
                    // The index parameter is called position1. Under that name the fragment's
                    // position field stays reachable inside the callback.
                    materialDialogBuilder
                        .items(parts.phones)
                        .itemsCallback { dialog, itemView, position1, text ->
                            val phone = parts.phones[position1]
                            // Any exception while formatting or starting the dialer is caught, and
                            // a toast asks the user to dial by hand; the dialog is not reopened.
                            try {
                                val call = CommonUtils.formatPhoneForDial(phone)
                                val dialIntent = Intent(
                                    Intent.ACTION_DIAL,
                                    (Uri.parse("tel:$call"))
                                )
                                itemView.context.startActivity(dialIntent)
                            } catch (e: Exception) {
                                Toast.makeText(
                                    itemView.context,
                                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        .show()
                }
            }
            // Mirrors the call button. With no listing phones, WhatsApp opens for creator.phone
            // with no prefilled text; otherwise the user picks a number and a prefilled order
            // message is sent.
            requireView().findViewById<LinearLayout>(R.id.layoutCreatorGetWhatsapp).setOnClickListener {
                if (parts.phones == null || parts.phones.isEmpty()) {
                    val whatsApp = CommonUtils.formatPhoneForWhatsapp(parts.creator.phone)
                    val intentWhatsApp = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$whatsApp"))
                    startActivity(intentWhatsApp)
                } else {
                    // Inside this callback the parameter named position shadows the fragment's
                    // position field, so position there is the tapped phone index.
                    val materialDialogBuilder = MaterialDialog.Builder(requireContext()).title(R.string.choose_phone_number)
                    materialDialogBuilder
                        .items(parts.phones)
                        .itemsCallback { dialog, itemView, position, text ->
                            val phone = parts.phones[position]
                            // Creating hello text
                            var text: String = AvtoVseApplication.cx.resources.getString(R.string.a_dobryy_deni_hochu_zakazati_zapchasti_n)

                            // The greeting comes from a string resource. If appending the listing
                            // details throws, the catch keeps the greeting on its own and the chat
                            // still opens.
                            try {
                                // The message is the greeting, the title, " articul: ", the
                                // articul, a price-label resource and the price string. For
                                // example, "Filter" with articul "A1" and price "900" gives
                                // "<greeting>Filter articul: A1<label>900".
                                text += parts.title + " articul: " + parts.articul + AvtoVseApplication.cx.resources.getString(R.string.a__tsena_) + parts.priceStr

                            } catch (e: Exception) { }
                            try {
                                val whatsapp = CommonUtils.formatPhoneForWhatsapp(phone)
                                // URLEncoder.encode with "utf-8" turns spaces into '+' and can
                                // throw UnsupportedEncodingException. Any failure here, including
                                // a failed startActivity, lands in the same catch and shows the
                                // WhatsApp-not-installed toast.
                                val URL_WHATSAPP = "https://api.whatsapp.com/send?phone=$whatsapp&text=${URLEncoder.encode(text, "utf-8")}"
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(URL_WHATSAPP)
                                itemView.context.startActivity(intent)
                            } catch (e: Exception) {
                                Toast.makeText(
                                    itemView.context,
                                    AvtoVseApplication.cx.resources.getString(R.string.a_whatsapp_ne_ustanovlen),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        .show()
                }
            }
        } else if (parts.creator.identifier == 0 && !(parts.serviceCompany != null && parts.serviceCompany.identifier != 0)) {
            // The creator field is set to VISIBLE and then to GONE a few lines later, and the last
            // call wins, so in this case no seller block is shown and neither is the buy button.
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linearLayoutViewPartsDeliveryAndBuyOptions).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.partsBuyBtn).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).visibility = View.GONE
        } else if (parts.serviceCompany != null && parts.serviceCompany.identifier != 0) {
            // Service-company listings are the only ones that show the delivery and buy options;
            // the buy button opens showBuyDialog.
            requireView().findViewById<LinearLayout>(R.id.linearLayoutViewPartsDeliveryAndBuyOptions).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.partsBuyBtn).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.partsBuyBtn).setOnClickListener { showBuyDialog() }
            requireView().findViewById<TextView>(R.id.textCreatorName).text = parts.serviceCompany.title
            (requireView().findViewById<RatingBar>(R.id.ratingBarCreatorRating) as RatingBar).rating = parts.serviceCompany.rating.toFloat()
            // The company logo's big image is loaded into the avatar view, with the car
            // placeholder shown until it arrives and no load animation.
            Glide.with(requireActivity()).load(parts.serviceCompany.logo.big)
                .apply(RequestOptions().placeholder(R.drawable.placeholder_car).centerCrop().dontAnimate().dontTransform())
                .into(requireView().findViewById<ImageView>(R.id.imageViewCreatorAva))
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).setOnClickListener {
                val intent = Intent(activity1, AvtoClubActivity::class.java)
                intent.putExtra("object", parts.serviceCompany)
                // The club screen receives the company object under "object" and the creator's
                // identifier under "id".
                intent.putExtra("id", parts.creator.identifier)
                startActivity(intent)
            }
            (requireView().findViewById(R.id.layoutCreatorGetCall) as LinearLayout).setOnClickListener {
                // The company's phone list decides the flow. When it is null or empty, the dialer
                // uses creator.phone, and no stats event is posted.
                if (parts.serviceCompany.phones == null || parts.serviceCompany.phones.isEmpty()) {
                    val phone = parts.creator.phone
                    val call = CommonUtils.formatPhoneForDial(phone)
                    val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$call"))
                    startActivity(dialIntent)
                } else {
                    val materialDialogBuilder = MaterialDialog.Builder(requireContext()).title(R.string.choose_phone_number)
                    materialDialogBuilder
                        .items(parts.serviceCompany.phones)
                        .itemsCallback(object : MaterialDialog.ListCallback {
                            override fun onSelection(
                                dialog: MaterialDialog,
                                itemView: View,
                                position: Int,
                                text: CharSequence
                            ) {
                                val phone = parts.serviceCompany.phones[position]
                                // The CALL stats event is posted before the dial attempt, so it is
                                // recorded even if opening the dialer then fails.
                                StatsHelper.postStatEvent(
                                    StatsHelper.ViewTarget.ServiceCompany,
                                    parts.serviceCompany.code,
                                    phone,
                                    StatsHelper.ViewEvent.CALL
                                )
                                try {
                                    val call: String = CommonUtils.formatPhoneForDial(phone)
                                    val dialIntent: Intent = Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:$call")
                                    )
                                    itemView.context.startActivity(dialIntent)
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        itemView.context,
                                        AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        })
                        .show()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.layoutCreatorGetWhatsapp).setOnClickListener {
                if (parts.serviceCompany.phones == null || parts.serviceCompany.phones.isEmpty()) {
                    val whatsApp = CommonUtils.formatPhoneForWhatsapp(parts.creator.phone)
                    val intentWhatsApp = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$whatsApp"))
                    startActivity(intentWhatsApp)
                } else {
                    val materialDialogBuilder = MaterialDialog.Builder(requireContext()).title(R.string.choose_phone_number)
                    materialDialogBuilder
                        .items(parts.serviceCompany.phones)
                        .itemsCallback(object : MaterialDialog.ListCallback {
                            override fun onSelection(
                                dialog: MaterialDialog,
                                itemView: View,
                                position: Int,
                                text: CharSequence
                            ) {
                                val phone = parts.serviceCompany.phones[position]
                                // As in the call handler, the WHATSAPP stats event is recorded for
                                // the chosen company number before the chat opens.
                                StatsHelper.postStatEvent(
                                    StatsHelper.ViewTarget.ServiceCompany,
                                    parts.serviceCompany.code,
                                    phone,
                                    StatsHelper.ViewEvent.WHATSAPP
                                )
                                // Creating hello text
                                val hello = AvtoVseApplication.cx.resources
                                // The greeting text and the appended details follow the same
                                // pattern as the profile branch. A failure while appending leaves
                                // the greeting on its own.
                                val text1 =
                                    hello.getString(R.string.a_dobryy_deni_hochu_zakazati_zapchasti_n)
                                var text: String = text1
                                try {
                                    text += parts.title + " articul: " + parts.articul + hello.getString(
                                        R.string.a__tsena_
                                    ) + parts.priceStr
                                } catch (e: Exception) {
                                }
                                try {
                                    val whatsapp: String = CommonUtils.formatPhoneForWhatsapp(phone)
                                    // The phone goes through formatPhoneForWhatsapp, and the
                                    // message is URL-encoded as UTF-8 before both are joined into
                                    // the WhatsApp send URL.
                                    val URL_WHATSAPP: String =
                                        "https://api.whatsapp.com/send?phone=" + whatsapp + "&text=" + URLEncoder.encode(
                                            text,
                                            "utf-8"
                                        )
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse(URL_WHATSAPP)
                                    itemView.context.startActivity(intent)
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        itemView.context,
                                        AvtoVseApplication.cx.resources.getString(R.string.a_whatsapp_ne_ustanovlen),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        })
                        .show()
                }
            }
        } else {
            // The plain-creator case shows the name, the rating and the big avatar. Its call and
            // WhatsApp buttons always use creator.phone, with no number picker and no prefilled
            // text.
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linearLayoutViewPartsDeliveryAndBuyOptions).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.partsBuyBtn).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textCreatorName).text = parts.creator.name
            (requireView().findViewById(R.id.ratingBarCreatorRating) as RatingBar).rating = parts.creator.rating.toFloat()
            Glide.with(requireActivity()).load(parts.creator.avatar.big)
                .apply(RequestOptions().placeholder(R.drawable.placeholder_car).centerCrop().dontAnimate().dontTransform())
                .into(requireView().findViewById<ImageView>(R.id.imageViewCreatorAva))

            (requireView().findViewById(R.id.layoutCreatorGetCall) as LinearLayout).setOnClickListener {
                val phone = parts.creator.phone
                val call = CommonUtils.formatPhoneForDial(phone)
                val dialIntent = Intent(
                    Intent.ACTION_DIAL,
                    (Uri.parse("tel:$call"))
                )
                startActivity(dialIntent)
            }
            requireView().findViewById<LinearLayout>(R.id.layoutCreatorGetWhatsapp).setOnClickListener {
                val whatsApp = CommonUtils.formatPhoneForWhatsapp(parts.creator.phone)
                val intentWhatsApp = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$whatsApp"))
                startActivity(intentWhatsApp)
            }
        }
    }

    /**
     * The buy form is a plain AlertDialog holding the buy_parts layout. The view with id cancel
     * closes it, and send passes the address and message to buyParts.
     */
    private fun showBuyDialog() {
        val inflater = LayoutInflater.from(requireContext())
        val subview = inflater.inflate(R.layout.buy_parts, null)
        val btnSelectCategory: RelativeLayout
        // The variable name btnSelectCategory stands as it is; it holds the view with id cancel,
        // which dismisses the dialog.
        btnSelectCategory = subview.findViewById(R.id.cancel)
        val alertDialog: AlertDialog = AlertDialog.Builder(requireContext()).create()
        alertDialog.setView(subview)
        btnSelectCategory.setOnClickListener { alertDialog.dismiss() }
        (subview.findViewById(R.id.partsDescription) as TextView).text =
            parts.title + AvtoVseApplication.cx.resources.getString(R.string.a__artikul_) + parts.articul
        (subview.findViewById(R.id.send) as Button).setOnClickListener {
            // The phone parameter is always sent as an empty string; only address and message come
            // from the form's fields.
            val phone = ""
            val address = (subview.findViewById(R.id.buyPartsAddress) as EditText).text.toString()
            val message = (subview.findViewById(R.id.buyPartsMessage) as EditText).text.toString()

            // The dialog closes before the request starts, so the progress HUD from buyParts is
            // not shown underneath it.
            alertDialog.dismiss()
            buyParts(phone, address, message)
        }
        // Any exception thrown by show() is swallowed, and the user then simply sees no form.
        try {
            alertDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the buy_parts command with the listing code, phone, address and description. A reply
     * with status 200 opens WebViewActivity with type "notification" and the reply's paymentUrl
     * under "notification"; any other status shows the server message as a toast.
     */
    private fun buyParts(phone: String, address: String, message: String) {
        // The HUD is shown first, and both the success and the error callbacks hide it before
        // doing anything else.
        triggerHud(true)
        val params = JSONObject()
        val jsonCommand = JSONObject()
        try {
            // params is attached to jsonCommand before it is filled. org.json stores the object by
            // reference, so the later puts still appear in jsonCommand.toString().
            jsonCommand.put("params", params)
            jsonCommand.put("command", "buy_parts")
            params.put("code", parts.code)
            params.put("phone", phone)
            params.put("address", address)
            params.put("description", message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = jsonCommand.toString()
        // The request goes out on the io scheduler, and the reply is handled on the main thread,
        // where the views and startActivity can be touched.
        AvtoVseApplication.api.createPenaltySubscriptions(dataStr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ createPenaltySubscriptionModel: CreatePenaltySubscriptionModel ->
                triggerHud(false)
                if (createPenaltySubscriptionModel.status == 200) {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("type", "notification")
                    intent.putExtra("notification", createPenaltySubscriptionModel.paymentUrl)
                    startActivity(intent)
                } else {
                    Toast.makeText(activity, createPenaltySubscriptionModel.message, Toast.LENGTH_LONG).show()
                }
            }) { throwable: Throwable? ->
                triggerHud(false)
                // A network or parsing failure shows a generic please-check-your-connection toast,
                // with no retry.
                BaseActivity.showToast(requireActivity(), AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet))
            }
    }

    /**
     * Shows the contact-access switches only to the listing's creator, and each switch change is
     * sent to the server through allowContact.
     */
    private fun getCreator() {
        BaseActivity.showLog("****Creator", "Bottom")
        BaseActivity.showLog("****Creator", parts.creator.toString())
        // creator.identifier is converted with toInt so it can be compared with the Int user id
        // from preferences.
        if (userId == parts.creator.identifier.toInt()) {
            requireView().findViewById<LinearLayout>(R.id.layoutAccessContactUser).visibility = View.VISIBLE
            // The checked states are set before the listeners are attached, so the initial values
            // do not trigger a post_edit request.
            requireView().findViewById<Switch>(R.id.switchAllowCall).isChecked = parts.allowCalls
            requireView().findViewById<Switch>(R.id.switchAllowWhatsapp).isChecked = parts.allowWhatsapp
            // The callback receives the server status as an Int and only logs success or
            // try-again. The switch keeps its new position even when the server refuses the
            // change.
            requireView().findViewById<Switch>(R.id.switchAllowWhatsapp).setOnCheckedChangeListener { buttonView, isChecked -> allowContact("whatsapp", isChecked) { o ->
                val result = o as Int
                if (result == 200) {
                    Log.i("------RESULT", getString(R.string.success_edited))
                } else {
                    Log.i("------RESULT", getString(R.string.try_again))
                }
            } }
            // Same as the WhatsApp switch, but it sends the "call" key, which becomes allowCalls
            // in the request.
            requireView().findViewById<Switch>(R.id.switchAllowCall).setOnCheckedChangeListener { buttonView, isChecked -> allowContact("call", isChecked) { o ->
                val result = o as Int
                if (result == 200) {
                    Log.i("------RESULT", getString(R.string.success_edited))
                } else {
                    Log.i("------RESULT", getString(R.string.try_again))
                }
            } }
        }
    }

    /**
     * Builds a post_edit command that carries the listing code plus one boolean, chosen by allow.
     * For example, allow "call" with checked false gives params {"code": ..., "allowCalls":
     * false}. An allow value outside the three cases sends the code alone.
     */
    private fun allowContact(allow: String, checked: Boolean, myCallback: MyCallback) {
        val params = JSONObject()
        val jsonCommand = JSONObject()
        try {
            jsonCommand.put("command", "post_edit")
            jsonCommand.put("params", params)
            params.put("code", parts.code)
            BaseActivity.showLog("AllowContact", allow)

            // Each accepted string maps to exactly one server field: "call" to allowCalls,
            // "whatsapp" to allowWhatsapp and "autoRenew" to autoRenew.
            when (allow) {
                "call" -> params.put("allowCalls", checked)
                "whatsapp" -> params.put("allowWhatsapp", checked)
                "autoRenew" -> params.put("autoRenew", checked)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = jsonCommand.toString()
        BaseActivity.showLog("DataStr", dataStr)
        // A successful reply passes only response.status to myCallback.process, and the caller
        // decides what 200 means.
        AvtoVseApplication.api.editPostAllowContact(dataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ServerResponse -> myCallback.process(response.status) }) {
                // If the fragment has lost its activity, the cast or getString fails; either catch
                // logs the error and shows no toast.
                try {
                    BaseActivity.showToast(activity as Context, getString(R.string.try_again))
                } catch (e1: NullPointerException) {
                    Log.e("ErrorNull", e1.toString())
                } catch (e: Exception) {
                    Log.e("Error", e.toString())
                }
            }
    }

    /**
     * Handles only request code REQUEST_EDIT (100) with Activity.RESULT_OK, and updates the price
     * and description views from the returned extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // The price is the "price" extra, a space and the currency symbol; "5000" with "₸"
            // gives "5000 ₸". With no intent or no extra, Kotlin's string concatenation writes
            // "null ₸".
            requireView().findViewById<TextView>(R.id.textViewPostCarCurrentPrice).text = data?.getStringExtra("price") + " " + symbolCurrency
            requireView().findViewById<TextView>(R.id.textViewDescriptionPostView).text = data?.getStringExtra("description")
        }
    }

    /**
     * Only the listing's creator gets menu_parts_view. The user id is read again from preferences
     * instead of from the userId field.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val userId = PreferenceHelper.defaultPrefs(requireContext()).getInt("userid", 0)
        if (parts.creator.identifier.toInt() == userId) {
            inflater.inflate(R.menu.menu_parts_view, menu)
        }
    }

    /**
     * Only action_delete is acted on. It asks for confirmation and then calls deletePost with the
     * listing code.
     */
    override fun onOptionsItemSelected(item_: MenuItem): Boolean {
        if (item_.itemId == R.id.action_delete) {
            MaterialDialog.Builder(requireContext())
                .title(R.string.delete)
                .content(R.string.finish_post)
                .positiveText(R.string.yes)
                .onPositive { dialog: MaterialDialog, which: DialogAction ->
                    deletePost(parts.code)
                    dialog.dismiss()
                }
                .negativeText(R.string.no)
                .onNegative { dialog: MaterialDialog, which: DialogAction -> dialog.dismiss() }
                .show()
        }
        // Returns true for every item, including ones this fragment does not handle, so the host's
        // own handling of those items does not run.
        return true
    }

    /**
     * Sends delete_parts with the given code. Status 200 returns position and result true with
     * code 123 and finishes the activity; any other status shows the status number and message.
     */
    private fun deletePost(pplcCode: String) {
        val params = JSONObject()
        val jsonCommand = JSONObject()
        try {
            jsonCommand.put("command", "delete_parts")
            jsonCommand.put("params", params)
            params.put("code", pplcCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonCommand.toString()
        // Requests run on newThread schedulers here, while the favourite calls use io; either way
        // the reply is observed on the main thread.
        AvtoVseApplication.api.getServerResult(json)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ServerResponse ->
                if (response.status == 200) {
                    // The result extras match the back and up handlers, but "result" is fixed to
                    // true instead of the favourite flag.
                    val intent = Intent()
                    intent.putExtra("position", position)
                    intent.putExtra("result", true)
                    requireActivity().setResult(RESULT_OK, intent)
                    requireActivity().finish()
                    BaseActivity.showToast(requireContext(), getString(R.string.success_deleted))
                } else {
                    // For a non-200 reply, the toast shows the numeric status, a space and the
                    // server message, for example "404 Not found".
                    BaseActivity.showToast(requireContext(), response.status.toString() + " " + response.message)
                }
            }) {
                try {
                    BaseActivity.showToast(requireContext(), getString(R.string.try_again))
                } catch (e1: NullPointerException) {
                    Log.e("ErrorNull", e1.toString())
                } catch (e: Exception) {
                    Log.e("Error", e.toString())
                }
            }
    }

    //Favorites
    private fun canLike(code: String) {
        // Asks with post_isFavorite whether the listing is a favourite. Only a non-null reply with
        // status 200 changes the flag and the icon; any other reply or error leaves the initial
        // true and the existing icon.
        val params = JSONObject()
        val jsonCommand = JSONObject()
        try {
            jsonCommand.put("command", "post_isFavorite")
            jsonCommand.put("params", params)
            params.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonCommand.toString()
        AvtoVseApplication.api.getServerResult(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ServerResponse? ->
                if (response != null) {
                    if (response.status == 200) {
                        // The server's answer replaces the local flag, so a value toggled by a tap
                        // before this reply arrived is overwritten.
                        isFavorite = response.isFavorite
                        BaseActivity.showLog("-------Favorite", isFavorite.toString())
                        if (isFavorite) {
                            requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                        } else {
                            requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_border_black))
                        }
                    }
                }
            }) { throwable: Throwable? -> }
    }

    private fun addToFavourite(isFavorite: Boolean, code: String) {
        val params = JSONObject()
        val jsonCommand = JSONObject()
        try {
            // The request picks addToFavorite or removeFromFavorite from the requested state; the
            // code is the only other parameter.
            if (isFavorite) {
                jsonCommand.put("command", "addToFavorite")
            } else {
                jsonCommand.put("command", "removeFromFavorite")
            }
            jsonCommand.put("params", params)
            params.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonCommand.toString()
        AvtoVseApplication.api.getServerResult(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ServerResponse? ->
                if (response != null) {
                    if (response.status == 200) {
                        BaseActivity.showLog("-------Success", response.toString())
                    } else {
                        // A reply with a status other than 200 rolls back the optimistic toggle. A
                        // failed add (true) leaves the field false and shows the border icon
                        // again. A null reply changes nothing.
                        this@PartsViewFragment.isFavorite = !isFavorite
                        if (isFavorite) requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_border_black)) else requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                    }
                }
            }) {
                // A transport or parse error rolls back in the same way as a rejected status,
                // restoring both the flag and the icon.
                this@PartsViewFragment.isFavorite = !isFavorite
                if (isFavorite) {
                    requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_border_black))
                } else {
                    requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                }
            }
    }

    /**
     * Shows or hides a single progress HUD, creating it on first use and reusing it afterwards.
     * Any exception from creating, showing or hiding it is swallowed.
     */
    fun triggerHud(loading: Boolean) {
        try {
            if (loading) {
                // The HUD is built once with a spinner, two text labels, half dimming and cancel
                // enabled. Later calls reuse the same instance.
                if (!::hud.isInitialized)
                    hud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_gotovim_formu_dlya_oplaty))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                // show() runs on every loading call, including when the HUD already exists.
                hud.show()
            } else if (::hud.isInitialized)
                // Hiding before the HUD was ever created is a no-op, thanks to the isInitialized
                // check.
                hud.dismiss()
        } catch (e: Exception) {
        }
    }

    //Status
    fun moderateStatus() {
        // Re-reads the user id and shows the status block, edit and delete controls and a status
        // banner only to the listing's creator.
        userId = PreferenceHelper.defaultPrefs(requireActivity()).getInt("userid", 0)
        if (parts.creator.identifier.toInt() == userId) {
            requireView().findViewById<LinearLayout>(R.id.layoutStatusMyParts).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.partsEdit).visibility = View.VISIBLE
            (requireView().findViewById(R.id.partsEdit) as TextView).setOnClickListener {
                // Editing opens CreatePartsActivity with the whole Parts object and "edit" set to
                // true.
                val intent = Intent(activity, CreatePartsActivity::class.java)
                intent.putExtra("parts", parts)
                intent.putExtra("edit", true)
                startActivity(intent)
            }
            (requireView().findViewById(R.id.partsDelete) as TextView).visibility = View.VISIBLE
            (requireView().findViewById(R.id.partsDelete) as TextView).setOnClickListener {
                MaterialDialog.Builder(requireContext())
                    .title(R.string.delete)
                    .content(R.string.finish_post)
                    .positiveText(R.string.yes)
                    .onPositive { dialog: MaterialDialog, _: DialogAction ->
                        deletePost(parts.code)
                        dialog.dismiss()
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialog: MaterialDialog, _: DialogAction -> dialog.dismiss() }
                    .show()
            }
            // The status number picks the banner. 0 is green with a check and the share button. 1
            // is a finish banner. 2 is a waiting banner. 3 shows the rejection. Any other value
            // shows the STATUS_4 title and hides further buttons.
            when (parts.status) {
                0 -> {
                    requireView().findViewById<ImageView>(R.id.imageViewMyPartsStatusIcon).setImageResource(R.drawable.ic_checked)
                    // The colour overload with a theme argument exists only from API 23 (M); on
                    // older devices the status-0 background keeps its layout default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<LinearLayout>(R.id.layoutStatusMyPartsBlock).setBackgroundColor(resources.getColor(R.color.greenBG, null))
                    }
                    (requireView().findViewById(R.id.textViewMyPartsStatusTitle) as TextView).text = ApiList.STATUS_0
                    (requireView().findViewById(R.id.textViewMyPartsStatusDesc) as TextView).text = ""
                    (requireView().findViewById(R.id.sharePartsButton) as ImageButton).visibility = View.VISIBLE
                }
                // Status 1 shows an attention icon with the finish background and description, and
                // hides sharing.
                1 -> {
                    requireView().findViewById<ImageView>(R.id.imageViewMyPartsStatusIcon).setImageResource(R.drawable.ic_attention)
                    requireView().findViewById<LinearLayout>(R.id.layoutStatusMyPartsBlock).setBackgroundResource(R.drawable.status_finish)
                    (requireView().findViewById(R.id.textViewMyPartsStatusTitle) as TextView).text = ApiList.STATUS_1
                    (requireView().findViewById(R.id.textViewMyPartsStatusDesc) as TextView).text = getString(R.string.status_finish)
                    (requireView().findViewById(R.id.sharePartsButton) as ImageButton).visibility = View.GONE
                }
                // Status 2 shows a waiting icon on a yellow background, and hides sharing.
                2 -> {
                    requireView().findViewById<ImageView>(R.id.imageViewMyPartsStatusIcon).setImageResource(R.drawable.ic_wait)
                    requireView().findViewById<LinearLayout>(R.id.layoutStatusMyPartsBlock).setBackgroundResource(R.drawable.status_yellow)
                    (requireView().findViewById(R.id.textViewMyPartsStatusTitle) as TextView).text = ApiList.STATUS_2
                    (requireView().findViewById(R.id.textViewMyPartsStatusDesc) as TextView).text = getString(R.string.status_wait)
                    (requireView().findViewById(R.id.sharePartsButton) as ImageButton).visibility = View.GONE
                }
                // Status 3 shows the red banner. Sharing is hidden in every status except 0.
                3 -> {
                    requireView().findViewById<ImageView>(R.id.imageViewMyPartsStatusIcon).setImageResource(R.drawable.ic_attention)
                    requireView().findViewById<LinearLayout>(R.id.layoutStatusMyPartsBlock).setBackgroundResource(R.drawable.status_red)
                    (requireView().findViewById(R.id.textViewMyPartsStatusTitle) as TextView).text = ApiList.STATUS_3
                    // A non-empty rejectMessage is shown as it is, and an empty one is replaced by
                    // the generic error text. A null one leaves the description unchanged.
                    if (parts.rejectMessage != null) {
                        if (parts.rejectMessage != "") {
                            (requireView().findViewById(R.id.textViewMyPartsStatusDesc) as TextView).text = parts.rejectMessage
                        } else {
                            (requireView().findViewById(R.id.textViewMyPartsStatusDesc) as TextView).text = getString(R.string.status_error)
                        }
                    }
                    (requireView().findViewById(R.id.sharePartsButton) as ImageButton).visibility = View.GONE
                }
                else -> {
                    // Any status outside 0 to 3 gets the yellow waiting banner with the STATUS_4
                    // title and the waiting description.
                    requireView().findViewById<ImageView>(R.id.imageViewMyPartsStatusIcon).setImageResource(R.drawable.ic_attention)
                    requireView().findViewById<LinearLayout>(R.id.layoutStatusMyPartsBlock).setBackgroundResource(R.drawable.status_yellow)
                    (requireView().findViewById(R.id.textViewMyPartsStatusTitle) as TextView).text = ApiList.STATUS_4
                    (requireView().findViewById(R.id.buttonEditParts) as Button).visibility = View.GONE
                    (requireView().findViewById(R.id.textViewMyPartsStatusDesc) as TextView).text = getString(R.string.status_wait)
                    (requireView().findViewById(R.id.sharePostButton) as ImageButton).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Binds the top, refresh and change-colour buttons to showPromotionType. The three lateinit
     * ImageView fields must be assigned before this runs, or reading them throws
     * UninitializedPropertyAccessException.
     */
    private fun promotionDialogs() {
        btnPostTop.setOnClickListener { showPromotionType(POST_TOP) }
        btnPostRefresh.setOnClickListener { showPromotionType(POST_REFRESH) }
        btnPostChangeColor.setOnClickListener { showPromotionType(POST_CHANGE_COLOR) }
    }

    //change color
    @SuppressLint("SetTextI18n")
    private fun getColorList() {
        // Opens a bottom sheet with a preview of the listing, loads the server's colour schemes
        // into a horizontal list, and on Choose sends paid_colorPost with the selected colour id.
        val bottomSheetDialog = BottomSheetDialog(activity as Context)
        val layout = layoutInflater.inflate(R.layout.bottom_sheet_choose_color, null)
        bottomSheetDialog.setContentView(layout)
        val btnChoose = layout.findViewById<Button>(R.id.buttonChooseProdvijenie)
        val btnCancel = layout.findViewById<Button>(R.id.buttonCancelProdvijenie)
        val selectedColor = layout.findViewById<LinearLayout>(R.id.linearLayoutChooseColorSelectedColor)
        val selectedPost = layout.findViewById<ImageView>(R.id.imageViewChangeColorSelectedPost)
        val selectedCategory = layout.findViewById<TextView>(R.id.textViewChangeColorPostCarName)
        val selectedMakeModelYear = layout.findViewById<TextView>(R.id.textViewChangeColorPostDesc)
        val hud = layout.findViewById<RelativeLayout>(R.id.relativeLayoutBottomSheetLoading)

        // The preview uses the small URL of the first image, so this path needs parts.images to be
        // non-null and to hold at least one entry.
        Glide.with(requireActivity()).load(parts.images[0].small).into(selectedPost)
        // colorId is captured by both the adapter listener and the Choose button, and it is the
        // value they share. It stays 0 until the colour list loads.
        var colorId = 0
        val rvColorList = layout.findViewById<RecyclerView>(R.id.recyclerViewColorList)
        rvColorList.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // hasFixedSize() only reads the flag and returns it, so it does not change the
        // RecyclerView's sizing behaviour.
        rvColorList.hasFixedSize()
        val params = JSONObject()
        val jsonCommand = JSONObject()
        try {
            // crudListColorScheme is sent with empty params; the list is fetched each time the
            // sheet opens.
            jsonCommand.put("command", "crudListColorScheme")
            jsonCommand.put("params", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = jsonCommand.toString()

        // Errors from the colour request are ignored, so on failure the list stays empty and
        // colorId stays 0.
        AvtoVseApplication.api.getColorScheme(dataStr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ colorSchemeModel: ColorSchemeModel? ->
                if (colorSchemeModel != null) {
                    if (colorSchemeModel.status == 200) {
                        // The first scheme becomes the default selection, so pressing Choose
                        // without tapping a colour sends the first entry's id. For example, a list
                        // whose ids are 5, 7 and 9 sends 5.
                        colorId = colorSchemeModel.list[0].identifier.toInt()
                        rvColorList.adapter = ColorListAdapter(activity as Context, colorSchemeModel.list, object : ColorListAdapter.ListClickListener {
                            @SuppressLint("Range")
                            override fun onListClick(position: Int, listColorScheme: ListColor) {
                                // A tap replaces the shared colorId, which the Choose button reads
                                // when it is pressed.
                                colorId = listColorScheme.identifier.toInt()
                                BaseActivity.showLog("ColorIdInsideAdapter", colorId.toString())
                                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"
                                // and throws IllegalArgumentException for text it does not
                                // recognise.
                                selectedColor.setBackgroundColor(Color.parseColor(listColorScheme.backgroundColor));
                            }
                        })
                    }
                }
            }) { }

        // The network check runs before anything is built; with no connection, only the
        // no-internet toast appears.
        btnChoose.setOnClickListener {
            val config = Config.newInstance(context as Context)
            // Config.newInstance and isNetworkAvailable both take the fragment's context, which
            // the cast requires to be non-null.
            if (config.isNetworkAvailable(context as Context)) {
                val jsonCommandColor = JSONObject()
                val paramsColor = JSONObject()
                BaseActivity.showLog("ColorIdInsideButton", colorId.toString())
                try {
                    // The request carries the listing code and the colorId captured at the moment
                    // of the tap.
                    jsonCommandColor.put("command", "paid_colorPost")
                    jsonCommandColor.put("params", paramsColor)
                    paramsColor.put("code", parts.code)
                    paramsColor.put("color_id", colorId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val dataStr1 = jsonCommandColor.toString()

                // Like the other paid actions, the colour change goes through the shared API
                // object on a new thread, and the reply is handled on the main thread.
                AvtoVseApplication.api.getPromotion(dataStr1)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ responseResult: ResponseResult? ->
                        if (responseResult != null) {
                            // Any non-null reply hides the loading overlay, shows the
                            // changed-colour toast and closes the sheet. On error, the throwable's
                            // message is shown instead.
                            hud.visibility = View.GONE
                            BaseActivity.showToast(activity as Context, getString(R.string.success_changed_color))
                            bottomSheetDialog.dismiss()
                        }
                    }) { throwable: Throwable ->
                        BaseActivity.showToast(activity as Context, throwable.message)
                    }
            } else {
                BaseActivity.showToast(context as Context, getString(R.string.no_internet))
            }
        }

        btnCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    /**
     * Shows an explanation dialog for one promotion type, with button text, header and animation
     * chosen by _TYPE. Buy either opens the colour sheet or requests a push-up or refresh invoice.
     */
    private fun showPromotionType(_TYPE: Int) {
        val inflater = LayoutInflater.from(context)
        val subView = inflater.inflate(R.layout.bottom_sheet_hint_animation, null)
        val btnBuy: Button
        val btnCancel: Button
        val gifImage: ImageView
        val textHeader: TextView
        val hud: RelativeLayout
        hud = subView.findViewById(R.id.relativeLayoutBottomSheetLoading)
        btnBuy = subView.findViewById(R.id.buttonChooseProdvijenie)
        btnCancel = subView.findViewById(R.id.buttonCancelProdvijenie)
        gifImage = subView.findViewById(R.id.gifView)
        textHeader = subView.findViewById(R.id.textViewProdvijenieHeader)
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setView(subView)
        // A value that matches none of the three constants leaves the button text, header and
        // animation at their layout defaults.
        if (_TYPE == POST_TOP) {
            btnBuy.text = getString(R.string.button_top_post)
            textHeader.text = getString(R.string.add_top_header)
            Glide.with(this).load(R.mipmap.post_add_top).into(gifImage)
        } else if (_TYPE == POST_REFRESH) {
            btnBuy.text = getString(R.string.btn_refresh)
            textHeader.text = getString(R.string.refresh_post_header)
            Glide.with(this).load(R.mipmap.post_refresh_time).into(gifImage)
        } else if (_TYPE == POST_CHANGE_COLOR) {
            btnBuy.text = getString(R.string.choose_color)
            textHeader.text = getString(R.string.change_color_header)
            Glide.with(this).load(R.mipmap.post_change_color).into(gifImage)
        }
        // Every buy attempt first checks the network, so no dialog or request starts while
        // offline.
        btnBuy.setOnClickListener { view: View? ->
            val config = Config.newInstance(context as Context)
            if (config.isNetworkAvailable(context as Context)) {
                // The colour path opens the bottom sheet first and then closes this dialog.
                if (_TYPE == POST_CHANGE_COLOR) {
                    getColorList()
                    alertDialog.dismiss()
                } else {
                    // The loading overlay in the dialog's own layout is shown while the invoice
                    // request runs.
                    if (hud != null) {
                        hud.visibility = View.VISIBLE
                    }
                    val params = JSONObject()
                    val jsonCommand = JSONObject()
                    try {
                        // POST_TOP sends paid_pushUpPost. Every other type that reaches this
                        // point, including unknown values, sends paid_refreshPost.
                        if (_TYPE == POST_TOP) {
                            jsonCommand.put("command", "paid_pushUpPost")
                        } else {
                            jsonCommand.put("command", "paid_refreshPost")
                        }
                        jsonCommand.put("params", params)
                        params.put("code", parts.code)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val dataStr = jsonCommand.toString()
                    // getInvoice returns an InvoiceDataModel, and only its status field is read
                    // here.
                    AvtoVseApplication.api.getInvoice(dataStr)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ invoiceDataModel: InvoiceDataModel? ->
                            if (invoiceDataModel != null) {
                                // Status 200 shows the top or refresh success toast and hides the
                                // overlay. 404 reports that the post was not found, and any other
                                // status asks the user to try again.
                                when (invoiceDataModel.status) {
                                    200 -> {
                                        if (_TYPE == POST_TOP) {
                                            BaseActivity.showToast(activity as Context, getString(R.string.success_added_top))
                                        } else {
                                            BaseActivity.showToast(activity as Context, getString(R.string.success_refreshed))
                                        }
                                        if (hud != null) {
                                            hud.visibility = View.GONE
                                        }
                                    }
                                    // For 404 and other failure statuses, the overlay stays
                                    // visible until the dialog is dismissed below.
                                    404 -> BaseActivity.showToast(activity as Context, getString(R.string.post_not_found))
                                    else -> BaseActivity.showToast(activity as Context, getString(R.string.try_again))
                                }
                                // The dialog closes after any non-null reply. Errors are ignored,
                                // and the dialog then stays open with its overlay visible.
                                alertDialog.dismiss()
                            }
                        }) { }
                }
            } else {
                BaseActivity.showToast(context as Context, getString(R.string.no_internet))
            }
        }
        // Cancel only closes the dialog; it does not stop a request that is already running.
        btnCancel.setOnClickListener { view: View? -> alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Clears Glide's memory cache when the fragment is destroyed, to free the listing and logo
     * bitmaps it loaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Uses the activity as the context for Glide, so this relies on the fragment still having
        // its activity in onDestroy.
        Glide.get(activity as Context).clearMemory()
    }

    /**
     * Called by PartsGenerationsAdapter when a generation is tapped.
     */
    override fun itemClick(tag: Generation) {
        // Opens the parts list filtered by the tapped generation, with the MAIN referrer.
        Navigator.toParts(requireContext(), CommonFilterAdapter.Referrer.MAIN, tag)
    }
}
