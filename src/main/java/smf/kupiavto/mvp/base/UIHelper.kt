/*
 * Declares a class whose companion object is empty, so it offers no members.
 */
package smf.kupiavto.mvp.base

class UIHelper {

    companion object{
    }

}
