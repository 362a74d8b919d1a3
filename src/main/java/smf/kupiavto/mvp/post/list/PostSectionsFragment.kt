/*
 * Shows the choice between posts and parts for one vehicle type. The caller sets carType before
 * the view is created. onViewCreated then reads it to pick the posts icon, and hands it to the
 * PostsFragment or PartsFragment that replaces postsMainLayout. Each screen opened this way is
 * added to the back stack, so back returns here.
 */
package smf.kupiavto.mvp.post.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.BaseNavigationFragment
import smf.kupiavto.fragment.tab.PartsFragment
import smf.kupiavto.fragment.tab.PostsFragment

class PostSectionsFragment : BaseNavigationFragment() {
    var carType: String = "AUTOMOBILE"
    /**
     * Resolved through the application context when the fragment is constructed, before any view
     * exists.
     */
    var carTypeTitle: String = AvtoVseApplication.cx.resources.getString(R.string.a_legkovye_avtomobili)

    override fun onBackPressed(): Boolean {
        // Back pops the top back-stack entry at once and returns true to mark the press as
        // handled.
        fragmentManager?.popBackStackImmediate()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_post_sections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.toolbar_back_image).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            onBackPressed()
        }
        // Any value other than COMMERCIAL or MOTORBIKE, including the default AUTOMOBILE, keeps
        // the icon set in the layout.
        if (carType == "COMMERCIAL") {
            requireView().findViewById<ImageView>(R.id.imageViewPostsIcon).setImageResource(R.drawable.icon_add_commercial)
        }else if(carType == "MOTORBIKE") {
            requireView().findViewById<ImageView>(R.id.imageViewPostsIcon).setImageResource(R.drawable.icon_add_moto)
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayoutPosts).setOnClickListener {
            val postsFragment = PostsFragment()
            postsFragment.carType = carType
            requireFragmentManager().beginTransaction().replace(R.id.postsMainLayout, postsFragment)
                .addToBackStack("PostTypeFragment").commit()
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayoutParts).setOnClickListener {
            val partsTypeFragment = PartsFragment()
            partsTypeFragment.carType = carType
            requireFragmentManager().beginTransaction().replace(R.id.postsMainLayout, partsTypeFragment)
                .addToBackStack("PostTypeFragment").commit()
        }
    }
}
