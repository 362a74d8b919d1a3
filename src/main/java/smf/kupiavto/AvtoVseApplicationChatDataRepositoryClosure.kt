/*
 * Function0 factory object that returns a new ChatDataRepository on each invoke.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.ChatDataRepository

internal object AvtoVseApplicationChatDataRepositoryClosure: Function0<ChatDataRepository> {
    override fun invoke() = ChatDataRepository()
}
