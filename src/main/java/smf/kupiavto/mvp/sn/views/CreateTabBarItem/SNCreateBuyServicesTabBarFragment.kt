/*
 * Offers two actions that each open Navigator.pickCar and then start a screen with the chosen car
 * in the "car" extra. The click listeners are installed inside the authProfile observer. Each
 * emitted profile replaces them, so the parts handler always tests the latest profile type. Before
 * the first emission, taps on these rows do nothing. Any activity result delivered to this
 * fragment sends a MainActivity host to destination 1.
 */
package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_sn_create_buy_services_tab_bar.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity

class SNCreateBuyServicesTabBarFragment : SNBaseFragment() {

    val createPostActivityRequestCode = 1090

    companion object {
        fun newInstance() = SNCreateBuyServicesTabBarFragment()
    }

    /**
     * Runs after onCreateView, so the synthetic view references below already resolve against the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar_title.text =
            AvtoVseApplication.cx.resources.getString(R.string.a_poisk_uslug)
        // Pops the parent manager's back stack, which returns to whatever screen added this
        // fragment with addToBackStack, as SNCreateBuyTabBarFragment does.
        toolbar_back_image.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        val app = requireActivity().application as AvtoVseApplication
        app.getCommonDataRepository().authProfile.observe(viewLifecycleOwner, Observer {data ->
            linearLayoutCreateFeedPost.setOnClickListener {
                Navigator.pickCar(
                    requireActivity(),
                    requireActivity().layoutInflater,
                    { car ->
                        val intent = Intent(activity, CompaniesListActivity::class.java)
                        // The cast throws ClassCastException if pickCar hands back anything other
                        // than a Car.
                        intent.putExtra("car", car as Car)
                        requireActivity().startActivity(intent)
                    }, null)
            }

            linearLayoutCreatePartsQuestion.setOnClickListener {
                // Guests get needRegister instead of the car picker, and the early return keeps
                // pickCar from opening.
                if (data.type == ProfileType.GUEST) {
                    needRegister()
                    return@setOnClickListener
                }
                Navigator.pickCar(
                    requireActivity(),
                    requireActivity().layoutInflater,
                    { car ->
                        val intent = Intent(
                            activity,
                            CreateCarQuestionWizardActivity::class.java
                        )
                        intent.putExtra("car", car as Car)
                        // Adds "parts" = true alongside the car; the company-list handler above
                        // sends only the car.
                        intent.putExtra("parts", true)
                        requireActivity().startActivity(intent)
                    }, null)
            }
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are not checked, so every result reaching this fragment
        // triggers the navigation; other hosts only get their class logged.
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
        return inflater.inflate(R.layout.activity_sn_create_buy_services_tab_bar, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
