/*
 * Shows five rating bars (exterior, interior, safety, road, reliability) as one wizard page and
 * keeps their values in the shared CreateCarReviewWizardModel. create() puts the page key in the
 * arguments and hands over the model. The attach callbacks check that the host implements
 * PageFragmentCallbacks. onCreate then uses that host to look up the matching ReviewRatingPage by
 * key. onViewCreated fills the bars from the model and adds listeners that write each change back,
 * so ReviewRatingPage.isCompleted reads the same fields.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carRatingPage

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.R
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel

class ReviewRatingFragment : Fragment(), KaskoPageInterface {

    /**
     * Set only by create(); when the system recreates the fragment this is null until onCreate
     * asks the host activity for the model.
     */
    private var model: CreateCarReviewWizardModel? = null
    private var mPage: ReviewRatingPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()

    private var selectedPos = 0


    /**
     * The androidx onAttach(Context) calls this overload when the host is an activity, so both
     * checks run and both assign mCallbacks.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was built without create(), since the arguments bundle would be
        // missing; the cast throws if the key belongs to a page of another type.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as ReviewRatingPage
        // recreated by the system without the factory: take the wizard model from the hosting activity
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarReviewWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.fragment_review_rating, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference after detach stops the fragment from holding the activity.
        mCallbacks = null
    }

    override fun validate() {

    }

    override fun onShow() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ratingExterior = this.view?.findViewById<RatingBar>(R.id.ratingExterior)
        val ratingInterior = this.view?.findViewById<RatingBar>(R.id.ratingInterior)
        val ratingSafety = this.view?.findViewById<RatingBar>(R.id.ratingSafety)
        val ratingRoad = this.view?.findViewById<RatingBar>(R.id.ratingRoad)
        val ratingReliability = this.view?.findViewById<RatingBar>(R.id.ratingReliability)

        // Restore previously chosen ratings from the wizard model
        if (null != model) {
            ratingExterior!!.setRating(model!!.ratingExterior)
            ratingInterior!!.setRating(model!!.ratingInterior)
            ratingSafety!!.setRating(model!!.ratingSafety)
            ratingRoad!!.setRating(model!!.ratingRoad)
            ratingReliability!!.setRating(model!!.ratingReliability)
        }

        (this.view?.findViewById<View>(R.id.ratingExterior) as RatingBar).setOnRatingBarChangeListener { ratingBar, rating, _ ->
            model?.ratingExterior = rating
            ratingBar.setRating(rating)
        }

        (this.view?.findViewById<View>(R.id.ratingInterior) as RatingBar).setOnRatingBarChangeListener { ratingBar, rating, _ ->
            model?.ratingInterior = rating
            ratingBar.setRating(rating)
        }

        (this.view?.findViewById<View>(R.id.ratingSafety) as RatingBar).setOnRatingBarChangeListener { ratingBar, rating, _ ->
            model?.ratingSafety = rating
            ratingBar.setRating(rating)
        }

        (this.view?.findViewById<View>(R.id.ratingRoad) as RatingBar).setOnRatingBarChangeListener { ratingBar, rating, _ ->
            model?.ratingRoad = rating
            ratingBar.setRating(rating)
        }

        (this.view?.findViewById<View>(R.id.ratingReliability) as RatingBar).setOnRatingBarChangeListener { ratingBar, rating, _ ->
            model?.ratingReliability = rating
            ratingBar.setRating(rating)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check uses the hosting activity while the cast uses the given context; for a
        // fragment hosted in an activity these are the same object.
        if (getActivity() !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    companion object {
        /**
         * Bundle key under which create() stores the page key that onCreate reads back.
         */
        private val ARG_KEY = "post_car_model"

        fun create(key: String, model: CreateCarReviewWizardModel): ReviewRatingFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = ReviewRatingFragment()
            fragment.arguments = args
            // The model is kept in a field, not in the bundle, so it is lost when the system
            // recreates the fragment.
            fragment.model = model
            return fragment
        }
    }
}
