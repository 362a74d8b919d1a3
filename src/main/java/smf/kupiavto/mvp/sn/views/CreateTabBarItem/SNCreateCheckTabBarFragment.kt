/*
 * Shows a menu in which each of three entries launches one activity (MainVinCheckActivity,
 * SNPenaltyActivity or MainInsuranceActivity) with no extras. Unlike the two buy screens, the
 * listeners are set directly in onActivityCreated rather than after authProfile emits. They
 * therefore work as soon as the view exists, and no profile type is checked. The back icon pops
 * the fragment manager's back stack. Any activity result delivered here sends a MainActivity host
 * to destination 1.
 */
package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.activity_sn_create_check_tab_bar.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.vinCheck.MainVinCheckActivity

class SNCreateCheckTabBarFragment : SNBaseFragment() {

    val createPostActivityRequestCode = 1090

    companion object {
        fun newInstance() = SNCreateCheckTabBarFragment()
    }

    /**
     * Runs after onCreateView, so the synthetic views below resolve against the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar_title.text =
            AvtoVseApplication.cx.resources.getString(R.string.a_proverka_avto)
        toolbar_back_image.setOnClickListener {
            // requireFragmentManager throws IllegalStateException when the fragment is detached;
            // here it only runs from a tap on this fragment's own view.
            requireFragmentManager().popBackStack()
        }

        linearLayoutCreateVinCheck.setOnClickListener {
            val intent = Intent(activity, MainVinCheckActivity::class.java)

            // If activity is null after detachment, the ?. call skips the launch instead of
            // throwing.
            activity?.startActivity(intent)
        }

        linearLayoutCreatePenalty.setOnClickListener {
            val intent = Intent(activity, SNPenaltyActivity::class.java)
            activity?.startActivity(intent)
        }

        linearLayoutCreateInsurance.setOnClickListener {
            val intent = Intent(activity, MainInsuranceActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are ignored, so any result leads to the same navigation.
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            mainActivity.navigateTo(1)
        } else {
            Log.i(
                "createfeedpost",
                "parent is not MainActivity: " + activity!!.javaClass
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_sn_create_check_tab_bar, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
