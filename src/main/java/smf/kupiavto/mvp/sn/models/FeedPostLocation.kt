/*
 * Holds a post's place as code, title, address and coordinates, each defaulting to empty or zero.
 */
package smf.kupiavto.mvp.sn.models

import java.io.Serializable

data class FeedPostLocation(
        val code: String = "",
        val title: String = "",
        val address: String = "",
        val lat: Float = 0F,
        val lon: Float = 0F
) : Serializable
