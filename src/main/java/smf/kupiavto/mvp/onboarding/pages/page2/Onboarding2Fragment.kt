/*
 * Wizard page fragment for the second onboarding screen, which shows only the title of its
 * Onboarding2Page. create puts the page key into the arguments. Attaching stores the host activity
 * as PageFragmentCallbacks, and onCreate uses the key to fetch the page from it. Because
 * onCreateView reads that page, the lifecycle order of attach, create and then view creation is
 * required.
 */
package smf.kupiavto.mvp.onboarding.pages.page2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks

import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.onboarding.OnboardingModel

class Onboarding2Fragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mPage: Onboarding2Page? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: OnboardingModel? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // An unsuitable host is rejected as soon as it attaches, before onCreate relies on
        // mCallbacks.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only create supplies these arguments, so a fragment built any other way fails at this
        // line.
        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        // Throws ClassCastException unless the activity resolves this key to an Onboarding2Page.
        mPage = mCallbacks!!.onGetPage(mKey) as Onboarding2Page
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_onboarding_2, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // The activity reference is released on detach.
        mCallbacks = null
    }

    override fun validate() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity is checked but context is cast; for an activity host they are the same
        // object.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun onShow() {

    }

    /**
     * Returns a fresh empty list each time.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        return ArrayList()
    }

    companion object {
        /**
         * Argument key that create uses to store the page key.
         */
        private val ARG_KEY = "onboarding_2"

        fun create(key: String, model: OnboardingModel): Onboarding2Fragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = Onboarding2Fragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}
