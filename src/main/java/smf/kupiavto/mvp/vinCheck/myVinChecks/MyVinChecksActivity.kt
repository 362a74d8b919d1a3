/*
 * Shows the user's VIN check reports in a paged list and runs the actions each row offers: opening
 * the report preview, opening or attaching a post, deleting the report, and paying for it. Every
 * request is a JSON body with a "command" and a "params" object, sent through
 * AvtoVseApplication.api on the io scheduler, with results handled on the main thread. Loaded
 * reports go into `list`, which the adapter shares, so each change is followed by a notify call.
 * Deleting a report and attaching one to a post both reload from page 1 on success. Paying hands
 * the invoice to PaymentApi, which finishes this screen through its callback.
 */
package smf.kupiavto.mvp.vinCheck.myVinChecks

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_penalty_payments.*
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.PostListAdapter
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.InvoiceDataModel
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.VinCheckRequest
import smf.kupiavto.model.VinCheckRequestModel
import smf.kupiavto.mvp.payments.PaymentApi

class MyVinChecksActivity : BaseActivity() {

    /**
     * Owned here and passed by reference to MyVinChecksAdapter, so it must be changed in place and
     * then notified, never reassigned.
     */
    private val list = ArrayList<VinCheckRequest>()
    private lateinit var adapter: MyVinChecksAdapter
    /**
     * Every success callback in this class resets this to false; it is internal so it can be read
     * and changed outside the class.
     */
    internal var loading = false
    /**
     * Starts at 1 and is never incremented here; removeReport sends its current value along with
     * the delete command.
     */
    internal var page = 1

    /**
     * This field and the two below it are replaced each time pickPost opens a new bottom sheet, so
     * they always refer to the most recent sheet.
     */
    lateinit var listBottomSheet: RecyclerView
    lateinit var obj_adapter: PostListAdapter
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Shared by every bottom sheet pickPost opens; it is cleared before each sheet loads its first
     * page.
     */
    var postsList = ArrayList<Post2>()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the home button as back, but still passes the item to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // The system action bar is hidden because the layout supplies its own title and back
        // image.
        supportActionBar?.hide()
        toolbar_title.text = AvtoVseApplication.cx.resources.getString(R.string.a_istoriya_proverok)
        toolbar_back_image.setOnClickListener { finish() }

        val llm = LinearLayoutManagerWithSmoothScroller(this)
        recyclerViewPenaltyHistory.layoutManager = llm
        recyclerViewPenaltyHistory.isNestedScrollingEnabled = false
        adapter = MyVinChecksAdapter(this, list)
        recyclerViewPenaltyHistory.adapter = adapter
        // The first lambda argument is an action code from the adapter: 0 opens the preview, 1
        // opens or picks a post, 2 deletes after confirmation, 3 pays. Any other value does
        // nothing.
        adapter.setOnClickListener {position, o ->
            when(position) {
                0 -> {
                    val item = o as VinCheckRequest
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("type", "notification")
                    intent.putExtra("notification", item.previewUrl)
                    startActivity(intent)
                }
                1 -> {
                    val item = o as VinCheckRequest
                    // A post counts as attached only when it exists and has a non-empty code;
                    // otherwise the user picks one of their own posts to attach the report to.
                    if (item.post != null && !TextUtils.isEmpty(item.post?.code)) {
                        val intent = Intent(this, PostViewActivity::class.java)
                        intent.putExtra("notification", true)
                        intent.putExtra("code", item.post?.code)
                        intent.putExtra("position", position)
                        startActivity(intent)
                    } else {
                        pickPost(item)
                    }
                }
                2 -> {
                    // Deletion cannot be undone, so removeReport runs only from the positive
                    // button of this dialog.
                    MaterialDialog.Builder(this)
                            .title(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystvitelino_hotite_udaliti_otchet))
                            .content(AvtoVseApplication.cx.resources.getString(R.string.a_eto_deystvie_nelizya_otmeniti_v_buduschem))
                            .positiveText(R.string.yes)
                            .onPositive { dialog, which ->
                                dialog.dismiss()
                                val item = o as VinCheckRequest
                                removeReport(item)
                            }
                            .negativeText(R.string.no)
                            .onNegative { dialog, which ->
                                dialog.dismiss()
                            }
                            .show()
                }
                3 -> {
                    val item = o as VinCheckRequest
                    payForCheck(item)
                }
            }
        }
        // The scroll listener receives the same layout manager the list uses, plus this activity.
        recyclerViewPenaltyHistory.addOnScrollListener(MyVinChecksActivityOnViewReadyClosure(llm, this))
        // Pulling to refresh always restarts from page 1, which clears the list first.
        swipeRefreshLayoutPenalty.setOnRefreshListener { loadPage(1) }

        // `page` is still 1 here, so the first load also clears the list.
        loadPage(page)
    }

    internal fun loadPage(page: Int) {
        toolbar_progress_bar.visibility = View.VISIBLE
        // Clearing before the request removes stale rows at once, so a refresh never shows old and
        // new entries together.
        if (page == 1) {
            list.clear()
            adapter.notifyDataSetChanged()
        }
        val obj = JSONObject()
        val params = JSONObject()
        // For page 2 the body is {"params":{"page":2,"perPage":10},"command":"my_vin_reports"}.
        params.put("page", page)
        params.put("perPage", 10)
        try {
            obj.put("params", params)
            obj.put("command", "my_vin_reports")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AvtoVseApplication.api.getVinReports(obj.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({model: VinCheckRequestModel ->
                toolbar_progress_bar.visibility = View.GONE
                this.loading = false
                if (model.status == 200) {
                    // The placeholder appears only when the first page is empty. An empty later
                    // page takes the else branch, adds nothing and hides the placeholder.
                    if ((model.list == null || model.list!!.isEmpty()) && page == 1) {
                        noResults.visibility = View.VISIBLE
                    } else {
                        this.list.addAll(model.list!!)
                        adapter.notifyDataSetChanged()
                        noResults.visibility = View.GONE
                    }
                } else {
                    // A non-200 status leaves the list as it is and shows the server's message.
                    Toast.makeText(this, model.message, Toast.LENGTH_LONG).show()
                }
                // The refresh spinner is stopped in both the success and the error path, so a pull
                // gesture never leaves it spinning.
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPenalty)
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
            }, {
                toolbar_progress_bar.visibility = View.GONE
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPenalty)
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
            })
    }

    private fun removeReport(selectedItem: VinCheckRequest) {
        val text = AvtoVseApplication.cx.resources.getString(R.string.a_udalyaem_otchet)
        // The HUD is shown with the deleting text and turned off in both callbacks.
        triggerHud(true, null, text)

        val obj = JSONObject()
        val params = JSONObject()
        params.put("page", page)
        params.put("perPage", 10)
        // The report is identified by its code; page and perPage go along with the remove command.
        params.put("code", selectedItem.code)
        try {
            obj.put("params", params)
            obj.put("command", "remove_vin_report")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AvtoVseApplication.api.getVinReports(obj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({model: VinCheckRequestModel ->
                    triggerHud(false, "")
                    this.loading = false
                    if (model.status == 200) {
                        // Reloading from page 1 rebuilds the list without the deleted report
                        // instead of removing the row locally.
                        loadPage(1)
                    } else {
                        Toast.makeText(this, model.message, Toast.LENGTH_LONG).show()
                    }
                }, {
                    triggerHud(false, "")
                    val text2 = AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet)
                    showToast(this, text2)
                })
    }

    fun payForCheck(vinCheckRequst: VinCheckRequest) {
        val text = AvtoVseApplication.cx.resources.getString(R.string.a_formiruem_stranitsu_oplaty)
        triggerHud(true, text)
        val obj = JSONObject()
        val params = JSONObject()
        // `params` is put into `obj` before it is filled. This still works because `obj` holds the
        // same JSONObject, so later puts show up when toString is called.
        obj.put("command", "pay_vin_report")
        obj.put("params", params)
        params.put("code", vinCheckRequst.code)
        // processInvoice is sent as true with the report code, and the response is read as an
        // InvoiceDataModel.
        params.put("processInvoice", true)
        AvtoVseApplication.api.getInvoice(obj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model: InvoiceDataModel ->
                    triggerHud(false, "")
                    if (model.status == 200) {
                        // The activity closes only when PaymentApi calls this callback; a non-200
                        // status shows the server's message instead.
                        PaymentApi.pay(this, model.invoice) {
                            finish()
                        }
                    } else {
                        showToast(this, model.message)
                    }
                }, {
                    triggerHud(false, "")
                    val text2 = AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet)
                    showToast(this, text2)
                })
    }

    fun pickPost(vinCheckRequst: VinCheckRequest) {
        // Each call inflates a new sheet and wires a fresh layout manager, endless-scroll listener
        // and adapter, all bound to the shared `postsList`.
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_posts, null)
        dialog.setContentView(view)
        listBottomSheet = view.findViewById(R.id.recyclerViewBottomSheet)
        val linearLayoutManager = LinearLayoutManager(this)
        listBottomSheet.layoutManager = linearLayoutManager
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // The endless listener passes the next page number, and that page is appended to the
            // same postsList.
            override fun onLoadMore(page: Int) {
                myPostsRequest(page)
            }
        }
        listBottomSheet.addOnScrollListener(scrollListener)
        obj_adapter = PostListAdapter(this, postsList, false, null, null, "", "")
        listBottomSheet.adapter = obj_adapter

        // The first argument is used as an index into postsList, and that entry's post is what
        // gets attached.
        obj_adapter.setOnPostClickListener { i, i2 ->
            MaterialDialog.Builder(this)
                    .title(AvtoVseApplication.cx.resources.getString(R.string.a_odin_otchet_mozhno_dobaviti_toliko_v_odno_obiyavlenie))
                    .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vybrati_eto_obiyavlenie))
                    .positiveText(R.string.yes)
                    .onPositive { d, which ->
                        val post = postsList[i].post!!
                        // Both the confirmation dialog and the bottom sheet close, whether the
                        // user confirms or declines.
                        addReportToPost(vinCheckRequst, post)
                        dialog.dismiss()
                        d.dismiss()
                    }
                    .negativeText(R.string.no)
                    .onNegative { d, which ->
                        dialog.dismiss()
                        d.dismiss()
                    }
                    .show()
        }

        // Clearing before the first request keeps posts from an earlier sheet out of this one.
        postsList.clear()
        myPostsRequest(1)
        dialog.show()
    }

    // мои посты
    private fun myPostsRequest(page: Int) {
        // The progress bar in the activity's toolbar is reused here, even though the list it
        // tracks is in the bottom sheet.
        toolbar_progress_bar.visibility = View.VISIBLE
        val obj = JSONObject()
        val params = JSONObject()
        try {
            obj.put("command", "post_list")
            params.put("page", page)
            params.put("my", true)
            // The flags ask for the user's own posts, and only active ones, on the requested page.
            params.put("search", true)
            params.put("onlyActive", true)
            obj.put("params", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AvtoVseApplication.api.getLastPostData2(obj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { model: PostDataModel ->
                    toolbar_progress_bar.visibility = View.GONE
                    if (model.status != null && model.status == 200) {
                        for (post in model.posts!!) {
                            // Each post is wrapped in a Post2 that carries its own type, so
                            // PostListAdapter can render it.
                            postsList.add(Post2(post?.type!!, post, null, null, 0))
                        }
                    }
                    // The adapter is notified even when the status is not 200, so the sheet stays
                    // in step with postsList either way.
                    listBottomSheet.adapter?.notifyDataSetChanged()
                }, Consumer {
                    toolbar_progress_bar.visibility = View.GONE
                })
    }

    private fun addReportToPost(vinCheckRequst: VinCheckRequest, post: Post) {
        val text = AvtoVseApplication.cx.resources.getString(R.string.a_dobavlyaem_otchet_k_obiyavleniyu)
        triggerHud(true, text)
        val obj = JSONObject()
        val params = JSONObject()
        // The server links the report to the post using the report's code and the post's code.
        params.put("report_code", vinCheckRequst.code)
        params.put("post_code", post.code)
        try {
            obj.put("params", params)
            obj.put("command", "add_vin_report_post")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AvtoVseApplication.api.getVinReports(obj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({model: VinCheckRequestModel ->
                    triggerHud(false, "")
                    this.loading = false
                    if (model.status == 200) {
                        // A successful attach reloads from page 1, so the row can show its
                        // attached post and the post action opens PostViewActivity.
                        loadPage(1)
                    } else {
                        Toast.makeText(this, model.message, Toast.LENGTH_LONG).show()
                    }
                }, {
                    triggerHud(false, "")
                    val text2 = AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet)
                    showToast(this, text2)

                })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown.
        return false
    }

    override fun getContentView(): Int {
        // This layout is given to BaseActivity, and the synthetic view references imported above
        // are resolved from it.
        return R.layout.activity_penalty_payments
    }
}
