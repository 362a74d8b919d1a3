/*
 * Shows the insurance screen: a toolbar, two tiles that open a web page or KaskoWizardActivity,
 * and a paged list of insurance company profiles. onViewReady wires the views, creates the adapter
 * and loads page 1, and the scroll listener then requests later pages, with isLoading keeping a
 * second request from starting while one is pending. The adapter's row callbacks open a profile,
 * open its order link, or toggle a subscription, which changes on screen first and is reverted by
 * undoSubscribe if the server call fails or does not confirm.
 */
package smf.kupiavto.mvp.insurance

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardActivity
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity

class MainInsuranceActivity : BaseActivity(), InsuranceCompaniesAdapter.Listener {

    /**
     * Set in onViewReady before the first loadData call; reading it earlier throws, since a
     * lateinit property is not yet initialized.
     */
    lateinit var adapter: InsuranceCompaniesAdapter
    var isLoading = false
    /**
     * Number of the last page requested; the scroll listener raises it before each load, and a
     * failed load lowers it again so the same page is asked for on the next scroll.
     */
    var page = 1
    /**
     * With fewer rows than this, the scroll listener never asks for another page.
     */
    var itemsPerPage = 10


    /**
     * Appends one page of profiles to the adapter, and page 1 first empties the list, so calling
     * it with 1 acts as a refresh. The result arrives later through the success or failure
     * listener, and both clear isLoading.
     */
    fun loadData(page: Int) {
        isLoading = true
        if (page == 1 && !adapter.lists.isEmpty()) {
            val size = adapter.lists.size
            // A new list is assigned instead of clearing in place, and the removed range is then
            // reported so the RecyclerView drops the old rows.
            adapter.lists = ArrayList<ProfileData>()
            adapter.notifyItemRangeRemoved(0, size)
        }
        val activity = this
        (application as AvtoVseApplication).commonDataRepository.getInsuranceCompanies(page)
                .addOnSuccessListener { response ->
                    activity.isLoading = false
                    // A null or empty page adds nothing and leaves the list as it was.
                    if (response.profiles != null && response.profiles!!.isNotEmpty()) {
                        val size = adapter.lists.size
                        adapter.lists.addAll(response.profiles!!)
                        // Inserts start at the old size: 10 rows plus a page of 10 reports
                        // positions 10 to 19.
                        adapter.notifyItemRangeInserted(size, response.profiles!!.size)
                    }
                }
                .addOnFailureListener { e ->
                    activity.isLoading = false
                    // Rolls page back so the listener's next increment requests the same page;
                    // page 1 is never lowered.
                    if (page > 1) activity.page = page - 1
                    BaseActivity.showToast(activity, AvtoVseApplication.cx.resources.getString(R.string.error))
                }
    }

    override fun itemClicked(position: Int, profile: ProfileData) {
        val intent = Intent(this, SNProfileViewActivity::class.java)
        intent.putExtra("profile", profile)
        startActivity(intent)

    }

    /**
     * Returning false keeps the options menu from being shown; the screen uses its own toolbar
     * views.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getContentView(): Int {
        return R.layout.activity_main_insurance
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = AvtoVseApplication.cx.resources.getString(R.string.a_strahovanie)
        val activity = this
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        supportActionBar?.hide()

        val checkInsurance = findViewById<LinearLayout>(R.id.checkInsurance)
        checkInsurance.setOnClickListener {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("type", "notification")
            intent.putExtra("notification", "https://id.mkb.kz/#/esbd/home")
            activity.startActivity(intent)
        }

        val kaskoInsurance = findViewById<LinearLayout>(R.id.kaskoInsurance)
        kaskoInsurance.setOnClickListener {
            val intent = Intent(activity, KaskoWizardActivity::class.java)
            activity.startActivity(intent)
        }


        // Kept in a local so the scroll listener can read the child count, item count and first
        // visible position from it.
        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(
                this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).layoutManager = mLayoutManager

        adapter = InsuranceCompaniesAdapter(
                this, this)
        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).adapter = adapter

        loadData(page)

        // Loads the next page once the list is scrolled to its end
        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        Log.d("PageLoadMore", "${javaClass.simpleName}: onScrolled ")

                        val visibleItemCount = mLayoutManager.childCount
                        val totalItemCount = mLayoutManager.itemCount
                        val pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition()
                        if (!isLoading) {
                            // Example: with 10 rows loaded, 4 visible and the first visible at
                            // position 6, 4 + 6 >= 10, so page 2 is requested. A negative first
                            // position means no rows are laid out yet.
                            if (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= itemsPerPage) {
                                isLoading = true
                                ++page
                                loadData(page)
                            } else {
                                isLoading = false
                            }
                        }
                    }
                })
    }

    /**
     * Opens the profile's link in the web view with the same extras the check tile uses.
     */
    override fun orderClicked(position: Int, profile: ProfileData) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("type", "notification")
        intent.putExtra("notification", profile.link)
        startActivity(intent)
    }

    // the server refused the change or did not get it: the profile shows its subscription as it was
    private fun undoSubscribe(position: Int, profile: ProfileData, canSubscribe: Boolean) {
        profile.canSubscribe = canSubscribe
        // Reverses the optimistic count change. Restoring canSubscribe to true subtracts the added
        // 1, e.g. 6 back to 5, and restoring false adds back the removed 1.
        profile.subscriber_count = profile.subscriber_count + if (canSubscribe) -1 else 1
        adapter.notifyItemChanged(position)
        BaseActivity.showToast(this, AvtoVseApplication.cx.resources.getString(R.string.error))
    }

    /**
     * canSubscribe true means the user is not yet subscribed, so the first branch subscribes and
     * the second unsubscribes. Each branch changes the profile before the server answers, then
     * keeps or reverts that change from the reply.
     */
    override fun subscribeClicked(position: Int, profile: ProfileData) {
        if (profile.canSubscribe) {
            profile.canSubscribe = false
            profile.subscriber_count = profile.subscriber_count + 1
            triggerHud(true, "Пожалуйста, подождите")
            val activity = this
            (application as AvtoVseApplication).commonDataRepository.subscribe(profile.nickname, true)
                    .addOnSuccessListener { b ->
                        activity.triggerHud(false)
                        // Any result other than true, including null, counts as refused and is
                        // reverted.
                        if (b != true) activity.undoSubscribe(position, profile, true) else activity.adapter.notifyItemChanged(position)
                    }
                    .addOnFailureListener { e ->
                        activity.triggerHud(false)
                        activity.undoSubscribe(position, profile, true)
                    }
        } else {
            profile.canSubscribe = true
            profile.subscriber_count = profile.subscriber_count - 1
            triggerHud(true, "Пожалуйста, подождите")
            val activity = this
            (application as AvtoVseApplication).commonDataRepository.subscribe(profile.nickname, false)
                    .addOnSuccessListener { b ->
                        activity.triggerHud(false)
                        if (b != true) activity.undoSubscribe(position, profile, false) else activity.adapter.notifyItemChanged(position)
                    }
                    .addOnFailureListener { e ->
                        activity.triggerHud(false)
                        activity.undoSubscribe(position, profile, false)
                    }
            // Here the row is redrawn at once with the lowered count, before the reply; the
            // subscribe branch redraws only after it.
            adapter.notifyItemChanged(position)
        }
    }
}
