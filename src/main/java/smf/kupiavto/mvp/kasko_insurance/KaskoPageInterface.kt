/*
 * Declares two callbacks a KASKO wizard page implements: validate and onShow.
 */
package smf.kupiavto.mvp.kasko_insurance

interface KaskoPageInterface {

    fun validate()

    fun onShow()
}
