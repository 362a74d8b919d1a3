/*
 * Shows one request to performers, the performers' responses to it, and a button to finish it. The
 * request comes from the "object" extra, which is drawn at once, or only as its "code". Either
 * way, loadRequest fetches it with request_get and refills the response list. finishRequest sends
 * request_finishRequest and, on status 200, closes the adapter's responses and returns
 * RESULT_DELETED with the list position to the caller.
 */
package smf.kupiavto.activity.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.PerfomerResponseAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.ObjectPerfomer
import smf.kupiavto.model.ResponseF

// Заявка исполнителям ("object" из списка или "code" из уведомления): описание, отклики исполнителей, завершение заявки
class PerformActivity : BaseActivity() {

    /**
     * Owned here and shared with the adapter, which is built on this same list. loadRequest clears
     * and refills it in place.
     */
    private val responses = ArrayList<ResponseF>()
    private lateinit var adapter: PerfomerResponseAdapter
    private var code = ""
    /**
     * The caller's list position, sent back in the result so the caller can drop that row. It is 0
     * when not passed.
     */
    private var position = 0

    override fun getContentView(): Int = R.layout.activity_perform

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        position = intent?.getIntExtra("position", 0) ?: 0
        val request = intent?.getSerializableExtra("object") as ObjectPerfomer?
        code = request?.code ?: intent?.getStringExtra("code") ?: ""
        // Drawn at once from the passed object so the screen isn't blank while loading.
        // loadRequest then redraws it from the server's copy.
        if (request != null) showRequest(request.car.model.title, request.descr)

        // Falls back to ₸ when no currency symbol is stored.
        val symbol = PreferenceHelper.defaultPrefs(this).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸") ?: "₸"
        // code is settled before the adapter is built, because the adapter receives it as a value.
        adapter = PerfomerResponseAdapter(this, responses, code, symbol)
        val list = findViewById<RecyclerView>(R.id.recyclerViewPerformResponses)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        findViewById<Button>(R.id.buttonPerformFinish).setOnClickListener { finishRequest() }
        loadRequest()
    }

    private fun showRequest(title: String, descr: String) {
        findViewById<TextView>(R.id.toolbar_title).text = title
        findViewById<TextView>(R.id.textViewPerformDescr).text = descr
    }

    private fun loadRequest() {
        val json = JSONObject().put("command", "request_get").put("params", JSONObject().put("code", code))
        triggerHud(true)
        AvtoVseApplication.api.getPerformerResponses(json.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                triggerHud(false)
                // A non-200 status only hides the HUD, and the screen keeps what it showed before.
                if (response.status == 200) {
                    val request = response.objectX
                    showRequest(request.car.model.title, request.descr)
                    responses.clear()
                    (request.responses as List<ResponseF>?)?.let { responses.addAll(it) }
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.textViewPerformNoResponses).visibility =
                        if (responses.isEmpty()) View.VISIBLE else View.GONE
                }
            }, { e ->
                triggerHud(false)
                showToast(this, e.message)
            })
    }

    // Завершение заявки без выбора отклика: список «Мои заявки» убирает её (PerformFragment, REQUEST_DELETE)
    private fun finishRequest() {
        val json = JSONObject().put("command", "request_finishRequest").put("params", JSONObject().put("code", code))
        AvtoVseApplication.api.getServerResult(json.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.status == 200) {
                    adapter.closeResponse()
                    // Uses the custom code 123 rather than RESULT_OK. "result" is true in this
                    // call.
                    setResult(RESULT_DELETED, Intent().putExtra("result", true).putExtra("position", position))
                    finish()
                } else showToast(this, response.message)
            }, { e -> showToast(this, e.message) })
    }

    companion object {
        // код результата, который ждёт PerformFragment
        const val RESULT_DELETED = 123
    }
}
