/*
 * Closes a post as sold, optionally naming the buyer from the post's responses. onViewReady loads
 * the post by its code from postDataRepository and lists its responses. Tapping a response, or the
 * without-response button, calls finishPost, which sends post_edit with isSold. A progress HUD
 * covers the request; status 200 confirms and closes the screen, and anything else shows the
 * server message or a retry prompt.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.FinishPostResponsesAdapter
import smf.kupiavto.model.Response
import smf.kupiavto.mvp.sn.common.ApiCall

/**
 * Завершение объявления ("code"): покупатель выбирается из откликов на объявление или «продано без отклика»;
 * объявление помечается проданным (post_edit, isSold).
 */
class FinishPostResponseList : BaseActivity() {

    /**
     * Empty when the intent has no "code". The same value feeds both getPost and the post_edit
     * call.
     */
    private var code = ""

    override fun getContentView() = R.layout.activity_finish_post

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        code = getIntent().getStringExtra("code") ?: ""
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.a_kto_kupil_avto)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<Button>(R.id.buttonFinishPostWithoutResponse).setOnClickListener { finishPost(null) }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewFinishPostResponses)
        recyclerView.layoutManager = LinearLayoutManager(this)
        (application as AvtoVseApplication).postDataRepository.getPost(code).addOnSuccessListener { post ->
            val responses = Gson().fromJson(Gson().toJson(post.responses), Array<Response>::class.java).toList()
            val adapter = FinishPostResponsesAdapter(this, responses, post.creator.identifier)
            adapter.setOnClickListener { _, response -> finishPost(response as Response) }
            recyclerView.adapter = adapter
        }
    }

    private fun finishPost(response: Response?) {
        val call = ApiCall("post_edit").addParameter("code", code).addParameter("isSold", true)
        // response_code is added only when a buyer was picked, so finishPost(null) marks the post
        // sold with no buyer.
        if (response != null) call.addParameter("response_code", response.code)
        triggerHud(true)
        AvtoVseApplication.api.getServerResult(call.payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The HUD is switched off in both the success and the error callback, so it does
                // not stay up after the request ends.
                triggerHud(false)
                if (it.status == 200) {
                    showToast(this, getString(R.string.status_finish))
                    finish()
                } else showToast(this, it.message)
            }, {
                triggerHud(false)
                showToast(this, getString(R.string.try_again))
            })
    }
}
