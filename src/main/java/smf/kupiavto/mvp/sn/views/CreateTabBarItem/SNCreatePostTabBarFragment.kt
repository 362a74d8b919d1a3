/*
 * Shows an add-post tab screen with a toolbar and three rows. Two rows start SNCreatePostActivity
 * and differ only in the integer "type" extra they pass. The third row starts
 * SNCreatePartsActivity with no extras. All launches go through the host activity's plain
 * startActivity with no request code. onActivityResult works as in the feed-post tab: whatever
 * comes back, it calls navigateTo(1) on a MainActivity host and only logs otherwise.
 */
package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity

class SNCreatePostTabBarFragment : SNBaseFragment() {

    val createPostActivityRequestCode = 1090

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.add_post)
        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            // parentFragmentManager throws IllegalStateException if the fragment is not attached
            // when the back image is tapped.
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<LinearLayout>(R.id.linearLayoutCreatePost).setOnClickListener {
            var intent = Intent(activity, SNCreatePostActivity::class.java)
            // This row passes 3 and the buy row below passes 1. That value is the only thing that
            // tells the two launches apart.
            intent.putExtra("type", 3)
            // The safe call means a tap that arrives after the fragment is detached starts
            // nothing.
            activity?.startActivity(intent)
        }
        // купи авто
        requireView().findViewById<LinearLayout>(R.id.linearLayoutCreateBuy).setOnClickListener {
            var intent = Intent(activity, SNCreatePostActivity::class.java)
            intent.putExtra("type", 1)
            activity?.startActivity(intent)
        }
        // Продажа запчастей
        requireView().findViewById<LinearLayout>(R.id.linearLayoutCreateParts).setOnClickListener {
            var intent = Intent(activity, SNCreatePartsActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * The request code, result code and data are not checked, so every result leads to the same
     * navigation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val parent = activity

        if (parent is MainActivity){
            parent.navigateTo(1)
        } else {
            // Reached when the host is not a MainActivity or is null; requireActivity() throws in
            // the null case.
            Log.i("createfeedpost", "parent is not MainActivity: ${requireActivity().javaClass}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_sn_create_post_tab_bar, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Takes no arguments and sets no Bundle.
         */
        fun newInstance(): SNCreatePostTabBarFragment {
            return SNCreatePostTabBarFragment()
        }
    }
}
