/*
 * Pairs a nullable title with a Drawable icon; it has no JSON mapping.
 */
package smf.kupiavto.model

import android.graphics.drawable.Drawable

data class IWantModel(
    var title: String?,
    var icon: Drawable
)
