/*
 * The kinds of chat content: text or image.
 */
package smf.kupiavto.mvp.sn.models

enum class ChatObjectType {TEXT, IMAGE
}
