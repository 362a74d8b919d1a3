/*
 * Supplies the onboarding wizard's root page list, which holds one Onboarding1Page that uses this
 * model as its callbacks.
 */
package smf.kupiavto.mvp.onboarding

import android.content.Context

import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.mvp.onboarding.pages.page1.Onboarding1Page
import smf.kupiavto.utils.wizard.ValidatedModel

class OnboardingModel(context: Context) : ValidatedModel(context) {

    override fun onNewRootPageList(): PageList {
        return PageList(Onboarding1Page(this, ""))
    }
}
