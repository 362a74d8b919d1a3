/*
 * Serves as a menu in which two entries swap the shared createContainer to a sub-menu fragment and
 * two others open list activities. Swaps use replace plus addToBackStack, tagged with the class
 * name, so a sub-menu's back button pops back to this menu. The listeners are set only once
 * authProfile emits, but the profile value itself is never read here. Only the review list is
 * started for a result, and whatever it returns makes a MainActivity host navigate to destination
 * 1.
 */
package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_sn_create_buy_tab_bar.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.views.carQuestion.list.CarQuestionListActivity
import smf.kupiavto.mvp.sn.views.carReview.list.CarReviewListActivity

class SNCreateBuyTabBarFragment : SNBaseFragment() {

    /**
     * Request code for the review list launch; onActivityResult does not compare against it.
     */
    val createPostActivityRequestCode = 1090

    companion object {
        fun newInstance() = SNCreateBuyTabBarFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar_title.text =
            AvtoVseApplication.cx.resources.getString(R.string.a_ya_ischu)
        toolbar_back_image.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        val app = requireActivity().application as AvtoVseApplication
        // Each emission re-sets the same four listeners, replacing the previous ones rather than
        // stacking them.
        app.getCommonDataRepository().authProfile.observe(viewLifecycleOwner, Observer {
            linearLayoutCreateFeedPost.setOnClickListener {
                // replace takes this menu out of createContainer, and the back-stack entry lets
                // popBackStack restore it.
                val fragment = SNCreateBuyPartsTabBarFragment()
                parentFragmentManager.beginTransaction()
                    .replace(R.id.createContainer, fragment)
                    .addToBackStack("SNCreateBuyPartsTabBarFragment")
                    .commit()
            }

            linearLayoutCreateQuestion.setOnClickListener {
                val fragment = SNCreateBuyServicesTabBarFragment()
                parentFragmentManager.beginTransaction()
                    .replace(R.id.createContainer, fragment)
                    .addToBackStack("SNCreateBuyServicesTabBarFragment")
                    .commit()
            }

            linearLayoutCreateGeneralQuestion.setOnClickListener {
                CarQuestionListActivity.start(requireActivity(), "")
            }

            linearLayoutCreateReview.setOnClickListener {
                val intent = Intent(
                    context,
                    CarReviewListActivity::class.java
                )
                intent.putExtra("POST_ID", "")
                // Started through the fragment, so the result is routed back to this fragment's
                // onActivityResult.
                startActivityForResult(intent,createPostActivityRequestCode)
            }
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result, whether OK or cancelled, leads here, since neither code is inspected.
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            mainActivity.navigateTo(1)
        } else {
            Log.i(
                "createfeedpost",
                "parent is not MainActivity: " + requireActivity().javaClass
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to parent
        // itself.
        return inflater.inflate(R.layout.activity_sn_create_buy_tab_bar, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
