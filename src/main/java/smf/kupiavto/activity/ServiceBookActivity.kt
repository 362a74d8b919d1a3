/*
 * Shows a car's service-book visits in a RecyclerView backed by the shared `list` field.
 * `onViewReady` reads the "code" and "serviceBookCode" extras, binds a HistoryAdapter to `list`
 * and loads page 1. `onResume` and pull-to-refresh also reload page 1. `getServiceBook` sends a
 * JSON command to the API on a new thread, then on the main thread refills `list` and switches
 * between the list and a placeholder. The add button opens AddServiceBookActivity with
 * `serviceBookCode`.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_service_book.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.HistoryAdapter
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.model.Visit

class ServiceBookActivity : BaseActivity() {
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * HistoryAdapter holds this same list instance, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    var list = arrayListOf<Visit>()
    /**
     * An empty string means no car code was passed, and onResume then skips loading.
     */
    var carCode = ""
    var serviceBookCode = ""

    private fun getServiceBook(page: Int, code: String){

        swipeRefreshLayoutServiceBook.visibility = View.VISIBLE
        layoutPlaceholder.visibility = View.GONE
        swipeRefreshLayoutServiceBook.isRefreshing = true

        // Builds a request of the form
        // {"command":"getServiceBookVisits","params":{"page":page,"code":code}}.
        val jsonOBJECT = JSONObject()
        val paramsJSONObject = JSONObject()
        try {
            jsonOBJECT.put("command", "getServiceBookVisits")
            paramsJSONObject.put("page", page)
            paramsJSONObject.put("code", code)
            jsonOBJECT.put("params", paramsJSONObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val callback = AvtoVseApplication.api.getServiceBook(jsonOBJECT.toString())
        // The request runs on a new thread and results are observed on the main thread, because
        // both handlers touch views.
        callback.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe( {

            // Each response replaces the list rather than appending to it, whatever page was asked
            // for.
            list.clear()

            if (!it.visits.isEmpty()){

                swipeRefreshLayoutServiceBook.visibility = View.VISIBLE
                layoutPlaceholder.visibility = View.GONE

                swipeRefreshLayoutServiceBook.isRefreshing = false

                // Visits whose records are null are dropped, so 5 visits with 2 null records show
                // 3 rows.
                for (i in 0 until it.visits.size){
                    if (it.visits[i].records != null){
                        list.add(it.visits[i])
                    }
                }

                recyclerViewServiceBookList.adapter?.notifyDataSetChanged()

            } else {
                // When no visits come back, the list is hidden and the placeholder shows an image,
                // a title and three concatenated explanatory strings.
                swipeRefreshLayoutServiceBook.visibility = View.GONE
                layoutPlaceholder.visibility = View.VISIBLE
                imageViewPlaceholderPhoto.setImageResource(R.drawable.placeholder_service_book)
                textViewPlaceholder.text = getString(R.string.empty_placeholder)
                textViewSubPlaceholder.text = AvtoVseApplication.cx.resources.getString(R.string.a_servisnaya_knizhkan) +
                        AvtoVseApplication.cx.resources.getString(R.string.a_pri_obsluzhivanii_u_nashih_partnerov_vy_mozhete_poprositi_ih_vnesti_dannye_o_tehnicheskom_obsluzhivanii_v_dannyy_razdeln) +
                        AvtoVseApplication.cx.resources.getString(R.string.a_pri_prodazhe_ili_obmene_vashego_avto_vy_mozhete_pokazati_vashu_knizhku_pokupateleyu_i_peredati_vse_zapisi_vmeste_s_vashim_avto)

                swipeRefreshLayoutServiceBook.isRefreshing = false
                recyclerViewServiceBookList.adapter?.notifyDataSetChanged()
            }
        }, {
            // On failure the current rows stay and the spinner stops; the toast shows the
            // localized message, or toString when that is null.
            swipeRefreshLayoutServiceBook.isRefreshing = false
            Toast.makeText(this@ServiceBookActivity, it.localizedMessage ?: it.toString(), Toast.LENGTH_SHORT).show()
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                this.finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 each time the screen returns, for example after a record is added in
        // AddServiceBookActivity.
        if(carCode!=""){
            getServiceBook(1, carCode)
        }
    }

    override fun getContentView() = R.layout.activity_service_book

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.service_book)

        // A missing extra becomes "", which the onResume check treats as no car.
        carCode = getIntent().getStringExtra("code") ?: ""

        serviceBookCode = getIntent().getStringExtra("serviceBookCode") ?: ""

        val mLayoutManager = LinearLayoutManager(this)
        recyclerViewServiceBookList.layoutManager = mLayoutManager
        val serviceBookAdapter = HistoryAdapter(this, list)
        recyclerViewServiceBookList.adapter = serviceBookAdapter

        getServiceBook(1, carCode)

        // add a service book record, and reload the list on pull-to-refresh
        buttonAddServiceBook?.setOnClickListener {v ->
            val intent = Intent(this, AddServiceBookActivity::class.java).apply {
                // The add screen receives the service-book code, not the car code used for
                // loading.
                putExtra("code", serviceBookCode)
            }
            startActivity(intent)
        }
        swipeRefreshLayoutServiceBook.setOnRefreshListener {
            // Clearing and notifying before the request removes stale rows while the new page
            // loads.
            list.clear()
            recyclerViewServiceBookList.adapter?.notifyDataSetChanged()
            getServiceBook(1,carCode)
        }
    }
}
