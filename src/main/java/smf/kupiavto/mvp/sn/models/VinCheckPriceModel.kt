/*
 * Gson maps a VIN-check price response onto this class through the SerializedName keys. The
 * response carries a command name, a numeric status, a message and the list of check types read
 * from vinCheckTypes, plus optional paging counts.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

data class VinCheckPriceModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("vinCheckTypes")
    val list: List<VinCheckType>,
    @SerializedName("message")
    val message: String,

    @SerializedName("totalCount")
    val totalCount: Int? = 0,
    @SerializedName("currentPage")
    val currentPage: Int? = 0,
    @SerializedName("perPage")
    val perPage: Int? = 0,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VinCheckPriceModel) return false

        if (command != other.command) return false
        if (status != other.status) return false
        // List equality compares elements in order using VinCheckType's own equals.
        if (list != other.list) return false
        if (message != other.message) return false
        if (totalCount != other.totalCount) return false
        if (currentPage != other.currentPage) return false
        if (perPage != other.perPage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = command.hashCode()
        result = 31 * result + status
        result = 31 * result + list.hashCode()
        result = 31 * result + message.hashCode()
        // A null paging value hashes as 0, so null and an explicit 0 share a hash while equals
        // still tells them apart. Equal objects still always hash alike.
        result = 31 * result + (totalCount ?: 0)
        result = 31 * result + (currentPage ?: 0)
        result = 31 * result + (perPage ?: 0)
        return result
    }
}
