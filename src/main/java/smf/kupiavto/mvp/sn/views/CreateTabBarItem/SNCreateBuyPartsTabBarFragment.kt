/*
 * "Parts search" sheet with two actions. Parts for a car opens after the user picks a car, and so
 * does a parts question, which guests cannot ask. Both click listeners are set only inside the
 * profile observer, so they use the latest profile.
 */
package smf.kupiavto.mvp.sn.views.CreateTabBarItem

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_sn_create_buy_parts_tab_bar.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity

// "Я ищу" → поиск запчастей: запчасти для авто из гаража или вопрос о запчастях
class SNCreateBuyPartsTabBarFragment : SNBaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is read through the application's resources.
        toolbar_title.text = AvtoVseApplication.cx.resources.getString(R.string.a_poisk_zapchastey)
        toolbar_back_image.setOnClickListener {
            // Popping the only sheet in FeedPartsAndServicesActivity empties the back stack, which
            // closes the screen.
            parentFragmentManager.popBackStack()
        }
        val app = requireActivity().application as AvtoVseApplication
        // The listeners are set again on every profile emission. Until authProfile has a value,
        // taps on either row do nothing.
        app.getCommonDataRepository().authProfile.observe(viewLifecycleOwner, Observer { data ->
            linearLayoutCreateFeedPost.setOnClickListener {
                // Parts search is open to every profile type, including guests. The picked car is
                // passed to the parts screen.
                Navigator.pickCar(requireActivity(), requireActivity().layoutInflater, { car ->
                    Navigator.toParts(requireActivity(), CommonFilterAdapter.Referrer.MAIN, null, null, car as Car)
                }, null)
            }

            linearLayoutCreatePartsQuestion.setOnClickListener {
                // A guest is sent to registration, and the car picker is not opened.
                if (data.type == ProfileType.GUEST) {
                    needRegister()
                    return@setOnClickListener
                }
                Navigator.pickCar(requireActivity(), requireActivity().layoutInflater, { car ->
                    val intent = Intent(activity, CreateCarQuestionWizardActivity::class.java)
                    intent.putExtra("car", car as Car)
                    intent.putExtra("parts", true)
                    requireActivity().startActivity(intent)
                }, null)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_sn_create_buy_parts_tab_bar, parent, false)
    }
}
