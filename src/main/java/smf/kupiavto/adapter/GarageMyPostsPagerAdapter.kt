/*
 * Pages through the user's garage posts in a fragment pager, one GaragePostFragment per Post2, and
 * rebuilds every page on each data change. The pager reports no pages until onLoadGarageCarData
 * first delivers data, and also while hasNoInternet is set. Each post reaches its fragment
 * serialized in the arguments Bundle under the key "post", which the fragment reads back in
 * onCreate. setPrimaryItem tracks the page in front so callers can reach it through
 * getCurrentFragment, and that fragment can show or hide a progress HUD through triggerHud.
 */
package smf.kupiavto.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.kaopiz.kprogresshud.KProgressHUD

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Post2

class GarageMyPostsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private var lists = ArrayList<Post2>()
    /**
     * Set by onLoadGarageCarData and never cleared here; until then getCount reports 0.
     */
    private var dataLoaded = false
    /**
     * Fragment most recently made primary by the pager; null until setPrimaryItem first runs.
     */
    private var mCurrentPrimaryItem: Fragment? = null
    var mClickListener: UniversalClickListener? = null
    var mLongClickListener: UniversalClickListener? = null
    var leftClickListener: UniversalClickListener? = null
    public var rightClickListener: UniversalClickListener? = null
    var notificationDataChangedListener: UniversalClickListener? = null
    /**
     * Must be set before getItem is asked for a page while hasNoInternet is true, because it is
     * dereferenced with !! there.
     */
    public var refreshInternetLink: UniversalClickListener? = null
    public var hasNoInternet = false

    override fun getCount(): Int {
        // The no-internet state is checked before loaded data, so it decides the count whenever it
        // is set.
        if (hasNoInternet)
            return 0
        else if (dataLoaded)
            return lists.size
        else
            return 0
    }

    fun getCurrentFragment(): Fragment? {
        return mCurrentPrimaryItem
    }

    // Forces all pages to be recreated on notifyDataSetChanged
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        BaseActivity.showLog("----Garage----", "getItem: $position")
        if (hasNoInternet) {
            var noInternerFragment: GarageCarsPagerAdapter.GarageNoInternerFragment = GarageCarsPagerAdapter.GarageNoInternerFragment()
            noInternerFragment.setOnRefreshInternerLink(refreshInternetLink!!)
            return noInternerFragment
        } else if (lists.size != 0 && position < lists.size) {
            val fragment = GaragePostFragment()


            val bundle = Bundle()
            // This key must match the one GaragePostFragment.onCreate reads.
            bundle.putSerializable("post", lists.get(position))
            fragment.arguments = bundle

            return fragment
        }
        return GarageCarsPagerAdapter.GarageEmptyCarFragment()
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }

    fun setOnLeftClickListener(click: UniversalClickListener) {
        leftClickListener = click
    }

    fun setOnLongClickListener(click: UniversalClickListener) {
        mLongClickListener = click
    }

    fun setOnNotificationDataChangedListener(click: UniversalClickListener) {
        notificationDataChangedListener = click
    }

    fun setOnRefreshInternerLink(click: UniversalClickListener) {
        refreshInternetLink = click
    }

    fun setOnRightClickListener(click: UniversalClickListener) {
        rightClickListener = click
    }

    fun onLoadGarageCarData(carList: ArrayList<Post2>) {
        // Set before notifying, so getCount already returns the new size when the pager asks for
        // it.
        dataLoaded = true
        if (!lists.isEmpty()) lists.clear()
        lists.addAll(carList)
        BaseActivity.showLog("----Garage----", "onLoadGarageCarData: " + carList.size)
        notifyDataSetChanged()
    }

    public fun setHasNoInterner(hasNoInternet: Boolean) {
        // Does not notify; the pager sees the changed count only after notifyDataSetChanged is
        // called.
        this.hasNoInternet = hasNoInternet
    }


    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        val fragment = `object` as Fragment
        // Acts only when the front page actually changes: the old page loses its menu and its
        // visible hint, and the new page gains both, so only the front page is marked visible by
        // this adapter.
        if (fragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem?.setMenuVisibility(false)
                mCurrentPrimaryItem?.setUserVisibleHint(false)
            }
            fragment.setMenuVisibility(true)
            fragment.setUserVisibleHint(true)
            mCurrentPrimaryItem = fragment
        }
    }

    public class GaragePostFragment(): Fragment() {

        lateinit var hud: KProgressHUD
        lateinit var post: Post2

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Throws if the fragment was created without a post argument, because a null result
            // cannot be cast to Post2.
            post = arguments?.get("post") as Post2
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.row_garage_post_item, container, false)
        }

        fun triggerHud(loading: Boolean) {
            // Any exception while building, showing or hiding the HUD is swallowed, and the call
            // returns silently.
            try {
                if (loading) {
                    // The HUD is built once on first use and reused by later calls.
                    if (!this::hud.isInitialized)
                        hud = KProgressHUD.create(context)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(AvtoVseApplication.cx.getResources().getString(R.string.a_pozhaluysta_podozhdite))
                                .setDetailsLabel(AvtoVseApplication.cx.getResources().getString(R.string.a_obnovlyaem_statistiku_dlya_vashego_avto))
                                .setCancellable(true)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f)
                    hud.show()
                } else {
                    // Hiding before any show does nothing, because the HUD may not exist yet.
                    if (this::hud.isInitialized)
                        hud.dismiss()
                }
            } catch (ignored: Exception) {
            }
        }
    }
}
