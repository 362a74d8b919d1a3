/*
 * Holds one profile list entry whose badge count, type and region can change after creation.
 */
package smf.kupiavto.model

data class ProfileListModel(
    val title: String = "",
    val thumb: Int,
    var badgeCount: Int,
    var type: Int,
    var region: String?
) {
    /**
     * The string leaves out region.
     */
    override fun toString(): String {
        return "PostListModel(title='$title', thumb=$thumb, badgeCount=$badgeCount, type=$type)"
    }
}
