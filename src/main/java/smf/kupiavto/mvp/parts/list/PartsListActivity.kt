/*
 * Hosts a PartsFragment whose arguments are the launching intent's extras. When a jsonFilterParam
 * string is present, it also rebuilds the shared parts filter and sets the category and price
 * bounds on the fragment before adding it.
 */
package smf.kupiavto.mvp.parts.list

import android.content.Intent
import android.os.Bundle

import org.json.JSONObject

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.fragment.tab.PartsFragment
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.post.list.PostListActivity

// Список запчастей: PartsFragment с параметрами экрана (car, carType, generation, profile_code, isMe)
// и "jsonFilterParam" — параметры поиска из FilterFragmentParts (поколение, город, категория, цена от-до)
class PartsListActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_sn_fragment_container

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // After recreation the fragment manager restores the existing fragment, so adding a new
        // one would stack a duplicate.
        if (savedInstanceState != null) return
        val fragment = PartsFragment()
        fragment.arguments = getIntent().extras ?: Bundle()
        // The shared parts filter is replaced, not merged, and is filled through the same key
        // mapping used for car posts.
        getIntent().getStringExtra("jsonFilterParam")?.let { JSONObject(it) }?.let { json ->
            PostFilterDataObject.partsFilterParams = PostFilterParams().also { PostListActivity.applyFilter(it, json) }
            // optInt returns 0 for a missing key, so an absent generation_id leaves bmgInfos
            // untouched, and absent category or price keys set 0 on the fragment.
            if (json.optInt("generation_id") > 0)
                PostFilterDataObject.partsFilterParams.bmgInfos = arrayListOf(BMGInfo().apply { generations.ids.add(json.optInt("generation_id")) })
            fragment.category_id = json.optInt("partsCategory_id")
            fragment.priceFrom = json.optInt("price_start")
            fragment.priceTo = json.optInt("price_end")
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }
}
