/*
 * Plain holder of one row's text, key, value, view type and command.
 */
package smf.kupiavto.model

data class AddGarageModel(
    var title: String?,
    var key: String?,
    var value: String?,
    var viewType: Int,
    var subtitle: String?,
    var command: String?
)
