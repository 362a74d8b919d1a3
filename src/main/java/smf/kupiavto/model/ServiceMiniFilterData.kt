/*
 * Mutable holder of four text values, each defaulting to empty.
 */
package smf.kupiavto.model

data class ServiceMiniFilterData(
    var brandTitle: String = "",
    var modelTitle: String  = "",
    var years: String  = "",
    var cityTitle: String = ""
)
