/*
 * Displays one new-car generation post: the post comes either ready-made from the fragment
 * arguments or from a "getPost" API call by code. Once the post is known, initViews reads
 * arguments and preferences, then runs toolbarView, initPostView, getPostInfo, getCarReviews and
 * loadEquipments in that order. Each step relies on state set by an earlier one, such as post, car
 * and the view fields. Most sections of the shared post layout are hidden, leaving the photos,
 * price, a short parameter list, a reviews carousel and an equipment list. Toolbar navigation and
 * the back key both finish the host activity, handing back the list position and a favourite flag.
 */
package smf.kupiavto.mvp.sn.views.posts.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.iwgang.countdownview.CountdownView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.kaopiz.kprogresshud.KProgressHUD
import com.makeramen.roundedimageview.RoundedImageView
import com.rd.PageIndicatorView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.ImagesViewPagerAdapter
import smf.kupiavto.adapter.PostInfoAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Car
import smf.kupiavto.model.Model
import smf.kupiavto.model.Post
import smf.kupiavto.model.PostDataInfo
import smf.kupiavto.model.Response
import smf.kupiavto.mvp.sn.models.CarReview
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardActivity
import smf.kupiavto.mvp.sn.views.carReview.list.SNCarReviewListAdapter
import smf.kupiavto.mvp.sn.views.posts.view.equipment.SNViewNewCarEquipment
import smf.kupiavto.mvp.sn.views.viewFeedPost.SNViewFeedPostActivity

/**
 * The fragment is the listener for the reviews adapter (it opens a review or the review wizard)
 * and for the equipment adapter (it opens the equipment screen on one of two tabs).
 */
class ViewNewCarGenerationFragment : Fragment(), SNCarReviewListAdapter.Listener, NewCarGenerationAdapter.Listener {

    /**
     * Request code that onActivityResult checks before applying the returned price and
     * description.
     */
    private val REQUEST_EDIT = 100
    var responsePage: Int = 1
    /**
     * Result code 123 that toolbarView and the back-key handler hand to the host activity; inside
     * this class it shadows Activity.RESULT_OK, which onActivityResult names explicitly.
     */
    val RESULT_OK: Int = 123
    /**
     * Starts as true and is returned under the "result" extra whenever the screen is closed
     * through the toolbar or the back key.
     */
    private var isFavorite: Boolean = true


    private lateinit var countDownPostView: CountdownView
    var position: Int = 0
    /**
     * Must be assigned before initViews runs, either from the "postItem" argument or from the
     * getPost response; every binding method reads it.
     */
    private lateinit var post: Post
    /**
     * Copied from post.car in initViews, before getPostInfo reads its model, city and year.
     */
    private lateinit var car: Car
    var userId: Int = 0
    private var TYPE_POST = 0
    private var numberTW: TextWatcher? = null
    // post views
    private lateinit var viewD: View

    // POST INFO
    lateinit var layoutPostTitle: LinearLayout
    lateinit var textViewPostCarName: TextView
    lateinit var textViewPostCarPrice: TextView

    lateinit var layoutPostMaxPrice: LinearLayout
    lateinit var textViewPostCarMaxPrice: TextView

    lateinit var layoutPostTimer: LinearLayout

    lateinit var showVinCheckResult: LinearLayout

    // CREATOR INFO
    lateinit var textCreatorName: TextView
    lateinit var textCreatorUserName: TextView
    lateinit var imageViewCreatorAva: RoundedImageView
    lateinit var ratingBarCreatorRating: RatingBar


    lateinit var textViewResponseCount: TextView
    lateinit var linearLayoutExchangePostInfo: LinearLayout

    lateinit var linearLayoutCreateResponseGarageList: LinearLayout
    lateinit var textViewSelectedCarName: TextView
    lateinit var editTextSuggestionPrice: EditText
    lateinit var editTextSuggestionComment: EditText
    lateinit var buttonSendMySuggest: Button

    lateinit var recyclerViewBuyCarsLists: RecyclerView

    lateinit var relativeLayoutPostViewPhoto: RelativeLayout
    lateinit var viewPager: ViewPager
    lateinit var pageIndicator: PageIndicatorView

    lateinit var btnPostTop: LinearLayout
    lateinit var btnPostRefresh: LinearLayout
    lateinit var btnPostEnd: ImageView
    lateinit var btnPostChangeColor: LinearLayout
    lateinit var btnPostToAuction: LinearLayout
    lateinit var btnPostCheckVin: LinearLayout


    lateinit var recyclerViewPostComments: RecyclerView
    lateinit var recyclerViewHorizontalGarageList: RecyclerView
    lateinit var recyclerViewExchangePostInfo: RecyclerView
    lateinit var recyclerViewExchangeCarsList: RecyclerView

    lateinit var relativeLayoutBuyCarsLists: LinearLayout

    var listWantCars: ArrayList<Model> = ArrayList<Model>()

    lateinit var hud: KProgressHUD
    private lateinit var recyclerViewPostView: RecyclerView

    var carCode: String = ""
    val responseList = ArrayList<Response>()
    var symbolCurrency: String = "₸"
    /**
     * Evaluated when the fragment is constructed, so it needs the application context to exist
     * already; initViews later replaces it with the stored user currency title.
     */
    var titleCurrency: String = AvtoVseApplication.cx.getResources().getString(R.string.a_tenge)

    lateinit var carReviewsAdapter: SNCarReviewListAdapter


    /**
     * Fills the reviews carousel and its heading; it needs carReviewsAdapter from initPostView,
     * which is why initViews calls it afterwards.
     */
    private fun getCarReviews() {
        // The heading is the localized prefix followed by the generation's display title.
        requireView().findViewById<TextView>(smf.kupiavto.R.id.reviewsAboutThisCar).setText(AvtoVseApplication.cx.getResources().getString(R.string.a_otzyvy_pro_) + post.car.generation.displayTitle)

        val avtovseApp = requireActivity().application as AvtoVseApplication;
        val postDataRepository = avtovseApp.postDataRepository

        // Asks the repository for page 1 of the reviews for this post's code; only success is
        // handled, so on failure the carousel keeps whatever it had.
        postDataRepository.getCarReviews(post.code, 1).addOnSuccessListener { body: List<CarReview> ->
            if (body.isEmpty()) {
                // An empty result only sets the flag, with no notify call; a non-empty list
                // replaces the adapter's data and redraws every row.
                carReviewsAdapter.noData = true;
            } else {
                carReviewsAdapter.updateList(body);
                carReviewsAdapter.notifyDataSetChanged()
            }
        }
    }

    // Получаем данные поста
    private fun getPost(code: String, view: View) {
        // Builds a request of the form {"command":"getPost","params":{"code":code}}; a
        // JSONException is only printed, and the possibly incomplete object is sent anyway.
        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()
        try {
            jsonParams.put("code", code)
            jsonCommand.put("params", jsonParams)
            jsonCommand.put("command", "getPost")
        } catch (e: JSONException ) {
            e.printStackTrace()
        }


        // The request runs on a fresh background thread, and both callbacks run on the main thread
        // so they can touch views.
        AvtoVseApplication.api.getPost(jsonCommand.toString()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    post = it.post

                    // initViews is called only once post is assigned, because every later binding
                    // step reads post.
                    initViews(view)
                }, {
                    // On any error a toast is shown and nothing is bound, so the inflated layout
                    // stays in its default state.
                    BaseActivity.showToast(context, AvtoVseApplication.cx.resources.getString(R.string.post_not_found))
                }
                )
    }

    /**
     * Configures the shared post layout for a new-car generation: it hides the promotion, creator,
     * contacts, auction, response, timer and VIN sections, then binds photos, price and the
     * parameter list.
     */
    @SuppressLint("SetTextI18n")
    private fun getPostInfo(activity_: FragmentActivity) {
        requireView().findViewById<LinearLayout>(R.id.layoutPromotion).visibility = GONE

        requireView().findViewById<LinearLayout>(R.id.linearLayoutCreatorContact).visibility = GONE
        relativeLayoutBuyCarsLists.visibility = GONE

        // Copies each image's big URL into an array, so three images give a three-element array
        // and a three-page pager; with no images the pager gets no adapter and the indicator keeps
        // its layout visibility.
        if (!post.images.isEmpty()) {
            var lll = Array<String?>(post.images.size, fun(_: Int): String? = null)
            for (i in 0 until post.images.size) {
                lll.set(i, post.images[i].big)
            }

            // requireNoNulls throws IllegalArgumentException if any big URL was null, so every
            // image must carry one.
            val adapter = ImagesViewPagerAdapter(activity_, lll.requireNoNulls())
            viewPager.adapter = adapter
            if (pageIndicator != null) {
                pageIndicator.visibility = VISIBLE
                pageIndicator.setViewPager(viewPager)
            }
        }

        requireView().findViewById<TextView>(R.id.textViewTitleObmenNa).visibility = GONE
        linearLayoutExchangePostInfo.visibility = GONE
        requireView().findViewById<CardView>(R.id.cardViewPostAuctionResponse).visibility = GONE

        requireView().findViewById<CardView>(R.id.cardViewPostContacts).visibility = GONE

        requireView().findViewById<TextView>(R.id.textViewPriceLineTitle).setText(AvtoVseApplication.cx.getResources().getString(R.string.price))
        layoutPostTitle.visibility = GONE
        // The car name is set only for these three car types; for any other type the title view
        // keeps its layout text, and its header container is hidden two lines earlier either way.
        when (post.carType) {
            "AUTOMOBILE", "MOTORBIKE", "COMMERCIAL" -> {
                textViewPostCarName.setText(car.model.brand.title + " " + car.model.title)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayoutPostPrice).visibility = GONE
        // The price line is shown through the standalone textViewPostPrice, filled with the
        // server-formatted priceStr, while the linearLayoutPostPrice container stays hidden.
        requireView().findViewById<TextView>(R.id.textViewPostPrice).visibility = VISIBLE
        requireView().findViewById<TextView>(R.id.textViewPostPrice).setText(post.priceStr)
        layoutPostTimer.visibility = GONE
        layoutPostMaxPrice.visibility = GONE
        showVinCheckResult.visibility = GONE
        requireView().findViewById<CardView>(R.id.createResponseCardView).visibility = GONE
        requireView().findViewById<CardView>(R.id.cardViewResponsesPostView).visibility = GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCreatorField).visibility = GONE

        // For an AUTOMOBILE with year 2020 this yields six rows (city, year, volume, fuel,
        // gearbox, body); with year 0 the year row is skipped and five remain. MOTORBIKE and every
        // other type get an empty list.
        var listDataMap = ArrayList<PostDataInfo>()
        when (post.carType) {
            "AUTOMOBILE" -> {
                listDataMap.add(PostDataInfo(getString(R.string.gorod), car.city.title))
                if (car.year > 0) {
                    listDataMap.add(PostDataInfo(getString(R.string.year), car.year.toString()))
                }
                listDataMap.add(PostDataInfo(getString(R.string.obiem), post.volumeStr))
                listDataMap.add(PostDataInfo(getString(R.string.toplivo), post.gasolineStr))
                listDataMap.add(PostDataInfo(getString(R.string.karobka), post.transmissionStr))
                listDataMap.add(PostDataInfo(getString(R.string.kuzov), post.bodyStr))

            }
            "MOTORBIKE" -> {

            }
        }

        // The adapter is rebuilt on each call, so calling this method again replaces the rows
        // rather than appending to them.
        recyclerViewPostView.setAdapter(PostInfoAdapter(activity_, listDataMap))
        requireView().findViewById<TextView>(R.id.textViewDescriptionPostView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textViewPostViewCount).visibility = GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFoldableParams).visibility = View.GONE
    }

    /**
     * Looks up and configures every view field that getPostInfo and getCarReviews use, and creates
     * the reviews adapter; it must run before either of them.
     */
    private fun initPostView(view: View) {
        relativeLayoutBuyCarsLists = view.findViewById<LinearLayout>(R.id.relativeLayoutBuyCarsLists)
        recyclerViewBuyCarsLists = view.findViewById<RecyclerView>(R.id.recyclerViewBuyCarsList)
        // Nested scrolling is off on each of these lists so the enclosing scroll container does
        // the scrolling.
        recyclerViewBuyCarsLists.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        recyclerViewBuyCarsLists.hasFixedSize()
        recyclerViewBuyCarsLists.setNestedScrollingEnabled(false)

        relativeLayoutPostViewPhoto = view.findViewById<RelativeLayout>(R.id.relativeLayoutPostViewPhoto)
        viewPager = view.findViewById<ViewPager>(R.id.viewPagerAuctionViewImage)
        pageIndicator = view.findViewById<PageIndicatorView>(R.id.pageIndicatorView)

        recyclerViewPostView = view.findViewById<RecyclerView>(R.id.recyclerViewPostView)
        recyclerViewPostView.setLayoutManager(LinearLayoutManager(activity))
        recyclerViewPostView.hasFixedSize()
        recyclerViewPostView.setNestedScrollingEnabled(false)

        btnPostTop = view.findViewById<LinearLayout>(R.id.postAddTop)
        btnPostRefresh = view.findViewById<LinearLayout>(R.id.postRefresh)
        btnPostChangeColor = view.findViewById<LinearLayout>(R.id.postChangeColor)
        btnPostToAuction = view.findViewById<LinearLayout>(R.id.postToAuction)
        btnPostCheckVin = view.findViewById<LinearLayout>(R.id.postCheckVin)



        textCreatorName = view.findViewById<TextView>(R.id.textCreatorName)
        textCreatorUserName = view.findViewById<TextView>(R.id.textCreatorUserName)
        imageViewCreatorAva = view.findViewById<RoundedImageView>(R.id.imageViewCreatorAva)
        ratingBarCreatorRating = view.findViewById<RatingBar>(R.id.ratingBarCreatorRating)

        linearLayoutCreateResponseGarageList = view.findViewById<LinearLayout>(R.id.linearLayoutCreateResponseGarageList)
        textViewSelectedCarName = view.findViewById<TextView>(R.id.textViewSuggestionCarName)
        editTextSuggestionPrice = view.findViewById<EditText>(R.id.editTextSuggestionPrice)
        editTextSuggestionComment = view.findViewById<EditText>(R.id.editTextSuggestionComment)
        buttonSendMySuggest = view.findViewById<Button>(R.id.buttonSendMySuggest)

        recyclerViewHorizontalGarageList = view.findViewById<RecyclerView>(R.id.recyclerViewHorizontalGarageList)
        recyclerViewHorizontalGarageList.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        recyclerViewHorizontalGarageList.hasFixedSize()
        recyclerViewHorizontalGarageList.setNestedScrollingEnabled(false)


        textViewResponseCount = view.findViewById<TextView>(R.id.textViewPostResponseCount)
        recyclerViewPostComments = view.findViewById<RecyclerView>(R.id.recyclerViewPostComments)
        recyclerViewPostComments.setLayoutManager(LinearLayoutManager(activity))
        recyclerViewPostComments.hasFixedSize()
        recyclerViewPostComments.setNestedScrollingEnabled(false)
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // The !! makes a missing divider drawable fail here at once rather than later inside the
        // decoration.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.divider)!!);
        recyclerViewPostComments.addItemDecoration(dividerItemDecoration);


        linearLayoutExchangePostInfo = view.findViewById<LinearLayout>(R.id.linearLayoutExchangeCarInfo)

        recyclerViewExchangePostInfo = view.findViewById<RecyclerView>(R.id.recyclerViewExchangeCarsInfo)
        recyclerViewExchangePostInfo.setLayoutManager(LinearLayoutManager(activity))
        recyclerViewExchangeCarsList = view.findViewById<RecyclerView>(R.id.recyclerViewExchangeCarsList)
        recyclerViewExchangeCarsList.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))

        layoutPostTitle = view.findViewById<LinearLayout>(R.id.linearLayoutPostHeader)
        textViewPostCarName = view.findViewById<TextView>(R.id.textViewPostCarTitle)
        textViewPostCarPrice = view.findViewById<TextView>(R.id.textViewPostCarCurrentPrice)

        layoutPostMaxPrice = view.findViewById<LinearLayout>(R.id.linearLayoutPostMaxPrice)
        textViewPostCarMaxPrice = view.findViewById<TextView>(R.id.textViewCarMaxPrice)

        layoutPostTimer = view.findViewById<LinearLayout>(R.id.linearLayoutPostTimer)
        countDownPostView = view.findViewById<CountdownView>(R.id.countDownTimerPostView)

        showVinCheckResult = view.findViewById<LinearLayout>(R.id.showVinCheckResult)


        // Генерируем адаптер для отзывов.
        val layoutManager = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false)
        // The carousel is found through requireView() rather than the view parameter, so this
        // needs the fragment's view to be attached already, which holds from onViewCreated and
        // from the getPost callback.
        requireView().findViewById<RecyclerView>(R.id.carReviewsRC).setLayoutManager(layoutManager);
        carReviewsAdapter = SNCarReviewListAdapter(this@ViewNewCarGenerationFragment)
        requireView().findViewById<RecyclerView>(R.id.carReviewsRC).adapter = carReviewsAdapter;
    }

    /**
     * Loads the equipment list for the post's generation identifier and binds it vertically, with
     * this fragment as the click listener.
     */
    private fun loadEquipments() {
        val avtovseApp = requireActivity().application as AvtoVseApplication;
        val postDataRepository = avtovseApp.postDataRepository

        // The callback can arrive after the fragment's view is gone, so the list is bound only
        // when view is non-null and contains recyclerViewEquipments; otherwise the result is
        // dropped.
        postDataRepository.getPostEquipments(post.car.generation.identifier).addOnSuccessListener { body ->
            if (view?.findViewById<RecyclerView>(R.id.recyclerViewEquipments) != null) {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewEquipments).visibility = View.VISIBLE;
                val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewEquipments).setLayoutManager(layoutManager);

                val adapter = NewCarGenerationAdapter(requireActivity(), body, this@ViewNewCarGenerationFragment)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewEquipments).adapter = adapter;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the toolbar title and navigation action, and hides the favourite button for the post's
     * own creator.
     */
    private fun toolbarView(view: View) {
        val toolbarGarageView = view.findViewById<Toolbar>(R.id.toolbarGarageView)

        // For every type except BUY the title is the model title followed by the brand title; BUY
        // posts keep the existing title.
        if (post.type !=AvtoVseApplication.BUY) {
            (activity as AppCompatActivity).supportActionBar?.title = post.car.model.title + " " + post.car.model.brand.title
        }
        // The navigation handler is attached only when the layout contains this toolbar.
        if (toolbarGarageView != null) {
            toolbarGarageView.setNavigationOnClickListener { v ->
                val resultIntent = Intent()
                resultIntent.putExtra("position", position)
                resultIntent.putExtra("result", isFavorite)
                // The host receives result code 123 with "position" and "result" extras before the
                // activity finishes.
                requireActivity().setResult(RESULT_OK, resultIntent)
                requireActivity().finish()
            }
        }

        // userId defaults to 0 when no "userid" is stored, so a guest sees the button unless the
        // creator identifier is also 0.
        if (userId == post.creator.identifier) {
            requireView().findViewById<FloatingActionButton>(R.id.fab_addFavorite).visibility = View.GONE
        }
        val toolBarLayout = view.findViewById<CollapsingToolbarLayout>(R.id.collaprsingToolbarGarageView)
        // A transparent expanded title means the title is visible only in white once the toolbar
        // has collapsed.
        toolBarLayout.setExpandedTitleColor(ContextCompat.getColor(requireContext(), android.R.color.transparent));
        toolBarLayout.setCollapsedTitleTextColor(Color.rgb(255, 255, 255));
    }

    /**
     * Shows the progress HUD, loads the chosen review as a feed post, and opens it in
     * SNViewFeedPostActivity.
     */
    override fun clickItem(item: CarReview, position: Int) {
        triggerHud(true, AvtoVseApplication.cx.getResources().getString(R.string.a_poluchaem_vse_dannye_otzyva))
        val avtovseApp = requireActivity().application as AvtoVseApplication;

        // The lambda's post is the loaded feed post, not the fragment's post field that it
        // shadows.
        avtovseApp.carReviewDataRepository.getCarReviewAsFeedPost(item.code).addOnSuccessListener { post ->
            triggerHud(false, "")
            val intent = Intent(activity, SNViewFeedPostActivity::class.java)
            intent.putExtra("feedPost", post);
            intent.putExtra("post_code", post.code)
            startActivity(intent)
        }.addOnFailureListener {
            // Both outcomes dismiss the HUD first, so it never stays on screen after the request
            // ends.
            triggerHud(false, "")
            Toast.makeText(context, AvtoVseApplication.cx.getResources().getString(R.string.a_ne_poluchilosi_otkryti_otzyv_poprobuyte_chuti_pozzhe), Toast.LENGTH_LONG).show()
        }
    }

    override fun createReviewClicked() {
        val intent = Intent(activity, CreateCarReviewWizardActivity::class.java)
        startActivity(intent)
    }

    // Both equipment screens are opened with the fragment's own post
    override fun equipmentClicked(list: Post, position: Int) {
            // Tab 0 opens the equipment list; the position is sent under both "selectedIndex" and
            // BaseActivity.POSITION.
            val intent: Intent = Intent(requireActivity(), SNViewNewCarEquipment::class.java)
            intent.putExtra("selectedIndex", position)
            intent.putExtra("selectedTab", 0)
            intent.putExtra(BaseActivity.POSITION, position)
            intent.putExtra(BaseActivity.POST_LIST, post)

            intent.putExtra(BaseActivity.POST_TYPE, post.type)

            startActivity(intent)
    }

    override fun equipmentPricesClicked(list: Post, position: Int) {
        val intent: Intent = Intent(requireActivity(), SNViewNewCarEquipment::class.java)
        intent.putExtra("selectedIndex", position)
        // Same as equipmentClicked except that tab 1 opens the prices view.
        intent.putExtra("selectedTab", 1)
        intent.putExtra(BaseActivity.POSITION, position)
        intent.putExtra(BaseActivity.POST_LIST, post)

        intent.putExtra(BaseActivity.POST_TYPE, post.type)

        startActivity(intent)
    }


    /**
     * Entry point once post is known: it reads arguments and preferences, then runs the binding
     * steps and attaches the share action.
     */
    fun initViews(view: View) {
        position = this.requireArguments().getInt("position", 0)
        TYPE_POST = this.requireArguments().getInt("postType", 0)
        userId = PreferenceHelper.defaultPrefs(requireActivity()).getInt("userid", 0)
        // Both reads pass a non-null default, so an absent key gives "₸" or the tenge title rather
        // than null.
        symbolCurrency = PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        titleCurrency = PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_TITLE, AvtoVseApplication.cx.getResources().getString(R.string.a_tenge))!!

        // car must be assigned before getPostInfo, which reads car.model, car.city and car.year.
        car = post.car
        Log.i("_______PostData", post.toString())


        viewD = view

        // The order matters: initPostView creates the view fields and the reviews adapter that
        // getPostInfo and getCarReviews use, and car is set above.
        toolbarView(view)
        initPostView(view)

        getPostInfo(requireActivity())
        getCarReviews()
        loadEquipments()

        // Builds a share sentence for the post type and sends it as plain text; a type outside the
        // five listed leaves postTitle empty.
        requireView().findViewById<ImageButton>(R.id.sharePostButton).setOnClickListener {
            var postTitle = ""
            when (post.type) {
                AvtoVseApplication.AUCTION -> {
                    postTitle = post.car.model.brand.title + " " + post.car.model.title + " " + AvtoVseApplication.cx.getResources().getString(R.string.a__vystavlen_na_auktsion_so_startovoy_tsenoy__) + " " + post.priceStr + ". " + post.shareUrl
                }
                AvtoVseApplication.BUY -> {
                    // BUY and OBMEN read post.cars[0], so for those types the post must carry at
                    // least one car, or the click throws.
                    postTitle = post.creator.name + " " + AvtoVseApplication.cx.getResources().getString(R.string.a__hochet_priobresti_) + post.cars[0].model.brand.title + " " + post.cars[0].model.title + " " + AvtoVseApplication.cx.getResources().getString(R.string.a__predlogaya__) + post.priceStr + ". " + post.shareUrl
                }
                AvtoVseApplication.OBMEN -> {
                    postTitle = post.creator.name + " " + AvtoVseApplication.cx.getResources().getString(R.string.a__hochet_obmenyati_) + " " + post.car.model.brand.title + " " + post.car.model.title + AvtoVseApplication.cx.getResources().getString(R.string.a__na_) + post.cars[0].model.brand.title + " " + post.cars[0].model.title + "." + post.shareUrl
                }
                AvtoVseApplication.PRODAM -> {
                    postTitle = post.car.model.brand.title + " " + post.car.model.title + " " + AvtoVseApplication.cx.getResources().getString(R.string.a__vystavlen_na_prodazhu_s_tsenoy_) + " " + post.priceStr + ". " + post.shareUrl
                }
                AvtoVseApplication.NEW_CAR -> {
                    postTitle = " " + AvtoVseApplication.cx.getResources().getString(R.string.a_dobavlen_novyy_avtomobili_) + post.car.model.brand.title + " " + post.car.model.title + " " + AvtoVseApplication.cx.getResources().getString(R.string.a__na_prodazhu_s_tsenoy__) + post.priceStr + ". " + post.shareUrl
                }
            }

            // A bare ACTION_SEND with type text/plain; startActivity is called on it directly,
            // without a chooser.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, postTitle)
                type = "text/plain"
            }

            startActivity(sendIntent)
        }

    }

    override fun loadMore() {
        TODO("Not yet implemented")
    }

    /**
     * Only the pair REQUEST_EDIT (100) and Activity.RESULT_OK (-1) updates the view; any other
     * code or result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // For a returned price "15000" and symbol "₸" the text becomes "15000 ₸".
            requireView().findViewById<TextView>(R.id.textViewPostCarCurrentPrice).setText(data?.getStringExtra("price") + " " + symbolCurrency)
            requireView().findViewById<TextView>(R.id.textViewDescriptionPostView).setText(data?.getStringExtra("description"))
        }
    }

    /**
     * The menu is inflated only when the stored "userid" equals the post creator's identifier, so
     * it reads post when the menu is created.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (PreferenceHelper.defaultPrefs(requireContext()).getInt("userid", 0) == post.creator.identifier) {
            inflater.inflate(R.menu.menu_parts_view, menu)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all binding waits for onViewCreated, when the post source is
        // known.
        return inflater.inflate(R.layout.post_view_new_car, container, false)
    }


    /**
     * Clears Glide's memory cache and detaches the price watcher if one was attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        Glide.get(requireActivity()).clearMemory()

        if (numberTW != null) {
            editTextSuggestionPrice.removeTextChangedListener(numberTW)
        }
    }

    /**
     * The empty when matches nothing, and the method returns true for any item, so every selection
     * counts as handled here.
     */
    override fun onOptionsItemSelected(item_: MenuItem): Boolean {
        when (item_.itemId) {

        }
        return true
    }

    /**
     * Routes the back key through the same result as the toolbar navigation; it returns early when
     * there is no view.
     */
    override fun onResume() {
        super.onResume()
        if (view == null) return

        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only ACTION_DOWN of the back key is consumed and finishes; ACTION_UP and all
                // other keys return false and go on to normal handling.
                if (event?.getAction() == KeyEvent.ACTION_DOWN) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("position", position)
                    resultIntent.putExtra("result", isFavorite)
                    requireActivity().setResult(RESULT_OK, resultIntent)
                    requireActivity().finish()
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    /**
     * Chooses the post source from the arguments; with no arguments, or with neither key present,
     * nothing is bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // A serialized "postItem" is used straight away; otherwise the "postCode" string triggers
        // a network load.
        arguments?.let {
            when {
                it.containsKey("postItem") -> {
                    post = it.getSerializable("postItem") as Post
                    initViews(view)
                }
                else -> {
                    // A missing "postCode" gives null, and then no request is made.
                    val code: String? = it.getString("postCode")
                    code?.let {
                        getPost(it, view)
                    }
                }
            }
        }
    }

    /**
     * Shows or hides a single shared progress HUD; any exception thrown while doing so is caught
     * and ignored.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                // The HUD is built only on the first show, so its label and details text are fixed
                // then and reused on later calls.
                if (!this::hud.isInitialized) {
                    hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(AvtoVseApplication.cx.getResources().getString(R.string.a_pozhaluysta_podozhdite))
                            .setDetailsLabel(text)
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                }
                hud.show()
            } else {
                // Hiding before any show does nothing, because the HUD has not been created yet.
                if (this::hud.isInitialized) {
                    hud.dismiss()
                }
            }
        } catch (e: Exception) {
        }
    }


}
