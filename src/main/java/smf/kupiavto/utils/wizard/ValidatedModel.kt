/*
 * Wizard model base adding a short toast helper, which its pages use to report failed checks.
 */
package smf.kupiavto.utils.wizard

import android.content.Context
import android.widget.Toast

import com.tech.freak.wizardpager.model.AbstractWizardModel

abstract class ValidatedModel(context: Context): AbstractWizardModel(context) {

    fun showToast(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }
}
