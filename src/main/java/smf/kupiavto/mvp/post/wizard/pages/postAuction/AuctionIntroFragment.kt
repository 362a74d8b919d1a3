/*
 * Shows the first page of the auction wizard: the post's car as brand title, model title and year,
 * then a blank line, then the auction description text. The page takes no input, so validate and
 * onShow are empty.
 */
package smf.kupiavto.mvp.post.wizard.pages.postAuction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.ui.ReviewFragment

import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.postToAuction.PostToAuctionModel

// Первый шаг выставления на аукцион: что такое аукцион и какое авто выставляется
class AuctionIntroFragment : Fragment(), KaskoPageInterface {
    private var model: PostToAuctionModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)
        // The model set by create is gone after recreation, so it is taken from the activity; if
        // none is found, only the description is shown.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? PostToAuctionModel
        val car = model?.post?.car
        // With a car, the title ends in two line breaks, which leave an empty line before the
        // description.
        val title = if (car == null) "" else car.brand.title + " " + car.model.title + " " + car.year + "\n\n"
        (rootView.findViewById<View>(android.R.id.title) as TextView).text =
            title + getString(R.string.suggest_auction_info_description)
        return rootView
    }

    override fun validate() {}

    override fun onShow() {}

    companion object {
        private const val ARG_KEY = "auction_intro"
        fun create(key: String, model: PostToAuctionModel): AuctionIntroFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = AuctionIntroFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
}
