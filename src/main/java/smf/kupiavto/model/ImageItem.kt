/*
 * Pairs a nullable Image with an integer type and two flags; all of it is Serializable.
 */
package smf.kupiavto.model

import java.io.Serializable

data class ImageItem(
    var type: Int,
    var images: Image?,
    var whatsapp: Boolean = false,
    var call: Boolean = false
) : Serializable
