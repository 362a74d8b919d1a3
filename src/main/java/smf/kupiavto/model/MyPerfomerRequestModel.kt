/*
 * Gson maps the JSON key object onto objectX, a list of ObjectPerfomer, beside command, status and
 * totalCount fields.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MyPerfomerRequestModel(
	@SerializedName("command")
	val command: String,
	@SerializedName("status")
	val status: Int,
	@SerializedName("object")
	val objectX: List<ObjectPerfomer>,
	@SerializedName("totalCount")
	val totalCount: Int
):Serializable
