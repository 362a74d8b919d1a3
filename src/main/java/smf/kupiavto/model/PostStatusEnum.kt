/*
 * Seven post status values, declared in order from New to Hidden.
 */
package smf.kupiavto.model

enum class PostStatusEnum {
    New, Registered, UnderModerating, Selected, Delivered, Canceled, Hidden
}
