/*
 * Base fragment whose onBackPressed returns false unless overridden.
 */
package smf.kupiavto.fragment

import androidx.fragment.app.Fragment

open class BaseNavigationFragment : Fragment() {
    open fun onBackPressed():Boolean{
        return false
    }
}
