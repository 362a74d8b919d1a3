/*
 * Describes one top-menu entry: its title, numeric id and icon, badge text, background colour as a
 * hex string, two count values plus a count string, and a TopMenuItemType. All fields are
 * read-only, and equality covers every one of them, so an entry whose badge or counts differ is a
 * distinct item.
 */
package smf.kupiavto.mvp.sn.models

import java.io.Serializable

data class TopMenuItem(
    val title: String = "",
    val id: Int = 0,
    val icon: Int = 0,
    val badge: String = "",
    val bgColorHex: String = "#EAFFE2",
    val count: Int = 0,
    val counts: Int = 0,
    val countsStr: String = "",
    val type: TopMenuItemType = TopMenuItemType.POSTS
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A data class cannot be subclassed, so this is check matches exactly TopMenuItem.
        if (other !is TopMenuItem) return false

        if (title != other.title) return false
        if (id != other.id) return false
        if (icon != other.icon) return false
        if (badge != other.badge) return false
        if (bgColorHex != other.bgColorHex) return false
        if (count != other.count) return false
        if (counts != other.counts) return false
        if (countsStr != other.countsStr) return false
        if (type != other.type) return false

        return true
    }

    /**
     * This folds all nine fields with multiplier 31, matching equals. Int fields are added
     * unchanged; for example, id 3 adds 3 before the next multiply.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + id
        result = 31 * result + icon
        result = 31 * result + badge.hashCode()
        result = 31 * result + bgColorHex.hashCode()
        result = 31 * result + count
        result = 31 * result + counts
        result = 31 * result + countsStr.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
