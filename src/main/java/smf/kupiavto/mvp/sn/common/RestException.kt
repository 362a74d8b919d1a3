/*
 * Exception carrying a server message, with one shared instance for connection failures.
 */
package smf.kupiavto.mvp.sn.common

class RestException(message: String?) : Exception(message) {
    companion object {
        val DEFALT = RestException("Ошибка соединения с сервером")
    }
}
