/*
 * Shows a list of posts fetched for three post types, or a no-connection panel with a retry link
 * when the network is unavailable. onViewReady binds a LentaParentAdapter to the shared `lists`
 * field and then calls checkInternet, which either shows the panel or sends one cached API request
 * per post type through getPostsList. Each successful response is appended to `lists` and the
 * adapter is refreshed. Tapping a post card opens PostViewActivity with that post's code, and the
 * skip text opens MainActivity.
 */
package smf.kupiavto.activity.welcome

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.rx_cache2.DynamicKey
import io.rx_cache2.EvictDynamicKey
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.adapter.LentaParentAdapter
import smf.kupiavto.api.CacheProviders
import smf.kupiavto.helpers.Config
import smf.kupiavto.model.PostDataModel

class WelcomePageNoCarActivity : BaseActivity() {
    /**
     * Assigned in onViewReady; getPostsList reads it, so it must be set before any request is
     * made.
     */
    private lateinit var cache: CacheProviders
    private var disposable: Disposable? = null

    override fun getContentView(): Int {
        return R.layout.activity_welcome_no_car
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // This has to run before checkInternet below, because getPostsList uses `cache` and
        // reading an unset lateinit property throws.
        cache = getCacheProvider()

        val btnWelcomeAddPost = findViewById<Button>(R.id.buttonWelcomeAddBuyPost)
        btnWelcomeAddPost.setOnClickListener {

        }
        findViewById<RecyclerView>(R.id.recyclerViewSalePosts).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewSalePosts).hasFixedSize()

        // The adapter gets the same `lists` instance that getPostsList later appends to, so new
        // sections appear once notifyDataSetChanged is called.
        val listRecommendedLista = LentaParentAdapter(
            this, lists, "recommended"
        )
        findViewById<RecyclerView>(R.id.recyclerViewSalePosts).adapter = listRecommendedLista

        // `post` is the tapped section's PostDataModel and `position` indexes into its `posts`.
        // When `posts` is null, `bean` is null and a null "code" extra is sent.
        listRecommendedLista.setOnItemPostCardListener { post, position ->

            val bean =
                (post as PostDataModel).posts?.get(position)

            val intent = Intent(this@WelcomePageNoCarActivity, PostViewActivity::class.java)
            intent.putExtra("notification", true)
            intent.putExtra("code", bean?.code)
            startActivity(intent)
        }
        checkInternet()
        val textViewPostListSkip = findViewById<TextView>(R.id.textViewPostListSkip)
        textViewPostListSkip.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }
    /**
     * Property initializers run at construction, so this list exists before onViewReady uses it
     * even though it is declared later. Each request runs on its own new thread, so sections are
     * added in the order responses arrive, not the order requests were sent.
     */
    private val lists = ArrayList<PostDataModel>()

    /**
     * Online, the list is shown and the panel hidden before the three requests start. The requests
     * for types 3, 0 and 2 complete independently of each other.
     */
    private fun checkInternet() {
        if (!Config.newInstance(this).isNetworkAvailable(this)) {
            noInternetConnection()
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewSalePosts).visibility =  View.VISIBLE
            findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
            getPostsList(
                "post_list",
                3,
                getString(R.string.prodam)
            )
            getPostsList(
                "post_list",
                0,
                getString(R.string.auction)
            )
            getPostsList(
                "post_list",
                2,
                getString(R.string.obmen)
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun getPostsList(command: String, postType: Int, postTypeTitle: String) {
        // Builds a body such as {"command":"post_list","params":{"page":1,"perPage":20,"type":3}}.
        // `params` is attached before it is filled, but it is stored by reference, so the later
        // puts still show up in the serialized string.
        val dataObject = JSONObject()

        val params = JSONObject()

        try {

            dataObject.put("command", command)

            dataObject.put("params", params)

            params.put("page", 1)

            params.put("perPage", 20)

            params.put("type", postType)

        } catch (e: JSONException) {
            // On a JSONException the body is sent anyway, with only the keys that were added
            // before the failure.
            e.printStackTrace()

        }

        val jsonObjectString = dataObject.toString()

        // DynamicKey(postType) gives each post type its own cache entry, and EvictDynamicKey(true)
        // evicts that entry so the result comes from the network call. The work runs on a new
        // thread and results are delivered on the main thread, where `lists` and the views are
        // changed.
        cache.getLastPostData(
            AvtoVseApplication.api.getLastPostData(jsonObjectString),
            DynamicKey(postType),
            EvictDynamicKey(true)
        )
            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->

                val status = it.status

                // A response whose status is not 200 is dropped, but the adapter is still
                // notified.
                if (status == 200) {

                    lists.add(it)

                }

                findViewById<RecyclerView>(R.id.recyclerViewSalePosts).adapter?.notifyDataSetChanged()
            }, {

                try {
                    // The toast combines the retry text with the error message. Any exception
                    // thrown while showing it is swallowed.
                    showToast(this, getString(R.string.try_again) + " \n " + it.message)
                } catch (e: Exception) {

                }
            })
    }

    /**
     * Hides the list and shows the panel. Each call replaces the retry listener, which calls
     * checkInternet again.
     */
    private fun noInternetConnection() {
        findViewById<RecyclerView>(R.id.recyclerViewSalePosts).visibility =  View.GONE
        findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        val refreshInternet = findViewById<TextView>(R.id.refreshInternet)
        refreshInternet.setOnClickListener {
            checkInternet()
        }
    }

}
