/*
 * Describes one widget as Gson reads it: a title, nested data, icon and action category, plus
 * action and hint text.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an absent key leaves an empty string or a blank nested object.
 */
data class Widget(
        @SerializedName("title")
        var title: String = "",
        @SerializedName("dataCollection")
        var dataCollection: DataCollection = DataCollection(),
        @SerializedName("actionType")
        var actionType: String = "",
        @SerializedName("icon")
        var icon: Icon = Icon(),
        @SerializedName("actionTitle")
        var actionTitle: String = "",
        @SerializedName("hintText")
        var hintText: String = "",
        @SerializedName("actionCategory")
        var actionCategory: ActionCategory = ActionCategory()
)
