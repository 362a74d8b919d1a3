/*
 * Shows the top-level post menu: three vehicle types that each open a PostsFragment with a fixed
 * carType, and a link to the parts list activity. The unqualified R here is com.fxn.pix.R, so
 * R.id.container resolves through that library's resource class. The app's own layouts, ids and
 * strings are written with the full smf.kupiavto.R prefix. Each type choice replaces container and
 * goes onto the back stack.
 */
package smf.kupiavto.mvp.post.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fxn.pix.R
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.fragment.BaseNavigationFragment
import smf.kupiavto.fragment.tab.PostsFragment
import smf.kupiavto.mvp.parts.list.PartsListActivity

class PostTypeFragment : BaseNavigationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(smf.kupiavto.R.layout.activity_post_types, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(smf.kupiavto.R.id.toolbar_title).text =
            AvtoVseApplication.cx.resources.getString(smf.kupiavto.R.string.posts)
        requireView().findViewById<ImageView>(smf.kupiavto.R.id.toolbar_back_image).setOnClickListener {
            // The toolbar back button closes the whole host activity instead of popping a
            // fragment.
            activity?.finish()
        }
        requireView().findViewById<LinearLayout>(smf.kupiavto.R.id.linearLayoutAuto).setOnClickListener {
            val fragmentNotb = PostsFragment()
            fragmentNotb.carType = "AUTOMOBILE"
            requireFragmentManager().beginTransaction().replace(R.id.container, fragmentNotb)
                .addToBackStack("PostTypeFragment").commit()
        }
        requireView().findViewById<LinearLayout>(smf.kupiavto.R.id.linearLayoutCommercial).setOnClickListener {
            val fragmentNotb = PostsFragment()
            fragmentNotb.carType = "COMMERCIAL"
            requireFragmentManager().beginTransaction().replace(R.id.container, fragmentNotb)
                .addToBackStack("PostTypeFragment").commit()
        }
        requireView().findViewById<LinearLayout>(smf.kupiavto.R.id.linearLayoutMoto).setOnClickListener {
            val fragmentNotb = PostsFragment()
            fragmentNotb.carType = "MOTORBIKE"
            requireFragmentManager().beginTransaction().replace(R.id.container, fragmentNotb)
                .addToBackStack("PostTypeFragment").commit()
        }
        requireView().findViewById<LinearLayout>(smf.kupiavto.R.id.linearLayoutViewParts).setOnClickListener {
            // The check skips the click if the fragment is no longer attached. The host is
            // finished before the parts list starts, so back from the parts list does not return
            // to this menu.
            if (activity != null) {
                requireActivity().finish()
                val intent = Intent(activity, PartsListActivity::class.java)
                requireActivity().startActivity(intent)
            }

        }
    }
}
