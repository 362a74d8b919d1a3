/*
 * Defines the wizard step for car optic features. createFragment builds a PostCarOpticFragment
 * from this page's key and the shared CreatePostModel. isCompleted logs the chosen features and
 * always returns true, so this step never holds the wizard back.
 */
package smf.kupiavto.mvp.post.wizard.pages.carOptic

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarOpticPage(callbacks: CreatePostModel, title: String) : Page(callbacks, title) {
    private var model = callbacks

    override fun createFragment(): Fragment {
        return PostCarOpticFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        BaseActivity.showLog("exterior", model.post.car.carOpticFeatures.toString())
        return true
    }

    companion object {
    }

    /**
     * Each validate overload returns false only for zero or an empty value; for example,
     * validate(0.0) is false and validate("a") is true.
     */
    fun validate(data: Int): Boolean {
        if (data == 0) {
            return false
        }
        return true
    }

    fun validate(data: String): Boolean {
        if (data.isEmpty()) {
            return false
        }
        return true
    }

    fun validate(data: Double): Boolean {
        if (data == 0.0) {
            return false
        }
        return true
    }

}
