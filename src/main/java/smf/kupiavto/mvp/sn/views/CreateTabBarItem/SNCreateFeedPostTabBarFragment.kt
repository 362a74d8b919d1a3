/*
 * Shows a tab screen with a toolbar and three tappable rows, and each row starts its own activity
 * for a result under the one request code 1090. Views are looked up with requireView() in
 * onActivityCreated, so the layout inflated in onCreateView must already hold the toolbar and row
 * ids. When any launched activity returns, onActivityResult checks neither the request code, the
 * result code nor the data, and calls navigateTo(1) on the host if it is a MainActivity. With any
 * other host it only logs the host's class.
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
import smf.kupiavto.mvp.sn.views.carQuestion.list.CarQuestionListActivity
import smf.kupiavto.mvp.sn.views.carReview.list.CarReviewListActivity
import smf.kupiavto.mvp.sn.views.createFeedPost.CreateFeedPostActivity

class SNCreateFeedPostTabBarFragment : SNBaseFragment() {
    /**
     * All three rows share this code, so a returning result cannot tell which row started it.
     */
    val createPostActivityRequestCode = 1090

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.a_obschenie_v_carnet)

        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            // Pops the top entry of the manager that holds this fragment; the !! throws if the
            // fragment is not attached.
            fragmentManager!!.popBackStack()
        }

        requireView().findViewById<LinearLayout>(R.id.linearLayoutCreateFeedPost).setOnClickListener {
            startActivityForResult(Intent(activity, CreateFeedPostActivity::class.java),
                    createPostActivityRequestCode)
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayoutCreateQuestion).setOnClickListener {
            val intent = Intent(context, CarQuestionListActivity::class.java)
            // The question and review rows use the same extra key and request code, so both list
            // screens start the same way.
            intent.putExtra("POST_ID", "")
            startActivityForResult(intent, createPostActivityRequestCode)
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayoutCreateReview).setOnClickListener {
            val intent = Intent(context, CarReviewListActivity::class.java)
            intent.putExtra("POST_ID", "")
            startActivityForResult(intent, createPostActivityRequestCode)
        }
    }

    /**
     * A cancelled screen leads to the same navigation as a finished one, because resultCode is not
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val parent = activity

        if (parent is MainActivity){
            parent.navigateTo(1)
        } else {
            // Reached when the host is not a MainActivity or is null; in the null case parent!!
            // throws.
            Log.i("createfeedpost", "parent is not MainActivity: ${parent!!.javaClass}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_sn_create_feed_post_tab_bar, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Takes no arguments and sets no Bundle, so the fragment's state comes only from its
         * layout.
         */
        fun newInstance(): SNCreateFeedPostTabBarFragment {
            return SNCreateFeedPostTabBarFragment()
        }
    }
}
