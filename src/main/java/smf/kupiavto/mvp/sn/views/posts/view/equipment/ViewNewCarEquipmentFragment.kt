/*
 * Shows one car post's equipment. It has a specs list, a price list shown in place of the specs on
 * tab switch, and a horizontal strip of the other equipment variants of the same generation.
 * onViewCreated takes the Post from the arguments, or fetches it by code through getPost, and then
 * calls initViews. initViews builds the three adapters and their RecyclerViews, then starts the
 * chain loadEquipments → loadEquipmentData → loadEquipmentPrices. The adapters and post must be
 * set before any loader runs. Clicking a variant replaces post and reloads only the specs and
 * prices.
 */
package smf.kupiavto.mvp.sn.views.posts.view.equipment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity

class ViewNewCarEquipmentFragment : Fragment(), EquipmentHorizontalAdapter.Listener,
        EquipmentPricesAdapter.Listener {

    /**
     * Created on first use by triggerHud and reused by later calls.
     */
    lateinit var hud: KProgressHUD
    /**
     * Tab and highlighted variant to restore, both read from the arguments in onViewCreated; they
     * are read only inside loadEquipments' success callback.
     */
    var selectedTab: Int = 0
    var selectedIndex: Int = 0
    /**
     * Post currently on screen; equipmentClicked swaps it for the chosen variant.
     */
    private lateinit var post: Post
    lateinit var equipmentAdapter: PostEquipmentAdapter
    lateinit var equipmentsAdapter: EquipmentHorizontalAdapter
    lateinit var equipmentPricesAdapter: EquipmentPricesAdapter

    /**
     * Sends {"command":"getPost","params":{"code":code}} to the API off the main thread. On
     * success it stores the post and builds the views on the main thread; on failure it only shows
     * a "not found" toast.
     */
    private fun getPost(code: String, view: View) {
        val attributesParam = JSONObject()
        val paramsParam = JSONObject()
        try {
            paramsParam.put("code", code)
            attributesParam.put("params", paramsParam)
            attributesParam.put("command", "getPost")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var requestBody = attributesParam.toString()
        val retrofitHelper = AvtoVseApplication.api
        retrofitHelper.getPost(requestBody)

                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    post = model.post
                    // The view passed in is not used by initViews, which looks views up through
                    // requireView.
                    initViews(view)
                }, { BaseActivity.showToast(context, AvtoVseApplication.cx.resources.getString(R.string.post_not_found)) })
    }


    /**
     * Sets the variant title at once, then fills the specs adapter with equipment and
     * specification categories when the repository task succeeds.
     */
    private fun loadEquipmentData() {
        val postTitle = requireView().findViewById<TextView>(R.id.selectedEquipmentTitle)
        postTitle.text = post.car.equipment.title

        val app = requireActivity().application as AvtoVseApplication
        val repository = app.postDataRepository
        repository.getPostEquipment(post.car.equipment.identifier)
                .addOnSuccessListener { result->
                    equipmentAdapter.setEquipments(result.equipmentCategories)
                    equipmentAdapter.setSpecifications(result.specificationCategories)
                    equipmentAdapter.notifyDataSetChanged()
                }
        // Started right away rather than inside the success listener, so the specs and price
        // requests run at the same time.
        loadEquipmentPrices()
    }

    /**
     * Replaces the price rows for the current equipment identifier; the rows open seller profiles
     * through equipmentPriceClicked.
     */
    private fun loadEquipmentPrices() {

        val app = requireActivity().application as AvtoVseApplication
        val repository = app.postDataRepository
        repository.getPostEquipmentPrices(post.car.equipment.identifier)
                .addOnSuccessListener { result->
                    equipmentPricesAdapter.setLists(result)
                    equipmentPricesAdapter.notifyDataSetChanged()
                }
    }

    /**
     * Loads every equipment variant of the post's generation, keyed by generation rather than
     * equipment. Only after that does it load the current variant's details.
     */
    private fun loadEquipments() {
        val app = requireActivity().application as AvtoVseApplication
        val repository = app.postDataRepository
        repository.getPostEquipments(post.car.generation.identifier)
                .addOnSuccessListener { result ->
                    if (view == null) return@addOnSuccessListener
                    // The highlight index is set before the list so the redraw marks the variant
                    // from the arguments, 0 by default.
                    equipmentsAdapter.setSelectedIndex(selectedIndex)
                    equipmentsAdapter.setLists(result)
                    equipmentsAdapter.notifyDataSetChanged()

                    val tabLayout = requireView().findViewById<TabLayout>(R.id.tabs)
                    // getTabAt returns null for an index outside the tab count, and the safe call
                    // then leaves the current tab selected.
                    val tab = tabLayout.getTabAt(selectedTab)
                    tab?.select()

                    loadEquipmentData()
                }
    }

    /**
     * Highlights the tapped position and makes the tapped post current. It reloads that post's
     * specs and prices but not the variant strip, which belongs to the same generation.
     */
    override fun equipmentClicked(list: Post, position: Int) {
        equipmentsAdapter.setSelectedIndex(position)
        equipmentsAdapter.notifyDataSetChanged()
        this.post = list

        loadEquipmentData()
    }

    /**
     * Opens the profile screen of the seller behind a price row, passing that post's profile under
     * "profile".
     */
    override fun equipmentPriceClicked(post: Post) {
        val intent = Intent(
                activity,
                SNProfileViewActivity::class.java
        )
        intent.putExtra("profile", post.profile)
        requireActivity().startActivity(intent)
    }

    /**
     * Needs post set and the layout inflated. Each call creates fresh adapters, so loader
     * callbacks that arrive later write to whichever adapters are current.
     */
    fun initViews(view: View) {

        val carFullName = requireView().findViewById<TextView>(R.id.toolbar_title)
        // Toolbar reads as "brand model generation", joined by spaces.
        carFullName.text = "${post.car.model.brand.title} ${post.car.model.title} ${post.car.generation.title}"

        // Back closes the whole host activity, not just this fragment.
        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener{
            requireActivity().finish()
        }

        equipmentAdapter = PostEquipmentAdapter(activity as Context)
        equipmentsAdapter = EquipmentHorizontalAdapter(activity as Context,this)
        equipmentPricesAdapter = EquipmentPricesAdapter(requireContext(),this)

        val llm = LinearLayoutManager(activity)
        // Vertical list for the specs and equipment categories. Nested scrolling is off so the
        // list scrolls with its parent.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostView).layoutManager = llm
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostView).isNestedScrollingEnabled =
                false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostView).adapter =
                equipmentAdapter

        val priceLinearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostPricesView)
                .layoutManager = priceLinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostPricesView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostPricesView).isNestedScrollingEnabled =
                false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPostPricesView).adapter =
                equipmentPricesAdapter


        // Horizontal strip of variants; equipmentClicked reports taps back from its adapter.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewEquipments).visibility = View.VISIBLE
         val horizontalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewEquipments).layoutManager = horizontalLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewEquipments).adapter =
                equipmentsAdapter

        // The tab listener below is attached in this same call, before the async success callback
        // selects the restored tab.
        loadEquipments()

        requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Position 0 shows the technical-parameters card and hides prices. Any other position
            // swaps them, so with selectedTab 1 the price list is visible.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    when (tab.position) {
                        0 -> {
                            requireView().findViewById<CardView>(R.id.technicalParametersCard).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewPostPricesView).visibility = View.GONE
                        }
                        else -> {
                            requireView().findViewById<CardView>(R.id.technicalParametersCard).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewPostPricesView).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * The owner menu appears only when the stored "userid" matches the post creator's identifier.
     * A missing id reads as 0.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val sharedPreferences = PreferenceHelper.defaultPrefs(requireContext())
        val userId = sharedPreferences.getInt("userid", 0)
        if (post.creator.identifier == userId)
            inflater.inflate(R.menu.menu_parts_view, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.post_view_new_car_equipment,
                container,
                false
        )
    }

    /**
     * Has no item branches, so every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            else -> true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true)

        val extraBundle = arguments
        if (extraBundle != null) {
            // A passed Post is shown without a network call. Otherwise a "postCode" triggers a
            // fetch, and with neither key nothing loads.
            if (extraBundle.containsKey("postItem")) {
                post = extraBundle.getSerializable("postItem") as Post

                initViews(view)
            } else {
                val postCode = extraBundle.getString("postCode")
                if (postCode != null)
                    getPost(postCode, view)
            }
            // getInt returns 0 when the key is absent, so the first variant and first tab are the
            // defaults.
            selectedIndex = extraBundle.getInt("selectedIndex")
            selectedTab = extraBundle.getInt("selectedTab")
        }
    }

    /**
     * Shows or hides a cancellable spinner. The details text is applied only when the HUD is first
     * created, so later calls keep the first text. Any exception is swallowed.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                if (!this::hud.isInitialized) {
                    hud = KProgressHUD.create(this.context)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                            .setDetailsLabel(text)
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                }
                hud.show()
            } else {
                // Hiding before any show is a no-op because the HUD was never created.
                if (this::hud.isInitialized) {
                    hud.dismiss()
                }
            }
        } catch (ex: Exception) {
        }
    }

}
