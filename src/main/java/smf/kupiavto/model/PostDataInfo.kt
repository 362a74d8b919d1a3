/*
 * A title/value pair with nested children; toString prints the title and value but leaves out the
 * children.
 */
package smf.kupiavto.model

data class PostDataInfo(
    val title: String = "",
    val value: String = "",
    val children: List<PostDataInfo> = ArrayList()
) {
    override fun toString(): String {

        return "PostDataInfo(title='$title', value='$value')"
    }
}
