/*
 * Shows the current user's posts or their favourites, depending on the isFavourite argument, in a
 * paged RecyclerView with a swipe-to-refresh container and three status panels (no posts, no
 * favourites, no connection). onViewCreated builds the adapter, its click handlers, the
 * endless-scroll listener and the refresh listener, then loads page 1 through checkInternet.
 * checkInternet either shows the offline panel or calls getData, which sends a JSON command and
 * appends the returned posts to lists. The adapter is built on that same lists object, so getData,
 * deletePost, renewPost, onActivityResult and swipe refresh change the shared list and then call
 * notifyDataSetChanged to redraw it.
 */
package smf.kupiavto.fragment.adsTabs

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.FinishPostResponseList
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.adapter.PostListAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity

class MyPostFragment : Fragment() {
    /**
     * Read from the arguments in onViewCreated and false before that. The retry listeners and the
     * scroll listener read this field, while getData and checkInternet receive it as a parameter.
     */
    private var isFavourite: Boolean = false
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * The adapter is given this same list. Each loaded page is appended to it, and only swipe
     * refresh clears it, so row positions index straight into it.
     */
    private val lists = arrayListOf<Post2>()
    /**
     * Assigned in onViewCreated. The network callbacks in getData, deletePost and renewPost use
     * it, so they must not run before onViewCreated finishes.
     */
    lateinit var adapter: PostListAdapter
    /**
     * Request codes for startActivityForResult in the post click handler. onActivityResult picks
     * its branch by them.
     */
    val REQUEST_CODE_FAVOURITE = 1
    val REQUEST_CODE_POST = 2
    /**
     * This is a plain field set to 123, not Activity.RESULT_OK. onActivityResult acts only when
     * the opened screen returns exactly 123 as its result code.
     */
    val RESULT_OK = 123

    companion object {
        private const val ARG_PARAM1 = "postType"
        private const val ARG_PARAM2 = "isFavourite"


        /**
         * Puts postType and isFavourite into the arguments Bundle. onViewCreated reads isFavourite
         * back from it.
         */
        fun newInstance(postType: Int, isFavourite: Boolean): MyPostFragment {
            val fragment = MyPostFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM1, postType)
            args.putBoolean(ARG_PARAM2, isFavourite)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Lowers by one the number in the badge of the activity's first tab and hides the badge once
     * it reaches 0. For example "3" becomes 2 and stays visible, "1" becomes 0 and is hidden, and
     * "0" gives -1, which is clamped to 0. The tab and its custom view are asserted non-null, and
     * parseInt throws if the badge text is not an integer.
     */
    private fun changeTabView() {
        val tabs = requireActivity().findViewById<TabLayout>(R.id.tabs)
        val tabPos = tabs.getTabAt(0)
        val view = tabPos!!.customView
        val countString = view!!.findViewById<TextView>(R.id.badge).text.toString()
        val count = Integer.parseInt(countString)
        var decCount = count - 1

        decCount = Math.max(decCount, 0)

        view.findViewById<TextView>(R.id.badge).text = decCount.toString()
        if (decCount > 0) {
            view.findViewById<TextView>(R.id.badge).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.badge).visibility = View.GONE
        }
    }

    /**
     * Every load passes through here. Before fetching, the list container is shown and all three
     * status panels are hidden, so an earlier empty or offline state is cleared.
     */
    private fun checkInternet(page: Int, isFavourite: Boolean) {
        if (!Config.newInstance(requireContext()).isNetworkAvailable(requireContext())) {
            noInternetConnection()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts)
                .visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                View.GONE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                View.GONE
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility =
                View.GONE
            getData(page, isFavourite)
        }
    }

    /**
     * Sends {"command":"removePost","params":{"code":code}} and, on success, removes row pos from
     * the list.
     */
    private fun deletePost(code: String, pos: Int) {

        val command = JSONObject()
        val params = JSONObject()
        try {
            command.put("command", "removePost")
            command.put("params", params)
            // params is filled after it is attached to command. The code still reaches the request
            // because command holds the same params object and is only turned into text later by
            // toString.
            params.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = command.toString()
        // The request runs on a new thread, and the result callbacks run on the main thread, where
        // touching lists and the adapter is allowed.
        AvtoVseApplication.api.getServerResult(json)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // pos is the adapter position captured when the button was clicked. Nothing here
                // checks it against the current list size.
                if (it.status == 200) {

                    lists.removeAt(pos)
                    adapter.notifyDataSetChanged()
                    BaseActivity.showToast(requireContext(), getString(R.string.success_deleted))
                } else
                    BaseActivity.showToast(requireContext(), it.status.toString() + " " + it.message)

            }, {
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached. The Exception branch catches that and logs it instead of crashing.
                try {
                    BaseActivity.showToast(requireContext(), getString(R.string.try_again))
                } catch (npe: NullPointerException) {
                    Log.e("ErrorNull", npe.toString())
                } catch (ex: Exception) {
                    Log.e("Error", ex.toString())
                }
            })
    }

    /**
     * Starts the refresh spinner and builds the command for the chosen mode. For page 2 outside
     * favourites the JSON is {"command":"post_list","params":{"page":2,"my":true,"search":true}},
     * and in favourites it is {"command":"myFavorites","params":{"page":2}}.
     */
    private fun getData(page: Int, isFavourite: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
            true

        var json = ""
        val command = JSONObject()
        val params = JSONObject()
        if (isFavourite) {
            try {
                command.put("command", "myFavorites")
                params.put("page", page)
                command.put("params", params)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            try {
                command.put("command", "post_list")
                params.put("page", page)
                params.put("my", true)
                params.put("search", true)
                command.put("params", params)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        json = command.toString()
        if (isFavourite) {

            // Each favourite's post is wrapped in a Post2 that takes its type from that post. The
            // wrappers are appended, not swapped in, so earlier pages stay on screen.
            AvtoVseApplication.api.getFavourData(json)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    Log.i("PostFavoriteSize is", data.favorite.size.toString())
                    for (favorite in data.favorite) {
                        lists.add(Post2(favorite.post.type, favorite.post, null, null, 0))
                    }
                    adapter.notifyDataSetChanged()
                    // view is checked first because requireView throws once the fragment's view
                    // has been destroyed, which can happen before the response arrives.
                    if (view != null)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                            false

                    // A panel is shown only when the whole accumulated list is empty, not when one
                    // page comes back empty. Inside this favourites callback isFavourite is true,
                    // so the no-favourites panel is the one that appears.
                    if (lists.size == 0) {
                        if (isFavourite) {
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.VISIBLE
                        }
                        if (view != null)
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.GONE

                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                            View.GONE
                        if (view != null)
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.VISIBLE
                    }

                }, {
                    // On failure only the spinner stops. The list and the panel visibility stay as
                    // they were.
                    if (view != null)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                            false
                })

        } else {
            // A null response leaves the list unchanged, but the empty check below still runs.
            // Each post is asserted to have a non-null type.
            AvtoVseApplication.api.getLastPostData2(json)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data != null) {
                        Log.i("PostSize is", data.posts?.size.toString())
                        for (post in data.posts!!) {
                            lists.add(Post2(post?.type!!, post, null, null, 0))
                        }
                    }
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                        false
                    // In this branch isFavourite is false, so an empty result shows the no-posts
                    // panel.
                    if (lists.size == 0) {
                        if (isFavourite) {
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.VISIBLE
                        }
                        if (view != null)
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.GONE

                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                            View.GONE
                        if (view != null)
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.VISIBLE
                    }
                }, {
                    if (view != null)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                            false
                    // Like the favourites path, an error only stops the spinner, and here it also
                    // logs a fixed message.
                    Log.e("Error", "MyPOstFragment")
                })

        }
    }

    /**
     * Hides the list and both empty panels, then shows the offline panel. Its retry button
     * restarts from page 1 through checkInternet and uses the isFavourite field.
     */
    private fun noInternetConnection() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
            View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility =
            View.VISIBLE
        val layout =
            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection)
        layout.findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
            checkInternet(1, isFavourite)
        }
    }

    /**
     * Handles returns from PostViewActivity, which the post click handler opens. With
     * REQUEST_CODE_FAVOURITE, the row is removed when the "result" extra is false, and a missing
     * extra defaults to true and keeps the row. Any other request code removes the row when
     * "result" is true, and a missing extra defaults to false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FAVOURITE) {
                if (data != null && !data.getBooleanExtra(
                        "result",
                        true
                    )
                ) {
                    // The position comes back from the extra that the click handler put in, and it
                    // defaults to 0 if absent. The bounds check below ignores a stale index.
                    val pos = data.getIntExtra("position", 0)
                    if (pos !in lists.indices) return
                    lists.removeAt(pos)
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter?.notifyDataSetChanged()
                    // Removing a favourite also lowers the count badge on the first tab.
                    changeTabView()
                    if (lists.size == 0) {
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                            View.GONE


                        if (view != null) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.GONE
                        }

                    }
                }
            } else if (data != null) {
                if (data.getBooleanExtra(
                        "result",
                        false
                    )
                ) {
                    val pos = data.getIntExtra("position", 0)
                    // Leaves the list unchanged when the returned position is past the end, for
                    // example after a refresh shrank the list.
                    if (lists.size > pos) {
                        lists.removeAt(pos)

                        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter?.notifyDataSetChanged()
                        // Outside favourites, an empty list shows the no-posts panel and hides the
                        // list container.
                        if (lists.size == 0) {
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.VISIBLE

                            if (view != null) {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates fragment_auction, the layout that holds the list, the create button and all
        // three status panels this class looks up.
        return inflater.inflate(R.layout.fragment_auction, container, false)
    }

    /**
     * Order matters here: the adapter has to be assigned before checkInternet starts the first
     * request, because its callbacks call adapter.notifyDataSetChanged. Without arguments the
     * method returns early, and adapter is never initialised.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments == null)
            return
        isFavourite = (requireArguments().getBoolean(ARG_PARAM2))
        // The create-post button appears only outside favourites mode.
        if (!isFavourite) {
            requireView().findViewById<TextView>(R.id.createPostBtn).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.createPostBtn).setOnClickListener {
                // Opens a dialog that lets the user pick the kind of post. The Buy row starts
                // SNCreatePostActivity with type 1 and the Prodam row with type 3. Only the cancel
                // row dismisses the dialog.
                val dialog = MaterialDialog.Builder(requireActivity())
                    .customView(R.layout.dialog_post_types, false)
                    .show()
                val view = dialog.view
                val postTypeProdamTitle =
                    view.findViewById<LinearLayout>(R.id.linearLayoutPostTypesProdam)
                val postTypeBuyTitle =
                    view.findViewById<LinearLayout>(R.id.linearLayoutPostTypesBuy)
                val cancelTitle = view.findViewById<TextView>(R.id.textViewPostTypesCancel)
                postTypeBuyTitle.setOnClickListener {
                    val intent = Intent(activity, SNCreatePostActivity::class.java)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
                postTypeProdamTitle.setOnClickListener {
                    val intent = Intent(activity, SNCreatePostActivity::class.java)
                    intent.putExtra("type", 3)
                    startActivity(intent)
                }
                cancelTitle.setOnClickListener {
                    dialog.dismiss()
                }

            }
        } else {
            requireView().findViewById<TextView>(R.id.createPostBtn).visibility = View.GONE
        }

        val layManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPostList).layoutManager =
            layManager
        val pref = PreferenceHelper.defaultPrefs(requireActivity())
        // getString returns its non-null default when the key is missing, so the !! only fails if
        // a null value was stored.
        val userCurrencySymbol = pref.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        val userCurrencyTitle =
            pref.getString(AvtoVseApplication.USER_CURRENCY_TITLE, AvtoVseApplication.cx.resources.getString(R.string.a_tenge))!!
        // Receives lists itself, not a copy, and the negated mode flag as its third argument.
        adapter = PostListAdapter(
            requireActivity(),
            lists,
            !isFavourite,
            null, null,
            userCurrencySymbol,
            userCurrencyTitle
        )
        adapter.setShowStatus(true)
        // Each action handler casts the row object to Post and throws ClassCastException if the
        // adapter passes any other type. Edit reopens SNCreatePostActivity with the post, its type
        // and edit=true.
        adapter.setOnEditPostClickListener { pos, obj ->
            val dataReturn = (obj as Post)

            val intent = Intent(activity, SNCreatePostActivity::class.java)
            intent.putExtra("post", dataReturn)
            intent.putExtra("type", dataReturn.type)
            intent.putExtra("edit", true)
            startActivity(intent)
        }
        // Opens FinishPostResponseList for this post's code and type. The list is not changed
        // here.
        adapter.setOnEndPostClickListener { pos, obj ->
            val dataReturn = (obj as Post)
            val intent = Intent(activity, FinishPostResponseList::class.java)
            intent.putExtra("code", dataReturn.code)
            intent.putExtra("postType", dataReturn.type)
            startActivity(intent)

        }
        // Renew and delete pass the row position along, so the server callback can remove that
        // row.
        adapter.setOnRenewPostClickListener { pos, obj ->
            val dataReturn = (obj as Post)
            renewPost(dataReturn.code, pos)

        }
        adapter.setOnDeletePostClickListener { pos, obj ->
            val dataReturn = (obj as Post)
            deletePost(dataReturn.code, pos)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter = adapter
        // Passes the row position to PostViewActivity so it can be returned and the row removed in
        // onActivityResult. The request code chosen here decides which removal rule applies there.
        adapter.setOnPostClickListener { pos, _ ->
            val intent = Intent(context, PostViewActivity::class.java)
            intent.putExtra("notification", true)
            val d = lists[pos].post
            intent.putExtra("code", d?.code)
            intent.putExtra("position", pos)
            if (isFavourite) {
                startActivityForResult(
                    intent,
                    REQUEST_CODE_FAVOURITE
                )
            } else {
                startActivityForResult(
                    intent,
                    REQUEST_CODE_POST
                )
            }
        }

        with(requireView()) {
            // onLoadMore forwards the page number it receives to checkInternet, so scrolling loads
            // further pages that are appended to lists.
            scrollListener =
                object : EndlessRecyclerViewScrollListener(layManager) {
                    override fun onLoadMore(page: Int) {
                        checkInternet(page, isFavourite)
                    }
                }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPostList).addOnScrollListener(

            scrollListener!!

        )
        // First load. This runs only after the adapter, the listeners and the scroll listener are
        // in place.
        checkInternet(1, isFavourite)

        // The no-favourites and no-posts panels each have a refreshInternet button that reloads
        // from page 1 the same way as the offline panel.
        val layout = requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoFav)
        layout.findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
            checkInternet(1, isFavourite)
        }
        val layout2 = requireView().findViewById<RelativeLayout>(R.id.linearLayoutNoAds)
        layout2.findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
            checkInternet(1, isFavourite)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts)

            .setOnRefreshListener {
                // Clearing lists and redrawing before reloading page 1 keeps pages already loaded
                // from being shown twice.
                lists.clear()

                requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter?.notifyDataSetChanged()

                checkInternet(1, isFavourite)
            }


    }

    /**
     * Sends {"command":"paid_refreshPost","params":{"code":code}} the same way deletePost does. On
     * status 200 the row at i is removed from this list, and otherwise the status and message are
     * shown in a toast.
     */
    private fun renewPost(code: String, i: Int) {

        var json = ""
        val command = JSONObject()
        val params = JSONObject()
        try {
            command.put("command", "paid_refreshPost")
            command.put("params", params)
            params.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        json = command.toString()

        AvtoVseApplication.api.getServerResult(json)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    lists.removeAt(i)
                    adapter.notifyDataSetChanged()
                    BaseActivity.showToast(requireContext(), AvtoVseApplication.cx.resources.getString(R.string.success_refreshed))
                } else
                    BaseActivity.showToast(requireContext(), it.status.toString() + " " + it.message)

            }, {
                // As in deletePost, a detached fragment makes requireContext throw. The exception
                // is logged instead of showing a toast.
                try {
                    BaseActivity.showToast(requireContext(), getString(R.string.try_again))
                } catch (npe: NullPointerException) {
                    Log.e("ErrorNull", npe.toString())
                } catch (ex: Exception) {
                    Log.e("Error", ex.toString())
                }
            })
    }
}
